package com.albetia.youguang.widget.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 树的一个节点：id/pId 来自数据对象，children 由 TreeListViewAdapter 连接。
 */
public class TreeNode {
    private final String id;
    private final String pId;
    private final String name;
    private final Object data;
    private TreeNode parent;
    private final List<TreeNode> children = new ArrayList<>();
    private boolean expand;
    private boolean checked;

    TreeNode(String id, String pId, String name, Object data) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    String getpId() {
        return pId;
    }

    String getName() {
        return name;
    }

    Object getData() {
        return data;
    }

    TreeNode getParent() {
        return parent;
    }

    void setParent(TreeNode parent) {
        this.parent = parent;
    }

    List<TreeNode> getChildren() {
        return children;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    boolean isExpand() {
        return expand;
    }

    void setExpand(boolean expand) {
        this.expand = expand;
    }

    /**
     * 所有上级都展开时才显示。
     */
    boolean isVisible() {
        return parent == null || (parent.isExpand() && parent.isVisible());
    }

    public boolean isChecked() {
        return checked;
    }

    void setChecked(boolean checked) {
        this.checked = checked;
    }
}
