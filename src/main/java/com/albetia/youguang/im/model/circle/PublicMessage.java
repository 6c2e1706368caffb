/*
 * Holds one circle post as parsed: author, type, text, title, images JSON, location, time, and its
 * comments and praises. Only the comments, praises and praise fields and pageIndex can be changed
 * after parsing, so local edits, such as adding a comment, go through those setters. It is
 * Serializable so a post and its lists can be passed whole.
 */
package com.albetia.youguang.im.model.circle;

import java.io.Serializable;
import java.util.List;

/** A business-circle post with its comments and praises. */
public class PublicMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    private String msgId;
    private String userId;
    private String nickname;
    private String profileImg;
    /** 1 text, 2 pictures, 6 web page */
    private int type;
    private String text;
    private String title;
    /** JSON [{oUrl, tUrl}] */
    private String images;
    private String location;
    /** seconds */
    private long time;
    private List<Comment> comments;
    private List<Praise> praises;
    /**
     * praise is a count kept apart from the praises list, so changing one does not update the
     * other; set both together.
     */
    private int praise;
    private int isPraise;
    /**
     * pageIndex is not tied to any other field here; it is set locally after parsing.
     */
    private int pageIndex;

    public String getMsgId() { return msgId; }
    public String getUserId() { return userId; }
    public String getNickname() { return nickname; }
    public String getProfileImg() { return profileImg; }
    public int getType() { return type; }
    public String getText() { return text; }
    public String getTitle() { return title; }
    public String getImages() { return images; }
    public String getLocation() { return location; }
    public long getTime() { return time; }
    public List<Comment> getComments() { return comments; }
    public void setComments(List<Comment> comments) { this.comments = comments; }
    public List<Praise> getPraises() { return praises; }
    public void setPraises(List<Praise> praises) { this.praises = praises; }
    public int getPraise() { return praise; }
    public void setPraise(int praise) { this.praise = praise; }
    public int getIsPraise() { return isPraise; }
    public void setIsPraise(int isPraise) { this.isPraise = isPraise; }
    public int getPageIndex() { return pageIndex; }
    public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }
}
