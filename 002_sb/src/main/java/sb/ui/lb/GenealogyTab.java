/*
 * Displays the library's genealogy as a sorted tree and keeps it in step with the library
 * browser's selection, imports and deletions. The tree is filled lazily the first time the tab is
 * shown, then patched one shell node at a time as books are imported or deleted, with a full
 * reload for large imports. Selection flows both ways: bookSelected mirrors the browser's choice
 * into the tree, and SelectNodeListener pushes tree selections back. The userAction flag keeps
 * each direction from echoing into the other.
 */
package sb.ui.lb;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

import sb.biz.UserManager;
import sb.biz.genealogy.GenRenderer;
import sb.biz.genealogy.GenealogyUtil;
import sb.dao.DaoManager;
import sb.dao.Initializer;
import sb.model.BookMetadata;
import sb.model.SelnovikUser;
import sb.ui.editor.BookLabel;
import sb.util.SortTreeModel;
import sb.util.bundle.LocaleBundle;
import sb.widget.WidgetManager;

class GenealogyTab extends JPanel implements LibraryBrowserListener {

	private final LibraryBrowser libraryBrowser;

	private final String noBook = LocaleBundle
			.loadText("sb.ui.LibraryBrowser.GenealogyTab.noBookSelected");

	private final JLabel bookTitleLabel = WidgetManager.getLabel();

	private final JPanel treePanel = WidgetManager.getPanel();

	/**
	 * Children are sorted with GenComparator under a hidden placeholder root. The direct children
	 * of that root are shell nodes, so component 1 of any found path is the shell that holds the
	 * book.
	 */
	private SortTreeModel treeModel = new SortTreeModel(
			new DefaultMutableTreeNode(), new GenealogyUtil.GenComparator());

	private final JTree genTree = new JTree(treeModel);

	/**
	 * Stays false until the tab is first shown; until then bookSelected does nothing, so a tab
	 * that is never opened does no tree work.
	 */
	private boolean loaded = false;

	/**
	 * Setting this to False causes the callback from JTree to stop. That is: we
	 * do not respond to tree events at present
	 */
	protected boolean userAction = true;

	private JPopupMenu popupMenu = WidgetManager.getPopupMenu();
	
	private final GenRenderer genRenderer = new GenRenderer();

	GenealogyTab(LibraryBrowser libraryBrowser) {
		this.libraryBrowser = libraryBrowser;
		init();
	}

	/**
	 * Mirrors the browser's selection into the tree. userAction is cleared for the whole method so
	 * that setSelectionPath does not make SelectNodeListener send the selection back to the
	 * browser. The method returns early when it is already inside such a callback or before the
	 * first load.
	 */
	void bookSelected(final String bookCode) {

		if (!userAction || !loaded) {
			return;
		}
		userAction = false;

		// The renderer is given the result pane's current selection, read afresh rather than taken
		// from bookCode.
		genRenderer.setSelectedID(libraryBrowser.getResultPane()
				.getSelectedBookCode());

		if (bookCode != null) {

			DaoManager.startTransaction();
			BookMetadata bm = DaoManager.getBookMetadataDao().findByBookCode(
					bookCode);
			Initializer.initialize(bm);

			DaoManager.commitTransaction();
			bookTitleLabel.setText(bm.getTitle());

			DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel
					.getRoot();

			SelnovikUser user = UserManager.getActiveUser();
			DaoManager.startTransaction();
			BookLabel bookLabel = BookLabel.create(bm, user);
			DaoManager.commitTransaction();

			// A BookLabel built for the active user is the search key. When no node matches, the
			// tree selection is left as it was.
			TreePath selectionPath = GenealogyUtil.findNode(root, bookLabel);

			if (selectionPath != null) {
				expandPath(selectionPath);
				genTree.setSelectionPath(selectionPath);
				genTree.scrollPathToVisible(selectionPath);
				// trigger a refresh of the entry's cell
				treeModel.nodeChanged((TreeNode) selectionPath
						.getLastPathComponent());
			}
		} else {
			bookTitleLabel.setText(noBook);
		}

		userAction = true;
	}

	public void booksOpened(final Collection<String> bookCodes) {

	}

	public void booksImported(final Collection<String> bookCodes) {
		Logger.getRootLogger().info("Refreshing Genealogy for Imported Books");

		// Above 20 codes a full reload replaces per-shell patching. For example, 25 imported codes
		// reload everything, while 3 codes that share one prime book refresh a single shell.
		if (bookCodes.size() > 20) {
			load();
			return;
		}

		Set<BookMetadata> primeBms = getShells(bookCodes);
		refreshShells(primeBms);
		// The structure event is fired once, after all shells have changed.
		treeModel.nodeStructureChanged((TreeNode) treeModel.getRoot());
		expandPaths(bookCodes);

	}

	private void expandPaths(final Collection<String> bookCodes) {
		for (String bookCode : bookCodes) {
			BookLabel searchLabel = new BookLabel(new BookMetadata(bookCode),
					false, false);
			TreePath path = GenealogyUtil.findNode(
					(DefaultMutableTreeNode) treeModel.getRoot(), searchLabel);
			DefaultMutableTreeNode shellNode = (DefaultMutableTreeNode) path
					.getPathComponent(1);
			expandPath(new TreePath(shellNode.getPath()));
		}

	}

	/**
	 * Each deleted book refreshes its own shell; one structure event then covers all of them, and
	 * the tree is expanded again from the root.
	 */
	public void booksDeleted(final Collection<String> bookCodes) {
		for (String bookCode : bookCodes) {
			bookDeleted(bookCode);
		}

		DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel
				.getRoot();
		treeModel.nodeStructureChanged((TreeNode) treeModel.getRoot());
		expandPath(new TreePath(root.getPath()));

	}

	private void bookDeleted(final String bookCode) {
		Logger.getRootLogger().info("Removing book from genealogy: " + bookCode);

		BookLabel searchLabel = new BookLabel(new BookMetadata(bookCode),
				false, false);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel
				.getRoot();
		TreePath path = GenealogyUtil.findNode(root, searchLabel);
		// A book with no node in the tree is skipped.
		if (path == null) {
			return;
		}
		DefaultMutableTreeNode shellNode = (DefaultMutableTreeNode) path
				.getPathComponent(1);

		DaoManager.startTransaction();
		// Only the shell containing the book is rebuilt, inside its own transaction.
		GenealogyUtil.refreshShell(treeModel, (BookLabel) shellNode
				.getUserObject(), UserManager.getActiveUser());
		DaoManager.commitTransaction();
		treeModel.nodeStructureChanged(root);

	}

	/**
	 * Collects the prime metadata of each imported book. The set keeps one entry per equal prime,
	 * so each shell is refreshed once.
	 */
	private static Set<BookMetadata> getShells(final Collection<String> bookCodes) {
		Set<BookMetadata> primeBms = new HashSet<BookMetadata>();
		DaoManager.startTransaction();
		for (String bookCode : bookCodes) {
			BookMetadata bm = DaoManager.getBookMetadataDao().findByBookCode(
					bookCode);
			primeBms.add(bm.getPrimeBookMetadata());
		}
		DaoManager.commitTransaction();
		return primeBms;
	}

	/**
	 * For each prime book this finds its shell or, when none exists yet, builds one through the
	 * DAO, converts it for the active user and appends it under the root; it then refreshes that
	 * shell. All of this runs in one transaction, and the caller fires the structure event
	 * afterwards.
	 */
	private void refreshShells(final Set<BookMetadata> primeBms) {
		DaoManager.startTransaction();
		for (BookMetadata primeBm : primeBms) {
			BookLabel searchLabel = new BookLabel(primeBm, false, false);
			TreePath path = GenealogyUtil.findNode(
					(DefaultMutableTreeNode) treeModel.getRoot(), searchLabel);
			DefaultMutableTreeNode shellNode;
			// need to add node if path is null
			if (path == null) {
				shellNode = DaoManager.getBookMetadataDao()
						.buildShellGenealogy(primeBm.getBookCode());
				GenealogyUtil.convert(shellNode, UserManager.getActiveUser());
				DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel
						.getRoot();
				root.add(shellNode);
			} else {
				shellNode = (DefaultMutableTreeNode) path.getPathComponent(1);
			}
			BookLabel label = (BookLabel) shellNode.getUserObject();
			GenealogyUtil.refreshShell(treeModel, label, UserManager
					.getActiveUser());
		}

		DaoManager.commitTransaction();
	}

	private void init() {
		// The first componentShown event triggers the lazy load.
		addComponentListener(new GenealogyOpenedListener());
		PopupListener popupListener = new PopupListener();
		addMouseListener(popupListener);
		JMenuItem mnuRefresh = WidgetManager
				.getMenuItem("sb.ui.lb.GenealogyTab.refresh");
		mnuRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				loadGenealogy();
			}
		});
		popupMenu.add(mnuRefresh);

		genTree.setRootVisible(false);
		genTree.setShowsRootHandles(true);

		setLayout(new BorderLayout());
		bookTitleLabel.setFont(bookTitleLabel.getFont().deriveFont(Font.BOLD));
		bookTitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		bookTitleLabel.setText(noBook);
		JPanel statusPanel = WidgetManager.getPanel();
		statusPanel.add(bookTitleLabel);

		genTree.setCellRenderer(genRenderer);

		genTree.addMouseListener(new OpenBookListener());

		genTree.addTreeSelectionListener(new SelectNodeListener());

		genTree.addMouseListener(popupListener);

		treePanel.setLayout(new BorderLayout());
		treePanel.setBackground(Color.WHITE);
		treePanel.add(genTree);
		treePanel.setBorder(BorderFactory.createEmptyBorder());

		add(statusPanel, BorderLayout.NORTH);
		add(new JScrollPane(treePanel), BorderLayout.CENTER);

		// Registers for browser events only after every widget is built.
		libraryBrowser.addListener(this);

	}

	/**
	 * Refills the whole model inside a transaction, then reapplies the browser's current
	 * selection. It runs on the calling thread; loadGenealogy runs it on the event thread.
	 */
	void load() {
		DaoManager.startTransaction();
		GenealogyUtil.fillModel(treeModel, UserManager.getActiveUser());
		DaoManager.commitTransaction();

		bookSelected(libraryBrowser.getResultPane().getSelectedBookCode());
	}

	/**
	 * Expands the given path and then, recursively, every descendant, so a shell opens fully.
	 */
	private void expandPath(final TreePath path) {
		genTree.expandPath(path);
		if (path == null) {
			return;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
				.getLastPathComponent();
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node
					.getChildAt(i);
			TreePath childPath = new TreePath(childNode.getPath());
			expandPath(childPath);
		}
	}

	private class SelectNodeListener implements TreeSelectionListener {

		public void valueChanged(TreeSelectionEvent e) {

			// Ignores selection events caused by bookSelected.
			if (!userAction) {
				return;
			}

			TreePath[] paths = e.getPaths();

			List<String> selected = new ArrayList<String>();
			List<String> deselected = new ArrayList<String>();

			for (TreePath path : paths) {
				// Each changed path is sorted into selected or deselected by whether its row is
				// now selected. Nodes whose book is not found by existsByMetadataJdbc are skipped.
				int rowIndex = genTree.getRowForPath(path);
				BookLabel bookLabel = (BookLabel) ((DefaultMutableTreeNode) path
						.getLastPathComponent()).getUserObject();

				boolean exists = DaoManager.getBookDao()
						.existsByMetadataJdbc(bookLabel.getBm());
				if (bookLabel == null || !exists) {
					continue;
				}

				if (genTree.isRowSelected(rowIndex)) {
					selected.add(bookLabel.getBm().getBookCode());
				} else {
					deselected.add(bookLabel.getBm().getBookCode());
				}

			}
			// userAction stays false while the browser is updated, so the browser's callbacks into
			// bookSelected are ignored.
			userAction = false;
			libraryBrowser.selectBooks(selected);
			libraryBrowser.deselectBooks(deselected);
			userAction = true;

		}

	}

	private class OpenBookListener extends MouseAdapter {

		@Override
		public void mouseClicked(final MouseEvent me) {
			// Acts only on a left double click that lands inside the bounds of the selected row,
			// so double clicks on empty space are ignored.
			if (SwingUtilities.isLeftMouseButton(me) && me.getClickCount() == 2) {

				TreePath selectionPath = genTree.getSelectionPath();
				if (selectionPath == null) {
					return;
				}
				if (!genTree.getPathBounds(selectionPath).contains(
						me.getPoint())) {
					return;
				}

				DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectionPath
						.getLastPathComponent();
				BookLabel entry = (BookLabel) node.getUserObject();
				DaoManager.startTransaction();
				boolean exists = DaoManager.getBookDao().existsByMetadataJdbc(
						entry.getBm());
				DaoManager.commitTransaction();

				if (entry != null && exists) {
					Collection<String> bookCodes = new LinkedList<String>();
					bookCodes.add(entry.getBm().getBookCode());
					// Makes the clicked book the browser's only selection and hides the browser.
					libraryBrowser.setSelectedBookCodes(bookCodes);
					libraryBrowser.setVisible(false);
				}

			}
		}
	}

	/**
	 * Shows a loading text first and defers the load with invokeLater; the wait cursor covers the
	 * load, and the label is cleared afterwards.
	 */
	public void loadGenealogy() {
		bookTitleLabel.setText(LocaleBundle.getText("sb.ui.lb.GenealogyTab.loading"));
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				libraryBrowser.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				load();
				libraryBrowser.setCursor(Cursor.getDefaultCursor());
				bookTitleLabel.setText(null);
			}
		});
	}

	private class GenealogyOpenedListener extends ComponentAdapter {
		@Override
		public void componentShown(ComponentEvent e) {
			// loaded is set right after the load is queued, so the deferred load's call to
			// bookSelected already sees it as true.
			if (!loaded) {
				loadGenealogy();
			}
			loaded = true;

		}

	}

	/**
	 * Shared by the panel and the tree so the refresh item is offered on either one. The popup
	 * trigger is checked on both press and release.
	 */
	private class PopupListener extends MouseAdapter {

		@Override
		public void mousePressed(final MouseEvent e) {
			maybeShowPopup(e);
		}

		@Override
		public void mouseReleased(final MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(final MouseEvent e) {
			if (e.isPopupTrigger()) {
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

}
