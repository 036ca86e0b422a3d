package sb.ui.textbox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

import sb.editor.comp.BaseTextboxEditorPane;
import sb.editor.comp.ChainEditorPane;
import sb.editor.comp.LinkedPanel;
import sb.editor.comp.TextBoxMouseListener;
import sb.editor.comp.ThingyComponentImpl;
import sb.editor.comp.border.TextboxSelectBorder;
import sb.kit.XMLStyledDocument;
import sb.model.LineStyle;
import sb.model.Page;
import sb.model.PageNumbering;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.ui.UIException;
import sb.ui.editor.Editor;
import sb.ui.text.view.Chain;
import sb.ui.text.view.LinkedBlockView;
import sb.ui.undo.BookUndoManager;
import sb.ui.undo.TextEditsManager;
import sb.ui.undo.edits.link.LinkUnlinkTextboxEdit;
import sb.util.PageNumber;
import sb.util.SBDocument;
import sb.util.SBEditorKit;

/**
 * A text box on a surface. It shows the text of its {@link TextThingy} (XML of the text kit) in its
 * own {@link TextboxEditorPane}, inside a scroll pane that lies within the border line. A box that is
 * linked to others belongs to a {@link Chain}: the text of the chain is laid out in one shared
 * {@link ChainEditorPane}, in a section per box; the active box of the chain shows that pane and
 * the others show their section of it through a {@link LinkedPanel}.
 * <p>
 * Scroll marks (small triangles in the right corners) show that the text goes on above or below
 * the visible part; clicking one scrolls by a box height.
 */
public class Textbox extends ThingyComponentImpl {

    /** Font of text without a font family of its own. */
    public static final AttributeSet defaultFontAttrs;

    static {
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        StyleConstants.setFontFamily(attrs, "Times New Roman");
        StyleConstants.setFontSize(attrs, 12);
        defaultFontAttrs = attrs;
    }

    /** Repaints the scroll marks of the boxes of a text pane when the pane changes size. */
    public static final ComponentListener scrollMarksListener = new ComponentAdapter() {
        @Override
        public void componentResized(ComponentEvent e) {
            Object source = e.getSource();
            if (source instanceof ChainEditorPane) {
                Chain chain = ((ChainEditorPane) source).getChain();
                for (int i = 0; chain != null && i < chain.getSize(); i++) {
                    if (chain.getTextbox(i) != null) {
                        chain.getTextbox(i).repaint();
                    }
                }
            } else if (source instanceof BaseTextboxEditorPane && ((BaseTextboxEditorPane) source).getTextbox() != null) {
                ((BaseTextboxEditorPane) source).getTextbox().repaint();
            }
        }
    };

    /** Size of a scroll mark in pixels. */
    private static final int MARK_SIZE = 7;

    private final Editor editor;

    private final TextboxEditorPane textPane;

    private final TextboxScrollPane scroll;

    private Chain chain;

    private int order;

    private boolean active;

    private LinkedPanel linkedPanel;

    private boolean editable = true;

    /** True while the view of the active box of a chain is set back to its section. */
    private boolean keepingSection;

    /**
     * @param editor the editor, null to show the box without one
     * @param thingy the text thingy
     * @param scalable true if the text follows the zoom factor of the surface
     */
    public Textbox(Editor editor, TextThingy thingy, boolean scalable) {
        super(editor, thingy);
        this.editor = editor;
        setLayout(null);
        setOpaque(false);
        setBorder(new TextboxSelectBorder(this));
        textPane = new TextboxEditorPane(this, editor, scalable);
        textPane.addComponentListener(scrollMarksListener);
        if (editor != null) {
            installMouseListener(textPane);
        }
        scroll = new TextboxScrollPane(this);
        scroll.setViewportView(textPane);
        scroll.getViewport().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                keepSectionInView();
            }
        });
        add(scroll);
    }

    /**
     * The active box of a chain shows its own section of the chain's text pane: the caret may not
     * scroll the pane to the section before, nor (but in the last box) to the next.
     */
    private void keepSectionInView() {
        if (chain == null || !active || keepingSection || chain.getIndex(this) < 0) {
            return;
        }
        JViewport viewport = scroll.getViewport();
        if (viewport.getView() != chain.getEditorPane()) {
            return;
        }
        int top = getSectionTop();
        int y = viewport.getViewPosition().y;
        boolean last = chain.getIndex(this) == chain.getSize() - 1;
        if (y < top || (!last && y != top)) {
            keepingSection = true;
            try {
                viewport.setViewPosition(new Point(viewport.getViewPosition().x, top));
            } finally {
                keepingSection = false;
            }
        }
    }

    public Editor getEditor() {
        return editor;
    }

    public TextThingy getTextThingy() {
        return (TextThingy) getThingy();
    }

    /**
     * @return the box's own text pane (also while the box shows a section of a chain)
     */
    public TextboxEditorPane getTextPane() {
        return textPane;
    }

    public JScrollPane getScroll() {
        return scroll;
    }

    /**
     * @return the pane the text of the box is edited in: the chain's pane for a linked box
     */
    public BaseTextboxEditorPane getCurrentPane() {
        return (chain != null) ? chain.getEditorPane() : textPane;
    }

    /**
     * Reads the text of the thingy (of the chain's first thingy for a linked box) into the text pane.
     */
    public void refreshText() {
        BaseTextboxEditorPane pane = getCurrentPane();
        String text = getTextThingy().getDataAsString();
        if (text == null || text.length() == 0) {
            Document doc = pane.getDocument();
            if (doc.getLength() > 0) {
                try {
                    ((XMLStyledDocument) doc).superRemove(0, doc.getLength());
                } catch (BadLocationException e) {
                    throw new UIException(e);
                }
            }
        } else {
            pane.setText(text);
        }
        if (chain != null) {
            layoutChainPane();
        }
        if (getSurface() != null) {
            processPageNumber();
        }
        repaint();
    }

    /**
     * Sets the text of the box from XML of the text kit.
     */
    public void setText(String text) {
        getCurrentPane().setText(text);
        if (chain != null) {
            layoutChainPane();
        }
        repaint();
    }

    /**
     * Writes the text of the box (of the whole chain for a linked box) into the thingy, if it changed.
     */
    public void saveTextToThingy() {
        BaseTextboxEditorPane pane = getCurrentPane();
        Document doc = pane.getDocument();
        StringWriter writer = new StringWriter();
        try {
            pane.getEditorKit().write(writer, doc, 0, doc.getLength());
        } catch (IOException e) {
            throw new UIException(e);
        } catch (BadLocationException e) {
            throw new UIException(e);
        }
        String text = writer.toString();
        if (!text.equals(getTextThingy().getDataAsString())) {
            getTextThingy().setData(text);
        }
    }

    public SBDocument getDocument() {
        return (SBDocument) getCurrentPane().getDocument();
    }

    public SBEditorKit getEditorKit() {
        return (SBEditorKit) getCurrentPane().getEditorKit();
    }

    public int getCaretPosition() {
        return getCurrentPane().getCaretPosition();
    }

    public String getSelectedText() {
        return getCurrentPane().getSelectedText();
    }

    public int getSelectionStart() {
        return getCurrentPane().getSelectionStart();
    }

    public int getSelectionEnd() {
        return getCurrentPane().getSelectionEnd();
    }

    public void setSelectionStart(int position) {
        getCurrentPane().setSelectionStart(position);
    }

    public void setSelectionEnd(int position) {
        getCurrentPane().setSelectionEnd(position);
    }

    public boolean isEditable() {
        return editable;
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
        textPane.setEditable(editable);
    }

    /**
     * @return the thickness of the border line in points, as the text layout counts it
     */
    public int getBorderThickness() {
        return Chain.getBorderThickness(getThingy());
    }

    public boolean isRepeating() {
        return getThingy().isRepeating();
    }

    // ---- chains of linked boxes

    public Chain getChain() {
        return chain;
    }

    public void setChain(Chain chain) {
        this.chain = chain;
        if (chain == null) {
            active = false;
            linkedPanel = null;
        } else if (editor != null) {
            installMouseListener(chain.getEditorPane());
        }
    }

    /**
     * Gives a text pane of the box (its own or its chain's) the editor's mouse handling of text
     * boxes, once.
     */
    private void installMouseListener(BaseTextboxEditorPane pane) {
        if (pane == null) {
            return;
        }
        for (java.awt.event.MouseListener listener : pane.getMouseListeners()) {
            if (listener instanceof TextBoxMouseListener) {
                return;
            }
        }
        TextBoxMouseListener listener = new TextBoxMouseListener(editor);
        pane.addMouseListener(listener);
        pane.addMouseMotionListener(listener);
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean hasNextLink() {
        return getTextThingy().getLinkChild() != null;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Makes the box of a chain the one that holds the chain's text pane (scrolled to the box's
     * section), or lets it show its section through a {@link LinkedPanel}.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (chain == null) {
            return;
        }
        JViewport viewport = scroll.getViewport();
        if (active) {
            ChainEditorPane pane = chain.getEditorPane();
            if (viewport.getView() != pane) {
                // typing goes on: the pane keeps the focus it had in the box it leaves
                boolean focused = pane.isFocusOwner();
                viewport.setView(pane);
                chain.deactivateAllExcluding(this);
                if (focused) {
                    pane.requestFocusInWindow();
                }
            }
            if (editor != null) {
                TextboxEditorPane.installDocumentListeners(editor, pane);
            }
            layoutChainPane();
            viewport.setViewPosition(new Point(0, getSectionTop()));
        } else {
            if (linkedPanel == null) {
                linkedPanel = new LinkedPanel(this);
                if (editor != null) {
                    linkedPanel.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mousePressed(MouseEvent e) {
                            // the user goes into the text of this box: it takes the chain's text pane
                            if (Textbox.this.chain != null && !Textbox.this.active) {
                                activate(e.getPoint());
                                getCurrentPane().requestFocus();
                            }
                        }
                    });
                }
            }
            if (viewport.getView() != linkedPanel) {
                viewport.setView(linkedPanel);
            }
        }
        scroll.revalidate();
        repaint();
    }

    /**
     * Makes the box of a chain the active one, with the caret at the point of its section (at the
     * start of the section for null).
     */
    private void activate(Point point) {
        setActive(true);
        ChainEditorPane pane = chain.getEditorPane();
        // the first line of the section stands below the pane's top inset, which the view zooms
        Point inPane = (point == null)
                ? new Point(1, (int) Math.ceil((pane.getInsets().top + 1) * getChainView().getZoom()))
                : new Point(point);
        inPane.y += getSectionTop();
        int position = pane.viewToModel(inPane);
        if (position >= 0) {
            chain.setIgnoreCaretUpdate(true);
            try {
                pane.setCaretPosition(position);
            } finally {
                chain.setIgnoreCaretUpdate(false);
            }
        }
    }

    /**
     * The text box takes the focus in its text; a box of a chain first takes the chain's text pane.
     */
    @Override
    public void requestFocus() {
        if (chain != null && !active && chain.getIndex(this) >= 0) {
            activate(null);
        }
        getCurrentPane().requestFocus();
    }

    /**
     * @return the top of this box's section in the chain's text pane, in pixels
     */
    public int getSectionTop() {
        if (chain == null) {
            return 0;
        }
        LinkedBlockView view = getChainView();
        return Math.round(view.getSectionStart(chain.getIndex(this)) * (float) view.getZoom());
    }

    private LinkedBlockView getChainView() {
        ChainEditorPane pane = chain.getEditorPane();
        return (LinkedBlockView) pane.getUI().getRootView(pane).getView(0);
    }

    /**
     * Gives the chain's text pane this box's zoom, lays the text out in the sections of the chain and
     * makes the pane as wide as the widest box and as high as its text.
     */
    protected void layoutChainPane() {
        ChainEditorPane pane = chain.getEditorPane();
        pane.setZoom(getZoomFactor());
        LinkedBlockView view = getChainView();
        if (view.getFixedWidths() != null) {
            view.doLinkedLayout();
        }
        double scale = view.getZoom();
        int width = 0;
        for (int i = 0; i < chain.getSize(); i++) {
            Thingy thingy = chain.getThingyByOrder(i);
            width = Math.max(width, (int) Math.ceil(Chain.getInnerWidth(thingy) * scale));
        }
        Insets insets = pane.getInsets();
        width += insets.left + insets.right;
        pane.setPreferredSize(null);
        Dimension size = new Dimension(width, pane.getPreferredSize().height);
        pane.setPreferredSize(size);
        if (!size.equals(pane.getSize())) {
            // BaseTextboxEditorPane.setSize keeps one pixel less than asked for
            pane.setSize(size.width + 1, size.height + 1);
        }
    }

    /**
     * @return true if the text goes on below the box: for a box of a chain, below the section of
     *         the last box of the chain
     */
    public boolean isOverflowing() {
        if (chain == null) {
            return textPane.getPreferredSize().height > scroll.getViewport().getExtentSize().height;
        }
        LinkedBlockView view = getChainView();
        float[] heights = view.getFixedHeights();
        if (heights == null) {
            return false;
        }
        int last = heights.length - 1;
        SBDocument doc = getDocument();
        Rectangle end;
        try {
            end = view.superModelToView(doc.getLength(), new Rectangle(0, 0, 1000, 1000)).getBounds();
        } catch (BadLocationException e) {
            throw new UIException(e);
        }
        return view.getOrder(end.y) >= last && end.y + end.height > view.getSectionStart(last) + heights[last] + 1;
    }

    /**
     * Unlinks the box from the boxes after it in its chain: the text stays with the chain up to this
     * box (with this box alone if it is the first), each box after it stands alone and empty. The
     * edits go to the undo list of the book, or, if not undoable, to its cache for the caller (who
     * makes them part of an edit of its own).
     */
    public void unlink(boolean undoable) {
        TextThingy thingy = getTextThingy();
        if (thingy.getLinkChild() == null) {
            return;
        }
        if (editor != null) {
            editor.getTextEditsManager().acceptChanges();
        }
        if (chain != null) {
            saveTextToThingy();
        }
        List<UndoableEdit> edits = new ArrayList<UndoableEdit>();
        for (TextThingy parent = thingy; parent.getLinkChild() != null;) {
            TextThingy child = parent.getLinkChild();
            if (editor != null) {
                edits.add(new LinkUnlinkTextboxEdit(editor, new TextThingy[] { parent, child }, false));
            }
            parent.setLinkChild(null);
            child.setLinkParent(null);
            parent = child;
        }
        if (chain != null) {
            chain.removeTail(chain.getIndex(this));
        }
        BookUndoManager manager = (editor == null) ? null : editor.getEditorUndoManager().getActiveManager();
        if (manager == null) {
            return;
        }
        if (undoable) {
            CompoundEdit unlink = new CompoundEdit();
            for (UndoableEdit edit : edits) {
                unlink.addEdit(edit);
            }
            unlink.end();
            manager.addEdit(unlink);
        } else {
            for (UndoableEdit edit : edits) {
                manager.cacheEdit(edit);
            }
        }
    }

    // ---- layout and painting

    /**
     * Keeps the zoom factor of the text with that of the surface.
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        double zoom = getZoomFactor();
        if (Double.compare(textPane.getZoom(), zoom) != 0) {
            textPane.setZoom(zoom);
            textPane.revalidate();
        }
        if (chain != null) {
            layoutChainPane();
        }
    }

    /**
     * The text lies within the border line.
     */
    @Override
    public void doLayout() {
        Insets insets = getBorder().getBorderInsets(this);
        scroll.setBounds(insets.left, insets.top, Math.max(0, getWidth() - insets.left - insets.right),
                Math.max(0, getHeight() - insets.top - insets.bottom));
    }

    /**
     * The border line is drawn by the border; the box only fills its background.
     */
    @Override
    protected void drawBordersAndFill(Graphics g) {
        fill(g);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        if (isInteractionEnabled()) {
            paintScrollMarks(g);
        }
    }

    private boolean isInteractionEnabled() {
        return getSurface() != null && getSurface().isInteractionEnabled();
    }

    private void paintScrollMarks(Graphics g) {
        Rectangle up = getScrollMark(-1);
        Rectangle down = getScrollMark(1);
        Color old = g.getColor();
        g.setColor(Color.gray);
        if (up != null) {
            g.fillPolygon(new int[] { up.x, up.x + up.width, up.x + up.width / 2 },
                    new int[] { up.y + up.height, up.y + up.height, up.y }, 3);
        }
        if (down != null) {
            g.fillPolygon(new int[] { down.x, down.x + down.width, down.x + down.width / 2 },
                    new int[] { down.y, down.y, down.y + down.height }, 3);
        }
        g.setColor(old);
    }

    /**
     * @param direction -1 for the mark that scrolls up, 1 for the one that scrolls down
     * @return where the mark is, null if there is no more text in that direction
     */
    private Rectangle getScrollMark(int direction) {
        JViewport viewport = scroll.getViewport();
        Component view = viewport.getView();
        if (!(view instanceof TextboxEditorPane)) {
            return null;
        }
        Point position = viewport.getViewPosition();
        int extent = viewport.getExtentSize().height;
        int x = scroll.getX() + scroll.getWidth() - MARK_SIZE - 2;
        if (direction < 0 && position.y > 0) {
            return new Rectangle(x, scroll.getY() + 2, MARK_SIZE, MARK_SIZE);
        }
        if (direction > 0 && position.y + extent < view.getHeight()) {
            return new Rectangle(x, scroll.getY() + scroll.getHeight() - MARK_SIZE - 2, MARK_SIZE, MARK_SIZE);
        }
        return null;
    }

    /**
     * @param point a point in the coordinates of the box
     * @return -1 if the point is on the mark that scrolls up, 1 on the one that scrolls down, else 0
     */
    public int checkMousePressForScrollMark(Point point) {
        Rectangle up = getScrollMark(-1);
        if (up != null && up.contains(point)) {
            return -1;
        }
        Rectangle down = getScrollMark(1);
        if (down != null && down.contains(point)) {
            return 1;
        }
        return 0;
    }

    /**
     * Scrolls the text by the height of the box in the given direction (-1 up, 1 down, 0 not at all).
     */
    public void scrollForMousePress(int direction) {
        JViewport viewport = scroll.getViewport();
        Component view = viewport.getView();
        if (direction == 0 || !(view instanceof TextboxEditorPane)) {
            return;
        }
        int extent = viewport.getExtentSize().height;
        int y = viewport.getViewPosition().y + direction * extent;
        y = Math.max(0, Math.min(y, view.getHeight() - extent));
        viewport.setViewPosition(new Point(viewport.getViewPosition().x, y));
        repaint();
    }

    /**
     * Shows the page number of the box's page in the page number fields of the text (the page the
     * box is shown on: a repeated box shows the number of each page it is on). The text of a chain
     * spans boxes on several pages: each field shows the number of the page of the box it is laid
     * out in. (The text kit stores a field as 0.)
     */
    public void processPageNumber() {
        Page boxPage = (getSurface() != null && getSurface().getPage() != null) ? getSurface().getPage()
                : getTextThingy().getPage();
        SBDocument doc = getDocument();
        boolean ignore = TextEditsManager.ignoreTextEdits;
        TextEditsManager.ignoreTextEdits = true;
        // the caret moved by the new numbers is not the user going to another box of the chain
        boolean ignoreCaret = chain != null && chain.isIgnoreCaretUpdate();
        if (chain != null) {
            chain.setIgnoreCaretUpdate(true);
        }
        try {
            int offset = 0;
            while (offset < doc.getLength()) {
                Element elem = doc.getCharacterElement(offset);
                int end = Math.min(elem.getEndOffset(), doc.getLength());
                Object field = elem.getAttributes().getAttribute(SBEditorKit.SBPGNM);
                Page page = (chain == null) ? boxPage : getChainPage(elem.getStartOffset());
                if (field instanceof PageNumber && page != null) {
                    String number = PageNumbering.getPageNumberByType(page.getPageType(), page.getPageNumber(),
                            ((PageNumber) field).getType());
                    String shown = doc.sbGetText(elem.getStartOffset(), end - elem.getStartOffset());
                    if (!number.equals(shown)) {
                        AttributeSet attrs = elem.getAttributes().copyAttributes();
                        try {
                            doc.superRemove(elem.getStartOffset(), end - elem.getStartOffset());
                        } catch (BadLocationException e) {
                            throw new UIException(e);
                        }
                        doc.superInsertString(elem.getStartOffset(), number, attrs);
                    }
                    end = elem.getStartOffset() + number.length();
                }
                offset = Math.max(end, offset + 1);
            }
        } finally {
            TextEditsManager.ignoreTextEdits = ignore;
            if (chain != null) {
                chain.setIgnoreCaretUpdate(ignoreCaret);
            }
        }
    }

    /**
     * @return the page of the box of the chain the text at the position is laid out in
     */
    private Page getChainPage(int position) {
        LinkedBlockView view = getChainView();
        Rectangle r;
        try {
            r = view.superModelToView(position, new Rectangle(0, 0, 1000, 1000)).getBounds();
        } catch (BadLocationException e) {
            throw new UIException(e);
        }
        TextThingy thingy = chain.getThingyByOrder(view.getOrder(r.y));
        return thingy == null ? null : thingy.getPage();
    }

    /**
     * A box put on a surface shows the page numbers of that surface's page.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        if (getSurface() != null) {
            processPageNumber();
        }
    }

    /**
     * Gives the box a border line style; the text moves within the new line.
     *
     * @param refresh true to show the change on the copy of a repeated box on the opposite page too
     */
    public void setLineStyle(LineStyle lineStyle, boolean refresh) {
        setLineStyle(lineStyle);
        doLayout();
        repaint();
        if (refresh) {
            BaseTextboxEditorPane.refreshRepeatedTextBox(this);
        }
    }
}
