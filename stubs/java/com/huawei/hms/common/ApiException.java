// Stand-in for Huawei HMS Core (com.huawei.hms), which no registry serves: the error of an HMS call.
package com.huawei.hms.common;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
