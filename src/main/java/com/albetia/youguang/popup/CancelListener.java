/*
 * Callback that TakePhotoPopup fires when the user cancels with its cancel button or a tap above
 * its panel.
 */
package com.albetia.youguang.popup;

public interface CancelListener {
    void onCancel();
}
