/*
 * Recursive helpers over TreeNode lists. One stamps each node with its depth, and the other
 * flattens the tree into the rows to display.
 */
package com.dorleria.jgapp.ui.widget.treeview;

import com.dorleria.jgapp.union.entity.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形数据处理
 */
public class TreeDataUtils {

    /**
     * 逐层设置节点层级，根节点为 level
     */
    public static void convert(List<TreeNode> nodes, int level) {
        if (nodes == null) {
            return;
        }
        for (TreeNode node : nodes) {
            node.setLevel(level);
            // Children get level + 1, so starting from level 0 a grandchild gets level 2.
            convert(node.getChildren(), level + 1);
        }
    }

    /**
     * 展开的节点连同其子节点按显示顺序排成列表
     */
    public static List<TreeNode> getVisibleNodes(List<TreeNode> nodes) {
        List<TreeNode> result = new ArrayList<>();
        if (nodes == null) {
            return result;
        }
        for (TreeNode node : nodes) {
            result.add(node);
            if (node.isExpanded()) {
                // Pre-order and depth-first: a node's visible descendants follow it directly, and
                // the children of collapsed nodes are skipped.
                result.addAll(getVisibleNodes(node.getChildren()));
            }
        }
        return result;
    }
}
