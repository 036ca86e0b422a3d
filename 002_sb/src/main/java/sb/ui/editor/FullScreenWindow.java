/*
 * Shows the active book, and its study guide if it has one, in a borderless window covering the
 * default screen. open() sets the window's bounds and makes it visible, then showStudyGuide()
 * sizes the split and calls render(). render() runs again whenever the book panel or the study
 * guide card panel is resized. It fits the zoom to the room and draws through the editor's
 * renderer from the editor's own booklet states, so a page turned here is turned in the editor
 * too. close() hides the window and empties all five full screen surfaces it draws on.
 */
package sb.ui.editor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import sb.model.Booklet;
import sb.model.Page;
import sb.model.Selnovik;
import sb.ui.action.FullScreenAction;
import sb.ui.editor.toolbar.BookNavigationToolBar;
import sb.ui.editor.toolbar.PageNavigationToolBar;
import sb.ui.surface.StudyGuideSurface;
import sb.ui.surface.SurfaceManager;
import sb.ui.surface.TableTopSurface;
import sb.util.SelnovikConstants;
import sb.util.bundle.LocaleBundle;
import sb.widget.WidgetManager;

/**
 * The active book on the whole screen: its spread on the full screen table top of the {@link SurfaceManager}, with
 * the study guide beside it if the user wants it (kept in the <code>SelnovikFullscreen</code> preferences), and a
 * tool bar to turn the pages and to leave the full screen (also with Escape). While it is shown the editor renders
 * the book into it.
 */
public class FullScreenWindow extends JWindow {

    /**
     * Card names in studyGuideSurfaces: SINGLE holds one study guide page and DOUBLE holds the
     * study guide's spread; refreshStudyGuideToolbar shows one of them according to
     * isSGDoubleSided.
     */
    private static final String SINGLE = "single";

    private static final String DOUBLE = "double";

    /** Preference: whether the study guide is shown beside the book. */
    private static final String STUDY_GUIDE = "studyGuide";

    private final Editor editor;

    private final BookNavigationToolBar toolbar;

    private final PageNavigationToolBar studyGuideToolbar;

    /**
     * Enabled only for a book with a study guide. Each click stores its state in the preferences,
     * so the next open() starts with the same choice.
     */
    private final JToggleButton studyGuideButton;

    private final JButton leaveButton;

    /**
     * Study guide on the left, book on the right; the study guide is hidden by giving the divider
     * both size and location 0.
     */
    private final JSplitPane split;

    private final JPanel studyGuidePanel = new JPanel(new BorderLayout());

    private final CardLayout studyGuideCards = new CardLayout();

    private final JPanel studyGuideSurfaces = new JPanel(studyGuideCards);

    private final JPanel bookPanel = new JPanel(new BorderLayout());

    public FullScreenWindow(final Editor editor) {
        super(editor);
        this.editor = editor;
        SurfaceManager surfaceManager = editor.getSurfaceManager();
        toolbar = new BookNavigationToolBar(editor);
        // After the superclass turns the study guide, this override refreshes the goto field and
        // buttons from the study guide's state, which render() also does.
        studyGuideToolbar = new PageNavigationToolBar(editor) {
            @Override
            public void turn(int pageIndex) {
                super.turn(pageIndex);
                refreshStudyGuideToolbar();
            }
        };
        studyGuideButton = new JToggleButton(LocaleBundle.getText("sb.ui.editor.FullScreenWindow.studyGuide"));
        studyGuideButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getPreferences().putBoolean(STUDY_GUIDE, studyGuideButton.isSelected());
                showStudyGuide();
            }
        });
        // One action instance serves both the leave button and the Escape binding.
        FullScreenAction leave = new FullScreenAction(editor, false);

        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        bar.add(studyGuideButton);
        bar.addSeparator();
        leaveButton = WidgetManager.getToolbarButton(leave);
        bar.add(leaveButton);
        JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        north.add(toolbar);
        north.add(bar);

        JPanel holder = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        // The centring FlowLayout keeps the single page surface at its preferred size instead of
        // letting CardLayout stretch it over the whole card.
        holder.add(surfaceManager.getStudyGuideSurfaceFS());
        studyGuideSurfaces.add(holder, SINGLE);
        studyGuideSurfaces.add(surfaceManager.getSgTableTopSurfaceFS(), DOUBLE);
        studyGuidePanel.add(studyGuideToolbar, BorderLayout.NORTH);
        studyGuidePanel.add(studyGuideSurfaces, BorderLayout.CENTER);
        // With a zero minimum size on both sides, the split pane can give a side no room at all,
        // as showStudyGuide does when the toggle is off.
        studyGuidePanel.setMinimumSize(new Dimension(0, 0));
        bookPanel.add(surfaceManager.getBookTableTopSurfaceFS(), BorderLayout.CENTER);
        bookPanel.setMinimumSize(new Dimension(0, 0));
        split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, studyGuidePanel, bookPanel);
        split.setBorder(null);
        // The study guide gets 40% of any change in width, the same share showStudyGuide gives it
        // with setDividerLocation(0.4).
        split.setResizeWeight(0.4);

        JPanel content = new JPanel(new BorderLayout());
        content.setBackground(Color.darkGray);
        content.add(north, BorderLayout.NORTH);
        content.add(split, BorderLayout.CENTER);
        setContentPane(content);

        // a JWindow gets no bindings "in focused window": Escape works wherever the focus is in the window
        content.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "leave");
        content.getActionMap().put("leave", leave);
        // The zoom depends on the panel sizes, so every resize renders again; render returns at
        // once if the window is hidden or no book is active.
        ComponentAdapter resize = new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                render();
            }
        };
        bookPanel.addComponentListener(resize);
        studyGuideSurfaces.addComponentListener(resize);
        WidgetManager.localize(this);
    }

    /**
     * @return the preferences of the full screen
     */
    private static Preferences getPreferences() {
        // The STUDY_GUIDE flag is kept in this node and defaults to false.
        return Preferences.userRoot().node(SelnovikConstants.SELNOVIK_FULLSCREEN);
    }

    /**
     * @return the tool bar turning the book's spreads in the full screen
     */
    public BookNavigationToolBar getToolbar() {
        return toolbar;
    }

    /**
     * Covers the screen with the active book, opened where the editor shows it.
     */
    public void open() {
        Selnovik book = editor.getActiveBook();
        // The active book is used without a null check, so open expects a book to be active.
        boolean hasStudyGuide = book.getStudyGuide() != null;
        studyGuideButton.setEnabled(hasStudyGuide);
        // The toggle is off for a book without a study guide, whatever the preference says.
        studyGuideButton.setSelected(hasStudyGuide && getPreferences().getBoolean(STUDY_GUIDE, false));
        setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().getBounds());
        // The window must be visible before showStudyGuide, because render() does nothing while it
        // is hidden, and a proportional divider location needs a laid-out split pane.
        setVisible(true);
        toFront();
        showStudyGuide();
        // the focus in the window, for Escape
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                leaveButton.requestFocus();
            }
        });
    }

    /**
     * Hides the window and empties its surfaces.
     */
    public void close() {
        // The window is hidden first. Then the page item components are removed from both table
        // tops' west and east pages and from the single study guide surface.
        setVisible(false);
        SurfaceManager surfaceManager = editor.getSurfaceManager();
        surfaceManager.getBookTableTopSurfaceFS().getWestBookPageSurface().removePageItemComponents();
        surfaceManager.getBookTableTopSurfaceFS().getEastBookPageSurface().removePageItemComponents();
        surfaceManager.getSgTableTopSurfaceFS().getWestBookPageSurface().removePageItemComponents();
        surfaceManager.getSgTableTopSurfaceFS().getEastBookPageSurface().removePageItemComponents();
        surfaceManager.getStudyGuideSurfaceFS().removePageItemComponents();
    }

    /**
     * Shows or hides the study guide beside the book as the toggle says.
     */
    private void showStudyGuide() {
        if (studyGuideButton.isSelected()) {
            // A fresh JSplitPane supplies the look and feel's default divider size, which restores
            // the divider after it was set to 0.
            split.setDividerSize(new JSplitPane().getDividerSize());
            split.setDividerLocation(0.4);
        } else {
            split.setDividerSize(0);
            split.setDividerLocation(0);
        }
        // The layout is validated before render() so that fitZoom reads the panel sizes with the
        // new divider in place.
        validate();
        render();
    }

    /**
     * Renders the book's spread and the study guide's page the editor is turned to, zoomed to fill the room for them
     * (the ideas take their places at the zoom they are rendered with).
     */
    private void render() {
        Selnovik book = editor.getActiveBook();
        if (book == null || !isVisible()) {
            return;
        }
        // The zoom is set before anything is rendered, so the items are laid out at the zoom that
        // will be shown.
        fitZoom();
        SurfaceManager surfaceManager = editor.getSurfaceManager();
        // This is the editor's own state for the book, so this window shows the same spread as the
        // editor and its page turns show in the editor.
        BookletState state = editor.getContentState(book);
        editor.getRenderer().renderBookPage(book.getContent(), state, state.getWestPageIndex(),
                surfaceManager.getBookTableTopSurfaceFS());
        toolbar.refreshGotoField(state.getWestPageIndex());
        toolbar.setButtonStatus(state.getWestPageIndex());
        Booklet studyGuide = book.getStudyGuide();
        if (studyGuide != null) {
            BookletState sgState = editor.getStudyGuideState(book);
            if (surfaceManager.isSGDoubleSided()) {
                editor.getRenderer().renderBookPage(studyGuide, sgState, sgState.getWestPageIndex(),
                        surfaceManager.getSgTableTopSurfaceFS());
            } else {
                Page page = sgState.getActivePage();
                // With no active page yet, the study guide's first page is chosen and stored in
                // the state, so the toolbar's active page index refers to it. This needs the study
                // guide to have at least one page.
                if (page == null) {
                    page = studyGuide.getPages().get(0);
                    sgState.setActivePage(page);
                }
                editor.getRenderer().renderStudyGuidePage(page, surfaceManager.getStudyGuideSurfaceFS());
            }
        }
        refreshStudyGuideToolbar();
        validate();
        repaint();
    }

    private void refreshStudyGuideToolbar() {
        Selnovik book = editor.getActiveBook();
        boolean doubleSided = editor.getSurfaceManager().isSGDoubleSided();
        // The card is switched even for a book without a study guide.
        studyGuideCards.show(studyGuideSurfaces, doubleSided ? DOUBLE : SINGLE);
        if (book != null && book.getStudyGuide() != null) {
            BookletState state = editor.getStudyGuideState(book);
            // A spread is identified by its west page index, and a single page by the active page
            // index.
            int index = doubleSided ? state.getWestPageIndex() : state.getActivePageIndex();
            studyGuideToolbar.refreshGotoField(index);
            studyGuideToolbar.setButtonStatus(index);
        }
    }

    /**
     * Zooms the book's spread and the study guide so that they fill the room for them.
     */
    private void fitZoom() {
        Selnovik book = editor.getActiveBook();
        SurfaceManager surfaceManager = editor.getSurfaceManager();
        // The room asked for is the book's size plus a margin: for a 9 × 11 inch book, 9.5 × 11.25
        // inches.
        float width = (float) (book.getContent().getWidthInInches() + 0.5);
        float height = (float) (book.getContent().getHeightInInches() + .25);
        TableTopSurface tableTop = surfaceManager.getBookTableTopSurfaceFS();
        tableTop.setZoomFactor(fit(bookPanel.getSize(), width, height));
        // The zoom factor is set first, and fitBookSize then sizes the table top for the same
        // width and height.
        tableTop.fitBookSize(width, height);
        Booklet studyGuide = book.getStudyGuide();
        // Both the single surface and the spread are zoomed to the card panel's room, because
        // either card can be showing. Nothing is zoomed while the toggle is off.
        if (studyGuide != null && studyGuideButton.isSelected()) {
            Dimension room = studyGuideSurfaces.getSize();
            StudyGuideSurface single = surfaceManager.getStudyGuideSurfaceFS();
            // A single page takes half the study guide's width.
            single.setZoomFactor(fit(room, (float) (studyGuide.getWidthInInches() / 2),
                    (float) studyGuide.getHeightInInches()));
            single.revalidate();
            TableTopSurface spread = surfaceManager.getSgTableTopSurfaceFS();
            float sgWidth = (float) (studyGuide.getWidthInInches() + 0.5);
            float sgHeight = (float) (studyGuide.getHeightInInches() + .25);
            spread.setZoomFactor(fit(room, sgWidth, sgHeight));
            spread.fitBookSize(sgWidth, sgHeight);
        }
        validate();
        repaint();
    }

    /**
     * Returns the largest zoom at which width × height inches fit into the room, less one pixel
     * each way. For example, with a 1001 × 801 room and a 9 × 11.25 inch book at P pixels per
     * inch, this is min(1000 / 9P, 800 / 11.25P) = 71.1 / P, so the height sets the limit. A room
     * with no width or height yet gives 1.
     */
    private static double fit(Dimension room, float width, float height) {
        if (room.width <= 0 || room.height <= 0) {
            return 1;
        }
        return Math.min((room.width - 1) / (width * Editor.PIXELS_PER_INCH), (room.height - 1)
                / (height * Editor.PIXELS_PER_INCH));
    }
}
