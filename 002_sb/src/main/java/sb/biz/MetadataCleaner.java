/*
 * Removes book metadata that no longer serves a purpose from a shell's genealogy. pruneShell
 * builds the genealogy tree for the shell of a given metadata and locates that metadata's node in
 * it. Metadata with no node is detached and made transient directly; otherwise the node goes to
 * pruneNode. That method removes a leaf with no book and climbs toward the root while parents
 * become such leaves.
 */
package sb.biz;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import sb.biz.genealogy.GenealogyUtil;
import sb.dao.DaoManager;
import sb.dao.Initializer;
import sb.model.BookMetadata;
import sb.model.Selnovik;

public class MetadataCleaner {
    
    private MetadataCleaner() {
        
    }
    
    public static void pruneShell(BookMetadata bookMetadata) {
        BookMetadata shell = bookMetadata.getPrimeBookMetadata();
        DefaultMutableTreeNode root = DaoManager.getBookMetadataDao().buildShellGenealogy(shell.getBookCode());
        TreePath path = GenealogyUtil.findNode(root, bookMetadata);
        if (path == null) {
            // The parent link is cleared before the metadata is made transient.
            bookMetadata.setParentBookMetadata(null);
            DaoManager.getBookMetadataDao().makeTransient(bookMetadata);
        } else {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            pruneNode(node);
        }
    }

    public static void pruneNode(DefaultMutableTreeNode node) {
        BookMetadata bm = (BookMetadata) node.getUserObject();
        Initializer.initialize(bm);
        if (bm == null) {
            return;
        }
        Selnovik selnovik = DaoManager.getBookDao().findByMetadata(bm);
        // Only a leaf with no book is removed; a node with children or a book stops the pruning.
        if (node.getChildCount() == 0 && selnovik == null) {
            DaoManager.getBookMetadataDao().makeTransient(bm);
            DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
            if (parentNode != null) {
                parentNode.remove(node);
                // The node is detached first so the parent's child count reflects the removal when
                // it is checked; recursion ends at the root or at the first ancestor still in use.
                pruneNode(parentNode);
            }
        }
    }
}
