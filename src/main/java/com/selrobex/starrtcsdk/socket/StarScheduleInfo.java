/*
 * Public-field record with no methods or checks; callers read and assign the five fields directly.
 */
package com.selrobex.starrtcsdk.socket;

import com.selrobex.starrtcsdk.KeepMe;

@KeepMe
public class StarScheduleInfo {
    public long ts;
    public String scheduleType;
    public String scheduleServer;
    public int schedulePort;
    public String scheduleTargetId;
}
