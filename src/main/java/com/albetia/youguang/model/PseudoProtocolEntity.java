/*
 * Holds seven string fields with no logic; each stays null until its setter runs. Nothing in the
 * class ties one field to another, so which ones are filled depends only on the code that builds
 * the entity.
 */
package com.albetia.youguang.model;

/**
 * One epipe:// call of a web page, as PseudoProtocolParser splits it.
 */
public class PseudoProtocolEntity {

    private String mark;
    private String title;
    /**
     * The accessors keep the underscore, as get_id and set_id, so anything matching accessors to
     * field names sees this property as "_id".
     */
    private String _id;
    private String type;
    private String url;
    private String meetingId;
    private String data;

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // String concatenation turns unset fields into the text "null", for example
        // "PseudoProtocolEntity{mark=null, title=null, ...}".
        return "PseudoProtocolEntity{mark=" + mark + ", title=" + title + ", _id=" + _id + ", type=" + type + ", url=" + url + ", meetingId=" + meetingId + ", data=" + data + "}";
    }
}
