/*
 * Routing contract looked up by ARouter path; only getUserid is called in these files.
 */
package com.selrobex.demo.demo.service;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface SelrobexDataInterface  extends IProvider {
     String getUserid(String data);
     void callingHangupVideo(final String targetId, final  int type);
     void restartRTCConect(final int requestCode);
     String getUserName(String imUserId);
}
