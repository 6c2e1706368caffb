/*
 * An immutable pair of a row's view type and the object it shows; the adapter reads the type for
 * getItemViewType and the model for the label.
 */
package com.albetia.youguang.im.ait.selector.model;

/** A row of the @ picker: viewType 0 "everyone", 2 a member (model: ChatgroupDetailEntity). */
public class AitContactItem {
    private final int viewType;
    private final Object model;

    public AitContactItem(int viewType, Object model) {
        this.viewType = viewType;
        this.model = model;
    }

    public int getViewType() {
        return viewType;
    }

    public Object getModel() {
        return model;
    }
}
