/*
 * Holds one comment on a circle post: its id, the author's id and name, the body, and, for a
 * reply, the user replied to. It is Serializable so it travels inside PublicMessage. All fields
 * are plain values with getters and setters.
 */
package com.albetia.youguang.im.model.circle;

import java.io.Serializable;

/** A comment on a circle post, or a reply to another user's comment (toUserId, toNickname). */
public class Comment implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized comments readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String commentId;
    private String userId;
    private String nickName;
    /**
     * toUserId and toNickname are null for a top-level comment; the class does not check that they
     * are set together.
     */
    private String toUserId;
    private String toNickname;
    private String body;

    public String getCommentId() { return commentId; }
    public void setCommentId(String commentId) { this.commentId = commentId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getToUserId() { return toUserId; }
    public void setToUserId(String toUserId) { this.toUserId = toUserId; }
    public String getToNickname() { return toNickname; }
    public void setToNickname(String toNickname) { this.toNickname = toNickname; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
}
