/*
 * Feeds a RecyclerView from a flat list of cloud files in which group label entries become title
 * rows and all other entries become file rows. Each file row shows name, upload time and an icon
 * chosen by file type: images load through Glide, videos use a fixed icon, and other files get an
 * icon by suffix. A shared select-mode flag switches file rows between two behaviours. In select
 * mode a checkbox posts selection events over EventBus; otherwise the row and edit icon call the
 * registered CloudFileActionListener. isTitlePosition lets code working with TitleAwareAdapter
 * tell title rows apart.
 */
package com.albetia.youguang.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.albetia.youguang.R;
import com.albetia.youguang.model.CloudFileBean;
import com.albetia.youguang.model.EventBusData;
import com.albetia.youguang.util.FileUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 所有云文件管理的Adapter
 */
public class CloudFileAdapter extends TitleAwareAdapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder to pick the holder class.
     */
    private final int VIEW_TYPE_TITLE = 0;
    private final int VIEW_TYPE_ITEM = 1;
    private Context context;
    /**
     * Held by reference, so edits the caller makes to the same list show after the next refresh; a
     * null list yields zero rows.
     */
    private List<CloudFileBean> fileList;

    private CloudFileActionListener clickListener;

    /**
     * When true, file rows show a checkbox instead of the edit icon and drop their click
     * listeners.
     */
    private boolean selectMode;

    public CloudFileAdapter(Context context, List<CloudFileBean> list) {
        this.context = context;
        this.fileList = list;
    }

    @Override
    public int getItemCount() {
        return fileList == null ? 0 : fileList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Group label entries share the list with files, so the view type is decided per entry
        // rather than per section.
        CloudFileBean fileBean = fileList.get(position);
        if (fileBean.isGroupLabel()) {
            return VIEW_TYPE_TITLE;
        }
        return VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CloudFileBean fileBean = fileList.get(position);

        if (getItemViewType(position) == VIEW_TYPE_TITLE) {
            GroupTitleViewHolder titleViewHolder = (GroupTitleViewHolder) holder;
            // Title rows reuse the file name field as their heading text.
            titleViewHolder.titleView.setText(fileBean.getFileNames());

        } else {
            CloudFileViewHolder viewHolder = (CloudFileViewHolder) holder;
            viewHolder.fileNameView.setText(fileBean.getFileNames());
            viewHolder.fileDateView.setText(fileBean.getUploadTime());

            String type = fileBean.getFileType();
            // Cancels any load still pending for this recycled ImageView, so an image requested
            // for an earlier row cannot land here after the icon is set below.
            Glide.with(context).clear(viewHolder.fileIconView);
            // Type "0" is loaded as an image from its URL, "1" gets the video icon, and any other
            // value, including null, falls through to the suffix-based icon.
            if (TextUtils.equals("0", type)) {

                RequestManager mRequestManager = Glide.with(context);
                // Placeholder and error are set as defaults on the request manager for this
                // context, so the image icon stands in while loading and when the URL fails, and
                // later loads through that manager share these defaults.
                mRequestManager.setDefaultRequestOptions(new RequestOptions()
                        .placeholder(R.drawable.ic_cloud_image)
                        .error(R.drawable.ic_cloud_image));
                RequestBuilder<Drawable> requestBuilder = mRequestManager.load(fileBean.getFileUrls());
                // Asks Glide to show a copy at 0.2 of the target size first, e.g. 200 pixels wide
                // for a 1000-pixel view, until the full image arrives.
                requestBuilder.thumbnail(0.2f);
                requestBuilder.into(viewHolder.fileIconView);
            } else if (TextUtils.equals("1", type)) {
                viewHolder.fileIconView.setImageResource(R.drawable.ic_cloud_vedio);
            } else {
                loadFileIcon(viewHolder.fileIconView, fileBean.getFileUrls());
            }
            if (selectMode) {
                viewHolder.selectCheckBox.setVisibility(View.VISIBLE);
                viewHolder.editView.setVisibility(View.GONE);
                viewHolder.itemLayout.setOnClickListener(null);
                viewHolder.editView.setOnClickListener(null);
                // setChecked runs before the new listener is attached, so it may fire the previous
                // bind's listener; that listener ignores it because the box is not pressed.
                viewHolder.selectCheckBox.setChecked(fileBean.isChecked());
                viewHolder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only user touches change the bean; programmatic setChecked calls made
                        // while binding leave the bean and the event bus alone.
                        if (buttonView.isPressed()) {
                            fileBean.setChecked(isChecked);
                            // The checked bean itself goes out with the SELECT_CLOUD_FILE action,
                            // so subscribers can update their own selection from it.
                            EventBus.getDefault().post(new EventBusData(EventBusData.EventAction.SELECT_CLOUD_FILE,
                                    fileBean, "RecentCloudFileFragment"));
                        }
                    }
                });
            } else {
                viewHolder.selectCheckBox.setVisibility(View.GONE);
                viewHolder.editView.setVisibility(View.VISIBLE);

                // In select mode these click listeners are cleared, so a recycled view does not
                // keep the listeners from its last bind outside select mode.
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            // position is the value captured when the row was bound, not read
                            // again when the click happens.
                            clickListener.onItemClick(fileBean ,position);
                        }
                    }
                });

                viewHolder.editView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onEditClick(fileBean ,position);
                        }
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_TITLE) {
            return new GroupTitleViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_recent_file_title_view, parent, false));

        } else {
            return new CloudFileViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_all_cloud_file_list_item, parent, false));
        }
    }


    /**
     * Only stores the flag; rows already on screen change only when they are bound again, for
     * example after notifyDataSetChanged.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    // title item
    static class GroupTitleViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        GroupTitleViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_date);
        }
    }

    static class CloudFileViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemLayout;
        TextView fileNameView;
        TextView fileDateView;
        ImageView fileIconView;
        ImageView editView;
        CheckBox selectCheckBox;

        CloudFileViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.rl_item);
            fileNameView = view.findViewById(R.id.tv_file_name);
            fileDateView = view.findViewById(R.id.tv_file_date);
            editView = view.findViewById(R.id.iv_edit);
            fileIconView = view.findViewById(R.id.iv_file);
            selectCheckBox = view.findViewById(R.id.chk_file);
        }
    }

    /**
     * Suffixes are compared as exact strings against what FileUtils.getFileSuffix returns;
     * anything not listed, including null, gets the unknown icon.
     */
    private void loadFileIcon(ImageView imageView, String filePath) {
        String suffix = FileUtils.getFileSuffix(filePath);
        if (TextUtils.equals("doc", suffix) || TextUtils.equals("docx", suffix)) {
            imageView.setImageResource(R.drawable.ic_cloud_doc);

        } else if (TextUtils.equals("xlsx", suffix) || TextUtils.equals("xls", suffix)) {
            imageView.setImageResource(R.drawable.ic_cloud_excel);

        } else if (TextUtils.equals("ppt", suffix) || TextUtils.equals("pptx", suffix)) {
            imageView.setImageResource(R.drawable.ic_cloud_ppt);

        } else if (TextUtils.equals("pdf", suffix)) {
            imageView.setImageResource(R.drawable.ic_cloud_pdf);

        } else {
            imageView.setImageResource(R.drawable.ic_cloud_unknown);
        }
    }

    /**
     * A position counts as a title exactly when its entry is a group label.
     */
    @Override
    public boolean isTitlePosition(int position) {
        return getItemViewType(position) == VIEW_TYPE_TITLE;
    }

    public void setClickListener(CloudFileActionListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives taps on file rows outside select mode; both callbacks get the bean and the position
     * captured when that row was bound.
     */
    public interface CloudFileActionListener {

        void onItemClick(CloudFileBean fileBean, int position);

        void onEditClick(CloudFileBean fileBean, int position);
    }
}
