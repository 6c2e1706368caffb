/*
 * Id and name of one organisation, set and read as plain strings.
 */
package com.albetia.youguang.model;

/**
 * An organisation whose attendance can be looked at.
 */
public class AttendanceCompanyBean {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Prints both fields, null ones as "null".
        return "AttendanceCompanyBean{id=" + id + ", name=" + name + "}";
    }
}
