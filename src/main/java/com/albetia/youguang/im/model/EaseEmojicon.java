/*
 * Holds one sticker: a small icon and a big picture as int resources, its text, name and code, and
 * whether it is a normal emoji or a big expression.
 */
package com.albetia.youguang.im.model;

/** A sticker: its icon, its big picture, its text, name and code. */
public class EaseEmojicon {
    public enum Type {
        NORMAL,
        BIG_EXPRESSION
    }

    private int icon;
    private int bigIcon;
    private String emojiText;
    private String name;
    private String identityCode;
    private Type type;

    /**
     * Only icon, emojiText and type are set here; bigIcon stays 0 and name and identityCode stay
     * null until their setters are called.
     */
    public EaseEmojicon(int icon, String emojiText, Type type) {
        this.icon = icon;
        this.emojiText = emojiText;
        this.type = type;
    }

    public void setBigIcon(int bigIcon) { this.bigIcon = bigIcon; }
    public void setName(String name) { this.name = name; }
    public void setIdentityCode(String identityCode) { this.identityCode = identityCode; }
}
