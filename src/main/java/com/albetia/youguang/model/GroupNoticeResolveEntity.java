/*
 * Describes one link picked out of a group notice: its ids, name, type and label, plus the colour
 * to show it in. All fields are independent strings set through the setters, and only color starts
 * with a non-null value.
 */
package com.albetia.youguang.model;

/**
 * A link found in a group notice text.
 */
public class GroupNoticeResolveEntity {

    private String id;
    private String jId;
    private String name;
    private String type;
    private String label;
    /**
     * Starts as a fixed six-digit hex colour string, so getColor returns it until setColor
     * replaces it; setColor(null) clears it.
     */
    private String color = "#3D8AF7";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getjId() {
        return jId;
    }

    public void setjId(String jId) {
        this.jId = jId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return "GroupNoticeResolveEntity{id=" + id + ", jId=" + jId + ", name=" + name + ", type=" + type + ", label=" + label + ", color=" + color + "}";
    }
}
