package com.selrobex.demo.demo.beauty;

import com.selrobex.starrtcsdk.core.videosrc.XHVideoSourceCallback;

/** The app's hook on each captured frame: frames pass through unchanged. */
public class DemoVideoSourceCallback extends XHVideoSourceCallback {
}
