/*
 * Builds and drives the library dialog. It has a tabbed split pane with four navigation tabs on
 * the left and a result pane on the right, a toolbar on top and a book-count status bar below. The
 * tabs, the toolbar and the actions all receive this dialog and call back through its accessors
 * for the result pane, search, history and refresh methods. display resets the selection, search,
 * sorting and history, selects the recent-books tab, refreshes everything and shows the window.
 * Showing it also starts a background import of any files set through setImportFiles. Opening
 * books stores their codes in selBmIds and notifies the registered listeners.
 */
package sb.ui.lb;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import sb.biz.DrmManager;
import sb.biz.search.HibernateSearchEngine;
import sb.biz.search.Search;
import sb.biz.search.SearchEngine;
import sb.biz.search.SearchImpl;
import sb.dao.BookMetadataDao;
import sb.dao.DaoManager;
import sb.model.BookMetadata;
import sb.model.Level;
import sb.ui.editor.Editor;
import sb.util.ProgressIndicator;
import sb.util.TableHistory;
import sb.util.bundle.LocaleBundle;
import sb.widget.SDialog;
import sb.widget.STabbedPane;
import sb.widget.TabbedSplitPane;
import sb.widget.WidgetManager;

/**
 * Library browser dialog
 */
public class LibraryBrowser extends SDialog {

    /**
     * Tab indices. They match the order in which createTabbedSplitPane fills tabs and adds them to
     * tabPane, so selectTab and the casts on tabs depend on these values being 0 to 3.
     */
    public static final int ROB_TAB = 0;

    public static final int BRW_TAB = 1;

    public static final int SRCH_TAB = 2;

    public static final int GEN_TAB = 3;

    /**
     * Holds the four tab panels, indexed by the *_TAB constants; the array length must match the
     * number of tabs created.
     */
    private final JPanel[] tabs = new JPanel[4];

    private final ActionManager actionManager;

    /**
     * Back/forward history; refreshNavigation enables the navigation actions from hasPrevious and
     * hasNext, and display clears it.
     */
    private final TableHistory history = new TableHistory();

    private final SearchEngine searchEngine = new HibernateSearchEngine();

    private final ResultPane resultsPanel;

    private final TabbedSplitPane splitPane;

    private final Search search = new SearchImpl();

    private final ProgressIndicator progressIndicator;

    /**
     * Book codes chosen for opening. setSelectedBookCodes replaces them, display clears them, and
     * getSelBmIds returns this same collection.
     */
    private final Collection<String> selBmIds = new LinkedList<String>();

    /**
     * Listener registry. The fire methods iterate over a copy, so a listener may add or remove
     * listeners during its callback.
     */
    private final Collection<LibraryBrowserListener> listeners = new LinkedList<LibraryBrowserListener>();

    /**
     * Files to import on the next show; null means nothing is pending. importSEF and the
     * window-closing handler both reset it to null.
     */
    private List<File> importFiles;

    private JLabel lblBookCountText = new JLabel();

    protected LibraryBrowserToolBar toolBar;

    protected STabbedPane tabPane = new STabbedPane();

    public LibraryBrowser(final Editor editor) {
        super(editor, "sb.ui.LibraryBrowser.LibraryBrowser", true);

        // The order here matters: actionManager must exist before the toolbar and
        // installDefaultActions use it, and resultsPanel must exist before the close listener and
        // createTabbedSplitPane refer to it.
        actionManager = new ActionManager(editor, this);

        // Closing only hides the dialog, so the next display call reuses this instance and its
        // components.
        setDefaultCloseOperation(HIDE_ON_CLOSE);

        progressIndicator = new ProgressIndicator(this);

        resultsPanel = new ResultPane(this);

        // On close, the result pane is closed and any pending import is dropped, so a later show
        // does not import files left over from before.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                resultsPanel.close();
                importFiles = null;
            }
        });

        toolBar = new LibraryBrowserToolBar(this);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        splitPane = createTabbedSplitPane();
        contentPane.add(splitPane, BorderLayout.CENTER);
        contentPane.add(toolBar, BorderLayout.NORTH);
        JPanel statusBar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
        contentPane.add(statusBar, BorderLayout.SOUTH);
        JLabel lblBookCount = new JLabel(LocaleBundle.getText("sb.ui.LibraryBrowser.lblBookCount"));
        statusBar.add(lblBookCount);
        statusBar.add(lblBookCountText);

        splitPane.setExpanded(true);
        WidgetManager.localize(this);
        // Runs after actionManager is assigned, so the Close key bindings are registered here.
        installDefaultActions();

        positionWindow();
    }

    protected void setBookCount(int count) {
        lblBookCountText.setText(Integer.toString(count));
    }

    void bookSelected(String bookCode) {
        ((GenealogyTab) tabs[GEN_TAB]).bookSelected(bookCode);
    }

    /**
     * Stores the given book codes as the selection and notifies listeners
     * that these books were opened. An empty collection is ignored.
     * 
     * @param bookCodes
     *            a collection of book codes.
     */
    void setSelectedBookCodes(Collection<String> bookCodes) {
        // An empty collection keeps the previous selection and fires no event.
        if (bookCodes.isEmpty()) {
            return;
        }
        // Copies the codes into selBmIds before firing, so listeners receive the same collection
        // that getSelBmIds later returns.
        selBmIds.clear();
        for (String bookCode : bookCodes) {
            selBmIds.add(bookCode);
        }
        fireBooksOpened(selBmIds);
    }

    private void positionWindow() {
        Toolkit kit = Toolkit.getDefaultToolkit();
        Dimension screenSize = kit.getScreenSize();
        // Sizes the dialog to 85% of each screen dimension and centres it; on a 1920x1080 screen
        // it becomes 1632x918 at (144, 81).
        int width = Math.round(screenSize.width * 0.85F);
        int height = Math.round(screenSize.height * 0.85F);
        setSize(width, height);
        setLocation((screenSize.width - width) / 2, (screenSize.height - height) / 2);
    }

    /**
     * Keeps the panel's preferred height and fixes only its minimum and preferred widths.
     */
    private static void initTabSize(JPanel tab, int minWidth, int prefWidth) {
        Dimension d = tab.getPreferredSize();
        tab.setMinimumSize(new Dimension(minWidth, d.height));
        tab.setPreferredSize(new Dimension(prefWidth, d.height));
    }

    private TabbedSplitPane createTabbedSplitPane() {
        tabs[ROB_TAB] = new RecentBooksTab(this);
        tabs[BRW_TAB] = new BrowseTab(this);
        tabs[SRCH_TAB] = new SearchTab(this);
        tabs[GEN_TAB] = new GenealogyTab(this);
        // The search tab gets a minimum width of 240 pixels; the other tabs may shrink to 100.
        initTabSize(tabs[0], 100, 240);
        initTabSize(tabs[1], 100, 240);
        initTabSize(tabs[2], 240, 240);
        initTabSize(tabs[3], 100, 240);
        tabPane.addTab(tabs[0], "sb.ui.LibraryBrowser.LibraryBrowser.rob");
        tabPane.addTab(tabs[1], "sb.ui.LibraryBrowser.LibraryBrowser.browse");
        tabPane.addTab(tabs[2], "sb.ui.LibraryBrowser.LibraryBrowser.search");
        tabPane.addTab(tabs[3], "sb.ui.LibraryBrowser.LibraryBrowser.genealogy");
        TabbedSplitPane result = new TabbedSplitPane(tabPane);
        // The result pane goes into the split pane under the "right" constraint, beside the tabbed
        // pane.
        result.add(resultsPanel, "right");
        return result;
    }

    public BrowseTab getBrowseTab() {
        return (BrowseTab) tabs[BRW_TAB];
    }

    void refreshRobTab() {
        ((RecentBooksTab) tabs[ROB_TAB]).refresh();
    }

    void refreshBrowseTab() {
        getBrowseTab().refresh();
    }

    /**
     * Enables the per-book actions only when the result pane has a selected book. Printing also
     * requires the book's DRM to allow Level.BOOK_PRINT.
     */
    void refreshActions() {
        String bookCode = resultsPanel.getSelectedBookCode();
        boolean bookSelected = bookCode != null;
        boolean printable;
        if (bookCode != null) {
            // The metadata lookup and the DRM check run inside a transaction, and the flag from
            // startTransaction is passed to commitTransaction.
            boolean trxStarted = DaoManager.startTransaction();
            BookMetadata bm = DaoManager.getBookMetadataDao().findByBookCode(bookCode);
            printable = DrmManager.bookDrmAllows(bm, Level.BOOK_PRINT);
            DaoManager.commitTransaction(trxStarted);
        } else {
            printable = false;
        }
        actionManager.getDeleteAction().setEnabled(bookSelected);
        actionManager.getPropAction().setEnabled(bookSelected);
        actionManager.getExportAction().setEnabled(bookSelected);
        actionManager.getPrintAction().setEnabled(bookSelected && printable);
        actionManager.getOpenAction().setEnabled(bookSelected);
        actionManager.getCreateBookKeyAction().setEnabled(bookSelected);
    }

    /**
     * Refreshes the navigation buttons, the recent-books tab and the browse tab, optionally
     * reloads the results, resets sorting, and recomputes action states last because they read the
     * result pane's selection.
     */
    public void refresh(boolean refreshResults) {
        refreshNavigation();
        refreshRobTab();
        getBrowseTab().refresh();
        if (refreshResults)
            refreshResultPane();
        resultsPanel.setSortingStatus(0, 1);
        refreshActions();
    }

    /**
     * Re-runs the current search inside a transaction, then loads the returned book codes into the
     * result pane model after the commit.
     */
    void refreshResultPane() {
        DaoManager.startTransaction();
        List<String> bookCodes = getSearch().refresh();
        DaoManager.commitTransaction();
        getResultPane().getResultPaneModel().refresh(bookCodes);
    }

    GenealogyTab getGenealogyTab() {
        return (GenealogyTab) tabs[GEN_TAB];
    }

    public void display() {
        // Each display starts fresh: no chosen books, a reset search engine, default sorting,
        // empty history and the recent-books tab selected.
        selBmIds.clear();
        searchEngine.reset();
        resultsPanel.setSortingStatus(0, 1);
        history.clear();
        selectTab(ROB_TAB);
        refresh(true);
        splitPane.setExpanded(false);
        splitPane.handleClick();
        // The toolbar's open button becomes the dialog's default button, so Enter triggers
        // opening.
        getRootPane().setDefaultButton(toolBar.getDefaultButton());
        setVisible(true);
    }

    /**
     * Intercepts setVisible, invoking a thread with the import of SEF files, if
     * any.
     */
    @Override
    public void setVisible(boolean visible) {
        // Only when the dialog is being shown is a runnable queued with invokeLater. That runnable
        // starts a new thread running ImportRunnable, which does nothing when importFiles is null.
        if (visible) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    new Thread(new ImportRunnable()).start();
                }
            });
        }
        super.setVisible(visible);
    }

    /**
     * Imports the given SEF files in a background task.
     * 
     * @param sefFiles
     *            source files
     */
    public void importSEF(List<File> sefFiles) {
        // Starts an LBImportTask with the files and a progress indicator, then clears importFiles
        // so the same files are not imported again on the next show.
        ImportAction importAction = actionManager.getImportAction();
        new LBImportTask(this, sefFiles, importAction.browser.getProgressIndicator()).start();
        importFiles = null;
    }

    /**
     * Gets the final value of the selection.
     */
    public Collection<String> getSelBmIds() {
        return selBmIds;
    }

    void refreshNavigation() {
        // The back and forward actions follow whether history has earlier or later entries.
        actionManager.getBackAction().setEnabled(history.hasPrevious());
        actionManager.getForwardAction().setEnabled(history.hasNext());
    }

    SearchTab getSearchTab() {
        return (SearchTab) tabs[SRCH_TAB];
    }

    void selectTab(int activeTab) {
        splitPane.getTabbedPane().setSelectedIndex(activeTab);
    }

    TableHistory getHistory() {
        return history;
    }

    ResultPane getResultPane() {
        return resultsPanel;
    }

    public ActionManager getActionManager() {
        return actionManager;
    }

    Search getSearch() {
        return search;
    }

    public void addListener(LibraryBrowserListener listener) {
        listeners.add(listener);
    }

    public void removeOpenListener(LibraryBrowserListener listener) {
        listeners.remove(listener);
    }

    void fireBooksOpened(Collection<String> bmIds) {
        // Each fire method copies the listener collection first, so listeners added or removed
        // during a callback do not disturb the current loop.
        Collection<LibraryBrowserListener> copy = new LinkedList<LibraryBrowserListener>(listeners);
        for (LibraryBrowserListener listener : copy) {
            listener.booksOpened(bmIds);
        }
    }

    void fireBooksImported(Collection<String> bmIds) {
        Collection<LibraryBrowserListener> copy = new LinkedList<LibraryBrowserListener>(listeners);
        for (LibraryBrowserListener listener : copy) {
            listener.booksImported(bmIds);
        }
    }

    void fireBooksDeleted(Collection<String> bookCodes) {
        Collection<LibraryBrowserListener> copy = new LinkedList<LibraryBrowserListener>(listeners);
        for (LibraryBrowserListener listener : copy) {
            listener.booksDeleted(bookCodes);
        }
    }

    public ProgressIndicator getProgressIndicator() {
        return progressIndicator;
    }

    /**
     * Selects given books in the result pane.
     * 
     * @param bookCodes
     *            book codes to select
     */
    public void selectBooks(List<String> bookCodes) {
        // Selects each code in the result pane in turn.
        for (String bookCode : bookCodes) {
            getResultPane().selectBook(bookCode);
        }
    }

    /**
     * Gets a collection of currently selected books.
     */
    public Collection<String> getSelectedBookCodes() {
        return getResultPane().getSelectedBookCodes();
    }

    /**
     * Gets the list of metadatas for currently selected books.
     */
    public Collection<BookMetadata> getSelectedBookMetadatas() {
        // Looks up the metadata of every selected code in one transaction, in the order the result
        // pane returns the codes.
        List<BookMetadata> metadatas = new LinkedList<BookMetadata>();
        boolean trxStarted = DaoManager.startTransaction();
        BookMetadataDao bookMetadataDao = DaoManager.getBookMetadataDao();
        for (String code : getResultPane().getSelectedBookCodes()) {
            metadatas.add(bookMetadataDao.findByBookCode(code));
        }
        DaoManager.commitTransaction(trxStarted);
        return metadatas;
    }

    public void deselectBooks(List<String> bookCodes) {
        for (String bookCode : bookCodes) {
            getResultPane().deselectBook(bookCode);
        }
    }

    /**
     * Sets the list of files to import when the library browser is shown.
     * Null is allowed value.
     */
    public void setImportFiles(List<File> importFiles) {
        this.importFiles = importFiles;
    }

    public JTabbedPane getTabPane() {
        return tabPane;
    }

    @Override
    public void installDefaultActions() {
        super.installDefaultActions();
        // Guarded against a null actionManager. When it is set, Ctrl+W and Meta+W anywhere in the
        // focused window run the exit action through the Close action key.
        if (actionManager != null) {
            JComponent contentPane = (JComponent) getContentPane();
            contentPane.getActionMap().put("Close", actionManager.getExitAction());
            contentPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK), "Close");
            contentPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.META_MASK), "Close");
        }
    }

    /**
     * Rebuilds table columns.
     */
    public void refreshColumns() {
        getResultPane().layoutColumns();
    }

    /**
     * Runnable that causes an import of the pending SEF files.
     */
    private class ImportRunnable implements Runnable {

        @Override
        public void run() {
            // Reads importFiles when it runs rather than when it is queued, so files set before
            // this point are still imported.
            if (importFiles != null) {
                importSEF(importFiles);
            }
        }
    }
}
