/*
 * Carries one tip for a group chat, made of its text, user id and type, all fixed at construction.
 * It is Serializable so it can be passed between screens.
 */
package com.albetia.youguang.im.model;

import java.io.Serializable;

/** A tip shown in a group chat when it opens (text, user id, type). */
public class NoticeTipEntity implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored or passed tips readable while the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String text;
    private String userId;
    private String type;

    public NoticeTipEntity(String text, String userId, String type) {
        this.text = text;
        this.userId = userId;
        this.type = type;
    }

    public String getText() { return text; }
    public String getUserId() { return userId; }
    public String getType() { return type; }

    @Override
    public String toString() {
        // userId is left out of the string, so logs show only text and type.
        return "NoticeTipEntity{text='" + text + "', type='" + type + "'}";
    }
}
