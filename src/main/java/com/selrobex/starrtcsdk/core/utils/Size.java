/*
 * Mutable pair of pixel dimensions with public fields and no checks, so zero or negative values
 * pass through unchanged.
 */
package com.selrobex.starrtcsdk.core.utils;

/** A width and height in pixels. */
public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
