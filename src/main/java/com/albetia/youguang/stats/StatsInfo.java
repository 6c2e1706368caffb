/*
 * Holds the figures for one video cell and formats them as two lines of text.
 */
package com.albetia.youguang.stats;

/** The numbers shown over one video cell of the live room. */
public class StatsInfo {
    private final int uid;
    private final boolean local;
    /**
     * These four fields are package-private and start at 0, so only classes in this package can
     * update them. A new entry prints zeros until they are written.
     */
    int width;
    int height;
    int frameRate;
    int bitrateKbps;

    StatsInfo(int uid, boolean local) {
        this.uid = uid;
        this.local = local;
    }

    @Override
    public String toString() {
        // For example, a remote user 42 at 640x360, 15 fps and 400 kbps prints as "远端 42" followed
        // by a line break and "640x360 15fps 400kbps". A local cell uses "本地" as its prefix
        // instead.
        return (local ? "本地 " : "远端 ") + uid + "\n" + width + "x" + height + " " + frameRate + "fps " + bitrateKbps + "kbps";
    }
}
