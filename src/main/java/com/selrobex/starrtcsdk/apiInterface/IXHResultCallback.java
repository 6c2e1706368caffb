/*
 * Outcome of an asynchronous call: success with untyped data, or failure with a message.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;

@KeepMe
public interface IXHResultCallback {
    void success(Object data);
    void failed(String errMsg);
}
