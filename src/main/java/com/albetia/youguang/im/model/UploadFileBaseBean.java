/*
 * Extends BaseBean with one UploadFileResult, held in field b and exposed through plain accessors.
 */
package com.albetia.youguang.im.model;

import com.albetia.youguang.model.BaseBean;

public class UploadFileBaseBean extends BaseBean {

    private UploadFileResult b;

    public UploadFileResult getB() {
        return b;
    }

    public void setB(UploadFileResult b) {
        this.b = b;
    }
}
