package sb.ui.text.view;

import javax.swing.text.Element;
import javax.swing.text.ParagraphView;
import javax.swing.text.View;

/**
 * The paragraph view of the text boxes. In the text of a chain of linked boxes
 * ({@link LinkedBlockView} with sections) the lines of a paragraph take the width of the section
 * (box) they lie in, and a line that would cross into the next section starts at the top of that
 * section instead: the text flows from box to box.
 */
public class SBParagraphView extends ParagraphView {

    /** Top of the paragraph in its block, as laid out last by the block. */
    public int y;

    /** Top of the paragraph in its block, used while laying out the lines. */
    private int paragraphStart;

    public SBParagraphView(Element elem) {
        super(elem);
    }

    /**
     * @param start where the paragraph begins in its block (in points from the top of the text)
     */
    public void setParagraphStart(int start) {
        this.paragraphStart = start;
    }

    /**
     * Makes the lines be broken again at the next layout: their widths depend on where the paragraph
     * begins.
     */
    public void resetChildrenSpan() {
        layoutChanged(getFlowAxis());
    }

    /**
     * Lays out the lines for the given width and height (the width of the first section in a chain).
     */
    @Override
    public void layout(int width, int height) {
        super.layout(width, height);
    }

    /**
     * @return the block of a chain this paragraph lies in, null outside a chain
     */
    private LinkedBlockView getSections() {
        View parent = getParent();
        if (parent instanceof LinkedBlockView && ((LinkedBlockView) parent).getFixedHeights() != null) {
            return (LinkedBlockView) parent;
        }
        return null;
    }

    /**
     * In a chain, a line is as wide as the section it is expected to lie in.
     */
    @Override
    public int getFlowSpan(int index) {
        int span = super.getFlowSpan(index);
        LinkedBlockView sections = getSections();
        if (sections == null || span == Integer.MAX_VALUE) {
            return span;
        }
        int[] heights = new int[index];
        for (int i = 0; i < index; i++) {
            heights[i] = (int) getView(i).getPreferredSpan(Y_AXIS);
        }
        int[] offsets = pushToSections(heights, index, sections);
        float top = paragraphStart + getTopInset() + offsets[index];
        float expected;
        if (index > 0) {
            expected = heights[index - 1];
        } else {
            expected = (getLayoutViewCount() > 0) ? getLayoutView(0).getPreferredSpan(Y_AXIS) : 0;
        }
        if (crossesSection(sections, top, expected)) {
            top = sections.getNextSpanStart(top);
        }
        float width = sections.getSpan(top) - getLeftInset() - getRightInset();
        return span - layoutSpan + Math.max(1, (int) width);
    }

    /**
     * In a chain, lines that would cross a section boundary are moved down to the next section.
     */
    @Override
    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        super.layoutMajorAxis(targetSpan, axis, offsets, spans);
        LinkedBlockView sections = getSections();
        if (sections != null) {
            int[] pushed = pushToSections(spans, spans.length, sections);
            System.arraycopy(pushed, 0, offsets, 0, spans.length);
        }
    }

    /**
     * In a chain, the height includes the space left free where lines were moved to the next section.
     */
    @Override
    public float getPreferredSpan(int axis) {
        LinkedBlockView sections = getSections();
        if (axis != Y_AXIS || sections == null) {
            return super.getPreferredSpan(axis);
        }
        int n = getViewCount();
        int[] heights = new int[n];
        for (int i = 0; i < n; i++) {
            heights[i] = (int) getView(i).getPreferredSpan(Y_AXIS);
        }
        return pushToSections(heights, n, sections)[n] + getTopInset() + getBottomInset();
    }

    /**
     * @param heights heights of the first lines
     * @param count number of lines
     * @return the top of each line below the paragraph's top inset, once lines crossing a section
     *         boundary are moved to the next section; the last element is the height of the lines
     */
    private int[] pushToSections(int[] heights, int count, LinkedBlockView sections) {
        int[] offsets = new int[count + 1];
        float base = paragraphStart + getTopInset();
        int top = 0;
        for (int i = 0; i < count; i++) {
            float absolute = base + top;
            if (crossesSection(sections, absolute, heights[i])) {
                top += Math.round(sections.getNextSpanStart(absolute) - absolute);
            }
            offsets[i] = top;
            top += heights[i];
        }
        offsets[count] = top;
        return offsets;
    }

    /**
     * @return true if a line of the given height at the given top would cross into the next section
     *         and is not the first line of its section (which could not be placed better)
     */
    private static boolean crossesSection(LinkedBlockView sections, float top, float height) {
        float next = sections.getNextSpanStart(top);
        if (next < 0 || top + height <= next) {
            return false;
        }
        return top > getSectionStart(sections, top);
    }

    /**
     * @return where the section that holds the given position begins
     */
    private static float getSectionStart(LinkedBlockView sections, float position) {
        float[] heights = sections.getFixedHeights();
        float start = 0;
        for (int i = 0; i < heights.length - 1; i++) {
            if (start + heights[i] > position) {
                return start;
            }
            start += heights[i];
        }
        return start;
    }
}
