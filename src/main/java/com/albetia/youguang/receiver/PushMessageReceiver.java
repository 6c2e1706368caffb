/*
 * Receives JPush's callbacks for alias and tag operations and passes each one on to the shared
 * TagAliasOperatorHelper instance. It keeps no state of its own.
 */
package com.albetia.youguang.receiver;

import android.content.Context;

import com.albetia.youguang.helper.TagAliasOperatorHelper;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * Hands JPush's answers to the alias and tag calls to TagAliasOperatorHelper, which retries the
 * failed ones.
 */
public class PushMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage message) {
        // Alias and tag results go to separate helper methods, so each kind keeps its own
        // handling.
        TagAliasOperatorHelper.getInstance().onAliasResult(context, message);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage message) {
        TagAliasOperatorHelper.getInstance().onTagResult(context, message);
    }
}
