/*
 * Two strings with getters only; nothing in the shown code sets them.
 */
package com.albetia.youguang.model;

/**
 * 考勤规则的一行：title（如 上班时间）与 content（如 09:00）。
 */
public class ClockRuleEntity {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
