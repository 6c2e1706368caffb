/*
 * Lists recently uploaded cloud files under date label rows, with pull-to-refresh, preview and
 * edit actions, and optional check boxes kept in step with the host CloudDiskActivity's
 * selectedFiles. onCreateView builds the list, wires the listeners and calls loadFiles. loadFiles
 * creates the CloudFileHelper whose result listener feeds showRecentFiles, and the same helper is
 * handed to the upload and edit popups as their listener. EventBus events, received from onCreate
 * until onDestroy, trigger reloads, renames and check updates on the shared fileList the adapter
 * draws from.
 */
package com.albetia.youguang.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.CloudDiskActivity;
import com.albetia.youguang.activity.CloudFileDetailActivity;
import com.albetia.youguang.adapter.CloudFileAdapter;
import com.albetia.youguang.helper.CloudFileHelper;
import com.albetia.youguang.model.CloudFileBean;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.model.RecentCloudFileBean;
import com.albetia.youguang.popup.CloudFileEditPopup;
import com.albetia.youguang.popup.CloudFileUploadPopup;
import com.albetia.youguang.util.DateUtil;
import com.albetia.youguang.util.FileUtils;
import com.albetia.youguang.view.commonview.PinnedHeaderDecoration;
import com.albetia.youguang.view.commonview.PinnedHeaderRecyclerView;
import com.albetia.youguang.view.commonview.PullToPinnedHeaderRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class RecentCloudFileFragment extends BaseFragment {

    private CloudFileAdapter fileAdapter;
    private PinnedHeaderRecyclerView fileRecyclerView;
    private List<CloudFileBean> fileList;
    private PullToPinnedHeaderRefreshRecyclerView refreshView;
    private TextView noFilesView;
    /**
     * Created in loadFiles; refreshFiles and both popups use it, so they depend on onCreateView
     * having run.
     */
    private CloudFileHelper fileLoader;
    private LinearLayout emptyView;
    /**
     * File whose edit button was tapped last; showFileActionPopup reads it.
     */
    private CloudFileBean currentFile;
    /**
     * May be set through setCheckMode before the adapter exists; initAdapter then applies it.
     */
    private boolean showCheckbox;
    private CloudDiskActivity diskActivity;


    /**
     * 打开上传文件对话框
     */
    private void showUploadPopup() {
        CloudFileUploadPopup uploadPopup = new CloudFileUploadPopup(mContext);
        uploadPopup.setListener(fileLoader);
        uploadPopup.showAtLocation(refreshView, Gravity.CENTER, 0, 0);
    }

    /**
     * 和选中数据同步
     */
    private void syncSelectedFiles() {
        // Runs only in check mode when both the selection and the list are non-empty. For every
        // selected file it copies the checked flag onto each list entry with the same id, with no
        // early break, then notifies once.
        if (showCheckbox && diskActivity != null
                && diskActivity.selectedFiles.size() != 0
                && fileList.size() != 0) {
            for (CloudFileBean selectedFile : diskActivity.selectedFiles) {
                for (CloudFileBean file : fileList) {
                    if (TextUtils.equals(selectedFile.getId(), file.getId())) {
                        file.setChecked(selectedFile.isChecked());
                    }
                }
            }

            fileAdapter.notifyDataSetChanged();
        }
    }

    private void initAdapter() {
        fileAdapter = new CloudFileAdapter(mContext, fileList);
        // Adapter shares fileList, so later clear/addAll calls take effect after a notify.
        fileAdapter.setSelectMode(showCheckbox);
        fileRecyclerView.setAdapter(fileAdapter);
    }

    private void initData() {
        fileList = new ArrayList<>();
    }

    private void initView(View view) {
        noFilesView = (TextView) view.findViewById(R.id.tv_upload);
        emptyView = (LinearLayout) view.findViewById(R.id.ll_empty_view);
        refreshView = view.findViewById(R.id.pull_refresh_view1);
        //下拉刷新
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        fileRecyclerView = refreshView.getRefreshableView();
        fileRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        //添加吸顶的分割线
        fileRecyclerView.addItemDecoration(new PinnedHeaderDecoration());
    }


    public void initEvent() {
        noFilesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUploadPopup();
            }
        });
        // Needs fileAdapter, so initAdapter must run before initEvent.
        fileAdapter.setClickListener(new CloudFileAdapter.CloudFileActionListener() {
            @Override
            public void onItemClick(CloudFileBean fileBean, int position) {
                String fileType = fileBean.getFileType();
                // fileType "0" goes to the helper's image preview and "1" to
                // FileUtils.previewFile. Any other value, null included, opens the detail
                // activity.
                if (TextUtils.equals("0", fileType)) {
                    fileLoader.openImagePreview(fileBean.getFileUrls());
                } else if (TextUtils.equals("1", fileType)) {
                    FileUtils.previewFile(fileBean.getFileUrls());
                } else {
                    // 打开预览
                    CloudFileDetailActivity.launch(mContext, fileBean);
                }
            }

            @Override
            public void onEditClick(CloudFileBean fileBean, int position) {
                currentFile = fileBean;
                showFileActionPopup();
            }
        });

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<PinnedHeaderRecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<PinnedHeaderRecyclerView> refreshView) {
                // A pull reloads without the loading indicator, because the pull view shows its
                // own progress.
                refreshFiles(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<PinnedHeaderRecyclerView> refreshView) {

            }
        });

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        diskActivity = (CloudDiskActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册事件
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_cloud_file,container,false);
        initData();
        initView(view);
        initAdapter();
        initEvent();
        // Loading starts as soon as the view exists, so lazyLoad is left empty.
        loadFiles();
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销事件
        EventBus.getDefault().unregister(this);
    }

    /**
     * UPDATE_CLOUD_FILE_LIST reloads with the indicator only while isVisible; DELETE_CLOUD_FILE
     * always reloads quietly. RENAME_CLOUD_FILE carries the file id in msg and the new name in
     * msgList. SELECT_CLOUD_FILE names its sender in msgList.
     */
    public void onEventMainThread(EventBusData busData) {
        EventBusData.EventAction action = busData.getAction();
        if (action == EventBusData.EventAction.UPDATE_CLOUD_FILE_LIST){
            if (isVisible) {
                refreshFiles(true);
            }
        }else if (action == EventBusData.EventAction.DELETE_CLOUD_FILE) {
            refreshFiles(false);
        } else if (action == EventBusData.EventAction.RENAME_CLOUD_FILE) {//重命名
            renameFile((String) busData.getMsg(), (String) busData.getMsgList());
        }else if (action == EventBusData.EventAction.SELECT_CLOUD_FILE){//当前标签发出的选择事件不处理
            if (TextUtils.equals("RecentCloudFileFragment", (String) busData.getMsgList())){
                return;
            }
            updateCheckState((CloudFileBean)busData.getMsg());
        }
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * 加载列表
     */
    private void loadFiles() {
        fileLoader = new CloudFileHelper(mContext, new CloudFileHelper.ResultListener() {
            @Override
            public void onSuccess(Object obj) {
                // The pull indicator is stopped before the result is checked, so it ends on every
                // outcome.
                stopRefresh();
                if (obj == null){
                    return;
                }
                // Only a RecentCloudFileBean rebuilds the list; any other result object only stops
                // the refresh.
                if (obj instanceof RecentCloudFileBean) {
                    RecentCloudFileBean cloudFileBean = (RecentCloudFileBean) obj;
                    RecentCloudFileBean.BodyEntity body = cloudFileBean.getB();
                    if (body == null) {
                        return;
                    }

                    showRecentFiles(body.getData());
                    //加载完成后，和选择的数据同步一下
                    syncSelectedFiles();
                }
            }

            @Override
            public void onError(String msg) {
                stopRefresh();
            }
        });
        refreshFiles(true);
    }

    private void stopRefresh() {
        // onRefreshComplete is called only while a refresh is showing.
        if (refreshView.isRefreshing()) {
            refreshView.onRefreshComplete();
        }
    }

    private void showFileActionPopup() {
        CloudFileEditPopup editPopup = new CloudFileEditPopup(mContext);
        if (currentFile != null) {
            // setFileName receives the file id, and the title receives the file's name.
            editPopup.setFileName(currentFile.getId());
            editPopup.setTitle(currentFile.getFileNames());
            editPopup.setFileBean(currentFile);
        }
        editPopup.setActionListener(fileLoader);
        editPopup.showAtLocation(refreshView, Gravity.CENTER, 0, 0);
    }

    /**
     * Stores the mode and applies it to the adapter if one exists; rows are not redrawn here.
     */
    public void setCheckMode(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
        if (fileAdapter != null) {
            fileAdapter.setSelectMode(showCheckbox);
        }
    }

    /**
     * Needs fileLoader, so this can only be called after onCreateView.
     */
    public void refreshFiles(boolean showLoading) {
        fileLoader.loadRecentFiles( showLoading);
    }

    /**
     * 显示最近文件
     */
    private void showRecentFiles(List<RecentCloudFileBean.DataBean> dataBeans) {
        // For each date group it adds a label bean, named "今天" when the upload time is today and
        // otherwise the time string, followed by that group's files. Example: groups of 2 and 3
        // files give 2+3+2 = 7 rows.
        fileList.clear();
        if (dataBeans == null || dataBeans.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
            fileAdapter.notifyDataSetChanged();
        }else {
            for (RecentCloudFileBean.DataBean dataBean : dataBeans) {
                CloudFileBean bean = new CloudFileBean();
                bean.setGroupLabel(true);
                if (DateUtil.isToday(dataBean.getUploadTime())) {
                    bean.setFileNames("今天");
                }else {
                    bean.setFileNames(dataBean.getUploadTime());
                }
                fileList.add(bean);
                fileList.addAll(dataBean.getDataList());
            }
            if (fileList.size() > 0) {
                emptyView.setVisibility(View.GONE);
                fileAdapter.notifyDataSetChanged();
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 更新选中状态
     */
    private void updateCheckState(CloudFileBean bean) {
        // Matches by id and updates only the first match.
        if (fileList == null || fileList.size() == 0) {
            return;
        }
        for (CloudFileBean file : fileList) {
            if (TextUtils.equals(file.getId(), bean.getId())) {
                file.setChecked(bean.isChecked());
                fileAdapter.notifyDataSetChanged();
                break;
            }
        }
    }


    /**
     * fileKey is compared with each file's id, and only the first match is renamed.
     */
    private void renameFile(String fileKey, String fileName) {
        if (fileList == null || fileList.size() == 0) {
            return;
        }
        for (CloudFileBean file : fileList) {
            if (TextUtils.equals(fileKey, file.getId())) {
                file.setFileNames(fileName);
                fileAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
