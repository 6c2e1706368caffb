/*
 * Shows an attendance category as one flat list in which group label entries and person entries
 * appear in the order the data gives them. isTitlePosition tells TitleAwareAdapter which positions
 * are labels, and getItemViewType applies the same test, so label rows get the title layout and
 * the rest get the ranking row layout. The caller's list is kept by reference, so the caller must
 * notify the adapter after changing it.
 */
package com.albetia.youguang.adapter;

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
import com.albetia.youguang.model.RankingListBean;

import java.util.List;

/**
 * 考勤分类名单：分组标题行（日期、标题、人数，钉在顶部）与人员行（头像、姓名、部门、
 * 按 rankType 的内容：2 外出、3 请假、其余为打卡时间）。
 */
public class AttendanceAdapter extends TitleAwareAdapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_PERSON = 2;

    private final Context context;
    private final List<RankingListBean> data;
    /**
     * Fixed for the adapter's life; it decides which detail text every person row shows.
     */
    private final int rankType;

    public AttendanceAdapter(Context context, List<RankingListBean> data, int rankType) {
        this.context = context;
        this.data = data;
        this.rankType = rankType;
    }

    @Override
    public boolean isTitlePosition(int position) {
        // isGroupLabel on the entry is the only thing that makes a row a title, and
        // getItemViewType and binding rely on the same flag.
        return data.get(position).isGroupLabel();
    }

    @Override
    public int getItemViewType(int position) {
        return isTitlePosition(position) ? TYPE_TITLE : TYPE_PERSON;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Person rows reuse the ranking list layout, so that layout's rank column is hidden when
        // binding.
        int layout = viewType == TYPE_TITLE ? R.layout.layout_attendance_title_item : R.layout.layout_ranking_list_item;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RankingListBean bean = data.get(position);
        View view = holder.itemView;
        // The bean's flag is checked here instead of the view type; both come from isGroupLabel,
        // so they always agree.
        if (bean.isGroupLabel()) {
            ((TextView) view.findViewById(R.id.tv_label_date)).setText(bean.getLabelDate());
            ((TextView) view.findViewById(R.id.tv_label_title)).setText(bean.getLabelTitle());
            ((TextView) view.findViewById(R.id.tv_label_num)).setText(bean.getLabelNum());
            // Label rows stop here because they have no avatar or content views; person rows below
            // use the ranking layout with its rank column set to GONE.
            return;
        }
        ((TextView) view.findViewById(R.id.tv_rank)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tv_username)).setText(bean.getUserName());
        ((TextView) view.findViewById(R.id.tv_department)).setText(bean.getOfficeName());
        String content;
        // For example, rankType 3 shows getLeavyDetail on every person row, and rankType 1 falls
        // through to the sign-in time.
        if (rankType == 2) {
            content = bean.getOutsideDetail();
        } else if (rankType == 3) {
            content = bean.getLeavyDetail();
        } else {
            content = bean.getSignTime();
        }
        ((TextView) view.findViewById(R.id.tv_content)).setText(content);
        // The avatar is cropped to a circle and shows the default portrait while loading.
        Glide.with(context).load(bean.getImage())
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.portrait_default_face))
                .into((ImageView) view.findViewById(R.id.iv_user));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so no position is ever looked up in it.
        return data == null ? 0 : data.size();
    }
}
