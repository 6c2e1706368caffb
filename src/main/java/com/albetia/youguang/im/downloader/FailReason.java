/*
 * Carries the Throwable that ended a failed download, so a listener can read the cause back
 * through getCause.
 */
package com.albetia.youguang.im.downloader;

/** Why a download failed. */
public class FailReason {
    private final Throwable cause;

    public FailReason(Throwable cause) {
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }
}
