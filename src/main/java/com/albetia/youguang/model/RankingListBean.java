/*
 * Flat holder for one ranking entry with fields for image, label, leavyDay and leavyDetail,
 * outsideDay and outsideDetail, sign time, office, user and working hours. Almost all values are
 * kept as strings exactly as set, so counts such as labelNum or leavyDay need parsing before
 * arithmetic. Only workingHours is numeric and only groupLabel is boolean.
 */
package com.albetia.youguang.model;

/**
 * 最新获得的实体对象
 */
public class RankingListBean  {

    private String image;
    private String labelDate;
    /**
     * Kept as text, so a value like "3" must be parsed; empty or null text makes Integer.parseInt
     * throw.
     */
    private String labelNum;
    private String labelTitle;
    /**
     * The day count and its detail text are separate strings, and nothing here keeps them
     * consistent.
     */
    private String leavyDay;
    private String leavyDetail;
    private String officeName;
    /**
     * Same pairing as leavyDay and leavyDetail, with outsideDetail as its text.
     */
    private String outsideDay;
    private String outsideDetail;
    private String signTime;
    /**
     * Free-form string; this class checks none of its values.
     */
    private String type;
    private String useId;
    private String userImag;
    private String userName;
    /**
     * Primitive double that reads 0.0 when never set, so a missing value cannot be told from zero
     * hours.
     */
    private double workingHours;
    /**
     * Primitive boolean defaulting to false; it is the only field with an is-style getter.
     */
    private boolean groupLabel;

    public String getImage() {
        return image;
    }

    public String getLabelDate() {
        return labelDate;
    }

    public String getLabelNum() {
        return labelNum;
    }

    public String getLabelTitle() {
        return labelTitle;
    }

    public String getLeavyDay() {
        return leavyDay;
    }

    public String getLeavyDetail() {
        return leavyDetail;
    }

    public String getOfficeName() {
        return officeName;
    }

    public String getOutsideDay() {
        return outsideDay;
    }

    public String getOutsideDetail() {
        return outsideDetail;
    }

    public String getSignTime() {
        return signTime;
    }

    public String getType() {
        return type;
    }

    public String getUseId() {
        return useId;
    }

    public String getUserImag() {
        return userImag;
    }

    public String getUserName() {
        return userName;
    }

    public double getWorkingHours() {
        return workingHours;
    }

    public boolean isGroupLabel() {
        return groupLabel;
    }

    public void setGroupLabel(boolean groupLabel) {
        this.groupLabel = groupLabel;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLabelDate(String labelDate) {
        this.labelDate = labelDate;
    }

    public void setLabelNum(String labelNum) {
        this.labelNum = labelNum;
    }

    public void setLabelTitle(String labelTitle) {
        this.labelTitle = labelTitle;
    }

    public void setLeavyDay(String leavyDay) {
        this.leavyDay = leavyDay;
    }

    public void setLeavyDetail(String leavyDetail) {
        this.leavyDetail = leavyDetail;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public void setOutsideDay(String outsideDay) {
        this.outsideDay = outsideDay;
    }

    public void setOutsideDetail(String outsideDetail) {
        this.outsideDetail = outsideDetail;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUseId(String useId) {
        this.useId = useId;
    }

    public void setUserImag(String userImag) {
        this.userImag = userImag;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWorkingHours(double workingHours) {
        this.workingHours = workingHours;
    }
}
