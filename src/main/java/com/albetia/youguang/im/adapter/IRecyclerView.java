/*
 * Defines five consecutive view-type constants from 0x1000 to 0x1004 and queries for header count
 * and view type.
 */
package com.albetia.youguang.im.adapter;

public interface IRecyclerView {
    int FETCHING_VIEW = 0x1000;
    int HEADER_VIEW = FETCHING_VIEW + 1;
    int LOADING_VIEW = HEADER_VIEW + 1;
    int FOOTER_VIEW = LOADING_VIEW + 1;
    int EMPTY_VIEW = FOOTER_VIEW + 1;


    int getHeaderLayoutCount();

    int getItemViewType(int position);
}
