/*
 * Callback asking the host to delete one comment, passing the comment list and inner adapter to
 * update afterwards.
 */
package com.albetia.youguang.im.ui.circle;

import com.albetia.youguang.im.adapter.PublicMessageAdapter;
import com.albetia.youguang.im.model.circle.Comment;

import java.util.List;

public interface DeleteCommentListener {
    void deleteComment(String messageId, String  commentId, List<Comment> comments, int commentPosition, PublicMessageAdapter.CommentAdapter mAdapter);
}
