/*
 * Maps user ids to StatsInfo entries in a SparseArray. Entries are created on add, looked up on
 * read and dropped on remove. The enabled flag is fixed at construction and only reported back
 * through isEnabled.
 */
package com.albetia.youguang.stats;

import android.util.SparseArray;

/** Keeps the stats of each video shown in the live room, by user id. */
public class StatsManager {
    private final SparseArray<StatsInfo> stats = new SparseArray<>();
    private final boolean enabled;

    public StatsManager(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void addUserStats(int uid, boolean isLocal) {
        // An existing entry is kept, so a second add for the same uid does not reset its numbers
        // or change its local flag.
        if (stats.get(uid) == null) {
            stats.put(uid, new StatsInfo(uid, isLocal));
        }
    }

    public void removeUserStats(int uid) {
        stats.remove(uid);
    }

    public StatsInfo getStatsInfo(int uid) {
        // This returns null for a uid that was never added or has been removed.
        return stats.get(uid);
    }
}
