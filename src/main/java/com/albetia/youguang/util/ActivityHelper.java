/*
 * Hides the soft keyboard for whichever view has focus in the given activity. It does nothing when
 * no view has focus or no input method manager is available.
 */
package com.albetia.youguang.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Lets go of what a closing activity still holds: the soft keyboard on its focused view.
 */
public class ActivityHelper {

    public static void release(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            // The focused view's window token names the window whose keyboard is hidden; flags 0
            // hides it however it was shown.
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
