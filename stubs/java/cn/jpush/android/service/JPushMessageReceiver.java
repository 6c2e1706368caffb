// Stand-in for JPush (cn.jpush.android.service), which no registry serves: the receiver the app
// extends (declared in its manifest for ACTION_RESULT) to hear the answers to its alias and tag
// calls. An answer carries the tags when it is a tag answer, else the alias.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

import java.util.LinkedHashSet;
import java.util.List;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RESULT = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_SEQUENCE = "sequence";
    public static final String EXTRA_ALIAS = "alias";
    public static final String EXTRA_TAGS = "tags";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_RESULT.equals(intent.getAction())) {
            return;
        }
        int sequence = intent.getIntExtra(EXTRA_SEQUENCE, 0);
        List<String> tags = intent.getStringArrayListExtra(EXTRA_TAGS);
        if (tags == null) {
            onAliasOperatorResult(context, new JPushMessage(sequence, 0, intent.getStringExtra(EXTRA_ALIAS), null));
        } else {
            onTagOperatorResult(context, new JPushMessage(sequence, 0, null, new LinkedHashSet<>(tags)));
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }
}
