/*
 * Serializable choice in a list: a key to work with, a value to show and an icon resource id.
 */
package com.albetia.youguang.model;

import java.io.Serializable;

/**
 * One choice of a text list: key, shown value and an optional icon.
 */
public class CommonTextSelectEntity implements Serializable {

    /**
     * Fixed, so serialized copies survive field changes.
     */
    private static final long serialVersionUID = 1L;

    private String key;
    private String value;
    private int iconRes;

    /**
     * Leaves iconRes at 0, which Android never assigns to a real resource.
     */
    public CommonTextSelectEntity(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * There is no no-argument constructor, so key and value are always passed in, though either
     * may be null.
     */
    public CommonTextSelectEntity(String key, String value, int iconRes) {
        this.key = key;
        this.value = value;
        this.iconRes = iconRes;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    @Override
    public String toString() {
        // Prints key, value and the raw icon id.
        return "CommonTextSelectEntity{key=" + key + ", value=" + value + ", iconRes=" + iconRes + "}";
    }
}
