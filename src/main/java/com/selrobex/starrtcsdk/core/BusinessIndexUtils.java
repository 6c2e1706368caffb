/*
 * Gives each distinct string key an integer index from a shared static counter. Repeat lookups of
 * a stored key return the same index until removeIndex drops it. Removing a key never rewinds the
 * counter.
 */
package com.selrobex.starrtcsdk.core;

import com.selrobex.starrtcsdk.core.utils.StarLog;

import java.util.HashMap;

public class BusinessIndexUtils {
    private static HashMap indexMap = new HashMap();
    private static int counter = 0;

    public static int getIndex(String key) {
        if (!indexMap.containsKey(key)) {
            indexMap.put(key, counter);
            counter += 1;
            // indices wrap around after 1000
            if(counter == 1000){
                counter = 0;
            }
        }
        StarLog.d("@#@# BusinessIndexUtils", "getIndex (" + key + ")," + indexMap.get(key));
        return (Integer) indexMap.get(key);
    }

    public static boolean removeIndex(String key) {
        StarLog.d("@#@# BusinessIndexUtils", "remove (" + key + ")," + indexMap.get(key));
        if (indexMap.containsKey(key)) {
            indexMap.remove(key);
            return true;
        } else {
            return false;
        }
    }
}
