/*
 * Drawing modes passed to a video view when fitting video to its bounds.
 */
package com.selrobex.starrtcsdk.core.player;

import com.selrobex.starrtcsdk.KeepMe;

@KeepMe
public enum StarPlayerScaleType{
    DRAW_TYPE_TOP,
    DRAW_TYPE_BOTTOM,
    DRAW_TYPE_CENTER,
    DRAW_TYPE_STRETCH,
    DRAW_TYPE_TOTAL_GRAPH
}
