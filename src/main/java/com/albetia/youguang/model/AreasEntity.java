/*
 * A tree node: each area has an id, a name and a list of child areas of the same type.
 */
package com.albetia.youguang.model;

import java.util.List;

/**
 * One area of public/area/all with its sub-areas.
 */
public class AreasEntity {

    private String id;
    private String name;
    /**
     * May be null at the leaves, so check it before walking down.
     */
    private List<AreasEntity> areas;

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

    public List<AreasEntity> getAreas() {
        return areas;
    }

    public void setAreas(List<AreasEntity> areas) {
        this.areas = areas;
    }

    @Override
    public String toString() {
        // Recurses through the whole subtree, so a deep tree gives a long string.
        return "AreasEntity{id=" + id + ", name=" + name + ", areas=" + areas + "}";
    }
}
