/*
 * Represents one row of a flattened tree. id names the row and pid names the row above it, so the
 * hierarchy can be rebuilt by matching pid to id. A row carries either a department with its
 * leafcount or a person. A person's full record sits in personsEntity, alongside a separate
 * portraiturl.
 */
package com.albetia.youguang.model;

/**
 * A row of the organisation tree: a department or a person (personsEntity), under pid.
 */
public class MyNodeBean {

    private String id;
    private String pid;
    private String name;
    /**
     * leafcount is stored, not counted from other rows, and is 0 until set.
     */
    private int leafcount;
    private String portraiturl;
    /**
     * Held by reference, so changes made to the MaillistPersonsEntity show through this node.
     */
    private MaillistPersonsEntity personsEntity;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLeafcount() {
        return leafcount;
    }

    public void setLeafcount(int leafcount) {
        this.leafcount = leafcount;
    }

    public String getPortraiturl() {
        return portraiturl;
    }

    public void setPortraiturl(String portraiturl) {
        this.portraiturl = portraiturl;
    }

    public MaillistPersonsEntity getPersonsEntity() {
        return personsEntity;
    }

    public void setPersonsEntity(MaillistPersonsEntity personsEntity) {
        this.personsEntity = personsEntity;
    }

    @Override
    public String toString() {
        return "MyNodeBean{id=" + id + ", pid=" + pid + ", name=" + name + ", leafcount=" + leafcount + ", portraiturl=" + portraiturl + ", personsEntity=" + personsEntity + "}";
    }
}
