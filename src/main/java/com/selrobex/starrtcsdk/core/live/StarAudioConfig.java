/*
 * Holds audio settings: fixed 16000 Hz mono, with a bit rate chosen by the caller.
 */
package com.selrobex.starrtcsdk.core.live;

public class StarAudioConfig{

    public final int sampleRate = 16000;
    public final int channelCount = 1;
    public int bitRate = 32;

    public StarAudioConfig(int bitRate) {
        this.bitRate = bitRate;
    }

}
