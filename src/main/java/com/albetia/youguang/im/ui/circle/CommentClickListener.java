/*
 * Reports a comment tap with its message position and reply target, and requests to load more
 * comments.
 */
package com.albetia.youguang.im.ui.circle;

import com.albetia.youguang.im.model.circle.PublicMessage;

public interface CommentClickListener {

    void commentClick(int messagePosition, String toUserId, String toNickname, String replyName);

    void loadMore(PublicMessage message);
}
