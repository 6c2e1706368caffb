/*
 * Bundles a list of image urls or paths with a flag for where they live, a type, the starting
 * position and a size text, as one serializable value. Fields are only stored and returned, never
 * checked against each other.
 */
package com.albetia.youguang.model;

import java.io.Serializable;
import java.util.List;

/**
 * Images or a file for ImageGalleryActivity: the urls/paths, which one to show first, type 1 deletable.
 */
public class ImageDetailEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * For this object to serialize, the List placed here must itself be serializable, as ArrayList
     * is. The setter keeps the list by reference, so later changes to it show through getData.
     */
    private List<String> data;
    private boolean remote;
    private int type;
    /**
     * index_num starts at 0 and is not bounded against the size of data here.
     */
    private int index_num;
    private String size;

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public boolean isRemote() {
        return remote;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex_num() {
        return index_num;
    }

    public void setIndex_num(int index_num) {
        this.index_num = index_num;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "ImageDetailEntity{data=" + data + ", remote=" + remote + ", type=" + type + ", index_num=" + index_num + ", size=" + size + "}";
    }
}
