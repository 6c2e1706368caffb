/*
 * Shows a list of image sources as full-width images, one per row; each row is a plain ImageView
 * built in code and filled by Glide at bind time.
 */
package com.albetia.youguang.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 公告详情里的图片，一张一行，按宽度显示。
 */
public class ImagePreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<String> images;

    public ImagePreviewAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // With adjustViewBounds and wrap_content height, the height follows the image's ratio, so
        // a 1000x500 image in a 360-pixel-wide list becomes 180 pixels tall.
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the view.
        return new RecyclerView.ViewHolder(imageView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Glide.with(context).load(images.get(position)).into((ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no rows.
        return images == null ? 0 : images.size();
    }
}
