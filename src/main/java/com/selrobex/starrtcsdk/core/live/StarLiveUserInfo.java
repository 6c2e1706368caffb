/*
 * Plain record pairing a user id with its player view, publishing flag and index.
 */
package com.selrobex.starrtcsdk.core.live;

import com.selrobex.starrtcsdk.core.player.StarPlayer;

public class StarLiveUserInfo {
    public StarPlayer player;
    public String userId;
    public boolean isPublishing;
    public int index;
}
