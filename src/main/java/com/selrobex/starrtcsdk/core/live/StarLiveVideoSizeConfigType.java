/*
 * Byte codes for the two video sizes, small being 1 and large 2.
 */
package com.selrobex.starrtcsdk.core.live;

public class StarLiveVideoSizeConfigType {
    public static final byte SIZE_SMALL = 1;
    public static final byte SIZE_LARGE = 2;
}
