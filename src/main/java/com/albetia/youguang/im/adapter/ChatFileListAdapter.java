/*
 * Shows a chat's shared files in one of two row styles, chosen once by the fileType string given
 * to the constructor. With "0" every row is a square image or video tile, and with any other value
 * every row is a document line showing name, upload time, size and a type icon. onCreateViewHolder
 * and onBindViewHolder both test the same fileType, so the cast in onBindViewHolder always matches
 * the holder that was created. Each row's position is stored as its view tag so the shared onClick
 * can report it. The edit flag and the two listeners are plain fields that are read each time a
 * row is bound.
 */
package com.albetia.youguang.im.adapter;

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
import com.albetia.youguang.im.model.ChatFileBean;
import com.albetia.youguang.util.FileSizeUtils;
import com.albetia.youguang.util.FileUtils;
import com.albetia.youguang.util.ScreenUtil;

import java.util.List;

public class ChatFileListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context mContext;
    /**
     * Extensions that have a drawable named after them; updateDocView and updateImageVideoView
     * find the icon with getIdentifier using the extension as the resource name.
     */
    private String[] fileTypes = new String[]{"doc", "docx", "pdf", "ppt", "pptx", "xls", "xlsx", "zip"};
    /**
     * "0" selects the image and video tile layout; any other value, including null, selects the
     * document layout.
     */
    private String fileType;
    private List<ChatFileBean> dataSet;
    /**
     * Read only while binding, so a change through setEditState shows on a row once that row is
     * bound again.
     */
    private boolean isEdit = false;
    private OnItemCheckedListener onItemCheckedListener;
    private OnItemClickListener onItemClickListener;
    /**
     * Side of each square tile in pixels, a quarter of the screen width less 5; a 1080 px wide
     * screen gives 270 - 5 = 265.
     */
    private int imageWidth;

    public ChatFileListAdapter(Context context, String fileType, List<ChatFileBean> dataSet) {
        this.mContext = context;
        this.fileType = fileType;
        this.dataSet = dataSet;
        imageWidth = ScreenUtil.getScreenWidth(mContext) / 4 - 5;
    }

    /**
     * Turns milliseconds into "MM:SS", adding "HH:" in front only when there is at least one hour,
     * and drops any leftover milliseconds. For example 3,725,000 ms is 3725 s, so hour 1,
     * remainder 125, min 2, sec 5, giving "01:02:05". 65,000 ms gives "01:05".
     */
    private String parserTimeLength(long length) {
        int time = (int) (length / 1000);
        int hour = time / 3600;
        int h = time - hour * 3600;
        int min = h / 60;
        int sec = h - min * 60;
        StringBuilder sb = new StringBuilder();
        if (hour != 0) {
            String hourStr = hour < 10 ? "0" + hour : hour + "";
            sb.append(hourStr);
            sb.append(":");
        }
        String minStr = min < 10 ? "0" + min : min + "";
        sb.append(minStr);
        sb.append(":");
        String secStr = sec < 10 ? "0" + sec : sec + "";
        sb.append(secStr);
        return sb.toString();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // fileBean and position are final so the checkbox listeners below can use them; they
        // belong to the item this bind call was made for.
        final ChatFileBean fileBean = dataSet.get(position);
        if (TextUtils.equals(fileType, "0")) {
            ImageViewHolder holder = (ImageViewHolder) viewHolder;
            updateImageVideoView(fileBean, holder);
            // INVISIBLE keeps the checkbox's space in the tile when not editing, while document
            // rows use GONE further down.
            holder.chk_file.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
            // detach the recycled row's old listener so it does not touch the previous item
            holder.chk_file.setOnCheckedChangeListener(null);
            // Shows the check state stored on the bean; the listener set next keeps the bean up to
            // date when the user taps.
            holder.chk_file.setChecked(fileBean.isChecked());
            holder.chk_file.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    fileBean.setChecked(isChecked);
                    if (onItemCheckedListener != null) {
                        onItemCheckedListener.onItemChecked(viewHolder.itemView, position, isChecked);
                    }
                }
            });
        } else {
            DocViewHolder holder = (DocViewHolder) viewHolder;
            holder.tv_file_name.setText(fileBean.getOriginalFileName());
            holder.tv_file_time.setText(fileBean.getUploadTime());
            // When the size string is not a number, the exception is printed and the size text is
            // not set for this bind.
            try {
                double size = Double.valueOf(fileBean.getSize());
                holder.tv_file_size.setText(FileSizeUtils.formatFileSize(size));
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateDocView(fileBean, holder);
            // detach the recycled row's old listener so it does not touch the previous item
            holder.chk_file.setOnCheckedChangeListener(null);
            holder.chk_file.setChecked(fileBean.isChecked());
            holder.chk_file.setVisibility(isEdit ? View.VISIBLE : View.GONE);
            holder.chk_file.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    fileBean.setChecked(isChecked);
                    if (onItemCheckedListener != null) {
                        onItemCheckedListener.onItemChecked(viewHolder.itemView, position, isChecked);
                    }
                }
            });
        }
        // onClick reads this tag, so the tag must be set on every bind for a recycled row to
        // report its current position.
        viewHolder.itemView.setTag(position);
    }

    /**
     * Sets the document icon from the URL's extension. An empty URL gets the generic file icon. If
     * looking up the drawable throws, the generic icon is used instead. The loop stops at the
     * first listed extension that matches.
     */
    private void updateDocView(ChatFileBean item, DocViewHolder viewHolder) {
        String originalUrl = item.getOriginalUrl();
        if (!TextUtils.isEmpty(originalUrl)) {
            String extend = FileUtils.getExtension(originalUrl);
            for (String s : fileTypes) {
                if (TextUtils.equals(extend, s)) {
                    try {
                        int resId = mContext.getResources().getIdentifier(extend, "drawable", mContext.getPackageName());
                        viewHolder.iv_file_type.setImageResource(resId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        viewHolder.iv_file_type.setImageResource(R.drawable.file);
                    }
                    break;
                }
            }
        } else {
            viewHolder.iv_file_type.setImageResource(R.drawable.file);
        }
    }

    /**
     * Fills a tile from the URL's extension. jpg, png and jpeg are loaded with Glide, with the
     * play icon and duration hidden. mp4 is loaded with Glide, and the play icon and a duration
     * label are shown. Any other listed extension shows its drawable. An empty URL leaves the tile
     * as it is.
     */
    private void updateImageVideoView(ChatFileBean item, ImageViewHolder viewHolder) {
        String originalUrl = item.getOriginalUrl();
        if (!TextUtils.isEmpty(originalUrl)) {
            String extend = FileUtils.getExtension(originalUrl);
            for (String s : fileTypes) {
                String thumbnailUrl = item.getThumbnailUrl();
                if ("jpg".equals(extend) || "png".equals(extend) || "jpeg".equals(extend)) {
                    // A server thumbnail URL is loaded when present; otherwise the original image
                    // is loaded with a 0.2-scale thumbnail request.
                    if (!TextUtils.isEmpty(thumbnailUrl)) {
                        RequestManager requestManger = Glide.with(mContext);
                        // The default options set on this RequestManager show ease_default_image
                        // both while loading and when the load fails.
                        requestManger.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ease_default_image).error(R.drawable.ease_default_image));
                        requestManger.load(thumbnailUrl).into(viewHolder.iv_file);
                    } else {
                        RequestManager requestManger = Glide.with(mContext);
                        requestManger.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.ease_default_image).error(R.drawable.ease_default_image));
                        RequestBuilder<Drawable> requestBuilder = requestManger.load(originalUrl);
                        requestBuilder.thumbnail((float) 0.2);
                        requestBuilder.into(viewHolder.iv_file);
                    }
                    viewHolder.iv_video_play.setVisibility(View.GONE);
                    viewHolder.tv_video_length.setVisibility(View.GONE);
                } else if ("mp4".equals(extend)) {
                    Glide.with(mContext).load(originalUrl).into(viewHolder.iv_file);
                    viewHolder.iv_video_play.setVisibility(View.VISIBLE);
                    viewHolder.tv_video_length.setVisibility(View.VISIBLE);
                    // The length string is read as milliseconds; when it cannot be parsed the
                    // label shows "00:00".
                    long length = 0;
                    try {
                        length = Long.valueOf(item.getLength());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    viewHolder.tv_video_length.setText(parserTimeLength(length));
                } else if (TextUtils.equals(extend, s)) {
                    viewHolder.iv_video_play.setVisibility(View.GONE);
                    viewHolder.tv_video_length.setVisibility(View.GONE);
                    try {
                        // Uses the extension as the drawable name, for example a "pdf" file looks
                        // up a drawable called pdf; if this throws, the generic file icon is used.
                        int resId = mContext.getResources().getIdentifier(extend, "drawable", mContext.getPackageName());
                        viewHolder.iv_file.setImageResource(resId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        viewHolder.iv_file.setImageResource(R.drawable.file);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        if (TextUtils.equals(fileType, "0")) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.chat_file_image_item_layout, parent, false);
            // The adapter itself is the click listener for every row, and onClick tells rows apart
            // by their tag.
            view.setOnClickListener(this);
            return new ImageViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.chat_file_doc_item_layout, parent, false);
            view.setOnClickListener(this);
            return new DocViewHolder(view);
        }
    }

    /**
     * Only stores the flag; rows show or hide their checkbox the next time they are bound.
     */
    public void setEditState(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        this.onItemCheckedListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemCheckedListener {
        public void onItemChecked(View view, int position, boolean isChecked);
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * An inner class so it can read imageWidth; its constructor forces the tile's container to an
     * imageWidth by imageWidth square.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        TextView tv_video_length;
        ImageView iv_video_play;
        CheckBox chk_file;
        ImageView iv_file;
        RelativeLayout rl_parent;

        public ImageViewHolder(View view) {
            super(view);
            tv_video_length = view.findViewById(R.id.tv_video_length);
            iv_video_play = view.findViewById(R.id.iv_video_play);
            // Image tiles use the chk_image_file id for their checkbox, while document rows use
            // chk_file.
            chk_file = view.findViewById(R.id.chk_image_file);
            iv_file = view.findViewById(R.id.iv_file);
            rl_parent = view.findViewById(R.id.rl_parent);
            ViewGroup.LayoutParams layoutParams = rl_parent.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageWidth;
            rl_parent.setLayoutParams(layoutParams);
        }
    }

    public class DocViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_file_type;
        TextView tv_file_name, tv_file_size, tv_file_time;
        CheckBox chk_file;

        public DocViewHolder(View view) {
            super(view);
            iv_file_type = view.findViewById(R.id.iv_file_type);
            tv_file_name = view.findViewById(R.id.tv_file_name);
            tv_file_size = view.findViewById(R.id.tv_file_size);
            tv_file_time = view.findViewById(R.id.tv_file_time);
            chk_file = view.findViewById(R.id.chk_file);
        }
    }
}
