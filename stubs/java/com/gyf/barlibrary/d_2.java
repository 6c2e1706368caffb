// Stand-in for ImmersionBar 2.x under the short class name some callers use (com.gyf.barlibrary.d_2);
// it is the same bar as ImmersionBar.
package com.gyf.barlibrary;

import android.app.Activity;

public class d_2 extends ImmersionBar {
    d_2(Activity activity) {
        super(activity);
    }

    public static d_2 b(Activity activity) {
        return (d_2) ImmersionBar.with(activity);
    }
}
