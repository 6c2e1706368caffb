/*
 * Records who praised a post by user id and nickname; it is Serializable so it travels inside
 * PublicMessage.
 */
package com.albetia.youguang.im.model.circle;

import java.io.Serializable;

/** A praise of a circle post. */
public class Praise implements Serializable {
    private static final long serialVersionUID = 1L;
    private String userId;
    private String nickname;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
}
