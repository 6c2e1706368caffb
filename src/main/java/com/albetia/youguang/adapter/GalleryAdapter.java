/*
 * Shows local photos as a horizontal strip of square thumbnails built in code, each loaded with
 * Glide from its file path. Clicking a thumbnail reports the view and its current adapter position
 * to the GalleryItemClickListener, if one is set. The list of paths is the caller's own, so the
 * caller must notify the adapter after changing it.
 */
package com.albetia.youguang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * 横向的照片条：本地照片路径的缩略图，点一张回调它的位置。
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.PhotoViewHolder> {
    private final Context context;
    private final List<String> photoPaths;
    private GalleryItemClickListener itemClickListener;

    public interface GalleryItemClickListener {
        void onItemClick(View view, int position);
    }

    public GalleryAdapter(Context context, List<String> photoPaths) {
        this.context = context;
        this.photoPaths = photoPaths;
    }

    public void setItemClickListener(GalleryItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Thumbnails are 72 dp squares; at density 2 each is 144 px with a 16 px right margin, a
        // ninth of the size.
        int size = (int) (72 * context.getResources().getDisplayMetrics().density);
        ImageView imageView = new ImageView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.rightMargin = size / 9;
        imageView.setLayoutParams(params);
        // CENTER_CROP fills the whole square whatever the photo's aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new PhotoViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, int position) {
        Glide.with(context).load(new File(photoPaths.get(position))).into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is read at click time rather than captured at bind time, so it
                    // stays right after items move; it is RecyclerView.NO_POSITION (-1) while the
                    // item is being removed.
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty strip.
        return photoPaths == null ? 0 : photoPaths.size();
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        PhotoViewHolder(View itemView) {
            super(itemView);
        }
    }
}
