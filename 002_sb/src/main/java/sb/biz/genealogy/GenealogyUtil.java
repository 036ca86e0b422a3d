/*
 * Builds and maintains a Swing tree of book shells. fillModel puts one DAO-built subtree per prime
 * BookMetadata under the root, and refreshShell rebuilds a single such subtree. convert must run
 * on each DAO subtree before it is shown, because GenRenderer and GenComparator cast user objects
 * to BookLabel. findNode locates nodes by equality of user objects, which lets callers search with
 * a throwaway node wrapping the value they hold.
 */
package sb.biz.genealogy;

import java.util.Comparator;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import sb.dao.BookMetadataDao;
import sb.dao.DaoManager;
import sb.dao.Initializer;
import sb.model.BookMetadata;
import sb.model.SelnovikUser;
import sb.ui.editor.BookLabel;

public class GenealogyUtil {
	/**
	 * Orders converted nodes by title, ignoring case.
	 */
	public static final GenComparator GEN_COMP = new GenComparator();

	public static TreePath refreshShell(DefaultTreeModel treeModel, BookLabel shell, 
			SelnovikUser user) {
		
		// A shell is a label whose metadata is its own prime metadata; any other label is
		// rejected.
		if (!shell.getBm().getPrimeBookMetadata().equals(shell.getBm())) 
			throw new IllegalArgumentException("not a shell");
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
		
		DefaultMutableTreeNode searchNode = new DefaultMutableTreeNode(shell);
		TreePath shellPath = GenealogyUtil.findNode(root, searchNode);
		// Shell subtrees sit directly under the root, so the path is root then shell, a count of
		// 2.
		assert(shellPath.getPathCount() == 2);
		DefaultMutableTreeNode shellRoot = (DefaultMutableTreeNode)shellPath.getPathComponent(1);
		
		root.remove(shellRoot);
		
		// The rebuilt subtree is appended after the other shells, not at its old position. If the
		// DAO returns null, the shell simply disappears. The final findNode then gets a null node,
		// matches nothing and returns null.
		shellRoot = DaoManager.getBookMetadataDao().buildShellGenealogy(shell.getBm().getBookCode());
		if (shellRoot != null) {
			GenealogyUtil.convert(shellRoot, user);
			root.add(shellRoot);
		}
		treeModel.nodeStructureChanged(root);
		
		return findNode(root, shellRoot);
	}

	/**
	 * Walks the subtree depth-first and replaces each BookMetadata user object with a BookLabel.
	 * Running it twice on the same nodes fails the cast, since the user objects are already
	 * BookLabels.
	 */
	public static void convert(DefaultMutableTreeNode node, SelnovikUser user) {
		BookMetadata bm = (BookMetadata)node.getUserObject();
		BookLabel label = BookLabel.create(bm, user);
		node.setUserObject(label);
		
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
			GenealogyUtil.convert(child, user);
		}
	}

	public static void fillModel(DefaultTreeModel model, SelnovikUser user) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
		// Existing shells are dropped, so each call rebuilds the whole tree from the DAO.
		root.removeAllChildren();
		
		BookMetadataDao bmDao = DaoManager.getBookMetadataDao();
		bmDao.setReadOnly(true);
		for (BookMetadata bm : bmDao.findPrime()) {
			Initializer.initialize(bm);
			DefaultMutableTreeNode shellRoot = bmDao.buildShellGenealogy(bm.getBookCode());
			GenealogyUtil.convert(shellRoot, user);
			root.add(shellRoot);
		}
		bmDao.setReadOnly(false);
		
		// A single structure event for the root makes views reload every shell at once.
		model.nodeStructureChanged((TreeNode)model.getRoot());
	}
	
	public static TreePath findNode(DefaultMutableTreeNode startNode, BookMetadata bm) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(bm);
		return findNode(startNode, node);
	}

	public static TreePath findNode(DefaultMutableTreeNode startNode, BookLabel bookLabel) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(bookLabel);
		return findNode(startNode, node);
	}

	/**
	 * Pre-order depth-first search. It returns the path of the first node whose non-null user
	 * object equals node's user object, and null when none does. For example, a root with a null
	 * user object is never matched itself, but its children are still searched.
	 */
	public static TreePath findNode(DefaultMutableTreeNode startNode, DefaultMutableTreeNode node) {
		
		Object entry = startNode.getUserObject();
		if ((entry != null) && (node != null))
		{
			if (entry.equals(node.getUserObject()))
			{
				return new TreePath(startNode.getPath());
			}
		}
		Enumeration<DefaultMutableTreeNode> en = (Enumeration<DefaultMutableTreeNode>)startNode.children();

		while (en.hasMoreElements())
		{
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)en.nextElement();
			TreePath path = GenealogyUtil.findNode(childNode, node);
			if (path != null)
				return path;
		}
		return null;
	}

	/**
	 * Both nodes must already be converted. Example: "apple" sorts before "Banana" because case is
	 * ignored.
	 */
	public static class GenComparator implements Comparator<DefaultMutableTreeNode> {
		public int compare(DefaultMutableTreeNode node1, DefaultMutableTreeNode node2) {
			BookLabel entry1 = (BookLabel)node1.getUserObject();
			BookLabel entry2 = (BookLabel)node2.getUserObject();
			
			return entry1.getBm().getTitle().compareToIgnoreCase(entry2.getBm().getTitle());
		}
	}

}
