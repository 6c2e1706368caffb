/*
 * One callback that receives the view whose link was clicked.
 */
package com.albetia.youguang.im.listener;

import android.view.View;

public interface OnLinkClickListener {
    void onLinkClick(View v);
}
