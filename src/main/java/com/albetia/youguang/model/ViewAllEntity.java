/*
 * Carries a group's member list together with two flags, whether the group is in edit state and
 * whether members may be added, as one Serializable object passed between pages.
 */
package com.albetia.youguang.model;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：用于buseventbus传递页面信息
 */

public class ViewAllEntity  implements Serializable  {

    /**
     * Changing this id stops earlier serialized instances from being read back.
     */
    private static final long serialVersionUID = 83537892277986371L;

    /**
     * 群成员列表
     */
    private List<ChatgroupDetailEntity> detailEntityList;
    /**
     * 该群是否处于编辑状态
     */

    private boolean isEditState;
    /**
     * 是否可以添加群成员
     */
    private boolean isCanAdd;

    public ViewAllEntity() {
    }

    /**
     * Stores the list reference as given without copying, so later changes by the sender show
     * through.
     */
    public ViewAllEntity( List<ChatgroupDetailEntity> detailEntityList, boolean isEditState,boolean isCanAdd) {
        this.detailEntityList = detailEntityList;
        this.isEditState = isEditState;
        this.isCanAdd = isCanAdd;
    }

    public List<ChatgroupDetailEntity> getDetailEntityList() {
        return detailEntityList;
    }

    public boolean isCanAdd() {
        return isCanAdd;
    }

    public boolean isEditState() {
        return isEditState;
    }

    /**
     * Setters drop the is prefix while the getters keep it, which gives the bean properties the
     * names canAdd and editState.
     */
    public void setCanAdd(boolean canAdd) {
        isCanAdd = canAdd;
    }

    public void setDetailEntityList(List<ChatgroupDetailEntity> detailEntityList) {
        this.detailEntityList = detailEntityList;
    }

    public void setEditState(boolean editState) {
        isEditState = editState;
    }

    @Override
    public String toString() {
        return "ViewAllEntity{" +
                "detailEntityList=" + detailEntityList +
                ", isEditState=" + isEditState +
                ", isCanAdd=" + isCanAdd +
                '}';
    }
}
