/*
 * Shows a paged list of group notices fetched from the server and routes the user's taps on them.
 * getData asks loadMessageList for a page, and the parsed entries go to upDataListview. Item taps
 * and group-link taps find a group in the notice text and pass it to handleGroupNotice, which
 * opens either the group material page or the chat. Approve and reject taps go to
 * ChatGroupHelper.handleApplyFeedback. Its listener shows and hides the loading dialog and, on
 * success, posts HANDLAPPLY, which handEventBus here turns into a reload of the first page.
 * initDefaultToolBar must run before any of this, because it creates the dialog and the helper.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.adapter.GroupNoticeAdapter;
import com.albetia.youguang.helper.ChatGroupHelper;
import com.albetia.youguang.helper.GroupNoticeResolveHelper;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.SpUtil;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.model.BaseBean;
import com.albetia.youguang.model.ChatgroupDetailBean;
import com.albetia.youguang.model.ChatgroupsAnalyzeEntity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.GroupNoticeResolveEntity;
import com.albetia.youguang.model.MessageGroupNoticeBean;
import com.albetia.youguang.model.MessageGroupNoticeEntity;
import com.albetia.youguang.view.dialog.LoadingDialog2;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageGroupNoticeActivity extends BaseRecyclerViewActivity<MessageGroupNoticeEntity> {
    private static String TAG = MessageGroupNoticeActivity.class.getSimpleName();
    private LoadingDialog2 loadingDialog;
    /**
     * Created only in initChatGroupListener, which initDefaultToolBar calls; onAuditResult uses it
     * without a null check.
     */
    private ChatGroupHelper             chatGroupPresenter;
    /**
     * Assigned only when an approval's message holds a group with a non-empty jId, and never
     * cleared in this class, so onSuccess uses the group from the most recent such approval.
     */
    private GroupNoticeResolveEntity pendingEntity;

    private void initChatGroupListener() {
        chatGroupPresenter = new ChatGroupHelper();
        // onPre shows the loading dialog; every other callback hides it, so each request ends with
        // the dialog closed whether it succeeds, fails or hits a token error.
        chatGroupPresenter.setListener(new ChatGroupHelper.Listener() {
            @Override
            public void onAccesstokenError() {
                dismissLoadingDialog();
            }

            @Override
            public void onError() {
                dismissLoadingDialog();
            }

            @Override
            public void onPre() {
                showLoadingDialog();
            }

            @Override
            public void onSuccess(ChatgroupDetailBean data) {
                dismissLoadingDialog();
                // With a remembered group, the chat opens with that group's jId, name and id and
                // the fixed value 2, and this screen finishes. HANDLAPPLY is posted either way, so
                // other subscribers still hear that an application was handled.
                if (pendingEntity != null) {
                    ChatActivity.launch(mActivity, pendingEntity.getjId(), pendingEntity.getName(), pendingEntity.getId(), 2);
                    finish();
                }
                EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.HANDLAPPLY, ""));
            }
        });
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, MessageGroupNoticeActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start the screen from a Context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void dismissLoadingDialog() {
        // Both checks are needed: the dialog is null before initProgressDialog runs, and the guard
        // keeps dismiss from being called on a dialog that is not showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void getData(int pager) {
        loadMessageList(pager);
    }

    @Override
    protected void handEventBus(EventBusData event) {
        // The base handling runs first. HANDLAPPLY then reloads from the first page, so audit
        // states shown in the list match the server after an approval or rejection.
        super.handEventBus(event);
        if (event.getAction() == EventBusData.EventAction.HANDLAPPLY) {
            LogUtils.Logger.log(TAG, "HANDLAPPLY");
            refreshFristPage();
        }
    }

    @Override
    public com.yl.recyclerview.b_2.c_2 initClickListener() {
        // The position is resolved through getItem, and a null item is skipped. findGroupEntity
        // may return null, and handleGroupNotice then does nothing.
        return new com.yl.recyclerview.b_2.c_2() {
            @Override
            public void a(View v, RecyclerView.ViewHolder holder, int position) {
                LogUtils.Logger.log(TAG, "position=" + position);
                MessageGroupNoticeEntity item = getItem(position);
                if (item != null) {
                    String msg = item.getMessage();
                    GroupNoticeResolveEntity groupEntity = findGroupEntity(msg);
                    handleGroupNotice(item, groupEntity);
                }
            }

            @Override
            public boolean b(View v, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        };
    }

    @Override
    public void initDefaultToolBar() {
        mTitleView.setText("群通知");
        // The dialog and the helper listener are both created here, so the callbacks above work
        // only after the toolbar has been set up.
        initProgressDialog();
        initChatGroupListener();
    }

    public void initProgressDialog() {
        LoadingDialog2.Builder builder = new LoadingDialog2.Builder(mContext);

        // Cancelable, so the user can back out of a stuck request; dismissLoadingDialog still
        // checks isShowing afterwards.
        builder.setCancelable(true);
        loadingDialog = builder.create();
    }

    @Override
    public com.yl.recyclerview.b_2<MessageGroupNoticeEntity> onCreateAdapter(List<MessageGroupNoticeEntity> mData) {
        GroupNoticeAdapter adapter = new GroupNoticeAdapter(this, mData);
        adapter.setAuditListener(new GroupNoticeAdapter.AuditListener() {
            @Override
            public void onAuditResult(View v, int position, boolean isPass) {
                MessageGroupNoticeEntity messageGroupNoticeEntity = getItem(position);
                // Entries without a sendId are ignored, because the feedback call is keyed on the
                // sender's id.
                if (null == messageGroupNoticeEntity || TextUtils.isEmpty(messageGroupNoticeEntity.getSendId())) {
                    return;
                }
                // Only an approval updates pendingEntity. For example, if a message yields a
                // person link with no jId followed by a group link with jId set, the loop skips
                // the first and keeps the group. A rejection leaves any earlier value in place.
                if (isPass) {
                    // remember the first group with a jId so the chat can be opened once the approval succeeds
                    List<GroupNoticeResolveEntity> groupNoticeResolveEntities = GroupNoticeResolveHelper.parseNoticeLinks(
                            messageGroupNoticeEntity.getMessage());
                    if (null != groupNoticeResolveEntities && groupNoticeResolveEntities.size() > 0) {
                        for (GroupNoticeResolveEntity entity : groupNoticeResolveEntities) {
                            if (null != entity && !TextUtils.isEmpty(entity.getjId())) {
                                pendingEntity = entity;
                                break;
                            }
                        }
                    }
                }
                chatGroupPresenter.handleApplyFeedback(messageGroupNoticeEntity.getSendId(), isPass);
            }
        });
        adapter.setResolveListener(new GroupNoticeAdapter.ResolveListener() {
            @Override
            public void onResolve(View v, int position, GroupNoticeResolveEntity entity) {
                LogUtils.Logger.log(TAG, "entity~" + entity);
                // Type "1" opens the person page for the entity id, and type "2" follows the same
                // group routing as an item tap. Other types do nothing. entity is dereferenced
                // without a null check.
                if (TextUtils.equals("1", entity.getType())) {
                    PersonMaillistActivity.launch(mContext, entity.getId());
                } else if (TextUtils.equals("2", entity.getType())) {
                    MessageGroupNoticeEntity item = getItem(position);
                    handleGroupNotice(item, entity);
                }
            }
        });
        return adapter;
    }

    @Override
    public void showLoadingDialog() {
        // Shows the dialog only when it exists and is not already up, so repeated onPre calls do
        // not stack show calls.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private GroupNoticeResolveEntity findGroupEntity(String msg) {
        // Returns the first parsed link whose type is "2", or null when parsing yields null, an
        // empty list or no group link.
        List<GroupNoticeResolveEntity> groupNoticeResolveEntities = GroupNoticeResolveHelper.parseNoticeLinks(msg);
        if (null != groupNoticeResolveEntities && groupNoticeResolveEntities.size() > 0) {
            for (GroupNoticeResolveEntity entity : groupNoticeResolveEntities) {
                if (TextUtils.equals("2", entity.getType())) {
                    return entity;
                }
            }
        }
        return null;
    }

    // pending applications open the group material page, members open the chat directly
    private void handleGroupNotice(MessageGroupNoticeEntity item, GroupNoticeResolveEntity resolveEntity) {
        // Routing example: auditStatus "0" opens the material page with the audit flag true. Any
        // other status opens the chat when isInGroup is true; otherwise it opens the material page
        // with the flag false.
        if (null == item || null == resolveEntity) {
            return;
        }
        // Built from the group's id and name plus the notice's sendId, so the material page knows
        // both the group and the applicant.
        ChatgroupsAnalyzeEntity groupsAnalyzeEntity = new ChatgroupsAnalyzeEntity(resolveEntity.getId(), resolveEntity.getName(),
                item.getSendId());
        if (TextUtils.equals("0", item.getAuditStatus())) {
            groupsAnalyzeEntity.setAuditStatus(true);
            ChatGroupMaterialActivity.launch(mContext, groupsAnalyzeEntity);
        } else {
            if (item.isInGroup()) {
                ChatActivity.launch(mActivity, resolveEntity.getjId(), resolveEntity.getName(), resolveEntity.getId(),
                        2);
            } else {
                groupsAnalyzeEntity.setAuditStatus(false);
                ChatGroupMaterialActivity.launch(mContext, groupsAnalyzeEntity);
            }
        }
    }

    private void loadMessageList(int pager) {
        Map<String, String> params = new HashMap<String, String>();
        // pageNo is the page the base class asks for; the page size is fixed at 10.
        params.put("pageNo", "" + pager);
        params.put("pageSize", "" + 10);

        mVolleyManager.get("https://app-server.example/member/v3/skim/group/message/list", params, "GET_GROUP_MESSAGE_LIST",
                new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                Toast.makeText(BaseApplication.getAppContext(), "消息列表获取失败，请检查网络", 0).show();
                onComplete();
            }

            @Override
            public void onSucceed(String response) {
                LogUtils.Logger.log(TAG, "GET_GROUP_MESSAGE_LIST 发送成功 response~" + response);
                // Clears the "newnotification" preference as soon as any response arrives, before
                // it is parsed.
                SpUtil.put(BaseApplication.getAppContext(), "newnotification", false);
                Gson gson = new Gson();
                MessageGroupNoticeBean beanqq = gson.fromJson(response, MessageGroupNoticeBean.class);
                // A null bean, head, code or body returns early without calling onComplete; only
                // the paths below call it or hand data to upDataListview.
                if (beanqq == null) {
                    return;
                }
                BaseBean.HeadEntity h = beanqq.getH();
                if (h == null) {
                    return;
                }
                String code = h.getCode();
                if (TextUtils.isEmpty(code)) {
                    return;
                }
                // Code 200 sends body data to upDataListview, code 10 logs the user out, and any
                // other code shows the server's msg. A non-numeric code makes Integer.parseInt
                // throw NumberFormatException.
                switch (Integer.parseInt(code)) {
                    case 200:
                        MessageGroupNoticeBean.BodyEntity body = beanqq.getB();
                        if (body == null) {
                            return;
                        }
                        List<MessageGroupNoticeEntity> data = body.getData();
                        upDataListview(data);
                        break;
                    case 10:
                        LoginUtil.logout(mContext);
                        onComplete();
                        break;
                    default:
                        onComplete();
                        Toast.makeText(BaseApplication.getAppContext(), beanqq.getH().getMsg(), 0).show();
                        break;
                }
            }
        });
    }

    @Override
    protected com.yl.recyclerview.e.b_2 createItemDecoration(RecyclerView.LayoutManager layoutManager) {
        return null;
    }
}
