/*
 * Shows the user's cloud files in a pull-to-refresh list. Each row gets an icon chosen by file
 * type, plus either a checkbox in select mode or an edit button. Data comes through the
 * CloudFileHelper built in initLoader. Its onSuccess callback replaces fileList, then copies
 * checked states from the host CloudDiskActivity's selectedFiles. EventBus events keep the list in
 * step with other screens: reloads, deletions, renames and selection changes are applied by
 * matching file ids. Checkbox taps post SELECT_CLOUD_FILE tagged with this fragment's name, so the
 * handler here skips its own echoes.
 */
package com.albetia.youguang.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.albetia.youguang.R;
import com.albetia.youguang.activity.CloudDiskActivity;
import com.albetia.youguang.activity.CloudFileDetailActivity;
import com.albetia.youguang.helper.CloudFileHelper;
import com.albetia.youguang.model.AllCloudFileBean;
import com.albetia.youguang.model.CloudFileBean;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.util.FileUtils;
import com.albetia.youguang.view.commonview.PullToRefreshRecyclerView;
import com.albetia.youguang.popup.CloudFileEditPopup;
import com.albetia.youguang.popup.CloudFileUploadPopup;
import com.yl.recyclerview.CommonAdapter;
import com.yl.recyclerview.MultiItemTypeAdapter;
import com.yl.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 全部文件
 */

public class AllCloudFileFragment extends BaseFragment {
    private PullToRefreshRecyclerView refreshView;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private CommonAdapter<CloudFileBean> adapter;
    /**
     * Backing list handed to the adapter in initAdapter. It is changed in place with clear, addAll
     * and remove, so the adapter sees each change after notifyDataSetChanged.
     */
    private List<CloudFileBean> fileList;

    private CloudFileHelper loader;
    /**
     * Row whose edit button was tapped last; showActionDialog reads it to fill the popup.
     */
    private CloudFileBean editingFile;
    /**
     * Read when rows are bound and when a row is clicked, so a change only shows on rows that are
     * bound afterwards.
     */
    private boolean selectMode;
    /**
     * Supplies selectedFiles to syncSelectedState, which checks it for null first.
     */
    private CloudDiskActivity cloudActivity;
    private TextView emptyTitleView, emptyContentView, uploadButton;

    private void initAdapter() {
        adapter = new CommonAdapter<CloudFileBean>(mContext, R.layout.layout_all_cloud_file_list_item, fileList) {
            @Override
            protected void convert(ViewHolder holder, final CloudFileBean file, int position) {
                holder.setText(R.id.tv_file_name, file.getFileNames());
                holder.setText(R.id.tv_file_date, file.getUploadTime());

                ImageView mIconIv = holder.getView(R.id.iv_file);
                String type = file.getFileType();
                // Cancels any earlier Glide load into this recycled ImageView, so a late image
                // from the previous row cannot replace the icon set below.
                Glide.with(mContext).clear(mIconIv);

                // Type "0" loads the file URL itself as a picture and "1" uses a fixed video icon;
                // any other value, null included, is judged by the URL suffix in setFileTypeIcon.
                if (TextUtils.equals("0", type)) {
                    //照片类型
                    RequestManager mGlideRequest = Glide.with(mContext);
                    // Placeholder and error both use the image icon, so a failed load still shows
                    // a picture row.
                    mGlideRequest.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ic_cloud_image).error(R.drawable.ic_cloud_image));
                    RequestBuilder<Drawable> mBuilder = mGlideRequest.load(file.getFileUrls());
                    // Asks Glide for a thumbnail at 0.2 of the target size, shown while the full
                    // image loads.
                    mBuilder.thumbnail((float) 0.2);
                    mBuilder.into(mIconIv);
                } else if (TextUtils.equals("1", type)) {
                    //视频类型
                    holder.setImageResource(R.id.iv_file, R.drawable.ic_cloud_vedio);
                } else {
                    //其他类型
                    setFileTypeIcon(mIconIv, file.getFileUrls());
                }

                // In select mode the checkbox replaces the edit button; otherwise the reverse.
                if (selectMode) {
                    holder.setVisible(R.id.chk_file, true);
                    holder.setVisible(R.id.iv_edit, false);

                    CheckBox checkBox = holder.getView(R.id.chk_file);
                    checkBox.setChecked(file.isChecked());
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // setChecked during binding also fires whatever listener a recycled
                            // checkbox still holds. isPressed is false then, so only a real tap
                            // updates the bean and posts the event. The "AllCloudFileFragment" tag
                            // comes back as msgList in onEventMainThread.
                            if (buttonView.isPressed()) {
                                file.setChecked(isChecked);
                                //更新已选的文件状态
                                EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.SELECT_CLOUD_FILE, file, "AllCloudFileFragment"));
                            }
                        }
                    });
                } else {
                    holder.setVisible(R.id.chk_file, false);
                    holder.setVisible(R.id.iv_edit, true);
                    holder.setOnClickListener(R.id.iv_edit, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Remembers the bean so showActionDialog can prefill the popup with
                            // its id, name and object.
                            editingFile = file;
                            showActionDialog();
                        }
                    });
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // Row taps are ignored in select mode; only the checkbox changes selection.
                if (selectMode) {
                    return;
                }
                // The position is used directly as an index into fileList, the list the adapter
                // was built over.
                CloudFileBean file = fileList.get(position);
                String type = file.getFileType();
                if (TextUtils.equals("0", type)) {
                    //图片类型
                    loader.openImagePreview(file.getFileUrls());
                } else if (TextUtils.equals("1", type)) {
                    //视频类型
                    FileUtils.openVideo(file.getFileUrls());
                } else {
                    //其他类型
                    CloudFileDetailActivity.launch(mContext, file);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
    }

    private void initData() {
        fileList = new ArrayList<>();
    }

    private void initView(View contentView) {
        emptyTitleView = contentView.findViewById(R.id.tv_empty_title);
        emptyContentView = contentView.findViewById(R.id.tv_empty_content);
        uploadButton = contentView.findViewById(R.id.tv_upload);
        emptyLayout = contentView.findViewById(R.id.ll_empty_view);
        refreshView = contentView.findViewById(R.id.pull_refresh_view);
        // Only pulling down from the top is enabled, so onPullDownToRefresh is the callback
        // expected to fire.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        recyclerView = refreshView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // INVISIBLE rather than GONE, so the hidden title still keeps its space in the empty
        // layout.
        emptyTitleView.setVisibility(View.INVISIBLE);
        emptyContentView.setText("重要文件保存在这里，仅自己可见");
    }

    public void initEvent() {
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUploadDialog();
            }
        });

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull-down passes isShow false, while the first load and UPDATE_CLOUD_FILE_LIST
                // pass true; the flag goes straight to loadAllCloudFiles.
                loadFiles(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // Called from BaseFragment.onVisible; returning while hidden puts off loading until the
        // page is shown.
        if (!isVisible) {
            return;
        }
        //第一次加载时，才加载数据
        if (fileList.size() == 0) {
            // An empty list also counts as a first load, so a page whose last fetch returned no
            // files fetches again each time it becomes visible.
            loadFiles(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity is not a CloudDiskActivity.
        cloudActivity = (CloudDiskActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; while registered, onEventMainThread receives
        // EventBusData on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_cloud_file, container, false);

        // The order matters. fileList must exist before initAdapter wraps it, and views must be
        // found before listeners are attached. loader is created last, so loadFiles does nothing
        // before this point.
        initData();
        initView(view);
        initAdapter();
        initEvent();
        initLoader();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The payload depends on the action. DELETE carries the id in msg. RENAME carries the id in
     * msg and the new name in msgList. SELECT carries the bean in msg and the sender tag in
     * msgList. UPDATE reloads only while this page is visible.
     */
    public void onEventMainThread(EventBusData data) {
        EventBusData.EventAction action = data.getAction();
        if (action == EventBusData.EventAction.UPDATE_CLOUD_FILE_LIST && isVisible) {
            //更新云盘列表
            loadFiles(true);
        } else if (action == EventBusData.EventAction.DELETE_CLOUD_FILE) {
            //删除文件
            String fileId = (String) data.getMsg();
            removeFile(fileId);
        } else if (action == EventBusData.EventAction.RENAME_CLOUD_FILE) {
            //编辑文件
            String fileId = (String) data.getMsg();
            String fileName = (String) data.getMsgList();
            renameFile(fileId, fileName);
        } else if (action == EventBusData.EventAction.SELECT_CLOUD_FILE) {
            //更新已选的文件状态
            String tag = (String) data.getMsgList();
            if (TextUtils.equals("AllCloudFileFragment", tag)) {
                //该场景是由AllCloudFileFragment自身完成的，所以不需要再更新
                return;
            }

            // A selection made on another page is copied onto the matching row here by id.
            CloudFileBean file = (CloudFileBean) data.getMsg();
            updateCheckedFile(file);
        }
    }

    private void initLoader() {
        // Both callbacks end the pull-to-refresh state first, whatever the result.
        loader = new CloudFileHelper(mContext, new CloudFileHelper.ResultListener() {
            @Override
            public void onError(String error) {
                stopRefreshing();
            }

            @Override
            public void onSuccess(Object object) {
                stopRefreshing();
                // Results that are null, not an AllCloudFileBean, or without a body leave the
                // current list unchanged.
                if (object == null) {
                    return;
                } else if (object instanceof AllCloudFileBean) {
                    AllCloudFileBean result = (AllCloudFileBean) object;
                    AllCloudFileBean.BodyEntity body = result.getB();
                    if (body == null) {
                        return;
                    }

                    List<CloudFileBean> data = body.getData();
                    // The whole list is replaced, so the activity's selection is then copied onto
                    // the newly loaded beans.
                    updateList(data);
                    //同步已经选择的文件
                    syncSelectedState();
                }
            }
        });
    }

    private void stopRefreshing() {
        if (refreshView.f()) {
            refreshView.h();
        }
    }

    //弹出编辑框
    private void showActionDialog() {
        CloudFileEditPopup popup = new CloudFileEditPopup(mContext);
        if (editingFile != null) {
            // setFileName receives the id, while setTitle receives the display name.
            popup.setFileName(editingFile.getId());
            popup.setTitle(editingFile.getFileNames());
            popup.setFileBean(editingFile);
        }
        // loader is the popup's action listener, so actions chosen there go to CloudFileHelper.
        popup.setActionListener(loader);
        popup.showAtLocation(refreshView, Gravity.CENTER, 0, 0);
    }

    //弹出选择文件上传的框
    private void showUploadDialog() {
        CloudFileUploadPopup popup = new CloudFileUploadPopup(mContext);
        popup.setListener(loader);
        popup.showAtLocation(refreshView, Gravity.CENTER, 0, 0);
    }

    //同步已经选择的数据
    private void syncSelectedState() {
        // Runs only in select mode with a host activity. Each loaded file whose id matches a
        // selected file takes that entry's checked flag. Example: selected ids {a, b} and list ids
        // {b, c} update only b.
        if (selectMode && cloudActivity != null) {
            List<CloudFileBean> selectedList = cloudActivity.selectedFiles;
            if (selectedList.size() == 0 || fileList.size() == 0) {
                return;
            }

            for (CloudFileBean checkedFile : selectedList) {
               for(CloudFileBean file : fileList){
                   if(TextUtils.equals(checkedFile.getId(), file.getId())){
                       file.setChecked(checkedFile.isChecked());
                   }
               }
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only stores the flag; rows switch between checkbox and edit button when the adapter next
     * rebinds them, for example after a reload.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    //图片以外的其他文件类型
    private void setFileTypeIcon(ImageView fileIconIv, String url) {
        // The suffix is compared with exact, case-sensitive equality, and any suffix not listed
        // gets the unknown icon.
        String type = FileUtils.getFileSuffix(url);
        if (TextUtils.equals("doc", type) || TextUtils.equals("docx", type)) {
            //word文件
            fileIconIv.setImageResource(R.drawable.ic_cloud_doc);
        } else if (TextUtils.equals("xlsx", type) || TextUtils.equals("xls", type)) {
            //excel文件
            fileIconIv.setImageResource(R.drawable.ic_cloud_excel);
        } else if (TextUtils.equals("ppt", type) || TextUtils.equals("pptx", type)) {
            //ppt文件
            fileIconIv.setImageResource(R.drawable.ic_cloud_ppt);
        } else if (TextUtils.equals("pdf", type)) {
            //pdf文件
            fileIconIv.setImageResource(R.drawable.ic_cloud_pdf);
        } else {
            //未知文件
            fileIconIv.setImageResource(R.drawable.ic_cloud_unknown);
        }
    }

    private void updateList(List<CloudFileBean> list) {
        fileList.clear();
        // A null or empty result still clears the old rows and shows the empty layout.
        if (list == null || list.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            return;
        }

        fileList.addAll(list);
        emptyLayout.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    //加载数据
    public void loadFiles(boolean isShow) {
        if (loader != null) {
            loader.loadAllCloudFiles(isShow);
        }
    }

    //更新已选文件
    private void updateCheckedFile(CloudFileBean targetFile) {
        if (fileList == null || fileList.size() == 0) {
            return;
        }

        // Stops at the first id match; later rows with the same id are left unchanged.
        for (CloudFileBean mFile : fileList) {
            if (TextUtils.equals(mFile.getId(), targetFile.getId())) {
                mFile.setChecked(targetFile.isChecked());
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    //编辑了文件名称
    private void renameFile(String fileId, String fileName) {
        if (fileList == null || fileList.size() == 0) {
            return;
        }

        for (CloudFileBean file : fileList) {
            // Only the first row with this id is renamed.
            if (TextUtils.equals(fileId, file.getId())) {
                file.setFileNames(fileName);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    //删除某个文件
    private void removeFile(String fileId) {
        if (fileList == null || fileList.size() == 0) {
            return;
        }

        for (CloudFileBean file : fileList) {
            if (TextUtils.equals(fileId, file.getId())) {
                // The break right after remove keeps the for-each iterator from advancing over the
                // changed list.
                fileList.remove(file);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
