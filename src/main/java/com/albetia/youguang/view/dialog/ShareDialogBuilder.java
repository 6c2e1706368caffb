/*
 * Builds a full-width share confirmation dialog that previews the shared content, shows the chosen
 * contacts in a grid and takes an optional note. create finds the views, sets up a four-column
 * contact grid, wires the buttons, binds the content and sizes the window, returning a
 * ProfileAlertDialog. setContent and setSelectedContacts can be called again after create to
 * refresh the preview and grid, and getNote reads the note field once the dialog exists. The
 * buttons only forward clicks to the listeners, which are left to close the dialog.
 */
package com.albetia.youguang.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.albetia.youguang.R;
import com.albetia.youguang.adapter.SelectedContractListAdapter;
import com.albetia.youguang.im.model.ChatParamEntity;
import com.albetia.youguang.model.ShareContentEntity;
import com.albetia.youguang.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareDialogBuilder {

    private LinearLayout textContainer;
    private EditText     noteInput;
    private ImageView    coverView;
    private TextView     titleView;
    private ImageView    pictureView;
    private RecyclerView contractList;
    private Button       cancelButton  , confirmButton;
    private Context context;
    private ShareContentEntity content;
    private SelectedContractListAdapter adapter;
    /**
     * Owned by this builder and handed to each new adapter; setSelectedContacts copies into it
     * rather than keeping the caller's list.
     */
    private List<ChatParamEntity> selectedContacts=new ArrayList<>();
    private DialogInterface.OnClickListener positiveListener,negativeListener;

    public ShareDialogBuilder(Context context){
        this.context=context;
    }

    /**
     * Each share type toggles between the picture view and the text block. Types not listed leave
     * visibility as the layout set it, and a cover image is loaded for any type whose cover URL is
     * non-empty.
     */
    private void bindContent() {
        if (content != null) {
            int shareType = content.getShareType();
            switch (shareType) {
                case 1:
                    pictureView.setVisibility(View.GONE);
                    textContainer.setVisibility(View.VISIBLE);
                    titleView.setText(content.getText());
                    break;
                case 2:
                    pictureView.setVisibility(View.VISIBLE);
                    textContainer.setVisibility(View.GONE);
                    String imagePath;
                    // A local image path is preferred over the image URL; with neither,
                    // loadPicture returns and the picture view keeps whatever it showed before.
                    if (!TextUtils.isEmpty(content.getImagePath())) {
                        imagePath = content.getImagePath();
                    } else if (!TextUtils.isEmpty(content.getImageUrl())) {
                        imagePath = content.getImageUrl();
                    } else {
                        imagePath = null;
                    }
                    loadPicture(imagePath);
                    break;
                case 4:
                    pictureView.setVisibility(View.GONE);
                    textContainer.setVisibility(View.VISIBLE);
                    titleView.setText(content.getTitle());
                    break;
                case 6:
                    pictureView.setVisibility(View.VISIBLE);
                    textContainer.setVisibility(View.GONE);
                    pictureView.setImageResource(R.drawable.ic_cloud_vedio);
                    break;
                case 8:
                    pictureView.setVisibility(View.GONE);
                    textContainer.setVisibility(View.VISIBLE);
                    // This type also hides the cover view; the cover load below still targets it.
                    coverView.setVisibility(View.GONE);
                    titleView.setText(content.getText());
                    break;
                default:
                    break;
            }
            String cover = content.getCoverUrl();
            if (!TextUtils.isEmpty(cover)) {
                RequestManager requestManager = Glide.with(context);
                requestManager.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ease_default_image).error(R.drawable.ease_default_image));
                requestManager.load(cover).into(coverView);
            }
        }
    }

    /**
     * pictureView is set only by create, so before create the content is just stored and bound
     * later, and after create the views are rebound at once.
     */
    public void setContent(ShareContentEntity content){
        this.content=content;
        if(pictureView!=null){
            bindContent();
        }
    }

    public String getNote(){
        // Returns "" before create because the input view does not exist yet.
        return noteInput!=null?noteInput.getText().toString():"";
    }

    public void setSelectedContacts(List<ChatParamEntity> selected){
        // Ignored before create, since the adapter only exists once create has run.
        if(selected==null||adapter==null){
            return;
        }
        selectedContacts.clear();
        selectedContacts.addAll(selected);
        // More than one contact gives a 4-column grid, otherwise one column, e.g. three contacts
        // get 4 columns and a single contact gets one.
        int spanCount=selected.size()>1?4:1;
        initContractList(spanCount);
    }

    public ShareDialogBuilder setPositiveListener(DialogInterface.OnClickListener listener){
        this.positiveListener=listener;
        return this;
    }

    public ShareDialogBuilder setNegativeListener(DialogInterface.OnClickListener listener){
        this.negativeListener=listener;
        return this;
    }

    /**
     * The steps run in order because initContractList and bindButtons use the views found just
     * above, and bindContent fills them before the dialog is sized.
     */
    public ProfileAlertDialog create(){
        ProfileAlertDialog dialog=new ProfileAlertDialog(context,R.style.Custom_Dialog_Style);
        View contentView=LayoutInflater.from(context).inflate(R.layout.common_share_dialog_layout,null);
        textContainer=contentView.findViewById(R.id.ll_text);
        noteInput=contentView.findViewById(R.id.edt_note);
        coverView=contentView.findViewById(R.id.iv_web_cover);
        titleView=contentView.findViewById(R.id.tv_share_title);
        pictureView=contentView.findViewById(R.id.iv_share_picture);
        contractList=contentView.findViewById(R.id.rv_select_contracts);
        cancelButton=contentView.findViewById(R.id.btn_cancel);
        confirmButton=contentView.findViewById(R.id.btn_confirm);
        initContractList(4);
        bindButtons(dialog);
        bindContent();
        showInDialog(contentView,dialog);
        return dialog;
    }

    /**
     * Replaces the layout manager and the adapter each time; the new adapter shows 60 dp images
     * with rounded corners and hides delete buttons and names.
     */
    private void initContractList(int spanCount) {
        contractList.setLayoutManager(new GridLayoutManager(context,spanCount));
        adapter=new SelectedContractListAdapter(context,selectedContacts);
        adapter.setImageSize(DensityUtils.dp2px(context, 60.0F));
        adapter.setDeleteVisible(false);
        adapter.setNameVisible(false);
        adapter.setTextSize(14);
        adapter.setTransform(SelectedContractListAdapter.BitmapTransform.RoundedCorners);
        contractList.setAdapter(adapter);
    }

    /**
     * The dialog is passed as the DialogInterface argument; neither button dismisses it.
     */
    private void bindButtons(ProfileAlertDialog dialog) {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(negativeListener!=null){
                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(positiveListener!=null){
                    positiveListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
    }

    private void showInDialog(View contentView, ProfileAlertDialog dialog) {
        dialog.addContentView(contentView,new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(contentView);
        // Touches outside do not close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        Window window=dialog.getWindow();
        if(window!=null){
            WindowManager.LayoutParams params=window.getAttributes();
            if(params!=null){
                // Width is forced to match the screen after the content is set.
                params.width= WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }
        }
    }

    /**
     * An empty or null path returns early, leaving the picture view unchanged; otherwise the image
     * loads with the default image as placeholder and as error image.
     */
    private void loadPicture(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        if (!TextUtils.isEmpty(imagePath)) {
            RequestManager requestManager = Glide.with(context);
            requestManager.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ease_default_image).error(R.drawable.ease_default_image));
            requestManager.load(imagePath).into(pictureView);
        }
    }
}
