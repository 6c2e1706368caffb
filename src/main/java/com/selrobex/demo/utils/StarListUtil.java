/*
 * Static helpers that tell whether an AbsListView is scrolled fully to its bottom or top edge,
 * split a hyphenated target id into its parts, and hold a shared list of meeting joiners.
 */
package com.selrobex.demo.utils;

import android.view.View;
import android.widget.AbsListView;

import com.selrobex.demo.demo.videomeeting.MeetingInfo;

import java.util.ArrayList;

public class StarListUtil {
    public static boolean isListViewReachBottomEdge(final AbsListView listView) {
        boolean result = false;
        if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
            // Child indexes count from the first visible row, so with rows 5 to 9 showing, the
            // last row is child 4.
            final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
            result = (listView.getHeight() >= bottomChildView.getBottom());
        }
        return result;
    }
    public static boolean isListViewReachTopEdge(final AbsListView listView) {
        return (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() == 0);
    }
    public static String targetIdToID(String targetId){
        String[] parts = targetId.split("\\-");
        if(parts.length==2){
            return parts[0];
        }else{
            return parts[0];
        }
    }
    public static String targetIdToName(String targetId){
        // For "12-Ann" the name is "Ann"; with no hyphen, or more than one, the first part is
        // returned instead.
        String[] parts = targetId.split("\\-");
        if(parts.length==2){
            return parts[1];
        }else{
            return parts[0];
        }
    }
    public static ArrayList<MeetingInfo> meetingJoiners = new ArrayList<>();

}
