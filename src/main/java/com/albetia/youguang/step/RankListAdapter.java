/*
 * Shows the step leaderboard in a RecyclerView. Each item_step_rank row is filled from the
 * RankListBean.BBean.DataBean at the same position: rank and step count become text, and the
 * avatar is loaded through Glide. The adapter reads the list it was given on every bind and count,
 * so changes to that list appear only after the adapter is notified.
 */
package com.albetia.youguang.step;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.albetia.youguang.R;

import java.util.List;

/**
 * 步数排行的行：名次、头像、姓名、步数。
 */
public class RankListAdapter extends RecyclerView.Adapter<RankListAdapter.RankViewHolder> {
    private final Context context;
    /**
     * The caller's list itself, not a copy; null is allowed and counts as no rows.
     */
    private final List<RankListBean.BBean.DataBean> data;

    public RankListAdapter(Context context, List<RankListBean.BBean.DataBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is
        // passed only so the layout's params apply.
        return new RankViewHolder(LayoutInflater.from(context).inflate(R.layout.item_step_rank, parent, false));
    }

    @Override
    public void onBindViewHolder(RankViewHolder holder, int position) {
        RankListBean.BBean.DataBean item = data.get(position);
        // Numbers go through String.valueOf because setText with a bare int would be read as a
        // string resource id.
        holder.rankView.setText(String.valueOf(item.getRank()));
        holder.nameView.setText(item.getUserName());
        holder.stepsView.setText(String.valueOf(item.getSteps()));
        // The circle crop applies to the loaded avatar, and the default face shows while it loads;
        // Glide ties the request to the given context.
        Glide.with(context).load(item.getImage())
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.portrait_default_face))
                .into(holder.avatarView);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows rather than a crash.
        return data == null ? 0 : data.size();
    }

    /**
     * Looks up the four views once per row view, so binding does no findViewById.
     */
    static class RankViewHolder extends RecyclerView.ViewHolder {
        final TextView rankView;
        final ImageView avatarView;
        final TextView nameView;
        final TextView stepsView;

        RankViewHolder(View itemView) {
            super(itemView);
            rankView = (TextView) itemView.findViewById(R.id.tv_step_rank);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_step_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_step_name);
            stepsView = (TextView) itemView.findViewById(R.id.tv_step_count);
        }
    }
}
