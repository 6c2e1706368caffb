/*
 * Hosts a web page for picking contacts and turns the page's reply into an app-wide event. Each
 * message from the page arrives as a PseudoProtocolEntity in handleProtocolEntity. A
 * "history_back" mark just closes the screen. Any other mark has its data URL-decoded, parsed as a
 * JSON list of ChooseUserBean and posted on EventBus as SELECTPERSON, and then the screen closes.
 * decodeUrl serves both that path and the toolbar title, which arrives URL-encoded in the "title"
 * extra.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.R;
import com.albetia.youguang.model.ChooseUserBean;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.PseudoProtocolEntity;
import com.albetia.youguang.util.LogUtils.Logger;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.List;

import de.greenrobot.event.EventBus;

public class ImchoiceActivity extends BaseWebViewActivity {
    
    /**
     * Holds the latest message from the page; every call to handleProtocolEntity overwrites it.
     */
    private PseudoProtocolEntity protocolEntity5 = new PseudoProtocolEntity();

    /**
     * Returns an empty string for null or empty input and when the charset is rejected, so callers
     * always get a non-null string. For example, "a+b%20c" becomes "a b c", because '+' decodes to
     * a space.
     */
    private String decodeUrl(String url) {
        String urlInfo = "";
        try {
            if (!TextUtils.isEmpty(url)) {
                urlInfo = URLDecoder.decode(url, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            Logger.log("ImchoiceActivity", "UnsupportedEncodingException=" + e.getMessage());
        }
        return urlInfo;
    }
    
    public static void launch(Context context) {

        launch(context,"https://apps.service.example/app-https/5.4.5/#/imchoices?state=pro",
                "imchoices",
                "选择联系人");
    }

    @Override
    protected void Destroy() {
        super.Destroy();
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void handleProtocolEntity(PseudoProtocolEntity protocolEntity) {
        protocolEntity5 = protocolEntity;
        Logger.log("ImchoiceActivity", "mProtocolEntity= " + protocolEntity5);
        if(TextUtils.equals("history_back",protocolEntity5.getMark())){
            finish();
        }else{

            String urlInfo = decodeUrl(protocolEntity5.getData());
            Logger.log("ImchoiceActivity", "data=" + urlInfo);

            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ChooseUserBean objects rather than plain maps.
            Type type = new TypeToken<List<ChooseUserBean>>() {}.getType();
            List<ChooseUserBean> infoBeans = new Gson().fromJson(urlInfo, type);

            Logger.log("ImchoiceActivity", "infoBeans=" + infoBeans);

            // The parsed list reaches other screens only through this event, because the screen
            // closes right after posting it.
            EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.SELECTPERSON,infoBeans));
            finish();
        }
    }

    @Override
    public void initDefaultToolBar() {
        String titleInfo = decodeUrl(title);

        titleText.setText(titleInfo);
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(R.color.daynews_color);
        mImmersionBar.fitsSystemWindows(true);
        mImmersionBar.init();
        headLayout.setBackgroundResource(R.color.daynews_color);
    }

    public static void launch(Context context, String url, String mark,String publicId) {
        Intent i = new Intent(context, ImchoiceActivity.class);
        i.putExtra("url", url);
        i.putExtra("mark",mark);
        i.putExtra("title",publicId);

        // NEW_TASK lets callers start this screen from a non-Activity context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
