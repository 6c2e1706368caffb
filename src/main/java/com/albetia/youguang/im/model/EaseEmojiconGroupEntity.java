/*
 * Groups stickers of one type under a tab icon; every field starts unset and is filled only
 * through the setters, with no getters shown here.
 */
package com.albetia.youguang.im.model;

import java.util.List;

/** A group of stickers with its tab icon. */
public class EaseEmojiconGroupEntity {
    private List<EaseEmojicon> emojiconList;
    private int icon;
    private EaseEmojicon.Type type;

    public void setEmojiconList(List<EaseEmojicon> emojiconList) { this.emojiconList = emojiconList; }
    public void setIcon(int icon) { this.icon = icon; }
    public void setType(EaseEmojicon.Type type) { this.type = type; }
}
