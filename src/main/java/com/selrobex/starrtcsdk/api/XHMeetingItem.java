/*
 * Plain data holder for one meeting list entry, carrying its ID, name and type, filled through
 * setters and read through getters with no validation.
 */
package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.KeepMe;

/**
 * 会议列表子项信息类
 */

@KeepMe
public class XHMeetingItem {
    private String meetingID;
    private String meetingName;
    /**
     * Stays null until setMeetingType is called.
     */
    private XHConstants.XHMeetingType meetingType;

    public String getMeetingID() {
        return meetingID;
    }


    public String getMeetingName() {
        return meetingName;
    }


    public XHConstants.XHMeetingType getMeetingType() {
        return meetingType;
    }

    public void setMeetingID(String meetingID) {
        this.meetingID = meetingID;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public void setMeetingType(XHConstants.XHMeetingType meetingType) {
        this.meetingType = meetingType;
    }
}
