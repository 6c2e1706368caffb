/*
 * Notified when a video surface is ready; errors are ignored unless onError is overridden.
 */
package com.selrobex.starrtcsdk.core.player;

public interface IStarVideoCallback {
    public void onCreated();
    public default void onError(int errorCode) {
    }
}
