/*
 * Settings-style group row with a name and either a text value or a round image, plus an optional
 * arrow, tip icon and underline. Construction inflates the layout, finds the child views, reads
 * the XML attributes into fields and then calls refresh to push those fields onto the views. After
 * that, the setters change the views directly. Images load through Glide with a circle crop.
 */
package com.albetia.youguang.view.commonview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.albetia.youguang.R;
import com.albetia.youguang.util.LogUtils;

/**
 * 分组列表item
 */
public class CustomGroupItemView extends LinearLayout {
    private static String TAG = "CustomGroupItemView";
    private Context context;

    private String itemName;
    private String itemContent;
    private boolean arrowVisible;
    private boolean imageMode;
    private boolean underlineVisible;

    private ViewGroup wrapper;
    private TextView itemNameView;
    private TextView itemContentView;

    private ImageView itemImageView;
    private ImageView arrowView;

    /** 提示图标 */
    private ImageView tipIconView;

    /** 下划线 */
    private View underlineView;

    public CustomGroupItemView(Context context) {
        this(context, null);
    }

    public CustomGroupItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomGroupItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }


    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Reads from this view's styleable set, with defStyle as the default style attribute; the
        // array is recycled once the fields are copied.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomGroupItemView, defStyle, 0);
        itemName = a.getString(R.styleable.CustomGroupItemView_itemname);
        itemContent = a.getString(R.styleable.CustomGroupItemView_itemcontent);
        // Defaults when the attribute is absent: arrow visible, text mode rather than image mode,
        // and underline hidden.
        arrowVisible = a.getBoolean(R.styleable.CustomGroupItemView_itemArrowVisibility, true);
        imageMode = a.getBoolean(R.styleable.CustomGroupItemView_useImageMode, false);
        underlineVisible = a.getBoolean(R.styleable.CustomGroupItemView_itemUnderlineVisibility, false);
        a.recycle();
    }

    public void initView(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.common_group_item_layout, this, true);
        wrapper = (ViewGroup) view.findViewById(R.id.item_wrapper);
        itemNameView = (TextView) view.findViewById(R.id.item_name);
        itemContentView = (TextView) view.findViewById(R.id.item_content);
        itemImageView = (ImageView) view.findViewById(R.id.item_image);
        arrowView = (ImageView) view.findViewById(R.id.item_arrow);
        tipIconView = (ImageView) view.findViewById(R.id.tip_icon);
        underlineView = view.findViewById(R.id.item_underline);
        // Attributes are read only after every child view is found and before refresh, since
        // refresh applies them to those views.
        readAttributes(context, attrs, defStyle);
        refresh();
    }

    /**
     * Returns the stored field, which setItemContent and the XML attribute set; it is not read
     * back from the view.
     */
    public String getItemContent() {
        return itemContent;
    }

    public String getItemName() {
        return itemName;
    }

    /**
     * Clicks go to the inner wrapper, which is made clickable first, rather than to this layout.
     */
    public void setClickListener(OnClickListener l) {
        wrapper.setClickable(true);
        wrapper.setOnClickListener(l);
    }

    public void setImageMode(boolean imageMode) {
        this.imageMode = imageMode;
        // Content text and image are mutually exclusive: exactly one of them is visible.
        itemContentView.setVisibility(imageMode ? GONE : VISIBLE);
        itemImageView.setVisibility(this.imageMode ? VISIBLE : GONE);
    }

    public void setImageResource(int id) {
        itemImageView.setImageResource(id);
    }

    /**
     * Changes only the view; the arrowVisible field keeps its attribute value.
     */
    public void setItemArrowVisibility(int visibility) {
        arrowView.setVisibility(visibility);
    }

    /**
     * 设置itemcontent
     */
    public void setItemContent(String itemcontent) {
        this.itemContent = itemcontent;
        itemContentView.setText(itemcontent);
    }

    public void setItemName(String itemname) {
        this.itemName = itemname;
        itemNameView.setText(itemname);
    }

    public void setTipIconVisibility(int visibility) {
        tipIconView.setVisibility(visibility);
    }

    private void refresh() {
        itemNameView.setText(itemName);
        itemContentView.setText(itemContent);
        this.arrowView.setVisibility(arrowVisible ? VISIBLE : GONE);
        this.underlineView.setVisibility(underlineVisible ? VISIBLE : GONE);
        setImageMode(imageMode);
    }

    public void loadImage(String url) {
        LogUtils.log(TAG, new Object[]{"url=" + url});
        // The circle crop makes the loaded picture round.
        RequestOptions transformOptions = RequestOptions.bitmapTransform(new CircleCrop());
        RequestManager mRequestManager = com.bumptech.glide.Glide.with(context);
        // Placeholder and error images are set as the request manager's defaults before the load
        // is built, so this request uses them.
        mRequestManager.setDefaultRequestOptions(new RequestOptions()
                .placeholder(R.color.bg_press)
                .error(R.drawable.portrait_group_default_face));
        com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = mRequestManager.load(url);
        requestBuilder.apply(transformOptions);
        // Glide loads into the image view asynchronously; setImageMode(true) is needed for the
        // result to be visible.
        requestBuilder.into(itemImageView);
    }

    public void setImageSize(int width, int height) {
        // The cast needs the image's parent to be a LinearLayout, whose LayoutParams type this
        // name resolves to here.
        LayoutParams layoutParams = (LayoutParams) itemImageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        itemImageView.setLayoutParams(layoutParams);
    }
}
