/*
 * Shows one collected chat message in full and lets the user remove it from the collection or
 * restore it. onCreate reads the ImMessageBean from the intent. initViews then picks the view for
 * its resource type: an image or video preview, a voice bar, plain text, a map marker or a web
 * page. One MediaPlayer, created in onCreate and released in onDestroy, plays voice messages, and
 * the readyToPlay and prepared flags track whether it has a source and has finished preparing. The
 * collect button toggles the collected flag through a server request and changes its icon only
 * after a 200 reply.
 */
package com.albetia.youguang.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.albetia.youguang.R;
import com.albetia.youguang.model.GetValcode;
import com.albetia.youguang.model.ImMessageBean;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.net.VolleyManager;
import com.albetia.youguang.util.AppCommonUtil;
import com.albetia.youguang.util.FileUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.view.x5webview.X5WebView;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息收藏详情界面
 */
public class CollectDetailActivity extends Activity {
    protected ImageButton collectButton;
    protected TextView contentText;
    private TextureMapView mapView;//地图的view
    private BaiduMap baiduMap;//地图
    protected TextView voiceLength;//语音长度
    private ImageView contentImage; //图片内容
    private ImageView voiceAnimIcon,voiceIcon;//语音播放
    private X5WebView webView; //网页
    private ImageView videoPlayIcon;//视频播放的标志
    private AutoLinearLayout voiceLayout;
    protected TextView timeText;
    /**
     * Starts true, so the first tap asks the server to remove the item; it flips only on a
     * successful reply.
     */
    private boolean collected = true;//判断收藏
    protected ImageButton backButton;
    protected TextView titleText;
    private ImMessageBean message;
    private MediaPlayer mediaPlayer;
    /**
     * True until the first tap sets the data source; the player is never given a second source.
     */
    private boolean readyToPlay = true;
    /**
     * Set in onPrepared; taps between prepareAsync and that point are ignored.
     */
    private boolean prepared = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_detail);
        mediaPlayer = new MediaPlayer();
        // Must run before initViews, which reads the message at once; a missing imCollect extra
        // leaves message null and initViews then throws NullPointerException.
        loadMessage();
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the player created in onCreate; the map view also gets its onDestroy
        // call here.
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if(baiduMap != null){
            baiduMap = null;
        }
        if(mapView != null){
            mapView.onDestroy();
        }
    }

    private void initHeadBar(){
        backButton = findViewById(R.id.head_back_action);
        collectButton = findViewById(R.id.head_collect_action);//收藏按钮
        collectButton.setVisibility(View.VISIBLE);
        collectButton.setImageResource(R.drawable.news_collect);
        titleText = findViewById(R.id.head_text);
        titleText.setText("详情");
    }

    private void initViews(){
        initHeadBar();
        contentText = findViewById(R.id.tv_collect_text);
        timeText = findViewById(R.id.tv_form_and_time);
        mapView = findViewById(R.id.mv_collect_location);
        voiceLength = findViewById(R.id.tv_voice_len);
        contentImage = findViewById(R.id.iv_collect_image);
        webView = findViewById(R.id.collect_web);
        voiceIcon = findViewById(R.id.iv_voice_icon);
        voiceAnimIcon  =findViewById(R.id.iv_voice_anim);
        voiceLayout = findViewById(R.id.al_collect_voice);
        videoPlayIcon = findViewById(R.id.iv_video_play);
        // The source is URL-decoded for display and followed by the collect time.
        timeText.setText("来自  " + AppCommonUtil.urlDecode(message.getSource()) + "  " + message.getCollectTime());
        baiduMap = mapView.getMap();
        // Every message starts at zoom 15; a location message later animates to zoom 17 on its
        // marker.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
        baiduMap.setMapStatus(msu);
        String type = message.getResType();
        // Branches are checked in order. Type 6 counts as text only when its title is not a URL,
        // and any message whose title is a URL and that matched no earlier branch falls to the
        // link branch. A type that matches nothing keeps the layout's default visibilities.
        if (TextUtils.equals(type, "2")) {//照片
            contentText.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.GONE);
            contentImage.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
            // A photo entry whose URL ends in mp4 also gets the play icon, as a video does.
            if("mp4".equals(FileUtils.getExtension(message.getResUrl())))videoPlayIcon.setVisibility(View.VISIBLE);
            RequestManager glide = com.bumptech.glide.Glide.with(this);
            glide.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ease_default_image).error(R.drawable.ease_default_image));
            glide.load(message.getResUrl()).into(contentImage);
        }else if(TextUtils.equals(type, "video")){//视频
            contentText.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.GONE);
            contentImage.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
            videoPlayIcon.setVisibility(View.VISIBLE);
            RequestManager glide = com.bumptech.glide.Glide.with(this);
            glide.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ease_default_image).error(R.drawable.ease_default_image));
            glide.load(message.getResUrl()).into(contentImage);
        } else if (TextUtils.equals(type, "5")) {//语音
            contentText.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.VISIBLE);
            contentImage.setVisibility(View.GONE);
            mapView.setVisibility(View.GONE);
            // Shows the stored media time followed by an apostrophe; for example, 12 gives 12'.
            voiceLength.setText(message.getMediaTime() + "'");
        } else if (TextUtils.equals(type, "6") && !AppCommonUtil.isUrl(message.getResTitle())) {//文字
            contentText.setVisibility(View.VISIBLE);
            voiceLayout.setVisibility(View.GONE);
            contentImage.setVisibility(View.GONE);
            mapView.setVisibility(View.GONE);
            // The text body is read from resUrl and URL-decoded before display.
            contentText.setText(AppCommonUtil.urlDecode(message.getResUrl()));
        } else if (TextUtils.equals(type, "7")) {//位置
            contentText.setVisibility(View.GONE);
            mapView.setVisibility(View.VISIBLE);
            voiceLayout.setVisibility(View.GONE);
            contentImage.setVisibility(View.GONE);
            // Passes longitude, then latitude, matching showLocation's parameter order.
            showLocation(message.getLon(),message.getLat());
        }else if(AppCommonUtil.isUrl(message.getResTitle())){//链接
            contentText.setVisibility(View.GONE);
            mapView.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.GONE);
            contentImage.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(message.getResTitle()) && !message.getResTitle().startsWith("http")) {//没有协议头
                String url = "http://" + message.getResTitle();
                webView.loadUrl(url);
            } else {//直接加载
                webView.loadUrl(message.getResTitle());
            }
            // JavaScript is enabled, and the client returns true after loading each link itself,
            // so navigation stays inside this WebView.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        }
    }

    private void initListeners(){
        voiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // readyToPlay turns false once the data source is set; later taps pause, resume
                // or replay the same player.
                if (readyToPlay) {
                    try {
                        // The playing icon shows at once, before preparation finishes.
                        voiceAnimIcon.setVisibility(View.VISIBLE);
                        voiceIcon.setVisibility(View.GONE);
                        // Prepared asynchronously so a slow remote URL does not block the screen.
                        mediaPlayer.setDataSource(message.getResUrl());
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // Playback starts only once preparation finishes, and prepared
                                // lets later taps pause and resume.
                                prepared = true;
                                mp.start();
                            }
                        });
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Completion restores the idle icon while prepared stays true, so
                                // the next tap takes the start branch and plays again from the
                                // beginning.
                                voiceAnimIcon.setVisibility(View.GONE);
                                voiceIcon.setVisibility(View.VISIBLE);
                            }
                        });
                        mediaPlayer.prepareAsync();
                        // Cleared only after prepareAsync returns; if setDataSource throws
                        // IOException the flag stays true and the next tap goes through this
                        // branch again.
                        readyToPlay = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (!prepared) {
                    // Still preparing, so the tap is ignored.
                    return;
                } else if (mediaPlayer.isPlaying()) {
                    // Pausing keeps the position, so the final branch resumes from there.
                    mediaPlayer.pause();
                    voiceAnimIcon.setVisibility(View.GONE);
                    voiceIcon.setVisibility(View.VISIBLE);
                } else {
                    mediaPlayer.start();
                    voiceAnimIcon.setVisibility(View.VISIBLE);
                    voiceIcon.setVisibility(View.GONE);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // handleType is "2" while collected and "1" otherwise; the icon and flag change
                // only in the success callback, so a failed request leaves them as they were.
                if (collected) {
                    sendCollectRequest("2");
                } else {
                    sendCollectRequest("1");
                }
            }
        });
        contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the resource URL with a transition from the image, passing the extension
                // taken from the URL.
                if(message == null) return;
                String url = message.getResUrl();
                String fileSuffix = FileUtils.getExtension(url);
                FileUtils.openFileByTypeWithTransition(CollectDetailActivity.this,contentImage,url,fileSuffix);
            }
        });
    }

    private void loadMessage() {
        message = (ImMessageBean) getIntent().getSerializableExtra("imCollect");
    }

    private void showLocation(double lon,double lat) {
        // LatLng takes latitude first.
        LatLng point = new LatLng(lat, lon);
        // The marker is draggable and drawn at z-index 4; the map then animates to zoom 17 centred
        // on it.
        MarkerOptions marker = new MarkerOptions()
                .position(point)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_icon_normal))
                .zIndex(4)
                .draggable(true);
        baiduMap.addOverlay(marker);
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(point, 17);
        baiduMap.animateMapStatus(update);
    }

    private void sendCollectRequest(String type) {
        Map<String, String> map = new HashMap<>();
        // Sends the collect id, the requested action and the message's resource type as form
        // fields.
        map.put("collectId", message.getCollectId());
        map.put("handleType", type);
        map.put("collectType", message.getResType());
        // Posted through VolleyManager with the tag Collect; a network failure only shows a toast.
        VolleyManager.getInstance().post("https://apps.example/member/v3/user/collect/save", map, "Collect",
                new ResponseCallback<String>() {
                    @Override
                    public void onFailure(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "无法连接到服务器", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSucceed(String response) {
                        GetValcode getValcode = new Gson().fromJson(response, GetValcode.class);
                        // The head code is parsed as an integer, so a non-numeric code throws
                        // NumberFormatException. 200 means success, 10 logs the user out, and any
                        // other code shows the server's message.
                        switch (Integer.parseInt(getValcode.getHeadEntity().getCode())) {
                            case 200:
                                // The flag still holds the state from before the request, so true
                                // here means the item was just removed.
                                if (collected) {
                                    ToastUtils.showCenterToast(getApplicationContext(), "取消收藏");
                                    collectButton.setImageResource(R.drawable.news_dis_collect);
                                    collected = false;
                                } else {
                                    ToastUtils.showCenterToast(getApplicationContext(), "已收藏");
                                    collectButton.setImageResource(R.drawable.news_collect);
                                    collected = true;
                                }
                                break;
                            case 10:
                                LoginUtil.logout(getApplicationContext());
                                break;
                            default:
                                Toast.makeText(getApplicationContext(),
                                        getValcode.getHeadEntity().getMsg(), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });

    }
}
