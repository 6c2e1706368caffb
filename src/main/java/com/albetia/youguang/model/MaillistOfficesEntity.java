/*
 * Models one node of a department tree. A node holds its own id, the id of its parent in parentId,
 * its people in staff and its child departments in subOffice. The tree can therefore be walked
 * down through subOffice, or linked upward by matching parentId to id. personNO is stored on its
 * own and is not computed from staff.
 */
package com.albetia.youguang.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A department: its staff and sub-departments.
 */
public class MaillistOfficesEntity {

    private String id;
    private String parentId;
    private String name;
    private int personNO;
    private ArrayList<MaillistPersonsEntity> staff;
    private ArrayList<MaillistOfficesEntity> subOffice;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPersonNO() {
        return personNO;
    }

    public void setPersonNO(int personNO) {
        this.personNO = personNO;
    }

    public ArrayList<MaillistPersonsEntity> getStaff() {
        return staff;
    }

    public void setStaff(ArrayList<MaillistPersonsEntity> staff) {
        this.staff = staff;
    }

    public ArrayList<MaillistOfficesEntity> getSubOffice() {
        return subOffice;
    }

    public void setSubOffice(ArrayList<MaillistOfficesEntity> subOffice) {
        this.subOffice = subOffice;
    }

    @Override
    public String toString() {
        // Prints staff and every subOffice recursively, so the tree must never contain itself, or
        // the call recurses until the stack overflows.
        return "MaillistOfficesEntity{id=" + id + ", parentId=" + parentId + ", name=" + name + ", personNO=" + personNO + ", staff=" + staff + ", subOffice=" + subOffice + "}";
    }
}
