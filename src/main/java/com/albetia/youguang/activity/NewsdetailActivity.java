/*
 * Shows an article or similar page in a web view with share and collect buttons in its header.
 * Callers pass article data through the static launch overload that takes a protocol entity: it
 * stores the entity, cover image, source type and collect id in static fields, builds a share url
 * and starts the activity, and the new instance copies those statics into its own fields when it
 * is constructed. handleIntent then builds the share content, and initDefaultToolBar styles the
 * header by mark and, for a logged-in user, asks the server whether the article is already
 * collected. Collect and cancel requests post to the same save endpoint and flip the collected
 * flag and icon on success. Messages from the page can open images, other pages or another article
 * screen.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.R;
import com.albetia.youguang.helper.ShareHelper;
import com.albetia.youguang.model.GetValcode;
import com.albetia.youguang.model.ImageDetailEntity;
import com.albetia.youguang.model.NewBean;
import com.albetia.youguang.model.PseudoProtocolEntity;
import com.albetia.youguang.model.ShareContentEntity;
import com.albetia.youguang.model.SharePlatformEntity;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.AppCommonUtil;
import com.albetia.youguang.util.DensityUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.util.LogUtils.Logger;
import com.albetia.youguang.popup.SharePopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewsdetailActivity extends BaseWebViewActivity {
    /**
     * Content handed to the share popup; handleIntent replaces it with a supplied or freshly built
     * entity, so it is not null once the intent has been handled.
     */
    private ShareContentEntity shareContent = new ShareContentEntity();
    /**
     * These statics carry data from the static launch method to the instance it starts, because
     * launch runs before any instance exists; shareUrl is used within launch itself, and
     * articleTitle is only written and logged.
     */
    private static String articleTitle;
    private static String coverImageUrl;
    private static String shareUrl;
    private static String sourceType;
    private static PseudoProtocolEntity currentProtocolEntity = new PseudoProtocolEntity();
    private SharePopup sharePopup;
    /**
     * True when the server reports this article as collected; the collect button calls collect
     * when false and cancelCollect when true.
     */
    private boolean collected = false;
    /**
     * Each keeps the last non-empty value parsed in launch, since launch overwrites them only when
     * the new data carries a non-empty state or id.
     */
    private static String collectState = "";
    private static String collectId = "";
    /**
     * Starts from the static collectId at construction; checkCollect and collect then replace it
     * with the id the server returns, and cancelCollect sends it back.
     */
    private String articleCollectId = collectId;
    /**
     * This article's entity, cover and source, as launch left them. The static fields move on to
     * the next article opened from this one.
     */
    private final PseudoProtocolEntity articleProtocolEntity = currentProtocolEntity;
    private final String articleCoverImageUrl = coverImageUrl;
    private final String articleSourceType = sourceType;

    /**
     * Opens the gallery with a one-item list marked as remote, holding just imageUrl.
     */
    private void showImage(String imageUrl) {
        ImageDetailEntity imageDetailEntity = new ImageDetailEntity();
        ArrayList<String> imgList = new ArrayList<>();
        imgList.add(imageUrl);
        imageDetailEntity.setData(imgList);
        Logger.log("NewsdetailActivity", "imageDetailEntity~" +imageDetailEntity);
        imageDetailEntity.setRemote(true);
        ImageGalleryActivity.launch(this,imageDetailEntity);
    }

    /**
     * The share entity is added only when non-null, so handleIntent can tell from a null extra
     * that none was supplied.
     */
    public static void launch(Context context, String url, String mark, String title, ShareContentEntity contentEntity) {
        Intent intent = new Intent(context, NewsdetailActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("mark",mark);
        intent.putExtra("title",title);
        if (contentEntity != null) {
            intent.putExtra("ShareContentEntity", contentEntity);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Resets the shared collect state and clears the static entity, so an instance later
     * constructed without a fresh entity launch captures null; every use of articleProtocolEntity
     * is null-checked for that case.
     */
    @Override
    protected void Destroy() {
        super.Destroy();
        // release the status bar set up in initDefaultToolBar
        ImmersionBar.with(this).destroy();
        collected = false;
        collectState = "2";
        currentProtocolEntity = null;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        ShareContentEntity contentEntity = (ShareContentEntity) intent.getSerializableExtra("ShareContentEntity");
        shareContent = contentEntity;
        // With no share entity, one is built from the intent url and the protocol entity that
        // launch stored just before.
        if(contentEntity==null){
            shareContent = new ShareContentEntity();
            shareContent.setText("");
            shareContent.setImageUrl("");
            shareContent.setTitleUrl(intent.getStringExtra("url"));
            shareContent.setUrl(intent.getStringExtra("url"));
            if (articleProtocolEntity!=null){
                shareContent.setTitle(AppCommonUtil.urlDecode(articleProtocolEntity.getTitle()));
                // The raw data string becomes the cover url; launch also treats that field as a
                // plain image url when it does not parse as JSON.
                shareContent.setCoverUrl(articleProtocolEntity.getData());
            }
            Logger.log("NewsdetailActivity","shareContentEntity1="+shareContent);
        }else {
            // A supplied entity keeps its fields as launch set them; only an empty title is filled
            // in, url-decoded from the protocol entity.
            if (TextUtils.isEmpty(shareContent.getTitle())){
                if (articleProtocolEntity!=null){
                    shareContent.setTitle(AppCommonUtil.urlDecode(articleProtocolEntity.getTitle()));
                }
            }
            Logger.log("NewsdetailActivity","shareContentEntity2="+shareContent);
        }
        Logger.log("NewsdetailActivity","shareContentEntity3="+shareContent);
    }

    @Override
    public void handleProtocolEntity(PseudoProtocolEntity protocolEntity) {
        // "imgdetail" carries the gallery JSON in the url field, not in data; "articleDetails" is
        // routed by type, and every other mark is ignored here.
        if (protocolEntity == null) return;
        if (TextUtils.equals("imgdetail", protocolEntity.getMark())) {
            try {
                String entityData = protocolEntity.getUrl();
                Gson gson = new Gson();
                ImageDetailEntity imageDetailEntity =
                        gson.fromJson(entityData, ImageDetailEntity.class);
                if (imageDetailEntity == null) return;
                Logger.log("NewsdetailActivity", "imageDetailEntity~" +imageDetailEntity);
                ImageGalleryActivity.launch(this,imageDetailEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (TextUtils.equals("articleDetails", protocolEntity.getMark())) {
            dispatchProtocolEntity(protocolEntity);
        }
    }
    @Override
    public void initDefaultToolBar() {
        collectButton.setImageResource(R.drawable.news_dis_collect);
        if (articleProtocolEntity!=null){
            titleText.setText(AppCommonUtil.urlDecode(articleProtocolEntity.getTitle()));
        }
        RelativeLayout.LayoutParams confirmButtonLayoutParams = (RelativeLayout.LayoutParams) confirmButton.getLayoutParams();
        // Both header buttons are sized to 18dp through confirmButton's params object, which is
        // then set on both views, so they share one LayoutParams instance.
        confirmButtonLayoutParams.height = DensityUtils.dp2px(this,18f);
        confirmButtonLayoutParams.width = DensityUtils.dp2px(this,18f);
        collectButton.setLayoutParams(confirmButtonLayoutParams);
        confirmButton.setLayoutParams(confirmButtonLayoutParams);
        // mark picks the header: "checkmap" hides both buttons on orange, "articleDetails" shows
        // only collect, and any other mark shows share and collect on the primary color; the first
        // two overwrite the title set from the entity above.
        if (TextUtils.equals("checkmap", mark)) {
            collectButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            titleText.setText("签到详情");
            int color = R.color.orange;
            // tint the status bar to match the header
            ImmersionBar.with(this)
                    .statusBarColor(color)
                    .fitsSystemWindows(true)
                    .init();
            headLayout.setBackgroundResource(R.color.orange);
        } else if (TextUtils.equals("articleDetails", mark)) {
            collectButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
            int color = R.color.daynews_color;
            ImmersionBar.with(this)
                    .statusBarColor(color)
                    .fitsSystemWindows(true)
                    .init();
            headLayout.setBackgroundResource(R.color.daynews_color);
            titleText.setText("文章详情");
        }else {
            int color = R.color.colorPrimary;
            ImmersionBar.with(this)
                    .statusBarColor(color)
                    .fitsSystemWindows(true)
                    .init();
            headLayout.setBackgroundResource(R.color.colorPrimary);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setImageResource(R.drawable.share_to_platform);
            collectButton.setVisibility(View.VISIBLE);

        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePop(headLayout);
            }
        });
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!collected) {
                    collect();
                } else {
                    cancelCollect(articleCollectId);
                }

            }
        });
        // This check runs after the mark branch, so for a logged-in user it decides the collect
        // button's visibility: visible plus a server check when the entity has a non-empty id,
        // invisible otherwise, even under "checkmap". A logged-out user keeps the uncollected icon
        // and flag.
        if (LoginUtil.restoreSavedLogin()) {
            if (articleProtocolEntity != null && articleProtocolEntity.get_id() != null && !articleProtocolEntity.get_id().isEmpty()) {
                collectButton.setVisibility(View.VISIBLE);
                checkCollect(articleProtocolEntity.get_id());
            } else {
                collectButton.setVisibility(View.INVISIBLE);
            }
            if (articleProtocolEntity != null)
                Logger.log("NewsdetailActivity", "collectState3333333333" + articleProtocolEntity);

        } else {
            collectButton.setImageResource(R.drawable.news_dis_collect);
            collected = false;
        }


    }

    /**
     * The popup is built once and reused; its listener reads shareContent at click time, so it
     * shares whatever content the field holds then.
     */
    public void showSharePop(View view) {
        if (null == sharePopup) {
            sharePopup = new SharePopup(NewsdetailActivity.this, true);
            sharePopup.setItemClickListener(new SharePopup.ShareItemClickListener() {
                @Override
                public void itemClick(SharePlatformEntity platformEntity) {
                    sharePopup.dismiss();
                    Logger.log("NewsdetailActivity", "ShareTitle=" + shareContent.getTitle());
                    platformEntity.setShareContentEntity(shareContent);
                    Logger.log("NewsdetailActivity", "platformEntity=" + platformEntity);
                    ShareHelper.getInstance().share3(mActivity,platformEntity);
                }
            });
        }
        sharePopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Sends handleType "2" with the stored collect id; without a saved login it opens the login
     * screen and sends nothing. collectType is "4" on "articleDetails" pages and "1" otherwise,
     * and source and coverImg are added only when non-empty.
     */
    private void cancelCollect(String collectIds) {
        if (!LoginUtil.restoreSavedLogin()) {
            Logger.log("NewsdetailActivity", "未登录");
            LoginActivity.launch(getApplicationContext());
            return;
        }
        Map<String, String> map = new HashMap<>();
        if (articleProtocolEntity!=null){
            map.put("articleId", articleProtocolEntity.get_id());
        }
        map.put("collectId", collectIds);
        map.put("handleType", "2");
        String collectType = "1";
        if (TextUtils.equals("articleDetails", mark)) {
            collectType = "4";
        }
        if (articleSourceType != null && !articleSourceType.isEmpty()) {
            map.put("source", articleSourceType);
        }
        if (articleCoverImageUrl != null && !articleCoverImageUrl.isEmpty()) {
            map.put("coverImg", articleCoverImageUrl);
        }
        // This request also carries "soureType" set to "2", which collect does not send.
        map.put("soureType","2");
        map.put("collectType", collectType);
        map.put("title", AppCommonUtil.urlDecode(shareContent.getTitle()));
        map.put("collectUrl", shareContent.getUrl());
        mVolleyManager.post("https://apps.backend.example/member/v3/user/collect/save", map, "Collect", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(getApplicationContext(), "无法连接到服务器", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String s) {
                Gson gson = new Gson();
                GetValcode valcode = gson.fromJson(s, GetValcode.class);
                // The head code is parsed as an int: 200 resets the icon and flag, 10 logs the
                // user out, and any other code shows the server's message.
                int code = Integer.parseInt(valcode.getHeadEntity().getCode());
                switch (code) {
                    case 200:
                        ToastUtils.showSuccess(getApplicationContext(), "取消收藏");
                        collectButton.setImageResource(R.drawable.news_dis_collect);
                        collected = false;
                        break;
                    case 10:
                       LoginUtil.logout(getApplicationContext());
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), valcode.getHeadEntity().getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }


    /**
     * On 200 a non-empty collectId marks the article collected and keeps that id for
     * cancelCollect, while an empty one clears the id and shows the uncollected icon; code 10 logs
     * out as in the other requests.
     */
    private void checkCollect(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("articleId", id);

        mVolleyManager.post("https://apps.backend.example/member/v3/user/collect/check", map, "Collect", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(getApplicationContext(), "无法连接到服务器", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String s) {
                Gson gson = new Gson();
                GetValcode valcode = gson.fromJson(s, GetValcode.class);
                int code = Integer.parseInt(valcode.getHeadEntity().getCode());
                switch (code) {
                    case 200:
                        if (valcode.getB().getCollectId() != null && !valcode.getB().getCollectId().isEmpty()) {
                            articleCollectId = valcode.getB().getCollectId();
                            collectButton.setImageResource(R.drawable.news_collect);
                            collected = true;
                        } else {
                            articleCollectId = "";
                            collectButton.setImageResource(R.drawable.news_dis_collect);
                            collected = false;
                        }
                        break;
                    case 10:
                        LoginUtil.logout(getApplicationContext());
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), valcode.getHeadEntity().getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Url-decodes the data field before parsing it as JSON; returns null when data is empty or
     * parsing throws, which makes launch start the activity without a share entity.
     */
    private static ShareContentEntity parseShareContent(PseudoProtocolEntity protocolEntity) {
        ShareContentEntity shareContentEntity = null;
        if (!TextUtils.isEmpty(protocolEntity.getData())) {
            try {
                String string = AppCommonUtil.urlDecode(protocolEntity.getData());
                Gson gson = new Gson();
                shareContentEntity = gson.fromJson(string, ShareContentEntity.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return shareContentEntity;
    }

    /**
     * Type "1" starts another article screen through the static launch, which overwrites the
     * static fields; "2" opens a generic web view with the entity's url, mark and title; "3" shows
     * the url as a single image or warns when it is empty; an empty or any other type does
     * nothing.
     */
    private void dispatchProtocolEntity(PseudoProtocolEntity protocolEntity) {
        String type = protocolEntity.getType();
        if (TextUtils.isEmpty(type)) return;
        switch (type) {
            case "1":
                launch(mActivity, protocolEntity);
                break;
            case "2":
                Intent intent2 = new Intent(mActivity, CommonWebViewActivity.class);
                intent2.putExtra("url", protocolEntity.getUrl());
                intent2.putExtra("mark", protocolEntity.getMark());
                intent2.putExtra("title", protocolEntity.getTitle());
                startActivity(intent2);
                break;
            case "3":
                String picUrl = protocolEntity.getUrl();
                if (TextUtils.isEmpty(picUrl)) {
                    ToastUtils.showWarning(mActivity, "暂时无法查看");
                } else {

                    showImage(picUrl);
                }
                break;
        }
    }


    /**
     * Same login check and request fields as cancelCollect, but with handleType "1" and no collect
     * id; on 200 the returned collect id is kept so the next click can cancel this entry.
     */
    private void collect() {

        if (!LoginUtil.restoreSavedLogin()) {
            Logger.log("NewsdetailActivity", "未登录");
            LoginActivity.launch(getApplicationContext());
            return;
        }
        Map<String, String> map = new HashMap<>();
        if (articleProtocolEntity!=null){
            map.put("articleId", articleProtocolEntity.get_id());
        }
        map.put("handleType", "1");
        String collectType = "1";
        if (TextUtils.equals("articleDetails", mark)) {
            collectType = "4";
        }
        if (articleSourceType != null && !articleSourceType.isEmpty()) {
            map.put("source", articleSourceType);
        }
        if (articleCoverImageUrl != null && !articleCoverImageUrl.isEmpty()) {
            map.put("coverImg", articleCoverImageUrl);
        }
        map.put("collectType", collectType);
        map.put("title", AppCommonUtil.urlDecode(shareContent.getTitle()));
        map.put("collectUrl", shareContent.getUrl());
        mVolleyManager.post("https://apps.backend.example/member/v3/user/collect/save", map, "Collect", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(getApplicationContext(), "无法连接到服务器", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucceed(String s) {
                Gson gson = new Gson();
                GetValcode valcode = gson.fromJson(s, GetValcode.class);
                int code = Integer.parseInt(valcode.getHeadEntity().getCode());
                switch (code) {
                    case 200:
                        ToastUtils.showSuccess(getApplicationContext(), "已收藏");
                        collectButton.setImageResource(R.drawable.news_collect);
                        collected = true;
                        articleCollectId = valcode.getB().getCollectId();
                        break;
                    case 10:
                        LoginUtil.logout(NewsdetailActivity.this);
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), valcode.getHeadEntity().getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Passes a null share entity, so handleIntent builds one from the url and the stored protocol
     * entity.
     */
    public static void launch(Context context, String url, String mark, String title) {
        launch(context,url,mark,title,null);
    }

    /**
     * Stores the entity and resets cover and source before parsing, so values from a previously
     * launched article do not carry over. Data is first parsed as a NewBean: non-empty collect
     * state and id update the statics and the cover comes from its image url, while any exception
     * other than a JSON syntax error leaves the cover null.
     */
    public static void launch(Context context, PseudoProtocolEntity protocolEntity) {
        Logger.log("NewsdetailActivity", "mProtocolEntity2222222= " + protocolEntity.toString());
        currentProtocolEntity = protocolEntity;
        coverImageUrl = null;
        sourceType = null;

        Gson gson = new Gson();
        if (protocolEntity.getData() != null && !protocolEntity.getData().isEmpty()) {
            try {
                String entityData = protocolEntity.getData();
                NewBean newBean = gson.fromJson(entityData, NewBean.class);
                if (newBean.getCollectState() != null &&
                        !newBean.getCollectState().isEmpty()) {
                    collectState = newBean.getCollectState();
                    Logger.log("NewsdetailActivity", "collectState2222222= " + collectState);
                }
                if (newBean.getCollectId() != null &&
                        !newBean.getCollectId().isEmpty()) {
                    collectId = newBean.getCollectId();
                    Logger.log("NewsdetailActivity", "collectId222222222= " + collectId);
                }

                coverImageUrl =  newBean.getImageUrl();
            } catch (JsonSyntaxException e) {
                // data is not JSON: treat it as the cover image url
                e.printStackTrace();
                coverImageUrl = protocolEntity.getData();
                Logger.log("NewsdetailActivity","imageUrl"+coverImageUrl);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // without an explicit url, build the share link from mark and id
        shareUrl = "https://apps.backend.example/app-https/";
        String ShareVersion = "5.4.5/";
        String ShareColumn = "#/";
        String ShareArticle = "?id=";
        // With an empty url, mark "news" and id "7", the link ends in "#/news?id=7" after the base
        // and version segments; a non-empty url is used as it stands.
        if (TextUtils.isEmpty(protocolEntity.getUrl())){
            shareUrl = shareUrl+ ShareVersion+ShareColumn+ protocolEntity.getMark() + ShareArticle + protocolEntity.get_id();
            protocolEntity.get_id();
        }else {
            shareUrl = protocolEntity.getUrl();
        }

        ShareContentEntity contentEntity = null;

        contentEntity = parseShareContent(protocolEntity);
        // Parsed share content gets the share url as both url and title url and the decoded entity
        // title before it is passed on.
        if (contentEntity != null) {
            contentEntity.setUrl(shareUrl);
            contentEntity.setTitleUrl(shareUrl);
            contentEntity.setTitle(AppCommonUtil.urlDecode(protocolEntity.getTitle()));
            Logger.log("NewsdetailActivity","contentEntity.Title"+contentEntity.getTitle());
            launch(context,shareUrl,protocolEntity.getMark(),protocolEntity.getTitle(),contentEntity);
        } else {
            launch(context,shareUrl,protocolEntity.getMark(),protocolEntity.getTitle());
        }
        if (TextUtils.isEmpty(protocolEntity.getTitle())) {
            articleTitle = protocolEntity.getTitle();
            Logger.log("NewsdetailActivity","title"+articleTitle);
        }
        // sourceType is assigned after startActivity has been called, so the new instance's copy
        // holds whatever value the static has when the system constructs it.
        if (!TextUtils.isEmpty(currentProtocolEntity.getType())){
            sourceType = AppCommonUtil.urlDecode(protocolEntity.getType());
            Logger.log("NewsdetailActivity","type"+sourceType);
        }
    }
}
