package sb.ui.editor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import sb.biz.AutofillMeasurer;
import sb.biz.BookSetupHandler;
import sb.biz.DrmManager;
import sb.biz.FindReplaceProcessor;
import sb.biz.PagesHandler;
import sb.biz.Permissions;
import sb.biz.StudyLinkManager;
import sb.biz.UserManager;
import sb.biz.ViewManager;
import sb.biz.ZOrderHandler;
import sb.dao.DaoManager;
import sb.model.Booklet;
import sb.model.Page;
import sb.model.Selnovik;
import sb.model.SelnovikUser;
import sb.ui.MacApplicationMenuBar;
import sb.ui.Ruler;
import sb.ui.editor.ViewModeToolbar.ViewMode;
import sb.ui.editor.outline.OutlineEditorTree;
import sb.ui.editor.outline.OutlinePanel;
import sb.ui.editor.patternview.PatternViewModel;
import sb.ui.editor.patternview.PatternViewPanel;
import sb.ui.editor.toolbar.BookNavigationToolBar;
import sb.ui.lb.LibraryBrowser;
import sb.ui.lb.LibraryBrowserListener;
import sb.ui.surface.Renderer;
import sb.ui.surface.SurfaceManager;
import sb.ui.surface.TableTopSurface;
import sb.ui.textbox.Textbox;
import sb.util.ExceptionHandler;
import sb.util.FontConverter;
import sb.util.InstancesHandler;
import sb.util.LocaleManager;
import sb.util.Platform;
import sb.util.bundle.LocaleBundle;
import sb.widget.SFrame;
import sb.widget.STabbedPane;
import sb.widget.TabbedSplitPane;
import sb.widget.WidgetManager;

/**
 * The main window of Selnovik: the book editor. At start-up it is shown empty
 * and the library browser is opened over it; the books chosen there are
 * opened in the editor, one of them the active book shown on the table top.
 * The editor owns the helpers that work on the shown book (pages, views,
 * study links, z order, find and replace, autofill, book setup), the surfaces
 * and the renderer, and the window's menus, tool bars and status bar.
 */
public class Editor extends SFrame implements LibraryBrowserListener {

    private static final String EDITOR_ID = "sb.ui.editor.Editor";

    private static final String NO_BOOK = "noBook";

    private static final String BOOK = "book";

    private static final String PATTERN = "pattern";

    /** Pixels per inch at zoom 1: the scale the text views use. */
    public static final float PIXELS_PER_INCH = FontConverter.DPI;

    /** Set at start-up when this instance must serve later starts of the program. */
    public static boolean startInstancesHandler;

    private InstancesHandler instancesHandler;

    private LibraryBrowser libraryBrowser;

    /* the helpers that work on the shown book */

    private final PagesHandler pagesHandler = new PagesHandler(this);

    private final ViewManager viewManager = new ViewManager(this);

    private final StudyLinkManager studyLinkManager = new StudyLinkManager(this);

    private final ZOrderHandler zOrderHandler = new ZOrderHandler(this);

    private final sb.biz.PageItemsHandler pageItemsHandler = new sb.biz.PageItemsHandler(this);

    private final PopupManager popupManager = new PopupManager(this);

    private sb.ui.MediaFileChooser videoFileChooser;

    private sb.ui.MediaFileChooser audioFileChooser;

    private final FindReplaceProcessor findReplaceProcessor = new FindReplaceProcessor(this);

    private final AutofillMeasurer autofillMeasurer = new AutofillMeasurer(this);

    private final BookSetupHandler bookSetupHandler = new BookSetupHandler(this);

    private final sb.ui.undo.TextEditsManager textEditsManager = new sb.ui.undo.TextEditsManager(this);

    private final SurfaceManager surfaceManager;

    private final Renderer renderer;

    private final sb.ui.surface.SelectionModel selectionModel = new sb.ui.surface.SelectionModel(this);

    private final sb.ui.surface.SelectionProcessor selectionProcessor = new sb.ui.surface.SelectionProcessor(this);

    private final EditorTraversalPolicy traversalPolicy = new EditorTraversalPolicy();

    private final EditorDialogManager dialogManager = new EditorDialogManager(this);

    private final EditorStateManager stateManager = new EditorStateManager(this);

    private final EditorActionManager actionManager;

    private final sb.ui.undo.EditorUndoManager undoManager = new sb.ui.undo.EditorUndoManager(this);

    private final sb.ui.cutpaste.PasteHandler pasteHandler = new sb.ui.cutpaste.PasteHandler(this);

    private final sb.datatransfer.TransferManager transferManager = new sb.datatransfer.TransferManager(this);

    private final BookNavigationToolBar bookNavigationToolBar;

    private final ViewModeToolbar viewModeToolbar;

    private final StudyGuidePanel studyGuidePanel;

    private final StatusBar statusBar = new StatusBar();

    private final EditorMenuBar menuBar;

    private MacApplicationMenuBar macMenuBar;

    private final Ruler horizontalRuler;

    private final Ruler verticalRuler;

    /** The side tabs: outline, keywords, weblinks. */
    private final sb.ui.editor.tabpane.EditorTabPane sideTabs;

    private final TabbedSplitPane splitPane;

    private final JSplitPane tableTopSplit;

    private final int dividerSize;

    private final JScrollPane bookScroll;

    private final CardLayout bookCards = new CardLayout();

    private final JPanel bookArea = new JPanel(bookCards);

    /** The open books by book code, in the order they were opened. */
    private final Map<String, Selnovik> openBooks = new LinkedHashMap<String, Selnovik>();

    private final Map<Selnovik, BookState> bookStates = new HashMap<Selnovik, BookState>();

    private Selnovik activeBook;

    private Textbox activeTextbox;

    /* typing and formatting text */

    private sb.ui.editor.toolbar.FormattingToolBar formattingToolBar;

    private final sb.ui.textbox.TextboxDocumentHandler textboxDocumentHandler =
        new sb.ui.textbox.TextboxDocumentHandler(this);

    /** Text (XML of the text kit) every new text box gets, null normally. */
    private String importedTextContent;

    /** True if the descriptions of keywords and weblinks are shown as tool tips over them. */
    private boolean viewKeyword = true;

    private boolean viewWeblink = true;

    /* outline, pattern view and full screen */

    private final OutlinePanel outlinePanel;

    private final PatternViewModel pvModel = new PatternViewModel();

    private boolean patternView;

    private FullScreenWindow fullScreenWindow;

    private final PatternViewPanel patternViewPanel;

    public Editor() {
        super(LocaleManager.getLocale(), EDITOR_ID);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // the components of the items rendered from now on belong to this editor
        sb.editor.comp.CompFactory.setEditor(this);
        // what is done with objects can be undone
        pageItemsHandler.addPropertyChangeListener(undoManager);
        sb.ui.cutpaste.CutCopyUtils.followSelection(this);

        surfaceManager = new SurfaceManager(this, UserManager.getActiveUser().getTabletopPage());
        renderer = new Renderer(this);

        bookNavigationToolBar = new BookNavigationToolBar(this);
        viewModeToolbar = new ViewModeToolbar(this);
        actionManager = new EditorActionManager(this);
        studyGuidePanel = new StudyGuidePanel(this);
        horizontalRuler = new Ruler(Ruler.HORIZONTAL);
        verticalRuler = new Ruler(Ruler.VERTICAL);

        bookScroll = new JScrollPane(surfaceManager.getBookTableTopSurface());
        bookScroll.setColumnHeaderView(horizontalRuler);
        bookScroll.setRowHeaderView(verticalRuler);
        bookScroll.getViewport().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                fitZoom();
            }
        });
        JLabel noBook = new JLabel(LocaleBundle.loadText("sb.ui.editor.Editor.noBook"), SwingConstants.CENTER);
        bookArea.add(noBook, NO_BOOK);
        bookArea.add(bookScroll, BOOK);
        patternViewPanel = new PatternViewPanel(this);
        bookArea.add(patternViewPanel, PATTERN);

        studyGuidePanel.setMinimumSize(new Dimension(0, 0));
        bookArea.setMinimumSize(new Dimension(0, 0));
        tableTopSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, studyGuidePanel, bookArea);
        tableTopSplit.setBorder(null);
        dividerSize = tableTopSplit.getDividerSize();
        tableTopSplit.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                showViewMode(viewModeToolbar.getViewMode());
            }
        });

        outlinePanel = new OutlinePanel(this);
        sideTabs = new sb.ui.editor.tabpane.EditorTabPane(this, outlinePanel, "sb.ui.editor.outline.OutlinePanel.title");
        splitPane = new TabbedSplitPane(sideTabs);
        splitPane.add(tableTopSplit, "right");

        menuBar = new EditorMenuBar(this);
        if (Platform.isMac()) {
            macMenuBar = new MacApplicationMenuBar(this);
        }
        setJMenuBar(menuBar);

        JToolBar mainToolBar = new JToolBar();
        mainToolBar.setFloatable(false);
        mainToolBar.setRollover(true);
        mainToolBar.add(WidgetManager.getToolbarButton(actionManager.getOpenLibrary()));
        mainToolBar.add(WidgetManager.getToolbarButton(actionManager.getSave()));
        mainToolBar.add(WidgetManager.getToolbarButton(actionManager.getClose()));
        mainToolBar.addSeparator();
        mainToolBar.add(WidgetManager.getToolbarButton(actionManager.getInsertPages()));
        mainToolBar.add(WidgetManager.getToolbarButton(actionManager.getDeletePages()));
        mainToolBar.addSeparator();
        mainToolBar.add(WidgetManager.getToolbarButton(actionManager.getHelp()));
        JPanel toolBars = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        toolBars.add(mainToolBar);
        toolBars.add(bookNavigationToolBar);
        toolBars.add(viewModeToolbar);
        formattingToolBar = new sb.ui.editor.toolbar.FormattingToolBar(this);
        JPanel formattingRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        formattingRow.add(formattingToolBar);
        formattingRow.add(new sb.ui.editor.toolbar.ObjectToolBar(this));
        JPanel toolRows = new JPanel(new BorderLayout());
        toolRows.add(toolBars, BorderLayout.NORTH);
        toolRows.add(formattingRow, BorderLayout.SOUTH);

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(toolRows, BorderLayout.NORTH);
        contentPane.add(splitPane, BorderLayout.CENTER);
        contentPane.add(statusBar, BorderLayout.SOUTH);

        MouseMotionAdapter pointer = new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                pointerMoved(e);
            }
        };
        surfaceManager.getWestBookPageSurface().addMouseMotionListener(pointer);
        surfaceManager.getEastBookPageSurface().addMouseMotionListener(pointer);
        surfaceManager.getStudyGuideSurface().addMouseMotionListener(pointer);

        setFocusTraversalPolicy(traversalPolicy);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                quit();
            }
        });

        WidgetManager.localize(this);
        installDefaultActions();
        setActiveBook(null);

        if (startInstancesHandler) {
            instancesHandler = new InstancesHandler(true);
            instancesHandler.setEditor(this);
            instancesHandler.start();
        }
    }

    /**
     * Creates the editor while a small window tells the user that it is being
     * loaded.
     *
     * @return the new editor
     */
    public static Editor loadWithMessage() {
        JWindow message = new JWindow();
        JLabel label = new JLabel(LocaleBundle.loadText("sb.ui.editor.Editor.loading"), SwingConstants.CENTER);
        label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
                BorderFactory.createEmptyBorder(20, 40, 20, 40)));
        message.getContentPane().add(label);
        message.pack();
        message.setLocationRelativeTo(null);
        message.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        message.setVisible(true);
        message.paint(message.getGraphics());
        try {
            return new Editor();
        } finally {
            message.dispose();
        }
    }

    /**
     * Shows the editor frame, filling most of the screen.
     */
    public void displayEditor() {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        setSize(Math.round(screen.width * 0.95F), Math.round(screen.height * 0.9F));
        setVisible(true);
    }

    /**
     * @return the resource key of the editor's title, used as the program's
     *         name in message boxes
     */
    public static String getEditorId() {
        return EDITOR_ID;
    }

    public InstancesHandler getInstancesHandler() {
        return instancesHandler;
    }

    /**
     * @return the editor's library browser, created on first use with the
     *         editor listening to it
     */
    public LibraryBrowser getLibraryBrowser() {
        if (libraryBrowser == null) {
            libraryBrowser = new LibraryBrowser(this);
            libraryBrowser.addListener(this);
        }
        return libraryBrowser;
    }

    /* ---------------------------------------------------------- open books */

    public void booksImported(Collection<String> bookCodes) {
    }

    /**
     * Opens the books chosen in the library browser; the last one opened
     * becomes the active book. A book already open is made active.
     */
    public void booksOpened(Collection<String> bookCodes) {
        Selnovik last = null;
        for (String bookCode : bookCodes) {
            Selnovik book = openBooks.get(bookCode);
            if (book == null) {
                book = loadBook(bookCode);
            }
            if (book != null) {
                last = book;
            }
        }
        if (last != null) {
            setActiveBook(last);
        }
    }

    /**
     * Closes the deleted books that are open, without saving them.
     */
    public void booksDeleted(Collection<String> bookCodes) {
        for (String bookCode : bookCodes) {
            Selnovik book = openBooks.get(bookCode);
            if (book != null) {
                removeBook(book);
            }
        }
    }

    /**
     * Loads a book with everything in it, prepares it for the editor and
     * adds it to the open books and to the user's recent books.
     *
     * @return the book, or null if it could not be loaded
     */
    private Selnovik loadBook(String bookCode) {
        Selnovik book;
        DaoManager.startTransaction();
        try {
            book = DaoManager.getBookDao().findByBookCodeInitialized(bookCode);
            SelnovikUser user = UserManager.getActiveUser();
            if (user != null) {
                user.addRob(bookCode);
                DaoManager.getUserDao().makePersistent(user);
            }
            DaoManager.commitTransaction();
        } catch (RuntimeException e) {
            DaoManager.rollbackTransaction();
            ExceptionHandler.handle("Opening book " + bookCode, e);
            return null;
        }
        Logger.getLogger(Editor.class).info("opened book " + bookCode);
        BookSetupHandler.setup(this, book);
        viewManager.addViewSet(book);
        openBooks.put(bookCode, book);
        bookStates.put(book, new BookState(book));
        return book;
    }

    /**
     * Makes the given open book the active book and shows it where it was
     * left (a book just opened: its first spread and first study guide
     * page); null shows no book.
     */
    public void setActiveBook(Selnovik book) {
        textEditsManager.acceptChanges();
        textEditsManager.clearContent(false);
        activeBook = book;
        activeTextbox = null;
        outlinePanel.setBook(book);
        sideTabs.showTextItems();
        pvModel.setBook(book);
        if (book == null) {
            patternView = false;
            patternViewPanel.clear();
            viewModeToolbar.setPatternView(false);
            bookCards.show(bookArea, NO_BOOK);
            viewModeToolbar.setViewMode(ViewMode.Book);
        } else {
            showBook(book);
            bookCards.show(bookArea, BOOK);
            if (patternView) {
                patternViewPanel.render();
                bookCards.show(bookArea, PATTERN);
            }
            if (book.getStudyGuide() == null) {
                viewModeToolbar.setViewMode(ViewMode.Book);
            }
        }
        stateManager.configureUIState();
        repaint();
    }

    /**
     * Renders the active spread of the book and the active page of its study
     * guide.
     */
    private void showBook(Selnovik book) {
        fitZoom(book);
        BookletState contentState = getContentState(book);
        renderer.renderBookPage(book.getContent(), contentState, contentState.getWestPageIndex(),
                surfaceManager.getBookTableTopSurface());
        Booklet studyGuide = book.getStudyGuide();
        if (studyGuide != null) {
            BookletState sgState = getStudyGuideState(book);
            if (surfaceManager.isSGDoubleSided()) {
                renderer.renderBookPage(studyGuide, sgState, sgState.getWestPageIndex(),
                        surfaceManager.getSgTableTopSurface());
            } else {
                Page page = sgState.getActivePage();
                if (page == null) {
                    page = studyGuide.getPages().get(0);
                    sgState.setActivePage(page);
                }
                renderer.renderStudyGuidePage(page, surfaceManager.getStudyGuideSurface());
            }
        }
    }

    /**
     * Closes a book without saving it.
     */
    private void removeBook(Selnovik book) {
        openBooks.remove(book.getBookCode());
        bookStates.remove(book);
        viewManager.removeViewSet(book);
        undoManager.removeManager(book);
        if (book == activeBook) {
            Selnovik next = null;
            for (Selnovik open : openBooks.values()) {
                next = open;
            }
            setActiveBook(next);
        } else {
            stateManager.configureUIState();
        }
    }

    /**
     * @return true if the user may change the book: a registration that
     *         allows editing, a book not published, and DRM keys that allow
     *         editing it
     */
    public boolean isEditable(Selnovik book) {
        return Permissions.isBookEditingAllowed() && !book.isPublished() && DrmManager.isEditable(book);
    }

    /**
     * Saves the active book, with the text of the active text box.
     *
     * @return true if the book was saved
     */
    public boolean saveActiveBook() {
        return saveBook(activeBook);
    }

    private boolean saveBook(Selnovik book) {
        if (book == null || !isEditable(book)) {
            return false;
        }
        if (book == activeBook && activeTextbox != null) {
            activeTextbox.saveTextToThingy();
        }
        DaoManager.startTransaction();
        try {
            DaoManager.getBookDao().makePersistent(book);
            DaoManager.commitTransaction();
        } catch (RuntimeException e) {
            DaoManager.rollbackTransaction();
            ExceptionHandler.handle("Saving book " + book.getBookCode(), e);
            return false;
        }
        Logger.getLogger(Editor.class).info("saved book " + book.getBookCode());
        stateManager.configureUIState();
        return true;
    }

    /**
     * Closes the active book, asking first whether to save its changes.
     *
     * @return false if the user cancelled
     */
    public boolean closeActiveBook() {
        return activeBook == null || closeBook(activeBook);
    }

    private boolean closeBook(Selnovik book) {
        if (book == activeBook && activeTextbox != null) {
            activeTextbox.saveTextToThingy();
        }
        if (book.isDirty() && isEditable(book)) {
            String message = MessageFormat.format(LocaleBundle.loadText("sb.ui.editor.Editor.saveChanges"),
                    book.getTitle());
            int answer = JOptionPane.showConfirmDialog(this, message, LocaleBundle.loadText(EDITOR_ID),
                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) {
                return false;
            }
            if (answer == JOptionPane.YES_OPTION && !saveBook(book)) {
                return false;
            }
        }
        removeBook(book);
        return true;
    }

    /**
     * Closes every open book (asking to save changed ones), adds this
     * session's time to the work time and ends the program. Nothing happens
     * if the user cancels.
     */
    public void quit() {
        List<Selnovik> books = new ArrayList<Selnovik>(openBooks.values());
        for (Selnovik book : books) {
            if (!closeBook(book)) {
                return;
            }
        }
        sb.Selnovik.addWorkTime(System.currentTimeMillis() - sb.Selnovik.getStartTime());
        if (instancesHandler != null) {
            instancesHandler.setStopped(true);
        }
        dispose();
        System.exit(0);
    }

    public Map<String, Selnovik> getOpenBooks() {
        return openBooks;
    }

    public Selnovik getActiveBook() {
        return activeBook;
    }

    /* -------------------------------------------------------- book state */

    public BookState getBookState(Selnovik book) {
        return bookStates.get(book);
    }

    /**
     * @return the state of the active book, null if no book is open
     */
    public BookState getBookState() {
        return activeBook == null ? null : bookStates.get(activeBook);
    }

    public BookletState getContentState(Selnovik book) {
        return getBookState(book).getContentState();
    }

    public BookletState getContentState() {
        return getBookState().getContentState();
    }

    public BookletState getStudyGuideState(Selnovik book) {
        return getBookState(book).getStudyGuideState();
    }

    /**
     * @return the study guide page shown of the active book
     */
    public Page getActiveSgPage() {
        return getStudyGuideState(activeBook).getActivePage();
    }

    /**
     * @return the index of the west page of the book's spread shown
     */
    public int getWestPageIndex() {
        return getContentState().getWestPageIndex();
    }

    /**
     * @return the index of the east page of the book's spread shown
     */
    public int getEastPageIndex() {
        return getContentState().getWestPageIndex() + 1;
    }

    public Textbox getActiveTextbox() {
        return activeTextbox;
    }

    public void setActiveTextbox(Textbox textbox) {
        activeTextbox = textbox;
    }

    /* ----------------------------------------------------------- the view */

    /**
     * Shows the part of the active book the mode asks for: the study guide
     * to the left of the book, the book alone or the study guide alone.
     */
    void showViewMode(ViewMode mode) {
        int width = tableTopSplit.getWidth();
        if (ViewMode.Both.equals(mode)) {
            tableTopSplit.setDividerSize(dividerSize);
            tableTopSplit.setDividerLocation(width / 3);
        } else {
            tableTopSplit.setDividerSize(0);
            tableTopSplit.setDividerLocation(ViewMode.StudyGuide.equals(mode) ? width : 0);
        }
    }

    /**
     * Zooms the active book's spread so that it fills the room for it.
     */
    private void fitZoom() {
        if (activeBook != null) {
            fitZoom(activeBook);
        }
    }

    private void fitZoom(Selnovik book) {
        Dimension room = bookScroll.getViewport().getExtentSize();
        float width = (float) (book.getContent().getWidthInInches() + 0.5);
        float height = (float) (book.getContent().getHeightInInches() + .25);
        if (room.width <= 0 || room.height <= 0) {
            return;
        }
        double zoom = Math.min((room.width - 1) / (width * PIXELS_PER_INCH),
                (room.height - 1) / (height * PIXELS_PER_INCH));
        TableTopSurface tableTop = surfaceManager.getBookTableTopSurface();
        tableTop.setZoomFactor(zoom);
        tableTop.fitBookSize(width, height);
        horizontalRuler.setZoomFactor(zoom);
        verticalRuler.setZoomFactor(zoom);
        studyGuidePanel.fitZoom();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                alignRulers();
            }
        });
    }

    /**
     * Puts the zero of the rulers at the corner of the west page of the
     * spread shown (of the east page when there is no west page).
     */
    private void alignRulers() {
        Component page = surfaceManager.getWestBookPageSurface();
        if (surfaceManager.getWestBookPageSurface().getPage() == null) {
            page = surfaceManager.getEastBookPageSurface();
        }
        Point origin = SwingUtilities.convertPoint(page, 0, 0, surfaceManager.getBookTableTopSurface());
        horizontalRuler.setOrigin(origin.x);
        verticalRuler.setOrigin(origin.y);
        studyGuidePanel.alignRulers();
    }

    /**
     * The mouse moved on a page: the status bar and the rulers of the page
     * show where.
     */
    private void pointerMoved(MouseEvent e) {
        statusBar.mouseMoved(e);
        Component page = (Component) e.getSource();
        Ruler horizontal;
        Ruler vertical;
        Component view;
        if (page == surfaceManager.getStudyGuideSurface()) {
            horizontal = studyGuidePanel.getHorizontalRuler();
            vertical = studyGuidePanel.getVerticalRuler();
            view = page.getParent();
        } else {
            horizontal = horizontalRuler;
            vertical = verticalRuler;
            view = surfaceManager.getBookTableTopSurface();
        }
        Point origin = SwingUtilities.convertPoint(page, 0, 0, view);
        horizontal.setOrigin(origin.x);
        vertical.setOrigin(origin.y);
        horizontal.mouseMoved(e);
        vertical.mouseMoved(e);
    }

    public TabbedSplitPane getSplitPane() {
        return splitPane;
    }

    /**
     * @return the split between the study guide (left) and the book (right)
     */
    public JSplitPane getTableTopSplit() {
        return tableTopSplit;
    }

    public EditorTraversalPolicy getTraversalPolicy() {
        return traversalPolicy;
    }

    public EditorDialogManager getEditorDialogManager() {
        return dialogManager;
    }

    public EditorActionManager getActionManager() {
        return actionManager;
    }

    public EditorStateManager getEditorStateManager() {
        return stateManager;
    }

    public EditorMenuBar getEditorMenuBar() {
        return menuBar;
    }

    public BookNavigationToolBar getBookNavigationToolBar() {
        return bookNavigationToolBar;
    }

    public ViewModeToolbar getViewModeToolbar() {
        return viewModeToolbar;
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    public StudyGuidePanel getStudyGuidePanel() {
        return studyGuidePanel;
    }

    public Ruler getHorizontalRuler() {
        return horizontalRuler;
    }

    public Ruler getVerticalRuler() {
        return verticalRuler;
    }

    public SurfaceManager getSurfaceManager() {
        return surfaceManager;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public PagesHandler getPagesHandler() {
        return pagesHandler;
    }

    public ViewManager getViewManager() {
        return viewManager;
    }

    public StudyLinkManager getStudyLinkManager() {
        return studyLinkManager;
    }

    /* ------------------------------------- what later editing jobs add */

    /**
     * @return true if the book is shown as spreads of pages, false in the pattern view
     */
    public boolean isLayoutView() {
        return !patternView;
    }

    /**
     * @return true if the book's content is shown in the pattern view
     */
    public boolean isPatternView() {
        return patternView;
    }

    public PatternViewModel getPvModel() {
        return pvModel;
    }

    /**
     * @return true while the book is shown in the full screen window
     */
    public boolean isFullScreen() {
        return fullScreenWindow != null && fullScreenWindow.isVisible();
    }

    /**
     * @return the full screen window, null if the book has not been shown full screen
     */
    public FullScreenWindow getFullScreenWindow() {
        return fullScreenWindow;
    }

    /**
     * @param inBook
     *            true for the outline of the book, false for the study guide
     * @return the tree showing the outline of the active book or of its study guide
     */
    public OutlineEditorTree getOutlineEditorTree(boolean inBook) {
        return outlinePanel.getOutlineEditorTree(inBook);
    }

    /**
     * Shows the active book's content in the pattern view, or as spreads again. Without a book
     * the editor stays in the layout view.
     *
     * @param on
     *            true for the pattern view, false for the layout view
     */
    public void setPatternView(boolean on) {
        on = on && activeBook != null;
        if (on == patternView) {
            viewModeToolbar.setPatternView(patternView);
            return;
        }
        if (activeTextbox != null) {
            activeTextbox.saveTextToThingy();
            activeTextbox = null;
        }
        patternView = on;
        viewModeToolbar.setPatternView(on);
        if (on) {
            pvModel.setBook(activeBook);
            patternViewPanel.render();
            bookCards.show(bookArea, PATTERN);
        } else {
            patternViewPanel.clear();
            showBook(activeBook);
            bookCards.show(bookArea, BOOK);
        }
        stateManager.configureUIState();
        repaint();
    }

    /**
     * @return the pattern view of the active book
     */
    public PatternViewPanel getPatternViewPanel() {
        return patternViewPanel;
    }

    /**
     * Shows the active book on the whole screen (in the layout view), or the editor again.
     *
     * @param on
     *            true for the full screen
     */
    public void setFullScreen(boolean on) {
        if (on == isFullScreen() || (on && (activeBook == null || !sb.Selnovik.isFullScreenEnabled()))) {
            return;
        }
        if (activeTextbox != null) {
            activeTextbox.saveTextToThingy();
            activeTextbox = null;
        }
        if (on) {
            setPatternView(false);
            if (fullScreenWindow == null) {
                fullScreenWindow = new FullScreenWindow(this);
            }
            fullScreenWindow.open();
        } else {
            fullScreenWindow.close();
            showBook(activeBook);
            toFront();
        }
        stateManager.configureUIState();
        repaint();
    }

    public BookSetupHandler getBookSetupHandler() {
        return bookSetupHandler;
    }

    public sb.ui.editor.tabpane.EditorTabPane getEditorTabPane() {
        return sideTabs;
    }

    public sb.ui.editor.toolbar.FormattingToolBar getFormattingToolBar() {
        return formattingToolBar;
    }

    public sb.util.SBDocumentListener getTextboxDocumentHandler() {
        return textboxDocumentHandler;
    }

    public FindReplaceProcessor getFindReplaceProcessor() {
        return findReplaceProcessor;
    }

    public AutofillMeasurer getAutofillMeasurer() {
        return autofillMeasurer;
    }

    /**
     * @return true if the descriptions of keywords are shown as tool tips over them
     */
    public boolean isViewKeyword() {
        return viewKeyword;
    }

    public void setViewKeyword(boolean viewKeyword) {
        this.viewKeyword = viewKeyword;
    }

    /**
     * @return true if the addresses and descriptions of weblinks are shown as tool tips over them
     */
    public boolean isViewWeblink() {
        return viewWeblink;
    }

    public void setViewWeblink(boolean viewWeblink) {
        this.viewWeblink = viewWeblink;
    }

    /**
     * @return the text (XML of the text kit) every new text box gets, null normally
     */
    public String getImportedTextContent() {
        return importedTextContent;
    }

    public void setImportedTextContent(String importedTextContent) {
        this.importedTextContent = importedTextContent;
    }

    public sb.ui.undo.TextEditsManager getTextEditsManager() {
        return textEditsManager;
    }

    public sb.ui.undo.EditorUndoManager getEditorUndoManager() {
        return undoManager;
    }

    public sb.datatransfer.TransferManager getTransferManager() {
        return transferManager;
    }

    public sb.ui.cutpaste.PasteHandler getPasteHandler() {
        return pasteHandler;
    }

    /**
     * @return the objects selected on the pages
     */
    public sb.ui.surface.SelectionModel getSelectionModel() {
        return selectionModel;
    }

    /**
     * @return what brings the editor in line with the selection
     */
    public sb.ui.surface.SelectionProcessor getSelectionProcessor() {
        return selectionProcessor;
    }

    /**
     * @return the operations on the objects of the pages
     */
    public sb.biz.PageItemsHandler getPageItemsHandler() {
        return pageItemsHandler;
    }

    public ZOrderHandler getZOrderHandler() {
        return zOrderHandler;
    }

    public PopupManager getPopupManager() {
        return popupManager;
    }

    /**
     * @return true if the idea headings are shown on the pages (View menu)
     */
    public boolean isIdeasShown() {
        return menuBar != null && menuBar.getIdeasViewMenuItem().isSelected();
    }

    /**
     * Makes a tool the active tool of the surfaces.
     *
     * @param tool a {@link sb.ui.surface.SurfaceTool}, null for selecting
     */
    public void setActiveTool(Object tool) {
        actionManager.getObjectActions().setActiveTool((sb.ui.surface.SurfaceTool) tool);
    }

    public sb.ui.MediaFileChooser getVideoFileChooser() {
        if (videoFileChooser == null) {
            videoFileChooser = new sb.ui.VideoFileChooser(this);
        }
        return videoFileChooser;
    }

    public sb.ui.MediaFileChooser getAudioFileChooser() {
        if (audioFileChooser == null) {
            audioFileChooser = new sb.ui.AudioFileChooser(this);
        }
        return audioFileChooser;
    }
}
