package com.albetia.youguang.util;

/**
 * Keys shared by screens.
 */
public class Constants {

    /** Whether chat notifications show; the same key as AppConstants.IS_NOTIFICATION_KEY. */
    public static final String IS_NOTIFICATION_KEY = AppConstants.IS_NOTIFICATION_KEY;
}
