/*
 * Lists message-center entries newest first and keeps the launcher badge and the stored
 * unReadMessageCount in step with their unread counts. getData requests the head entries from the
 * server. On code 200, their counts are summed into the badge, they replace headMessageList, and
 * refreshMergedList combines them with imMessageList, sorts them by send date and hands the result
 * to the list on the UI thread. Tapping a system, helper or group-notice entry opens its screen,
 * subtracts that entry's count from the stored total and zeroes it in the row.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.adapter.BaseListAdapter2;
import com.albetia.youguang.adapter.MessageCenterAdapter;
import com.albetia.youguang.helper.UserInfoLoader;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.MessageCenterBean;
import com.albetia.youguang.model.MessageCenterEntity;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.DateUtil;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.SpUtil;
import com.albetia.youguang.util.LogUtils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 消息中心
 */
@Deprecated
public class MessageCenterActivity extends BaseMessageActivity<MessageCenterEntity> {

    private static String logTag = "MessageCenterActivity" ;

    private List<MessageCenterEntity> imMessageList = new ArrayList<>();
    private List<MessageCenterEntity> headMessageList = new ArrayList<>();
    /**
     * Rebuilt from scratch on each refreshMergedList call and passed to normalUpdateList.
     */
    private List<MessageCenterEntity> mergedMessageList = new ArrayList<>();
    /**
     * Type values compared with MessageCenterEntity.getType() when an entry is tapped; IMMESSAGE
     * entries trigger no action.
     */
    public static final int SYSTEMMESSAGE = 1;
    public static final int HELPERMESSAGE = 2;
    public static final int GROUPNOTICEMESSAGE = 3;
    public static final int IMMESSAGE = 4;
    /**
     * Sum of the head entries' counts from the last successful request. It is added to
     * otherUnreadCount for the badge and the stored total.
     */
    private int systemUnreadCount = 0;
    private int otherUnreadCount = 0;

    @Override
    protected void Destroy() {
        super.Destroy();
    }

    @Override
    protected void handEventBus(EventBusData event) {
        // Only RECEIVEIMMESSAGE events are handled; other actions are ignored.
        if(event.getAction() == EventBusData.EventAction.RECEIVEIMMESSAGE){
            Logger.log(logTag,"onMessageReceived");
            refreshMessages();
        }
    }

    @Override
    public BaseListAdapter2.OnItemClickListener initClickListener() {
        return new BaseListAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(int position, long id) {
                MessageCenterEntity centerEntity = adapter.getItem(position);
                if (centerEntity != null) {

                    Logger.log(logTag," OnItemClickListener centerEntity=" + centerEntity.toString() );

                    switch (centerEntity.getType()){
                        case SYSTEMMESSAGE:
                            //系统消息
                            MessageSystemActivityNew.launch(MessageCenterActivity.this);

                            // Worked example: a stored total of 7 and an entry count of 3 give 4,
                            // which is written to both the badge and the preference. A missing
                            // preference reads as 0.
                            int curUnRemovedCount = (int)SpUtil.get(BaseApplication.getAppContext(),"unReadMessageCount",0);
                            curUnRemovedCount = curUnRemovedCount - centerEntity.getCount();
                            ShortcutBadger.applyCount(MessageCenterActivity.this,curUnRemovedCount);
                            SpUtil.put(BaseApplication.getAppContext(),"unReadMessageCount",curUnRemovedCount);

                            // Zeroing the count and updating the row means a second tap on the
                            // same entry subtracts nothing more.
                            centerEntity.setCount(0);
                            adapter.updateItem(position);
                            break;
                        case IMMESSAGE:
                            //IM消息
                            break;
                        case HELPERMESSAGE:
                            //小助手消息
                            MessageHelperActivity.launch(MessageCenterActivity.this);
                            // Same update as the system case. The preference is read twice, but
                            // nothing writes it between the two reads, so both give the same
                            // value.
                            ShortcutBadger.applyCount(MessageCenterActivity.this,
                                    (int)SpUtil.get(BaseApplication.getAppContext(),"unReadMessageCount",0) - centerEntity.getCount());
                            SpUtil.put(BaseApplication.getAppContext(),"unReadMessageCount",
                                    (int)SpUtil.get(BaseApplication.getAppContext(),"unReadMessageCount",0) - centerEntity.getCount());

                            centerEntity.setCount(0);
                            adapter.updateItem(position);
                            break;
                        case GROUPNOTICEMESSAGE:
                            //群公告
                            MessageGroupNoticeActivity.launch(MessageCenterActivity.this);

                            ShortcutBadger.applyCount(MessageCenterActivity.this,
                                    (int)SpUtil.get(BaseApplication.getAppContext(),"unReadMessageCount",0) - centerEntity.getCount());
                            SpUtil.put(BaseApplication.getAppContext(),"unReadMessageCount",
                                    (int)SpUtil.get(BaseApplication.getAppContext(),"unReadMessageCount",0) - centerEntity.getCount());

                            centerEntity.setCount(0);
                            adapter.updateItem(position);

                            break;
                    }
                }
            }
        };
    }

    @Override
    public void initDefaultToolBar() {
        titleView.setText("消息中心");
    }

    @Override
    public void initOtherListener() {
        new UserInfoLoader();
    }

    @Override
    public BaseListAdapter2.ItemLongClickListener initLongClickListener() {
        return null;
    }

    @Override
    public void getData(int lastId) {
        // lastId is not used; each call requests the full head list.
        requestMessageHead();
        refreshMessages();
    }

    private void requestMessageHead() {

        Map<String, String> params = new HashMap<>();

        mVolleyManager.get("https://api.server.example/member/v3/company/message/head", params, "GET_COMPANY_MESSAGE_HEAD",
                new ResponseCallback<String>() {
                    @Override
                    public void onFailure(VolleyError error) {
                        // On a network failure, a toast is shown and onComplete is called, and the
                        // lists stay as they were.
                        Toast.makeText(BaseApplication.getAppContext(),"消息列表获取失败，请检查网络", Toast.LENGTH_SHORT).show();
                        onComplete();
                    }

                    @Override
                    public void onSucceed(String value) {
                        Logger.log(logTag,"GET_COMPANY_MESSAGE_HEAD 发送成功 response~"+value);
                        MessageCenterBean messageCenterBean = new Gson().fromJson(value,MessageCenterBean.class);
                        // A null parse result returns without calling onComplete.
                        if(messageCenterBean == null){
                            return;
                        }
                        // The header code must be numeric text, since Integer.parseInt throws
                        // NumberFormatException otherwise.
                        int code = Integer.parseInt(messageCenterBean.getH().getCode());
                        switch (code){
                            case 200:
                                List<MessageCenterEntity> tempList = messageCenterBean.getB().getData();
                                // The badge is updated from the same entries before the list swap;
                                // for example, counts 2, 0 and 5 set the badge and the preference
                                // to 7 plus otherUnreadCount.
                                updateBadgeCount(tempList);

                                // Clearing before adding replaces the previous head entries
                                // instead of appending them again.
                                headMessageList.clear();
                                headMessageList.addAll(tempList);
                                refreshMergedList();
                                break;
                            case 10:
                                LoginUtil.logout(context);
                                onComplete();
                                break;
                            default:
                                onComplete();
                                Toast.makeText(BaseApplication.getAppContext(), messageCenterBean.getH().getMsg(), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
    }

    private void refreshMessages() {
    }

    /**
     * Synchronized so that two rebuilds cannot interleave their clear and addAll steps. The list
     * update is posted through runOnUiThread so the adapter is touched on the main thread,
     * whatever thread calls this method.
     */
    private synchronized void refreshMergedList(){

        Logger.log(logTag,"upDateAllList" );

        mergedMessageList.clear();
        mergedMessageList.addAll(headMessageList);
        mergedMessageList.addAll(imMessageList);
        sortByDateDesc(mergedMessageList);

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                normalUpdateList(mergedMessageList);
            }
        });
    }

    /**
     * 启动
     */
    public static void launch(Context activity) {
        // NEW_TASK allows launching from a context that is not an Activity.
        Intent intent = new Intent(activity, MessageCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 设置徽章数量
     */
    private void updateBadgeCount(List<MessageCenterEntity> messageCenterEntities) {
        // Sums each entry's count. An empty list gives 0, so the badge shows only
        // otherUnreadCount, and ShortcutBadger removes the badge when that total is 0.
        int countTemp = 0;
        for (int i = 0; i < messageCenterEntities.size(); i++) {
            MessageCenterEntity entity = messageCenterEntities.get(i);
            countTemp += entity.getCount();
        }
        systemUnreadCount = countTemp;
        Logger.log(logTag,"系统未读消息数量1count1="+systemUnreadCount);
        Logger.log(logTag,"未读消息数量和count1+count2="+(systemUnreadCount + otherUnreadCount));
        ShortcutBadger.applyCount(MessageCenterActivity.this,systemUnreadCount + otherUnreadCount);
        SpUtil.put(BaseApplication.getAppContext(),"unReadMessageCount",systemUnreadCount + otherUnreadCount );
    }

    private void sortByDateDesc(List<MessageCenterEntity> messageList){
        // Returns 1 when item2 is later, so later dates sort first; for example, send times 10:00,
        // 12:00 and 11:00 end up as 12:00, 11:00, 10:00. Equal times keep their relative order
        // because Collections.sort is stable. Each comparison parses both dates again.
        Collections.sort(messageList, new Comparator<MessageCenterEntity>(){
            public int compare(MessageCenterEntity item1, MessageCenterEntity item2) {
                if(DateUtil.parseDateTimeMillis(item1.getSendDate()) == DateUtil.parseDateTimeMillis(item2.getSendDate()))
                    return 0;
                else if(DateUtil.parseDateTimeMillis(item2.getSendDate()) >
                        DateUtil.parseDateTimeMillis(item1.getSendDate()))
                    return 1;
                else
                    return -1;
            }
        });
    }

    @Override
    public BaseListAdapter2<MessageCenterEntity> onCreateAdapter() {
        // Inflated against recyclerView without attaching, so the header gets that parent's layout
        // params and is then added through the adapter.
        View headView = LayoutInflater.from(MessageCenterActivity.this).inflate(R.layout.listview_headview_line_layout, recyclerView,false);
        BaseListAdapter2<MessageCenterEntity> baseListAdapter = new MessageCenterAdapter(this);
        baseListAdapter.addHeaderView(headView);
        // Load-more is switched off, so the list is treated as a single page, which fits getData
        // ignoring lastId.
        refreshLayout.setCanLoadMore(false);
        return baseListAdapter;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.log(logTag,"onRestart" );
        refreshMessages();
    }
}
