/*
 * Answers the RTC glue's queries from the app's login state and friend store, and turns its call
 * events into EventBus posts. getUserid picks the user's id, and getUserName looks up a friend
 * stored under that id. The two call events are posted as EventBusData for whichever subscriber
 * handles those actions. The @Route path lets the class be found by that path at run time.
 */
package com.albetia.youguang.interfaces;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.im.db.dao.FriendDao;
import com.albetia.youguang.im.model.Friend;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.Login;
import com.selrobex.demo.demo.service.SelrobexDataInterface;

import de.greenrobot.event.EventBus;

/**
 * What the RTC glue asks of the app: the id the logged-in user is called by (the IM user id),
 * the name of a peer, and the end of a call, which the chat screens write as a call record.
 */
@Route(path = "/app/interfaces/SelrobexServiceImpl")
public class SelrobexServiceImpl implements SelrobexDataInterface {
    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public String getUserid(String data) {
        // The data argument is ignored. The logged-in user's id wins, then the login record's IM
        // user id, otherwise "" is returned; the result is never null.
        BaseApplication app = BaseApplication.getInstance();
        if (app != null && app.mLoginUser != null && !TextUtils.isEmpty(app.mLoginUser.getUserId())) {
            return app.mLoginUser.getUserId();
        }
        Login.BodyEntity login = BaseApplication.getLogin();
        return login == null || login.getImUserId() == null ? "" : login.getImUserId();
    }

    /** type 1: video call, otherwise voice (NewChatFragment writes 29 / 30). */
    @Override
    public void callingHangupVideo(String targetId, int type) {
        EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.RTC_VIDEO_CALLING_HANDUP, targetId, type));
    }

    /** The name of the IM user imUserId as the user's chats with them keep it, or null. */
    @Override
    public String getUserName(String imUserId) {
        // The friend is looked up under the current user's id; with neither login source set, that
        // owner id is "".
        Friend friend = FriendDao.getInstance().getFriend(getUserid(""), imUserId);
        return friend == null ? null : friend.getNickName();
    }

    @Override
    public void restartRTCConect(int requestCode) {
        // requestCode is passed on untouched.
        EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.RTC_RESTART_CONNECT_SERVER, requestCode));
    }
}
