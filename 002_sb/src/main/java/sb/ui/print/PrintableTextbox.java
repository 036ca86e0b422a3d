package sb.ui.print;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

import sb.editor.comp.ChainEditorPane;
import sb.editor.comp.ThingyComponent;
import sb.editor.comp.border.PrintableTextboxBorder;
import sb.editor.comp.border.SBBorder;
import sb.model.GroupThingy;
import sb.model.LineStyle;
import sb.model.Page;
import sb.model.PageItem;
import sb.model.PageNumbering;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.ui.Ruler;
import sb.ui.UIException;
import sb.ui.editor.Editor;
import sb.ui.surface.Surface;
import sb.ui.text.view.LinkedBlockView;
import sb.ui.text.view.PrintableChain;
import sb.util.FloatDimension;
import sb.util.FontConverter;
import sb.util.PageNumber;
import sb.util.SBDocument;
import sb.util.SBEditorKit;
import sb.util.SEditorPane;

/**
 * A text box as it is printed. Unlike the {@link sb.ui.textbox.Textbox} of the editor, which holds a
 * text pane in a scroll pane, it is itself the text pane: it lays the text of its thingy out (the
 * text views find the width of the box through it) and draws it, its background and its border
 * line. A box that is linked to others belongs to a {@link PrintableChain}, whose shared text pane
 * holds the text of the chain; the box then draws its section of that pane.
 * <p>
 * Sizes follow the zoom factor of the surface it lies on; a box is never moved or resized on paper.
 */
public class PrintableTextbox extends SEditorPane implements ThingyComponent {

    private final TextThingy thingy;

    private final SBBorder border;

    private PrintableChain chain;

    private int order;

    private boolean selected;

    /**
     * @param editor the editor (not needed to print a box)
     * @param thingy the text thingy
     */
    public PrintableTextbox(Editor editor, TextThingy thingy) {
        this.thingy = thingy;
        setOpaque(false);
        setEditable(false);
        setEditorKit(new SBEditorKit(true));
        border = new PrintableTextboxBorder(this) {
            @Override
            protected void render(Graphics2D g2d, Rectangle bounds) {
                // the line is drawn in the colour of the thingy
                color = PrintableTextbox.this.thingy.getForegroundColor();
                super.render(g2d, bounds);
            }
        };
        refreshText();
    }

    public TextThingy getTextThingy() {
        return thingy;
    }

    public Thingy getThingy() {
        return thingy;
    }

    public PageItem getPageItem() {
        return thingy;
    }

    public byte[] getData() {
        return thingy.getThingyData() == null ? null : thingy.getData();
    }

    public String getDataAsString() {
        return thingy.getThingyData() == null ? null : thingy.getDataAsString();
    }

    /**
     * Reads the text of the thingy into the box; a linked box lays the text of its chain out again.
     */
    public void refreshText() {
        if (chain != null) {
            layoutChainPane(chain, getZoomFactor());
        } else {
            String text = thingy.getDataAsString();
            if (text != null && text.length() > 0) {
                setText(text);
            }
            setZoom(getTextZoom());
        }
        repaint();
    }

    /**
     * Shows in the page number fields of the text the number of the page the box is printed on
     * (a repeated box lies on several pages).
     */
    void showPageNumbers(Page page) {
        if (chain != null || !(getDocument() instanceof SBDocument)) {
            return;
        }
        SBDocument doc = (SBDocument) getDocument();
        int offset = 0;
        while (offset < doc.getLength()) {
            Element elem = doc.getCharacterElement(offset);
            int end = Math.min(elem.getEndOffset(), doc.getLength());
            Object field = elem.getAttributes().getAttribute(SBEditorKit.SBPGNM);
            if (field instanceof PageNumber) {
                String number = PageNumbering.getPageNumberByType(page.getPageType(), page.getPageNumber(),
                        ((PageNumber) field).getType());
                AttributeSet attrs = elem.getAttributes().copyAttributes();
                try {
                    doc.superRemove(elem.getStartOffset(), end - elem.getStartOffset());
                } catch (BadLocationException e) {
                    throw new UIException(e);
                }
                doc.superInsertString(elem.getStartOffset(), number, attrs);
                end = elem.getStartOffset() + number.length();
            }
            offset = Math.max(end, offset + 1);
        }
    }

    // ---- linked boxes

    public PrintableChain getChain() {
        return chain;
    }

    public void setChain(PrintableChain chain) {
        this.chain = chain;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Gives the shared pane of a chain the zoom factor, lays the text out in the sections of the
     * boxes and makes the pane as wide as the widest box and as high as its text.
     */
    static void layoutChainPane(PrintableChain chain, double zoomFactor) {
        ChainEditorPane pane = chain.getEditor();
        pane.setZoom(zoomFactor);
        LinkedBlockView view = getView(pane);
        view.doLinkedLayout();
        int width = 0;
        for (TextThingy member = chainTop(chain); member != null; member = member.getLinkChild()) {
            width = Math.max(width, (int) Math.ceil(PrintableChain.getInnerWidth(member) * view.getZoom()));
        }
        Insets insets = pane.getInsets();
        pane.setPreferredSize(null);
        int height = pane.getPreferredSize().height;
        // BaseTextboxEditorPane.setSize keeps one pixel less than asked for
        pane.setSize(width + insets.left + insets.right + 1, height + 1);
    }

    private static TextThingy chainTop(PrintableChain chain) {
        for (int i = 0; i < chain.getSize(); i++) {
            if (chain.getPrintableTextbox(i) != null) {
                return chain.getPrintableTextbox(i).getTextThingy().getChainTop();
            }
        }
        return null;
    }

    private static LinkedBlockView getView(SEditorPane pane) {
        return (LinkedBlockView) pane.getUI().getRootView(pane).getView(0);
    }

    // ---- size, place and painting

    /**
     * @return the zoom of the text: pixels per point of the text layout
     */
    private double getTextZoom() {
        return getZoomFactor() * FontConverter.DPI / 72.0;
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        if (chain == null && Double.compare(getZoom(), getTextZoom()) != 0) {
            setZoom(getTextZoom());
        }
    }

    @Override
    public int getX() {
        return pageToSurface(thingy.getX());
    }

    @Override
    public int getY() {
        return pageToSurface(thingy.getY());
    }

    @Override
    public int getWidth() {
        return inchToPixel(thingy.getWidth());
    }

    @Override
    public int getHeight() {
        return inchToPixel(thingy.getHeight());
    }

    private int inchToPixel(float inches) {
        return Ruler.inchToPixel(inches * getZoomFactor());
    }

    /**
     * A member of a group lies inside the group's border line.
     */
    private int pageToSurface(float inches) {
        GroupThingy group = thingy.getGroupThingy();
        return inchToPixel(inches) + (group == null ? 0 : group.getBorderWidth());
    }

    /**
     * The text lies inside the margin, which the text views scale as they scale the text; the
     * border line is kept free when the text is painted.
     */
    @Override
    public Insets getInsets() {
        return getInsets(new Insets(0, 0, 0, 0));
    }

    @Override
    public Insets getInsets(Insets insets) {
        Insets margin = getMargin();
        if (margin == null) {
            insets.set(0, 0, 0, 0);
        } else {
            insets.set(margin.top, margin.left, margin.bottom, margin.right);
        }
        return insets;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Color background = thingy.getBackgroundColor();
        if (background != null) {
            g.setColor(background);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        Insets line = border.getBorderInsets(this);
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.clipRect(line.left, line.top, getWidth() - line.left - line.right, getHeight() - line.top - line.bottom);
            g2.translate(line.left, line.top);
            if (chain != null) {
                paintSection(g2);
            } else {
                super.paintComponent(g2);
            }
        } finally {
            g2.dispose();
        }
    }

    /**
     * Draws this box's section of the chain's text pane, at the place where the text of a box
     * starts.
     */
    private void paintSection(Graphics2D g) {
        ChainEditorPane pane = chain.getEditor();
        LinkedBlockView view = getView(pane);
        float[] heights = view.getFixedHeights();
        if (heights == null || order >= heights.length) {
            return;
        }
        // the text views scale the pane's margin with the text
        double zoom = view.getZoom();
        int start = (int) Math.round(view.getSectionStart(order) * zoom);
        int top = (int) Math.round((pane.getInsets().top + view.getSectionStart(order)) * zoom);
        g.translate(0, -start);
        g.clipRect(0, top, pane.getWidth(), (int) Math.ceil(heights[order] * zoom));
        pane.paint(g);
    }

    // ---- page item component

    /**
     * @return the thickness of the border line in points, as the text layout counts it
     */
    public int getBorderThickness() {
        return PrintableChain.getBorderThickness(thingy);
    }

    @Override
    public SBBorder getBorder() {
        return border;
    }

    public Surface getSurface() {
        for (Component c = getParent(); c != null; c = c.getParent()) {
            if (c instanceof Surface) {
                return (Surface) c;
            }
        }
        return null;
    }

    public float getZoomFactor() {
        Surface surface = getSurface();
        return surface == null ? 1f : (float) surface.getZoomFactor();
    }

    public LineStyle getLineStyle() {
        return thingy.getLineStyle();
    }

    public void setLineStyle(LineStyle lineStyle) {
        thingy.setLineStyle(lineStyle);
    }

    public void select() {
        selected = true;
    }

    public void deselect() {
        selected = false;
    }

    public boolean isSelected() {
        return selected;
    }

    public Shape getOutline() {
        return new Rectangle(getX(), getY(), getWidth(), getHeight());
    }

    public float getMinHeight() {
        return thingy.getMinHeight();
    }

    public float getMinWidth() {
        return thingy.getMinWidth();
    }

    public FloatDimension getDefaultSize() {
        return new FloatDimension(getMinWidth(), getMinHeight());
    }

    /**
     * Moves the box (and its thingy) to a place on the surface, in pixels.
     */
    public void setPosition(int x, int y) {
        thingy.setX(Ruler.pixelToInch(x) / getZoomFactor());
        thingy.setY(Ruler.pixelToInch(y) / getZoomFactor());
        setLocation(x, y);
    }

    public void setWidth(int width) {
        thingy.setWidth(Ruler.pixelToInch(width) / getZoomFactor());
        super.setSize(width, super.getHeight());
    }

    public void setHeight(int height) {
        thingy.setHeight(Ruler.pixelToInch(height) / getZoomFactor());
        super.setSize(super.getWidth(), height);
    }

    /**
     * Nothing on paper can be moved.
     */
    public boolean isMovePoint(Point p) {
        return false;
    }

    public boolean isEditState() {
        return false;
    }

    public void setEditState(boolean state) {
    }

    public void translateICPoint(Point point) {
        if (point != null) {
            point.translate(getX(), getY());
        }
    }
}
