/*
 * Shows chosen chat targets as cells built in code, each stacking an avatar, a name and a remove
 * label. The setters only change fields, and their effect appears when a cell is next bound, so
 * call them before the list binds or refresh afterwards. Tapping remove deletes that contact from
 * the list passed to the constructor and animates its cell out.
 */
package com.albetia.youguang.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.albetia.youguang.R;
import com.albetia.youguang.im.model.ChatParamEntity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * The chosen contacts of a share: each one's avatar, with its name and a remove mark when asked for.
 */
public class SelectedContractListAdapter extends RecyclerView.Adapter<SelectedContractListAdapter.Holder> {

    /**
     * Chooses the Glide transformation applied to each avatar in onBindViewHolder.
     */
    public enum BitmapTransform {
        RoundedCorners, CircleCrop
    }

    private final Context context;
    /**
     * The caller's own list: remove taps change it in place, so the caller sees each removal.
     */
    private final List<ChatParamEntity> contacts;
    /**
     * Pixels once set; the default WRAP_CONTENT lets the avatar take its image's own size.
     */
    private int imageSize = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean deleteVisible = true;
    private boolean nameVisible = true;
    /**
     * Applied in sp units when binding.
     */
    private int textSize = 12;
    private BitmapTransform transform = BitmapTransform.CircleCrop;

    public SelectedContractListAdapter(Context context, List<ChatParamEntity> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public void setDeleteVisible(boolean deleteVisible) {
        this.deleteVisible = deleteVisible;
    }

    public void setNameVisible(boolean nameVisible) {
        this.nameVisible = nameVisible;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTransform(BitmapTransform transform) {
        this.transform = transform;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        return new Holder(cell);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final ChatParamEntity contact = contacts.get(position);
        // Size is applied on every bind, so a later setImageSize reaches a cell the next time it
        // is bound.
        holder.avatar.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        // RoundedCorners(8) rounds the avatar with an 8-pixel radius, and any other setting, the
        // default included, crops it to a circle.
        RequestOptions options = transform == BitmapTransform.RoundedCorners
                ? RequestOptions.bitmapTransform(new RoundedCorners(8)) : RequestOptions.bitmapTransform(new CircleCrop());
        // Only a placeholder is given, which shows while the image loads.
        Glide.with(context).load(contact.getToProfileImg()).apply(options.placeholder(R.drawable.portrait_default_face)).into(holder.avatar);
        holder.name.setVisibility(nameVisible ? View.VISIBLE : View.GONE);
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        holder.name.setText(contact.getToChatName());
        holder.delete.setVisibility(deleteVisible ? View.VISIBLE : View.GONE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact is found with indexOf at tap time rather than taken from the bound
                // position, because earlier removals shift positions. An index of -1 means the
                // contact is already gone, and the tap does nothing.
                int index = contacts.indexOf(contact);
                if (index >= 0) {
                    contacts.remove(index);
                    // notifyItemRemoved, not a full refresh, lets the remaining cells slide into
                    // place; their handlers still find the right entries because the lookup goes
                    // by object.
                    notifyItemRemoved(index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts == null ? 0 : contacts.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView delete;

        Holder(LinearLayout cell) {
            super(cell);
            // The three views are created once per holder and added in this order, which sets the
            // vertical stack: avatar, name, remove.
            avatar = new ImageView(cell.getContext());
            name = new TextView(cell.getContext());
            delete = new TextView(cell.getContext());
            delete.setText("移除");
            cell.addView(avatar);
            cell.addView(name);
            cell.addView(delete);
        }
    }
}
