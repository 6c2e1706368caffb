/*
 * Callback that carries an error as a type string plus untyped data.
 */
package com.selrobex.starrtcsdk.apiInterface;

import com.selrobex.starrtcsdk.KeepMe;

@KeepMe
public interface IXHErrorCallback {
    void error(String type, Object data);
}
