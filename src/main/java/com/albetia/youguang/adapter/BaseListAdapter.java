/*
 * Adds to BaseListAdapter2 a row mode that is fixed at construction and read by subclasses through
 * the protected mode field.
 */
package com.albetia.youguang.adapter;

import android.content.Context;

/**
 * BaseListAdapter2 with a row mode chosen by the subclass.
 */
public abstract class BaseListAdapter<T> extends BaseListAdapter2<T> {
    protected final int mode;

    public BaseListAdapter(Context context, int mode) {
        super(context);
        this.mode = mode;
    }
}
