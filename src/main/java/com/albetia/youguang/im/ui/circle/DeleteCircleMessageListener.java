/*
 * Callback through which the adapter asks its host to delete a whole post.
 */
package com.albetia.youguang.im.ui.circle;

import com.albetia.youguang.im.model.circle.PublicMessage;

public interface DeleteCircleMessageListener {

    void deleteCircleMessage(PublicMessage message);
}
