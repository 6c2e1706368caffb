/*
 * Holds three strings that callers set and read back as they are, with no checks; any field left
 * unset stays null, and toString prints it as "null".
 */
package com.albetia.youguang.model;

/**
 * The data of an epipe "openurl" call: url, name and how to display it.
 */
public class ProtocolDataBean {

    private String url;
    private String name;
    private String displayType;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    @Override
    public String toString() {
        return "ProtocolDataBean{url=" + url + ", name=" + name + ", displayType=" + displayType + "}";
    }
}
