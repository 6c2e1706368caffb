/*
 * Lists the user's chat groups under their type names, offers a toolbar menu for creating or
 * searching groups, and opens a group chat for a tapped group. getData fetches the whole list in
 * one request. On success, buildGroupList flattens the per-type response into one list of type
 * rows, each followed by its groups, and hands it to upDataListview. The list has a footer view
 * but no header, and pull-to-refresh is switched off each time the screen resumes. The popup menu
 * is built on first use and then reused.
 */
package com.albetia.youguang.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.adapter.GroupListAdapter2;
import com.albetia.youguang.im.model.ChatParamEntity;
import com.albetia.youguang.im.ui.ChatActivity;
import com.albetia.youguang.model.ChatgroupsBeanNew;
import com.albetia.youguang.model.ChatgroupsEntity;
import com.albetia.youguang.model.CommonTextSelectEntity;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.DensityUtils;
import com.albetia.youguang.util.LogUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.popup.CommonSpinnerPopup;
import com.yl.recyclerview.RecyclerAdapter;
import com.yl.recyclerview.wrapper.FooterViewHolder;
import com.yl.recyclerview.wrapper.HeaderViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatgroupListActivityNew extends BaseRecyclerViewActivity<ChatgroupsEntity> {
    private static String logTag = ChatgroupListActivityNew.class.getSimpleName();
    /**
     * These keys tie each popup menu entry to its action, so the click handler matches entries by
     * key rather than by position.
     */
    private static String createGroupKey = "creategroup";
    private static String findGroupKey = "findgroup";
    private CommonSpinnerPopup popupMenu;

    public static void launch(Context context) {
        Intent intent = new Intent(context, ChatgroupListActivityNew.class);
        // FLAG_ACTIVITY_NEW_TASK lets this screen be started from a context that is not an
        // activity, such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void getData(int page) {
        loadChatgroups();
    }

    @Override
    public RecyclerAdapter.OnItemClickListener initClickListener() {
        return new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                LogUtils.Logger.log(logTag, new Object[]{"position=" + position});
                // getItem comes from the base class, and a null result ends the click.
                ChatgroupsEntity chatgroupsEntity = getItem(position);
                if (chatgroupsEntity == null) return;
                LogUtils.Logger.log(logTag, new Object[]{" OnItemClickListener chatgroupsEntity="
                        + chatgroupsEntity.toString()});

                String groupId = chatgroupsEntity.getGroupId();
                String title = chatgroupsEntity.getGroupName();
                // Rows with an empty group id open nothing. Otherwise the chat opens with groupId,
                // title and type 2, and the entity's jId is set as the IM user id.
                if (!TextUtils.isEmpty(groupId)) {
                    ChatParamEntity paramEntity = new ChatParamEntity(groupId, title, 2);
                    paramEntity.setImUserId(chatgroupsEntity.getjId());
                    ChatActivity.launch(ChatgroupListActivityNew.this, paramEntity);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // Returning false reports the long press as not handled.
                return false;
            }
        };
    }

    @Override
    public void initDefaultToolBar() {
        titleView.setText("群组");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.add_icon);
        // The cast requires rightButton to sit in a RelativeLayout. Its size is fixed at 18dp
        // square, converted to pixels for the device's density.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightButton.getLayoutParams();
        params.height = DensityUtils.dpToPx(context, 18.0F);
        params.width = DensityUtils.dpToPx(context, 18.0F);
        rightButton.setLayoutParams(params);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu drops down below headLayout, not below the button itself.
                showPop(headLayout);
            }
        });
    }

    @Override
    public RecyclerAdapter<ChatgroupsEntity> onCreateAdapter(List<ChatgroupsEntity> chatgroupsEntityList) {
        return new GroupListAdapter2(this, chatgroupsEntityList);
    }


    @Override
    public void handEventBus(EventBusData eventBusData) {

    }

    private void loadChatgroups() {
        HashMap<String, String> params = new HashMap<>();
        String url = "https://apps.example/member/v3/skim/user/groups";
        mVolleyManager.get(url, params, "GET_CHATGROUPS", new ResponseCallback<String>() {


            @Override
            public void onFailure(VolleyError volleyError) {
                Toast.makeText(BaseApplication.getAppContext(), "消息列表获取失败，请检查网络", Toast.LENGTH_SHORT).show();
                onComplete();
            }

            @Override
            public void onSucceed(String response) {


                LogUtils.Logger.log(logTag, new Object[]{"GET_COMPANY_MESSAGE_HEAD 发送成功 response~" + response});
                ChatgroupsBeanNew chatgroupsBean = new Gson().fromJson(response, ChatgroupsBeanNew.class);
                // The header code is handled as in ChatgroupListActivity, and a non-numeric code
                // makes parseInt throw. Here a 200 response goes through buildGroupList before
                // reaching upDataListview.
                int code = Integer.parseInt(chatgroupsBean.getH().getCode());
                switch (code) {
                    case 200://请求成功

                        upDataListview(buildGroupList(chatgroupsBean));
                        break;
                    case 10://退出已登录
                        LoginUtil.logout(context);
                        onComplete();
                        break;
                    default://其他
                        onComplete();
                        Toast.makeText(BaseApplication.getAppContext(), chatgroupsBean.getH().getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }

            }
        });

    }

    @Override
    protected HeaderViewHolder createHeaderHolder(RecyclerView.Adapter adapter) {
        // No header holder is created, so the list gets no header view.
        return null;
    }

    @Override
    protected FooterViewHolder createFooterHolder(RecyclerView.Adapter adapter) {
        // Without an adapter no footer holder is made. Otherwise the footer layout is inflated
        // against recyclerView without attaching it, so it takes the list's layout params and is
        // added only through the holder.
        if (adapter == null) return null;
        FooterViewHolder footerViewHolder = new FooterViewHolder<>(adapter);
        View view = LayoutInflater.from(this).inflate(R.layout.listview_footview_line_layout, recyclerView, false);
        footerViewHolder.addFooterView(view);
        return footerViewHolder;
    }

    private void markResumed() {
        // resumed is a base-class field, set true by onResume on every resume.
        resumed = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.Logger.log(logTag, new Object[]{"onRestart"});
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pull-to-refresh is disabled on each resume, so the user cannot pull to reload this list.
        swipeRefreshLayout.setEnabled(false);
        markResumed();
    }

    public void showPop(View target) {
        // The popup and its two entries are built only once, and later calls just show it again.
        if (popupMenu == null) {
            popupMenu = new CommonSpinnerPopup(this);
            List<CommonTextSelectEntity> dataList = new ArrayList<>();
            dataList.add(new CommonTextSelectEntity(createGroupKey, "创建群组"));
            dataList.add(new CommonTextSelectEntity(findGroupKey, "搜索群组"));
            popupMenu.setItems(dataList);
            popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The popup is dismissed before the item is looked up. A position that yields
                    // null does nothing further.
                    popupMenu.dismiss();
                    CommonTextSelectEntity selectEntity = popupMenu.getItem(position);
                    if (selectEntity == null) return;
                    if (TextUtils.equals(createGroupKey, selectEntity.getKey())) {
                        CreateChatGroupActivity.launch(ChatgroupListActivityNew.this);
                    } else if (TextUtils.equals(findGroupKey, selectEntity.getKey())) {
                        SearchChatGroupActivity.launch(ChatgroupListActivityNew.this);
                    }
                }
            });
        }
        popupMenu.showAsDropDown(target, 0, 0);
    }



    /**
     * Flattens the response into one list. For each group type it adds a row built from
     * getGroupTypeStr, then that type's groups, and marks the last group of each type as having no
     * underline. For type A with groups g1 and g2, and type B with none, the result is [A, g1, g2
     * (no underline), B]. A null bean or null body returns null rather than an empty list, while a
     * null or empty data list returns an empty list.
     */
    private List<ChatgroupsEntity> buildGroupList(ChatgroupsBeanNew chatgroupsBeanNew) {
        List<ChatgroupsEntity> groupEntityList = new ArrayList<>();
        if (chatgroupsBeanNew == null || chatgroupsBeanNew.getB() == null) return null;
        List<ChatgroupsBeanNew.BodyEntity.ChatgroupsType> chatgroupsTypeList = chatgroupsBeanNew.getB().getData();
        if (chatgroupsTypeList != null && chatgroupsTypeList.size() > 0) {
            for (int i = 0; i < chatgroupsTypeList.size(); i++) {
                //开始添加groupType Entity
                ChatgroupsEntity groupType = new ChatgroupsEntity("", chatgroupsTypeList.get(i).getGroupTypeStr(), 0);
                groupEntityList.add(groupType);
                List<ChatgroupsEntity> groupsEntityList = chatgroupsTypeList.get(i).getGroups();
                if (groupsEntityList != null && groupsEntityList.size() > 0) {
                    //添加群组Entity
                    groupsEntityList.get(groupsEntityList.size() - 1).setHasUnderline(false);
                    groupEntityList.addAll(groupsEntityList);
                }
            }
        }
        return groupEntityList;
    }
}
