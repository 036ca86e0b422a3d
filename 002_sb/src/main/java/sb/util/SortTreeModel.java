package sb.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * A tree model that keeps the children of every node sorted by a
 * comparator: the children are put in order whenever the structure under
 * a node is reported changed ({@link #nodeStructureChanged}).
 */
public class SortTreeModel extends DefaultTreeModel {

    private final Comparator<DefaultMutableTreeNode> comparator;

    public SortTreeModel(DefaultMutableTreeNode root, Comparator<DefaultMutableTreeNode> comparator) {
        super(root);
        this.comparator = comparator;
    }

    /**
     * Sorts the children under the node, then reports the change.
     */
    @Override
    public void nodeStructureChanged(TreeNode node) {
        if (node instanceof DefaultMutableTreeNode) {
            sort((DefaultMutableTreeNode) node);
        }
        super.nodeStructureChanged(node);
    }

    private void sort(DefaultMutableTreeNode node) {
        int count = node.getChildCount();
        if (count == 0) {
            return;
        }
        List<DefaultMutableTreeNode> children = new ArrayList<DefaultMutableTreeNode>(count);
        for (int i = 0; i < count; i++) {
            children.add((DefaultMutableTreeNode) node.getChildAt(i));
        }
        Collections.sort(children, comparator);
        node.removeAllChildren();
        for (DefaultMutableTreeNode child : children) {
            node.add(child);
            sort(child);
        }
    }
}
