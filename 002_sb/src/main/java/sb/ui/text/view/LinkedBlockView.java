/*
 * Stacks child views top to bottom and scales painting and coordinate mapping by a zoom factor.
 * Layout runs in one of two modes. After initSections has stored per-section widths and heights,
 * doLinkedLayout wraps paragraphs to the first section's width. Otherwise doLayout wraps them to a
 * maximum width derived from the container's textbox. Both modes rebuild parallel arrays of child
 * offsets and spans, which paint, getPreferredSpan, getViewIndex and childAllocation then read.
 * The section queries walk the fixed heights cumulatively to map a y coordinate onto a section.
 */
package sb.ui.text.view;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.CompositeView;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

import org.apache.log4j.Logger;

import sb.editor.comp.BaseTextboxEditorPane;
import sb.ui.print.PrintableTextbox;
import sb.ui.textbox.Textbox;
import sb.ui.textbox.TextboxEditorPane;
import sb.util.FontConverter;
import sb.util.SEditorPane;

public class LinkedBlockView extends CompositeView {

    /**
     * Creates a non-scalable view with default insets
     * 
     * @param elem
     *            javax.swing.text.Element
     * @param axis
     *            int
     */
    public LinkedBlockView(final Element elem, final int axis) {
        this(elem, axis, false);
    }

    public LinkedBlockView(final Element elem, final int axis,
        final boolean isScalable) {
        this(elem, axis, isScalable, 3, 3);
    }

    /**
     * Both extra insets start the text further from the sides; the bottom inset keeps Java's
     * default of 0 unless a subclass assigns it.
     */
    public LinkedBlockView(final Element elem, final int axis,
        final boolean isScalable, final int leftBodyInset,
        final int rightBodyInset) {
        super(elem);
        this.scalable = isScalable;
        this.additionalLeftInset = leftBodyInset;
        this.additionalRightInset = rightBodyInset;
    }

    /**
     * Only when this is true and the container is an SEditorPane does getZoom take the pane's
     * zoom; otherwise that part of the factor is 1.
     */
    private boolean scalable;

    /**
     * Additional left inset of view's text in Thingy's rectangle
     */
    protected int additionalLeftInset;

    /**
     * Additional right inset of view's text in Thingy's rectangle
     */
    protected int additionalRightInset;

    /**
     * Additional bottom inset of view's text in Thingy's rectangle
     */
    protected int additionalBottomInset;

    /**
     * These three hints are installed on the Graphics2D by paint before any child is drawn.
     */
    public static final Object fractionalMetric = RenderingHints.VALUE_FRACTIONALMETRICS_OFF;
    public static final Object textAntialiasing = RenderingHints.VALUE_TEXT_ANTIALIAS_ON;
    public static final Object strokeControl = RenderingHints.VALUE_STROKE_NORMALIZE;

    /**
     * Fixed widths of the linked sections
     */
    protected float[] fixedWidths;

    /**
     * Fixed heights of the linked sections
     */
    protected float[] fixedHeights;

    /**
     * Minimal height of Textbox
     */
    protected float minHeight;

    /**
     * Maximal width of Textbox
     */
    protected float maxWidth;

    /**
     * Preferred span along X axis
     */
    protected float preferredWidth;
    
    /**
     * The offsets from the allocation to use for each of the axes export it
     * to the user of the view When the index of the one-dimentional array
     * corresponds to index of a child View, value of one-dimentional array
     * corresponds to y coordinate of the child View
     */
    protected float[] childYOffsets = {0};

    /**
     * The offsets from the allocation to use for each of the axes export it
     * to the user of the view When the index of the one-dimentional array
     * corresponds to index of a child View, value of one-dimentional array
     * corresponds to x coordinate of the child View
     */
    protected float[] childXOffsets = {0};

    /**
     * The spans of each child view along y axis
     */
    protected float[] childYSpans = {0};

    /**
     * The spans of each child view along x axis
     */
    protected float[] childXSpans = {0};

    /**
     * Width of the container
     */
    protected float containerWidth = Integer.MAX_VALUE;

    /**
     * Height of the container
     */
    protected float containerHeight = Integer.MAX_VALUE;
    
    /**
     * Paints every child that meets the clip, using the stored child offsets and spans in unzoomed
     * coordinates.
     */
    @Override
    public void paint(Graphics g, Shape allocation) {
        Graphics2D g2d = (Graphics2D)g;
        double zoomFactor = getZoom();
        AffineTransform old = g2d.getTransform();
        // Scaling the whole context lets children paint at unzoomed sizes; the original transform
        // is saved so it can be put back afterwards.
        g2d.scale(zoomFactor, zoomFactor);
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                fractionalMetric);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                textAntialiasing);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, strokeControl);
        Rectangle tempRect = new Rectangle();
        Rectangle alloc = (allocation instanceof Rectangle) 
            ? (Rectangle)allocation
            : allocation.getBounds();
        int n = getViewCount();
        // All children share one x: the view's left inset plus the extra left inset.
        int x = alloc.x + getLeftInset() + additionalLeftInset;
        int y = alloc.y + getTopInset();
        // The clip is read after scaling, so it is in the same unzoomed space as tempRect.
        Rectangle clip = g.getClipBounds();
        // A child count that differs from the offset array length means the arrays are stale, so
        // layout is redone in the mode matching whether sections are set.
        if (n != childYOffsets.length) {
            if (fixedWidths != null) {
                doLinkedLayout();
            } else {
                doLayout();
            }
        }
        for (int i = 0; i < n; i++) {
            tempRect.x = x;
            tempRect.y = y + (int) childYOffsets[i];
            // A child narrower than maxWidth is still given the full width, so right-aligned or
            // centered text lines up across paragraphs.
            tempRect.width = (int) Math.max(childXSpans[i], maxWidth);
            tempRect.height = (int) childYSpans[i];
            if (tempRect.intersects(clip)) {
                paintChild(g, tempRect, i);
            }
        }
        if (fixedWidths != null) {
            
        }
        // Restoring the transform keeps the zoom from leaking into whatever the caller paints
        // next.
        g2d.setTransform(old);
    }
    
    /**
     * Paints one of the View's children.
     * 
     * @param g the Graphics context
     * @param alloc the allocation region for the child
     */
    protected void paintChild(Graphics g, Rectangle alloc, int index) {
        View child = getView(index);
        child.paint(g, alloc);
    }

    /**
     * Minimum and maximum both equal the preferred span, so a parent cannot stretch or shrink this
     * view.
     */
    public float getMinimumSpan(int axis) {
        return getPreferredSpan(axis);
    }

    public float getMaximumSpan(int axis) {
        return getPreferredSpan(axis);
    }

    /**
     * Bottom edge of the last child in unzoomed coordinates, without minHeight, the bottom inset
     * or zoom.
     */
    public float getLastY() {
        float span = childYOffsets[childYOffsets.length - 1] 
                + childYSpans[childYOffsets.length - 1];
        return span;
    }

    /**
     * Width comes from preferredWidth. Height is the last child's bottom edge raised to minHeight,
     * plus the bottom inset; both are then multiplied by zoom. Example: last child at offset 40
     * with span 20 and minHeight 100 gives 100, and zoom 1.5 makes it 150. A NullPointerException
     * is logged and yields 0.
     */
    public float getPreferredSpan(int axis) {
        try {
            float f;
            if (axis == X_AXIS) {
                f = preferredWidth;
            } else {
                float span = childYOffsets[childYOffsets.length - 1] 
                        + childYSpans[childYOffsets.length - 1];
                span = Math.max(minHeight, span);
                f = span;
            }
            float zoom = (float)getZoom();
            // apply zoom; the height also gets the bottom inset
            if (axis == 0) {
                f *= zoom;
            } else {
                f += additionalBottomInset;
                f *= zoom;
            }
            return f;
        } catch (NullPointerException ex) {
            Logger.getLogger(LinkedBlockView.class).info(
                "NullPointerException in getPreferredSpan method of BlockView");
            return 0;
        }
    }

    /**
     * Gives CompositeView's mapping with forward bias, without the zoom scaling that modelToView
     * applies.
     */
    public Shape superModelToView(final int pos, final Shape allocation)
        throws BadLocationException {
        return super.modelToView(pos, allocation, Position.Bias.Forward);
    }

    /**
     * Maps through CompositeView and then scales x, y and height by zoom. It forces width 1, which
     * gives a caret-shaped rectangle. Example: x 10 at zoom 2 becomes 20. If the parent throws a
     * NullPointerException, the scaling is applied to the given allocation's bounds instead.
     */
    public Shape modelToView(int pos, Shape allocation, Position.Bias bias)
            throws BadLocationException {
        float zoomFactor = (float)getZoom();
        Rectangle alloc = allocation.getBounds();
        try {
            Shape s = super.modelToView(pos, alloc, bias);
            alloc = s.getBounds();
        } catch (NullPointerException npe) {
            Logger.getLogger(LinkedBlockView.class).info(
                "NullPointerException in modelToView method of BlockView");
        }
        
        alloc.x = Math.round(alloc.x * zoomFactor);
        alloc.y = Math.round(alloc.y * zoomFactor);
        alloc.width = 1;
        alloc.height = Math.round(alloc.height * zoomFactor);
        return alloc;
    }

    /**
     * Reverses the zoom on the point, then picks the child whose vertical range in childYOffsets
     * holds the unzoomed y. That child maps the point; 0 is returned when no child is found.
     */
    public int viewToModel(float x, float y, Shape allocation, Position.Bias[] bias) {
        float zoomFactor = (float)getZoom();
        Rectangle alloc = allocation.getBounds();
        x /= zoomFactor;
        y /= zoomFactor;
        alloc.x = Math.round(alloc.x / zoomFactor);
        alloc.y = Math.round(alloc.y / zoomFactor);
        alloc.width = Math.round(alloc.width / zoomFactor);
        alloc.height = Math.round(alloc.height / zoomFactor);
        
        View v = getViewAtPoint((int) y);
        int index = getViewIndex((int) y);
        return v != null 
                ? v.viewToModel(x, y, getChildAllocation(index, allocation), bias)
                : 0;
        
    }

    /**
     * Combines two factors. The pane's zoom applies only for scalable views in an SEditorPane. A
     * BaseTextboxEditorPane adds a scale of FontConverter.DPI/72. When both apply they multiply,
     * so pane zoom 2 with a DPI of 144 gives 4.
     */
    public double getZoom() {
        double result = 1.;
        if (scalable && getContainer() instanceof SEditorPane) {
            result = ((SEditorPane)getContainer()).getZoom();
            }
        if (getContainer() instanceof BaseTextboxEditorPane) {
            result = result * FontConverter.DPI / 72.;
        }
        return result;
    }

    /**
     * Set Thingy's fixed widths and heights
     *
     * @param widths
     *            float[]
     * @param heights
     *            float[]
     */
    public void initSections(final float[] widths, final float[] heights) {
        // Keeps both arrays by reference; they must be non-empty, with widths indexed in parallel
        // with heights. minHeight becomes the total height, so the view never reports less than
        // all sections. maxWidth becomes the widest section. Example: heights {100,50} give
        // minHeight 150, and widths {200,300} give maxWidth 300. preferredWidth is reset to 0.
        fixedWidths = widths;
        fixedHeights = heights;
        maxWidth = 0;
        preferredWidth = 0;
        minHeight = 0;
        for (int i = 0; i < heights.length; i++) {
            minHeight += heights[i];
        }
        maxWidth = fixedWidths[0];
        for (int i = 1; i < widths.length; i++) {
            if (fixedWidths[i] > maxWidth) {
                maxWidth = fixedWidths[i];
            }
        }
    }

    /**
     * @return float[]
     */
    public float[] getFixedWidths() {
        return fixedWidths;
    }

    /**
     * @return float[]
     */
    public float[] getFixedHeights() {
        return fixedHeights;
    }

    /**
     * @param y
     *            - coordinate in the thingy
     * @return order
     */
    public int getOrder(final float y) {
        // Returns the index of the first section whose cumulative bottom lies below y. With
        // heights {100,50}, y 30 gives 0, y 120 gives 1, and y 200 falls through to the last
        // index. It returns 0 when no sections are set.
        int totalHeight = 0;
        if (fixedHeights == null) {
            return 0;
        }
        for (int i = 0; i < fixedHeights.length; i++) {
            if (totalHeight + fixedHeights[i] > y) {
                return i;
            }
            totalHeight += fixedHeights[i];
        }
        return fixedWidths.length - 1;
    }

    /**
     * @param y
     *            - coordinate in the thingy
     * @param rowSpan
     *            - text token height
     * @return order
     */
    public int getOrder(final float y, final float rowSpan) {
        // Like getOrder(y), but a section is chosen only if the row height is strictly less than
        // that section's height, so a section too short for the row is passed over. With heights
        // {10,50}, y 5 and rowSpan 12 skip section 0 and return 1.
        int totalHeight = 0;
        if (fixedHeights == null) {
            return 0;
        }
        for (int i = 0; i < fixedHeights.length; i++) {
            if (totalHeight + fixedHeights[i] > y
                && rowSpan < fixedHeights[i]) {
                return i;
            }
            totalHeight += fixedHeights[i];
        }
        return fixedWidths.length - 1;
    }

    /**
     * @param index
     * @return start of linked section with the given index
     */
    public float getSectionStart(final int index) {
        // Sums the heights of all sections before index, so index must not exceed the section
        // count. With heights {100,50,80}, index 2 gives 150 and index 0 gives 0.
        int totalHeight = 0;
        if (fixedHeights != null) {
            for (int i = 0; i < index; i++) {
                totalHeight += fixedHeights[i];
            }
            return totalHeight;
        } else {
            return 0f;
        }
    }

    /**
     * Get span - the value of the width that depends on position y
     *
     * @param y
     *            float
     *
     * @return float
     */
    public float getSpan(final float y) {
        // Returns the width of the section holding y, the last width for y beyond all sections,
        // and -1 when no sections are set. With heights {100,50} and widths {200,300}, y 120 gives
        // 300.
        int totalHeight = 0;
        if (fixedHeights != null) {
            for (int i = 0; i < fixedHeights.length; i++) {
                if (totalHeight + fixedHeights[i] > y) {
                    return fixedWidths[i];
                }
                totalHeight += fixedHeights[i];
            }
            return fixedWidths[fixedWidths.length - 1];
        }
        return -1;
    }

    /**
     * Get start of the next span i.e. the next fixed height - start of next
     * linked section.
     *
     * @param y
     * @return float
     */
    public float getNextSpanStart(final float y) {
        // Returns the bottom edge of the section holding y. The last section is not checked, so y
        // in or past it gives -1, as does having no sections. With heights {100,50}, y 30 gives
        // 100 and y 120 gives -1.
        int totalHeight = 0;
        if (fixedHeights != null) {
            for (int i = 0; i < fixedHeights.length - 1; i++) {
                if (totalHeight + fixedHeights[i] > y) {
                    return totalHeight + fixedHeights[i];
                }
                totalHeight += fixedHeights[i];
            }
        }
        return -1;
    }

    /**
     * Forces the preferences for the children to be recalculated.
     */
    public void doLayout() {
        // Rebuilds all four arrays at the current child count and refreshes maxWidth through
        // checkWidth. It then stacks children so each offset is the sum of the spans above it;
        // spans 20 and 30 give offsets 0 and 20. preferredWidth ends as the widest capped child
        // width.
        float totalOffset = 0;
        int cnt = getViewCount();
        childYOffsets = new float[cnt];
        childXOffsets = new float[cnt];
        childYSpans = new float[cnt];
        childXSpans = new float[cnt];

        preferredWidth = 0f;
        checkWidth();
        float width = maxWidth;
        for (int i = 0; i < cnt; i++) {
            View v = getView(i);
            childYOffsets[i] = totalOffset;
            if (v instanceof SBParagraphView) {
                SBParagraphView parView = (SBParagraphView)v;
                // A paragraph is told where it starts and is reflowed to the wrap width. The
                // 100000 height leaves its height unconstrained, so its preferred height below
                // reflects the new wrapping.
                parView.setParagraphStart((int)totalOffset);
                parView.resetChildrenSpan();
                parView.layoutChanged(Y_AXIS);
                parView.setSize((int)width, 100000);
                parView.y = (int) totalOffset;
            }
            childYSpans[i] = v.getPreferredSpan(Y_AXIS);
            childXSpans[i] = v.getPreferredSpan(X_AXIS);
            // Child widths are capped only when a positive maxWidth is known.
            if (maxWidth > 0 && childXSpans[i] > maxWidth) {
                childXSpans[i] = maxWidth;
            }
            preferredWidth = Math.max(preferredWidth, childXSpans[i]);
            totalOffset += childYSpans[i];
            
        }
        
    }

    /**
     * Linked-mode layout: callers run it only after initSections has set fixedWidths. Offsets
     * accumulate in an int, so each is a whole number.
     */
    public void doLinkedLayout() {
        int totalOffset = 0;
        int cnt = getViewCount();
        childYOffsets = new float[cnt];
        childYSpans = new float[cnt];
        childXOffsets = new float[cnt];
        childXSpans = new float[cnt];
        
        // Every paragraph wraps to the first section's width, whatever section it later falls in.
        float width = fixedWidths[0];
        
        for (int i = 0; i < cnt; i++) {
            View v = getView(i);
            childYOffsets[i] = totalOffset;
            if (v instanceof SBParagraphView) {
                SBParagraphView parView = (SBParagraphView)v;
                parView.setParagraphStart(totalOffset);
                parView.resetChildrenSpan();
                // The natural width is read before layoutChanged invalidates the paragraph. It is
                // then capped to the wrap width, so short paragraphs keep their narrower width in
                // childXSpans.
                float w = (int)parView.getPreferredSpan(X_AXIS);
                parView.layoutChanged(Y_AXIS);
                if (w > width) {
                    w = width;
                }
                parView.layout((int)w, 100000);
                childXSpans[i] = w;
                parView.y = totalOffset;
            } 
            childYSpans[i] = v.getPreferredSpan(Y_AXIS);
            // Each child, paragraph or not, is sized to the wrap width and its own preferred
            // height.
            v.setSize(width, childYSpans[i]);
            totalOffset += childYSpans[i];
        }
    }


    /**
     * The parent first updates the child list for the document change; the arrays are then rebuilt
     * in the mode matching whether sections are set.
     */
    @Override
    protected void updateLayout(
        final DocumentEvent.ElementChange ec,
        final DocumentEvent e, final Shape a) {
        super.updateLayout(ec, e, a);
        if (fixedWidths != null) {
            doLinkedLayout();
        } else {
            doLayout();
        }
    }

    /**
     * The x coordinate and the allocation are ignored; only y picks the child.
     */
    @Override
    protected View getViewAtPoint(int x, int y, Rectangle alloc) {
        return getViewAtPoint(y);
    }

    public View getViewAtPoint(int y) {
        return getView(getViewIndex(y)); 
    }

    /**
     * Uses the stored offsets. A y above the first offset gives 0. Otherwise it finds i with
     * offset[i] <= y < offset[i+1], and anything at or below the last offset gives the last index.
     * With offsets {0,20,50}, y 25 gives 1 and y 70 gives 2.
     */
    public int getViewIndex(int y) {
        if (y < childYOffsets[0]) {
            return 0;
        }
        for (int i = 0; i < childYOffsets.length - 1; i++) {
            if (y >= childYOffsets[i] && y < childYOffsets[i + 1]) {
                return i;
            }
        }
        return childYOffsets.length - 1;
    }

    /**
     * Shifts the child right by the extra left inset and gives it the full zoomed preferred width.
     * Offset and height come from the arrays. The index is clamped to the last entry so a stale,
     * shorter array is not overrun.
     */
    @Override
    protected void childAllocation(int index, Rectangle a) {
        if (a != null) {
            a.x += additionalLeftInset;
            a.width = (int)getPreferredSpan(X_AXIS);
            int ind = Math.min(index, childYOffsets.length - 1);
            a.y += childYOffsets[ind];
            a.height = (int)childYSpans[ind];
        }
    }

    /**
     * Because both checks return false, no point is treated as lying before or after the children.
     */
    @Override
    protected boolean isBefore(final int x, final int y, final Rectangle alloc) {
        return false;
    }

    @Override
    protected boolean isAfter(final int x, final int y, final Rectangle alloc) {
        return false;
    }

    /**
     * A model position maps to the index of the child element that contains it, so children
     * correspond one to one with child elements.
     */
    @Override
    protected int getViewIndexAtPosition(final int pos) {
        Element elem = getElement();
        return elem.getElementIndex(pos);
    }

    /**
     * Layout is redone only when the width or height actually changes. The fields start at
     * Integer.MAX_VALUE, so the first real size triggers a layout.
     */
    @Override
    public void setSize(final float width, final float height) {
        if (Float.compare(containerWidth, width) != 0
                || Float.compare(height, containerHeight) != 0) {
            containerWidth = width;
            containerHeight = height;
            if (fixedWidths == null) {
                doLayout();
            } else {
                doLinkedLayout();
            }
        }
    }

    /**
     * For a textbox or printable textbox container, the page item width is multiplied by 72 and
     * rounded. Twice the border thickness plus one and both extra insets are then taken off.
     * Example: width 2 and border 1 give 144 - 4 - 6 = 134. A result of zero or less, as from
     * other containers or a missing page item, falls back to containerWidth.
     */
    protected void checkWidth() {
        float originalWidth = 0;
        if (getContainer() instanceof TextboxEditorPane) {
            TextboxEditorPane tp = (TextboxEditorPane) getContainer();
            Textbox tb = tp.getTextbox();
            int thickness = tb.getBorderThickness() + 1;
            float w = 0;
            if (tb.getPageItem() != null) {
                    w = tb.getPageItem().getWidth(); 
            }
            originalWidth = Math.round(72 * w) - 2 * thickness;
        } else        
        if (getContainer() instanceof PrintableTextbox) {
            PrintableTextbox tb = (PrintableTextbox) getContainer();
            int thickness = tb.getBorderThickness() + 1;
            float w = tb.getPageItem().getWidth();
            originalWidth = Math.round(72 * w) - 2 * thickness;
        }
 
        originalWidth -= additionalLeftInset + additionalRightInset;
        if (originalWidth <= 0) {
            originalWidth = containerWidth;
        }
        maxWidth = originalWidth;
    }
}
