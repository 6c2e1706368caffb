/*
 * Single-method listener run when a video view reports a change.
 */
package com.selrobex.starrtcsdk.core.player;

public interface IStarVideoChangeCallback {
    public void onChanged();
}
