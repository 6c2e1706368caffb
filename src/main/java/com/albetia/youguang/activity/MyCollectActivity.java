/*
 * Hosts a web page of the user's collected items and turns the page's protocol messages into
 * native navigation. The page is reloaded on every resume, so items changed in screens opened from
 * here show up on return. handleProtocolEntity chooses by mark: closing, going to login, opening a
 * collected IM item, or, for any other mark, opening the article screen.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.albetia.youguang.model.ImMessageBean;
import com.albetia.youguang.model.PseudoProtocolEntity;
import com.albetia.youguang.util.FileUtils;
import com.albetia.youguang.util.LogUtils.Logger;

public class MyCollectActivity extends BaseWebViewActivity {
    private PseudoProtocolEntity currentProtocolEntity = new PseudoProtocolEntity();

    public static void launch(Context context, String url, String mark, String title) {
        Intent intent = new Intent(context, MyCollectActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("mark",mark);
        intent.putExtra("title",title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    @Override
    public void initDefaultToolBar() {
        titleText.setText(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.reload();
    }

    @Override
    public void handleProtocolEntity(PseudoProtocolEntity protocolEntity) {
        currentProtocolEntity = protocolEntity;
        Gson gson = new Gson();
        Logger.log("MyCollectActivity", "mProtocolEntity= "+currentProtocolEntity);
        if (TextUtils.equals("history_back", currentProtocolEntity.getMark())){
            finish();
        }else if (TextUtils.equals("/user/login/password", protocolEntity.getMark())){
            LoginActivity.launch(this);
        }else if (TextUtils.equals("imCollect", protocolEntity.getMark())) {
            // For "imCollect" the data field holds a JSON ImMessageBean; a parse exception is
            // caught and a null bean returns early, leaving the page as it is.
            try {
                ImMessageBean bean = gson.fromJson(protocolEntity.getData(), ImMessageBean.class);
                if (bean == null) {
                    return;
                }
                // Resource type "3" opens the remote image viewer directly; every other type goes
                // to CollectDetailActivity with the bean as an extra.
                if (TextUtils.equals(bean.getResType(), "3")) {
                    String url = bean.getResUrl();
                    FileUtils.openRemoteImage(mActivity, url,bean);
                } else {
                    Intent intent = new Intent(this, CollectDetailActivity.class).putExtra("imCollect", bean);
                    startActivity(intent);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            // Any other mark, including an empty one, goes to the static launch that stores this
            // entity in static fields before starting the article screen.
            NewsdetailActivity.launch(this, currentProtocolEntity);
        }
    }
}
