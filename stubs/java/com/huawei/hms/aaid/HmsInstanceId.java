// Stand-in for Huawei HMS Core push (com.huawei.hms.aaid), which no registry serves; there is no
// Huawei push service here, so the app holds no push token and deleting it succeeds with nothing
// to delete. A token can only be named with an app id, so an empty one is refused.
package com.huawei.hms.aaid;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public void deleteToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException("no app id");
        }
    }
}
