package com.albetia.youguang.view.datePickDialog;

import java.util.Date;

/**
 * Told the date chosen when the picker is confirmed.
 */
public interface DatePickListener {
    void onSure(Date date);
}
