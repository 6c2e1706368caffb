/*
 * Callback for praising or un-praising a post; true means add the praise.
 */
package com.albetia.youguang.im.ui.circle;

import com.albetia.youguang.im.model.circle.PublicMessage;

public interface PraiseClickListener {

    void praiseOperation(PublicMessage message, boolean isPraise);
}
