/*
 * A callback carrying the adapter position of the row to redraw.
 */
package com.albetia.youguang.im.controller;

/** A row of the older message list asks to be redrawn. */
public interface UpdateListener {
    void update(int position);
}
