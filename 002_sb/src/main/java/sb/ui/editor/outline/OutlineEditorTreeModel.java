package sb.ui.editor.outline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import sb.model.Booklet;
import sb.model.Idea;
import sb.model.Page;
import sb.model.PageItem;
import sb.model.Selnovik;
import sb.model.Thingy;

/**
 * The outline of a booklet: its ideas and items in positional order (page by page, top to bottom, left to right).
 * Each idea is a node below the root holding the items that follow it up to the next idea; the items before the
 * first idea lie directly below the root. The user object of each node is its {@link PageItem}.
 */
public class OutlineEditorTreeModel extends DefaultTreeModel {

    private final Booklet booklet;

    /**
     * Builds the outline of the booklet.
     *
     * @param booklet
     *            the booklet, null for an empty outline (a book without study guide)
     * @param root
     *            the root node
     */
    public OutlineEditorTreeModel(Booklet booklet, DefaultMutableTreeNode root) {
        super(root);
        this.booklet = booklet;
        build(getItems());
    }

    public Booklet getBooklet() {
        return booklet;
    }

    private DefaultMutableTreeNode getRootNode() {
        return (DefaultMutableTreeNode) getRoot();
    }

    /**
     * @return the ideas and items of the booklet in positional order
     */
    private List<PageItem> getItems() {
        List<PageItem> items = new ArrayList<PageItem>();
        if (booklet != null) {
            for (Page page : booklet.getPages()) {
                items.addAll(page.getIdeas());
                items.addAll(page.getThingies());
            }
            items.addAll(booklet.getRepeatingThingies());
            Collections.sort(items, Selnovik.PositionalComparator);
        }
        return items;
    }

    /**
     * Builds the outline anew if the ideas and items of the booklet, or their order, are no longer those shown
     * (items put on, taken off or moved on the pages).
     *
     * @return true if the outline was built anew
     */
    public boolean refresh() {
        List<PageItem> items = getItems();
        List<Object> shown = new ArrayList<Object>();
        Enumeration<?> nodes = getRootNode().preorderEnumeration();
        nodes.nextElement();
        while (nodes.hasMoreElements()) {
            shown.add(((DefaultMutableTreeNode) nodes.nextElement()).getUserObject());
        }
        if (shown.equals(items)) {
            return false;
        }
        build(items);
        reload();
        return true;
    }

    /**
     * Fills the root with the ideas and items, given in positional order.
     */
    private void build(List<PageItem> items) {
        DefaultMutableTreeNode root = getRootNode();
        root.removeAllChildren();
        DefaultMutableTreeNode parent = root;
        for (PageItem item : items) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
            if (item instanceof Idea) {
                root.add(node);
                parent = node;
            } else {
                parent.add(node);
            }
        }
    }

    /**
     * Adds an idea or an item of the booklet at its place. A new idea takes over the items that follow it up to the
     * next idea.
     *
     * @param pageItem
     *            an idea or an item on a page of the booklet
     */
    public void add(PageItem pageItem) {
        if (pageItem == null || findNode(pageItem) != null) {
            return;
        }
        DefaultMutableTreeNode root = getRootNode();
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(pageItem);
        if (pageItem instanceof Idea) {
            // the root child before which the idea comes
            int index = 0;
            while (index < root.getChildCount() && isBefore(root.getChildAt(index), pageItem)) {
                index++;
            }
            // the items of the previous idea (or of the root) that now follow the new idea
            DefaultMutableTreeNode previous = (index > 0 && isIdeaNode(root.getChildAt(index - 1)))
                    ? (DefaultMutableTreeNode) root.getChildAt(index - 1) : null;
            List<DefaultMutableTreeNode> moved = new ArrayList<DefaultMutableTreeNode>();
            if (previous != null) {
                for (int i = 0; i < previous.getChildCount(); i++) {
                    if (!isBefore(previous.getChildAt(i), pageItem)) {
                        moved.add((DefaultMutableTreeNode) previous.getChildAt(i));
                    }
                }
            } else {
                for (int i = index; i < root.getChildCount() && !isIdeaNode(root.getChildAt(i)); i++) {
                    moved.add((DefaultMutableTreeNode) root.getChildAt(i));
                }
            }
            for (DefaultMutableTreeNode child : moved) {
                removeNodeFromParent(child);
            }
            insertNodeInto(node, root, index);
            for (DefaultMutableTreeNode child : moved) {
                insertNodeInto(child, node, node.getChildCount());
            }
        } else {
            // the last idea before the item holds it, else the root
            DefaultMutableTreeNode parent = root;
            for (int i = 0; i < root.getChildCount(); i++) {
                if (isIdeaNode(root.getChildAt(i)) && isBefore(root.getChildAt(i), pageItem)) {
                    parent = (DefaultMutableTreeNode) root.getChildAt(i);
                }
            }
            int index = 0;
            while (index < parent.getChildCount() && (parent == root && isIdeaNode(parent.getChildAt(index))
                    ? false : isBefore(parent.getChildAt(index), pageItem))) {
                index++;
            }
            insertNodeInto(node, parent, index);
        }
    }

    /**
     * Removes an idea or an item from the outline. The items of a removed idea go to the idea before it (or to the
     * root).
     *
     * @param pageItem
     *            an idea or an item of the booklet
     */
    public void delete(PageItem pageItem) {
        DefaultMutableTreeNode node = findNode(pageItem);
        if (node == null) {
            return;
        }
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
        if (pageItem instanceof Idea && node.getChildCount() > 0) {
            int index = parent.getIndex(node);
            DefaultMutableTreeNode previous = (index > 0 && isIdeaNode(parent.getChildAt(index - 1)))
                    ? (DefaultMutableTreeNode) parent.getChildAt(index - 1) : null;
            List<DefaultMutableTreeNode> children = new ArrayList<DefaultMutableTreeNode>();
            for (int i = 0; i < node.getChildCount(); i++) {
                children.add((DefaultMutableTreeNode) node.getChildAt(i));
            }
            removeNodeFromParent(node);
            for (DefaultMutableTreeNode child : children) {
                if (previous != null) {
                    insertNodeInto(child, previous, previous.getChildCount());
                } else {
                    insertNodeInto(child, parent, index++);
                }
            }
        } else {
            removeNodeFromParent(node);
        }
    }

    /**
     * @return the node of the idea or item, null if it is not in the outline
     */
    public DefaultMutableTreeNode findNode(PageItem pageItem) {
        if (pageItem == null) {
            return null;
        }
        Enumeration<?> nodes = getRootNode().breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            if (node.getUserObject() == pageItem) {
                return node;
            }
        }
        return null;
    }

    private static boolean isIdeaNode(Object node) {
        return ((DefaultMutableTreeNode) node).getUserObject() instanceof Idea;
    }

    private static boolean isBefore(Object node, PageItem pageItem) {
        PageItem item = (PageItem) ((DefaultMutableTreeNode) node).getUserObject();
        int compare = Selnovik.PositionalComparator.compare(item, pageItem);
        // at the same place an idea comes before an item
        return compare < 0 || (compare == 0 && item instanceof Idea && pageItem instanceof Thingy);
    }
}
