/*
 * Shows the images or the documents exchanged in one chat, fetched from the server, and lets the
 * user select entries to delete or collect them. newInstance supplies the chat type and list type.
 * The host must call setRoomId or setToUserId before the view is built, because onCreateView
 * starts the first fetch. fileList backs the adapter. Each check from the adapter updates the
 * selection list for the current list type and posts an event saying whether edit buttons should
 * be enabled. The host drives edit mode through setEditState, cancelEdit, collectFile and
 * deleteFile.
 */
package com.albetia.youguang.im.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.albetia.youguang.BaseApplication;
import com.albetia.youguang.R;
import com.albetia.youguang.fragments.BaseFragment;
import com.albetia.youguang.im.adapter.ChatFileListAdapter;
import com.albetia.youguang.im.model.ChatFileBaseBean;
import com.albetia.youguang.im.model.ChatFileBean;
import com.albetia.youguang.model.BaseBean;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.GetValcode;
import com.albetia.youguang.net.ResponseCallback;
import com.albetia.youguang.util.AppConstants;
import com.albetia.youguang.util.FileUtils;
import com.albetia.youguang.util.LoginUtil;
import com.albetia.youguang.util.ToastUtils;
import com.albetia.youguang.util.LogUtils.Logger;
import com.albetia.youguang.view.commonview.GridSpacingItemDecoration;
import com.albetia.youguang.view.commonview.PullToRefreshRecyclerView;
import com.albetia.youguang.view.dialog.CommonAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天文件列表，分为图片，文档两类
 */
public class ChatFilesFragment extends BaseFragment {

    /**
     * Bundle keys that carry the chat type and list type from newInstance to onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * List type codes: TYPE_0 selects the image grid and request type "2"; any other value selects
     * the document list and request type "3".
     */
    public static final String TYPE_0 = "0";//图片
    public static final String TYPE_1 = "1";//文档

    /**
     * Only the value 2 makes the fetch query by room; every other value queries by sender and
     * receiver user ids.
     */
    private int chatType;//1单聊 2群聊
    /**
     * Set through setRoomId and read only for group chats when the fetch parameters are built.
     */
    private String roomId;//房间号

    /**
     * Decides the layout, the request type and which selection list receives checks; it is fixed
     * once onCreate has read the arguments.
     */
    private String currentListType;//当前列表类型

    private PullToRefreshRecyclerView pullToRefreshRecyclerView;
    private RecyclerView mRecyclerView;
    private ChatFileListAdapter mAdapter;

    /**
     * Rows shown by the adapter. The fetch clears and refills this same list object, and deletion
     * removes from it; each change is followed by notifyDataSetChanged.
     */
    private List<ChatFileBean> fileList;

    /**
     * Two selection lists exist, but handleFileChecked only adds to the one matching
     * currentListType.
     */
    private List<ChatFileBean> selectedImageFiles;//已选的图片
    private List<ChatFileBean> selectedDocFiles;//已选的文档

    private TextView tvNoData;

    /**
     * While true, item taps do not open files; it changes only through setEditState.
     */
    private boolean isEdit = false;

    /**
     * Peer user id for one-to-one chats; it must be set before the first fetch.
     */
    private String toUserId;

    /**
     * The arguments go into the fragment's Bundle so they survive re-creation by the system, and
     * onCreate reads them back.
     */
    public static ChatFilesFragment newInstance(int chatType, String currentListType) {
        ChatFilesFragment fragment = new ChatFilesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, chatType);
        args.putString(ARG_PARAM2, currentListType);
        fragment.setArguments(args);
        return fragment;
    }

    public ChatFilesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments chatType stays 0 and currentListType stays null. That selects the
        // one-to-one query and the document layout, since TextUtils.equals(null, "0") is false.
        if (getArguments() != null) {
            chatType = getArguments().getInt(ARG_PARAM1);
            currentListType = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chat_files, container, false);

        // initData must run first because initAdapter hands fileList to the adapter. initView must
        // come before initAdapter and initEvent, which use the recycler and refresh views it
        // finds.
        initData();

        initView(view);

        initAdapter();

        initEvent();

        // Only this first fetch shows the loading dialog; later pull-down refreshes pass false and
        // rely on the pull indicator.
        doGetChatFileList(true);

        return view;
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {

        // Images use a four-column grid with a white spacing decoration, and documents a single
        // vertical list; the adapter also receives the list type.
        if (TextUtils.equals(currentListType, TYPE_0)) {//图片
            mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
            mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(5, ContextCompat.getColor(mContext, R.color.white)));
        } else {//文档
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        }

        mAdapter = new ChatFileListAdapter(mContext, currentListType, fileList);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * 事件监听
     */
    private void initEvent() {
        mAdapter.setOnItemClickListener(new ChatFileListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Taps are ignored in edit mode, so selecting items never opens a file.
                if (isEdit) {
                    return;
                }

                ChatFileBean chatFileBean = fileList.get(position);
                if (chatFileBean == null) {
                    return;
                }

                // Entries with no original URL are skipped. Otherwise the extension taken from
                // that URL decides how FileUtils opens the file.
                String originalUrl = chatFileBean.getOriginalUrl();

                if (TextUtils.isEmpty(originalUrl)) {
                    return;
                }

                String extension = FileUtils.getExtension(originalUrl);

                //打开文件
                FileUtils.openFileByType(mContext, originalUrl, extension);

            }
        });

        mAdapter.setOnItemCheckedListener(new ChatFileListAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(View view, int position, boolean isItemChecked) {

                // handleFileChecked reads the bean's own isChecked flag, not isItemChecked, to
                // decide between adding and removing.
                ChatFileBean chatFileBean = fileList.get(position);
                if (chatFileBean == null) {
                    return;
                }

                if (TextUtils.equals(currentListType, TYPE_0)) {//图片
                    handleFileChecked(selectedImageFiles, chatFileBean);
                } else {//文档
                    handleFileChecked(selectedDocFiles, chatFileBean);
                }

            }
        });

        // Only pull-down is wired, matching the PULL_FROM_START mode set in initView; it refetches
        // the whole list without the loading dialog.
        pullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                doGetChatFileList(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

            }
        });
    }

    /**
     * 文件被选中或取消，更新列表，更新按钮状态
     *
     * @param selectedList  已选的集合
     * @param chatFileBean  文件
     */
    private void handleFileChecked(List<ChatFileBean> selectedList, ChatFileBean chatFileBean) {

        if (selectedList == null) {
            selectedList = new ArrayList<>();
        }

        // Files are matched by id, not by object identity. Example: unchecking bean id "7" while a
        // selected entry has id "7" removes that entry; checking bean id "9" with no match appends
        // it.
        boolean hasExist = false;//该文件是否已存在
        for (ChatFileBean file : selectedList) {
            if (TextUtils.equals(chatFileBean.getId(), file.getId())) {
                hasExist = true;
                if (!chatFileBean.isChecked()) {
                    // Removing inside the for-each only works because the loop breaks right after;
                    // iterating further would throw ConcurrentModificationException.
                    selectedList.remove(file);
                }
                break;
            }
        }

        // Unchecking a file that was never selected changes nothing, so no button event is posted.
        if (!hasExist && !chatFileBean.isChecked()) {
            return;
        }

        // A checked file is added only if it is not already in the list, so each file appears
        // once and removal on uncheck takes it out entirely.
        if (chatFileBean.isChecked() && !hasExist) {
            selectedList.add(chatFileBean);
        }

        // Posted after every add or removal, and also when an already selected file is checked
        // again.
        updateEditButtonEnable(selectedList);
    }

    /**
     * 更新编辑页面的按钮状态
     *
     * @param selectedFiles 已选项
     */
    private void updateEditButtonEnable(List<ChatFileBean> selectedFiles) {
        // Enabled only when the list is non-null and non-empty. Example: removing the last
        // selected file posts false.
        boolean enableState = !(selectedFiles == null || selectedFiles.size() == 0);
        EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.UPDATE_FILE_EDIT_BUTTON_ENABLE, enableState));
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Fresh lists are made on every view creation, so a rebuilt view starts with no rows and
        // no selection.
        fileList = new ArrayList<>();

        selectedImageFiles = new ArrayList<>();
        selectedDocFiles = new ArrayList<>();

    }

    /**
     * 初始化视图
     */
    private void initView(View view) {
        pullToRefreshRecyclerView = view.findViewById(R.id.rv_files);
        // Pulls only from the top, so pull-up never fires.
        pullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The RecyclerView inside the pull wrapper is the one that receives the layout manager and
        // adapter.
        mRecyclerView = pullToRefreshRecyclerView.getRefreshableView();

        tvNoData = view.findViewById(R.id.tv_no_data);
    }


    /**
     * 获取聊天文件列表
     */
    private void doGetChatFileList(boolean showLoading) {
        Map<String, String> params = new HashMap<>();
        // Group chats query by room_id. Any other chat type sends the logged-in user's id as the
        // sender and toUserId as the receiver.
        if (chatType == 2) {
            params.put("room_id", roomId);
        } else {
            params.put("from_user_id", BaseApplication.getInstance().mLoginUser.getUserId());
            params.put("to_user_id", toUserId);
        }
        // The server type code differs from the list type: images "0" request "2", and documents
        // request "3".
        if (TextUtils.equals(currentListType, TYPE_0)) {//图片
            params.put("type", "2");
        } else {//文档
            params.put("type", "3");
        }
        if (showLoading) {
            showLoadingDialog();
        }

        mVolleyManager.get("https://app.example/member/v3" + AppConstants.SKIM_FILE_LIST_PATH, params, "get_chat_file_list", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                // Both callbacks end the pull indicator, and close the dialog only if this call
                // opened it, before doing anything else, so neither stays visible whatever
                // follows.
                pullToRefreshRecyclerView.onRefreshComplete();
                if (showLoading) {
                    dismissLoadingDialog();
                }
                ToastUtils.showShortToast(mContext, "无法连接到服务器");
            }

            @Override
            public void onSucceed(String response) {
                pullToRefreshRecyclerView.onRefreshComplete();
                if (showLoading) {
                    dismissLoadingDialog();
                }

                Logger.d("tag", "doGetChatFileList response=" + response);
                try {
                    Gson mGson = new Gson();
                    ChatFileBaseBean chatFileBaseBean = mGson.fromJson(response, ChatFileBaseBean.class);
                    // The header code is parsed as an int. A non-numeric or missing header throws,
                    // the exception is caught below, and the list stays unchanged.
                    int resultCode = Integer.parseInt(chatFileBaseBean.getH().getCode());

                    // 200 replaces the list, 10 logs the user out, and any other code shows the
                    // server's message.
                    switch (resultCode) {
                        case 200:
                            List<ChatFileBean> files = chatFileBaseBean.getB();

                            //刷新数据
                            fileList.clear();
                            // The list is cleared before this check, so an empty or missing result
                            // empties the view and shows the no-data label.
                            if (files != null && files.size() > 0) {
                                tvNoData.setVisibility(View.GONE);

                                fileList.addAll(files);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                tvNoData.setVisibility(View.VISIBLE);
                                mAdapter.notifyDataSetChanged();
                            }

                            break;
                        case 10:
                            LoginUtil.logout(getActivity());
                            break;
                        default:
                            ToastUtils.showShortToast(mContext, chatFileBaseBean.getH().getMsg());
                            break;
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void lazyLoad() {

    }


    /**
     * 收藏文件
     */
    public void collectFile() {
        // Collect and delete act only on the selection list for this fragment's list type.
        if (TextUtils.equals(currentListType, TYPE_0)) {//图片
            collectSelectedFile(selectedImageFiles);
        } else {//文档
            collectSelectedFile(selectedDocFiles);
        }
    }

    /**
     * 删除文件
     */
    public void deleteFile() {
        if (TextUtils.equals(currentListType, TYPE_0)) {//图片
            deleteSelectedFile(selectedImageFiles);
        } else {//文档
            deleteSelectedFile(selectedDocFiles);
        }
    }

    /**
     * 收藏文件
     *
     * @param selectedFiles 已选的文件
     */
    private void collectSelectedFile(List<ChatFileBean> selectedFiles) {
        // An empty selection shows a prompt instead of sending a request.
        if (selectedFiles == null || selectedFiles.size() == 0) {
            ToastUtils.showCenterToast(mContext, "请选择要收藏的文件");
            return;
        }


        doCollectFile(selectedFiles);
    }

    /**
     * 删除文件
     *
     * @param selectedFiles 已选文件
     */
    private void deleteSelectedFile(List<ChatFileBean> selectedFiles) {
        if (selectedFiles == null || selectedFiles.size() == 0) {
            ToastUtils.showCenterToast(mContext, "请选择要删除的文件");
            return;
        }

        // Deletion goes through a confirmation dialog; collecting does not.
        showDeleteFileDialog(selectedFiles);
    }


    /**
     * 删除文件的对话框
     *
     * @param selectedFiles 已选文件
     */
    private void showDeleteFileDialog(List<ChatFileBean> selectedFiles) {
        CommonAlertDialog.AlertBuilder alertBuilder = new CommonAlertDialog.AlertBuilder(mContext);
        alertBuilder.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        alertBuilder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                // The selected files are joined into one ids string by FileUtils.getIds and sent
                // only after the user confirms.
                doDeleteFile(FileUtils.getIds(selectedFiles));
            }
        });
        alertBuilder.setTitle("是否删除所选择的文件？");
        alertBuilder.create().show();
    }

    /**
     * 删除文件
     *
     * @param ids 要删除的id集合
     */
    private void doDeleteFile(String ids) {
        // Unlike the fetch, this always shows the loading dialog; both callbacks close it first.
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("ids", ids);
        mVolleyManager.get("https://app.example/member/v3/skim/file/delete", params, "delete_chat_file", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                dismissLoadingDialog();
                ToastUtils.showShortToast(mContext, "无法连接到服务器");
            }

            @Override
            public void onSucceed(String response) {
                dismissLoadingDialog();

                Logger.d("tag", "doGetChatFileList response=" + response);
                try {
                    Gson mGson = new Gson();
                    BaseBean baseBean = mGson.fromJson(response, BaseBean.class);
                    int resultCode = Integer.parseInt(baseBean.getH().getCode());

                    switch (resultCode) {
                        case 200:
                            EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.RESET_CHAT_FILE_EDIT, null));
                            mAdapter.setEditState(false);

                            // Deleted rows are removed from fileList by way of the selection, so
                            // this must run before setSelectedFilesEmpty; in the other order
                            // nothing would be removed.
                            removeSelectedItem();

                            //清空选项
                            setSelectedFilesEmpty();

                            // The no-data label depends on what remains after removal. Example:
                            // deleting all three of three rows shows it.
                            if (fileList.size() == 0) {
                                tvNoData.setVisibility(View.VISIBLE);
                            } else {
                                tvNoData.setVisibility(View.GONE);
                            }

                            mAdapter.notifyDataSetChanged();

                            ToastUtils.showShortToast(mContext, "已删除");
                            break;
                        case 10:
                            LoginUtil.logout(getActivity());
                            break;
                        default:
                            ToastUtils.showShortToast(mContext, "删除失败");
                            break;
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 清空选项
     */
    private void setSelectedFilesEmpty() {
        if (TextUtils.equals(currentListType, TYPE_0)) {
            if (selectedImageFiles != null) {
                selectedImageFiles.clear();
            }
        } else {
            if (selectedDocFiles != null) {
                selectedDocFiles.clear();
            }
        }
    }

    /**
     * 移除已选项
     */
    private void removeSelectedItem() {
        if (TextUtils.equals(currentListType, TYPE_0)) {
            // removeAll finds the selected beans in fileList through ChatFileBean.equals.
            fileList.removeAll(selectedImageFiles);
        } else {
            fileList.removeAll(selectedDocFiles);
        }
    }

    /**
     * 收藏文件
     *
     * @param selectedFiles 已选文件
     */
    private void doCollectFile(List<ChatFileBean> selectedFiles) {

        Map<String, String> params = new HashMap<>();
        // Each multi-file field is one string that a FileUtils helper builds from the whole
        // selection, so all selected files go in a single request.
        params.put("handleType", "1");//1收藏
        params.put("soureType", "2");//来源 2聊天
        params.put("collectType", FileUtils.getFileTypeCodes(selectedFiles));//收藏类型
        params.put("title", FileUtils.getOriginalFileNames(selectedFiles));//文件名
        params.put("collectUrl", FileUtils.getOriginalUrls(selectedFiles));//收藏url
        params.put("mediaTime", FileUtils.getFileLengths(selectedFiles));//文件长度

        // Collect is a POST with no loading dialog, while fetch and delete use GET.
        mVolleyManager.post("https://app.example/member/v3/user/collect/save", params, "Collect", new ResponseCallback<String>() {
            @Override
            public void onFailure(VolleyError error) {
                ToastUtils.showShortToast(mContext, "无法连接到服务器");
            }

            @Override
            public void onSucceed(String response) {
                try {
                    Gson mGson = new Gson();
                    GetValcode codeResult = mGson.fromJson(response, GetValcode.class);
                    // This response is read through GetValcode's head entity, not BaseBean; any
                    // parse failure is caught and only printed.
                    int resultCode = Integer.parseInt(codeResult.getHeadEntity().getCode());

                    switch (resultCode) {
                        case 200:
                            //收藏成功
                            //清除页面已选项
                            EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.RESET_CHAT_FILE_EDIT, null));
                            // Edit mode ends on the adapter and the rows are redrawn. Unlike
                            // delete, no rows are removed and the selection lists are not cleared
                            // here.
                            mAdapter.setEditState(false);
                            mAdapter.notifyDataSetChanged();

                            ToastUtils.showCenterToast(getActivity(), "已收藏");
                            break;
                        case 10:
                            LoginUtil.logout(getActivity());
                            break;
                        default:
                            ToastUtils.showShortToast(mContext, "收藏失败");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 取消选项
     */
    public void cancelEdit() {
        // fileList is null only before onCreateView has run initData.
        if (fileList == null) {
            return;
        }

        // Unchecks every row and empties both selection lists, whatever the list type.
        for (ChatFileBean file : fileList) {
            file.setChecked(false);
        }

        //清除已选项
        selectedImageFiles.clear();
        selectedDocFiles.clear();

        mAdapter.notifyDataSetChanged();


    }

    /**
     * 设置编辑状态
     *
     * @param isEdit true准备编辑，进入编辑页面 false不是编辑状态
     */
    public void setEditState(boolean isEdit) {
        // Entering and leaving edit mode both clear every row's check flag; the selection lists
        // are not touched here.
        this.isEdit = isEdit;

        mAdapter.setEditState(isEdit);

        updateFileListState();
    }

    /**
     * 更新文件列表状态
     */
    private void updateFileListState() {
        // An empty list needs no uncheck pass or redraw.
        if (fileList.size() == 0) {
            return;
        }

        for (ChatFileBean file : fileList) {
            file.setChecked(false);
        }
        mAdapter.notifyDataSetChanged();

    }

    /**
     * 获取所选择的项
     */
    public List<ChatFileBean> getSelectedFiles() {
        // Returns the selection list object itself, so later checks and clears show through the
        // returned reference.
        return TextUtils.equals(currentListType, TYPE_0) ? selectedImageFiles : selectedDocFiles;
    }

    /**
     * For group chats this must be called before the view is created, because the first fetch in
     * onCreateView reads roomId.
     */
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * For one-to-one chats this must be called before the view is created, because the first fetch
     * sends it as to_user_id.
     */
    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }
}
