/*
 * Mutable holder for one audio frame's bytes, a length and an index, exposed through plain getters
 * and setters with no validation.
 */
package com.selrobex.starrtcsdk.core.videosrc;

import com.selrobex.starrtcsdk.KeepMe;

@KeepMe
public class StarAudioData {

    private long dataLength;

    public long getDataLength() {
        return dataLength;
    }

    public void setDataLength(long dataLength) {
        this.dataLength = dataLength;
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

    /**
     * Stores the caller's array reference, so later writes to that array show through getData.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public StarAudioData() {

    }

}
