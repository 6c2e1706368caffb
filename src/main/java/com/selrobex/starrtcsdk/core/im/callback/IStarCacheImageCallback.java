/*
 * Callback that receives a success flag and a Bitmap when an image load finishes.
 */
package com.selrobex.starrtcsdk.core.im.callback;

import android.graphics.Bitmap;

public interface IStarCacheImageCallback {
    void onImageLoaded(boolean success, Bitmap bitmap);
}
