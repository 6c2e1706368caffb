/*
 * Carries one assistant message as serializable text: a title, body text, an image url and an
 * outside url. The fields are independent. An empty imageUrl or outUrl is stored as given, and
 * nothing here checks that either url is well formed.
 */
package com.albetia.youguang.model;

import java.io.Serializable;

/**
 * One message of the work assistant.
 */
public class MessageHelperEntity implements Serializable {

    /**
     * Fixed so that serialized messages stay readable while the field layout changes only
     * compatibly.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String message;
    private String imageUrl;
    private String outUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getOutUrl() {
        return outUrl;
    }

    public void setOutUrl(String outUrl) {
        this.outUrl = outUrl;
    }

    @Override
    public String toString() {
        return "MessageHelperEntity{title=" + title + ", message=" + message + ", imageUrl=" + imageUrl + ", outUrl=" + outUrl + "}";
    }
}
