// Stand-in for com.yl.recyclerview (no registry serves it): the app uses only its click listener
// type, which any of the adapters here accepts.
package com.yl.recyclerview;

public final class BaseItemAdapter {
    private BaseItemAdapter() {
    }

    public interface OnItemClickListener extends MultiItemTypeAdapter.OnItemClickListener {
    }
}
