// Stand-in for com.yl.recyclerview (no registry serves it): the holder the adapters create; it is
// a base.ViewHolder, so the same row helpers apply.
package com.yl.recyclerview.holder;

import android.view.View;

import com.yl.recyclerview.base.ViewHolder;

public class CommonViewHolder extends ViewHolder {
    public CommonViewHolder(View itemView) {
        super(itemView);
    }
}
