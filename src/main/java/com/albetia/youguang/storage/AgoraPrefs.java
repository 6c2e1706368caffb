/*
 * Returns the app-private SharedPreferences file under a fixed name, so all callers read and write
 * one store.
 */
package com.albetia.youguang.storage;

import android.content.Context;
import android.content.SharedPreferences;

/** Centralized access to Agora-related SharedPreferences. */
public class AgoraPrefs {

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("io.agora.openlive", Context.MODE_PRIVATE);
    }
}
