/*
 * Collects string keys that screens pass as intent extras or preference names, so writer and
 * reader use the same text, plus the path of the chat file list request; Constants reuses
 * IS_NOTIFICATION_KEY.
 */
package com.albetia.youguang.util;

/**
 * Keys of extras and preferences shared by screens, and one API path.
 */
public class AppConstants {

    public static final String INSTANT_MESSAGE_KEY = "instant_message";
    public static final String IM_SEARCH_LOCATION_KEY = "im_search_location";
    public static final String SEARCH_LOCATION_MARK_KEY = "search_location_mark";
    public static final String GROUP_JOIN_NOTICE_KEY = "group_join_notice";
    public static final String IS_NOTIFICATION_KEY = "is_notification";
    /** Files of a chat, after the API root /member/v3. */
    public static final String SKIM_FILE_LIST_PATH = "/skim/file/list";
}
