/*
 * A plain holder, filled by VideoMeetingListActivity's decode and createMeeting.
 */
package com.selrobex.demo.demo.videomeeting;

/** One meeting in the list: its id, name and creator. */
public class MeetingInfo {
    public String meetingId;
    public String meetingName;
    public String createrId;
}
