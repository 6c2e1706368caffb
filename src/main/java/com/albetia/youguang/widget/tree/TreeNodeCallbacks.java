package com.albetia.youguang.widget.tree;

import java.util.List;

/**
 * 树节点的点击与勾选回调。
 */
public interface TreeNodeCallbacks {

    interface OnNodeClickListener {
        void onNodeClick(TreeNode node, int position);

        /**
         * @param stack the node's children, in order
         */
        void onNodeCheckChanged(TreeNode node, int position, List<TreeNode> stack);
    }
}
