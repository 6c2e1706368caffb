/*
 * Shows the daily-report web page and acts on the messages it sends. handleProtocolEntity switches
 * on the entity's mark. "login_out" logs the user out through LoginUtil. "imgdetail" opens the
 * image gallery from JSON carried in the entity's url. "history_back" posts JOURNALDEL with the
 * entity's id on EventBus and closes the screen. Any other mark is ignored. The toolbar gets the
 * decoded title and a colored status bar, but the header bar itself is hidden.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.albetia.youguang.R;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.ImageDetailEntity;
import com.albetia.youguang.model.PseudoProtocolEntity;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.LogUtils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import de.greenrobot.event.EventBus;

public class JournalDetailActivity extends BaseWebViewActivity {
    
    private PseudoProtocolEntity protocolEntity6 = new PseudoProtocolEntity();

    public static void launch(Context context) {

        launch(context,"https://apps.service.example/app-https/5.4.5/#/daynews",
                "daynews",
                "我的日报");
    }

    @Override
    protected void Destroy() {
        super.Destroy();
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void handleProtocolEntity(PseudoProtocolEntity protocolEntity) {
        protocolEntity6 = protocolEntity;
        Logger.log("JournalDetailActivity", "mProtocolEntity= " + protocolEntity6);

        // Reads the mark from the parameter, which at this point is the same object just stored in
        // protocolEntity6.
        if(TextUtils.equals("login_out",protocolEntity.getMark())){

            LoginUtil.logout(this);

        } else if(TextUtils.equals("imgdetail", protocolEntity6.getMark())){

            Gson gson = new Gson();
            // For this mark the url field holds a JSON ImageDetailEntity rather than a link. The
            // entity is flagged as remote before the gallery opens.
            ImageDetailEntity imageDetailEntity = gson.fromJson(protocolEntity6.getUrl(), ImageDetailEntity.class);
            Logger.log("JournalDetailActivity", "imageDetailEntity~" + imageDetailEntity);
            imageDetailEntity.setRemote(true);
            ImageGalleryActivity.launch(this,imageDetailEntity);

        }else if(TextUtils.equals("history_back",protocolEntity6.getMark())){

            // Listeners receive the entity's _id with the event. It is posted before finish, so it
            // goes out even as the screen closes.
            EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.JOURNALDEL,protocolEntity6.get_id()));
            finish();

        }
    }

    @Override
    public void initDefaultToolBar() {

        // Falls back to an empty string both for an empty title and for a decoding failure, so
        // setText never receives null.
        String groupname = "";
        if (!TextUtils.isEmpty(title)) {
            try {
                groupname = URLDecoder.decode(title, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                groupname = "";
            }
        }

        titleText.setText(groupname);
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(R.color.journal_color);
        mImmersionBar.fitsSystemWindows(true);
        mImmersionBar.init();
        headLayout.setBackgroundResource(R.color.journal_color);
        // The title and color are applied before the header is hidden, so making it visible again
        // shows them without more setup.
        headLayout.setVisibility(View.GONE);
    }

    /**
     * The groupname argument is stored as the "title" extra that initDefaultToolBar decodes.
     * NEW_TASK allows a non-Activity caller.
     */
    public static void launch(Context context, String url, String mark,String groupname) {
        Intent i = new Intent(context, JournalDetailActivity.class);
        i.putExtra("url", url);
        i.putExtra("mark",mark);
        i.putExtra("title",groupname);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
