package com.albetia.youguang.view.datePickDialog;

import java.util.Date;

/**
 * Told each date the picker turns to before it is confirmed.
 */
public interface DatePickCallback {
    void onChange(Date date);
}
