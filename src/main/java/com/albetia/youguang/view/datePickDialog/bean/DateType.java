package com.albetia.youguang.view.datePickDialog.bean;

/**
 * What a date picker asks for: the day (year, month, day) or the day and minute.
 */
public enum DateType {
    TYPE_YMD, TYPE_YMDHM
}
