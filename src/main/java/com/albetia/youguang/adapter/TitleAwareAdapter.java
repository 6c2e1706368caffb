/*
 * Adds a per-position title check to RecyclerView adapters, for code that must tell heading rows
 * apart.
 */
package com.albetia.youguang.adapter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class TitleAwareAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract boolean isTitlePosition(int position);
}
