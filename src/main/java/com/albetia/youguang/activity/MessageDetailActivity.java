/*
 * Shows one helper message: its title, an HTML body with clickable links, a vertical list of
 * images and an optional external link. onCreate reads the MessageHelperEntity passed as the
 * "messageHelperEntity" extra, fills the views and the image URL list from it, builds the image
 * adapter over that list, then binds the back and link clicks. Each step relies on the state the
 * previous one set up.
 */
package com.albetia.youguang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albetia.youguang.R;
import com.albetia.youguang.adapter.ImagePreviewAdapter;
import com.albetia.youguang.model.MessageHelperEntity;
import com.albetia.youguang.util.LogUtils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageDetailActivity extends Activity {
    public final static String TAG = "MessageDetailActivity";
    private TextView contentView, messageTitleView,messageOutUrlView;
    private ImageButton backButton;
    private TextView headTitle;
    private MessageHelperEntity messageHelperEntity;
    private ImagePreviewAdapter imageAdapter;
    private List<String> images;
    private View bigImage;
    private LayoutInflater mInflater;
    private RecyclerView recyclerView;


    private void readIntentData() {
        Intent intent = getIntent();
        // The extra must be present, because initViews and the link listener dereference
        // messageHelperEntity without a null check.
        messageHelperEntity = (MessageHelperEntity) intent.getSerializableExtra("messageHelperEntity");
        images = new ArrayList<>();
        Logger.log(TAG,"messageHelperEntity=" + messageHelperEntity);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDetailActivity.this.finish();
            }
        });
        messageOutUrlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!messageHelperEntity.getOutUrl().startsWith("http")){
                    PolicyActivity.launch(getApplicationContext(),
                            "http://"+messageHelperEntity.getOutUrl(),"",messageHelperEntity.getTitle());
                }else{
                    PolicyActivity.launch(getApplicationContext(),
                            messageHelperEntity.getOutUrl(),"",messageHelperEntity.getTitle());
                }

            }
        });
    }

    private void initViews() {
        backButton = findViewById(R.id.head_back_action);
        headTitle = findViewById(R.id.head_text);
        contentView = (TextView) findViewById(R.id.tv_message_content);
        messageTitleView = findViewById(R.id.tv_message_title);
        messageOutUrlView = findViewById(R.id.tv_message_outurl);
        recyclerView = (RecyclerView) findViewById(R.id.rv_image_list);
        headTitle.setText("公告详情");
        messageTitleView.setText(messageHelperEntity.getTitle());
        // Html.fromHtml turns the message markup into styled text, and LinkMovementMethod makes
        // the links in it respond to taps.
        Spanned htmlMessage = Html.fromHtml(messageHelperEntity.getMessage());
        contentView.setText(htmlMessage);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        bigImage = mInflater.inflate(R.layout.big_image, null);
        String imgUrlTemp = messageHelperEntity.getImageUrl();
        if(!TextUtils.isEmpty(imgUrlTemp)){
            recyclerView.setVisibility(View.VISIBLE);
            // A comma-separated value yields one entry per part, so "a.jpg,b.jpg" gives two
            // images, and a single URL is added as is. An empty value hides the image list and
            // leaves images empty.
            if(imgUrlTemp.contains(",")){
                List<String> tempList = Arrays.asList(imgUrlTemp.split(","));
                images.addAll(tempList);
            }else{
                images.add(imgUrlTemp);
            }
        }else{
            recyclerView.setVisibility(View.GONE);
        }
        // The external-link view is made visible only for a non-empty URL; otherwise it keeps its
        // layout visibility.
        if(messageHelperEntity.getOutUrl() != null
                && !messageHelperEntity.getOutUrl().isEmpty()){
            messageOutUrlView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the alpha of the whole window, from 0 for transparent to 1 for opaque.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        // mInflater must exist before initViews inflates the big-image layout. initViews must also
        // fill images before initImageList hands that list to the adapter, and bindListeners comes
        // last because it needs the views found in initViews.
        mInflater = LayoutInflater.from(this);
        readIntentData();
        initViews();
        initImageList();
        bindListeners();
    }

    private void initImageList(){

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off, so this list does not take part in nested scrolling of
        // its own.
        recyclerView.setNestedScrollingEnabled(false);
        imageAdapter = new ImagePreviewAdapter(this,images);
        recyclerView.setAdapter(imageAdapter);
    }
}
