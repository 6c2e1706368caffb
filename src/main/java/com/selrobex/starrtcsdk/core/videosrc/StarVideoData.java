/*
 * Mutable holder for one video frame: a byte array plus its length, width, height and index, each
 * with a plain getter and setter, and a no-argument constructor.
 */
package com.selrobex.starrtcsdk.core.videosrc;

import com.selrobex.starrtcsdk.KeepMe;

@KeepMe
public class StarVideoData {

    /**
     * Set independently of data; no setter checks that dataLength, width or height agree with the
     * array actually stored.
     */
    private long dataLength;

    public long getDataLength() {
        return dataLength;
    }

    public void setDataLength(long dataLength) {
        this.dataLength = dataLength;
    }

    private int height;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    private int width;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    private long index;

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public StarVideoData() {

    }

}
