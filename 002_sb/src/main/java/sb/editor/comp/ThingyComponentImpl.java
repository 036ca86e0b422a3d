/*
 * Shows one Thingy model object as a Swing component on an editing surface, writing position,
 * colours and line style through to the model as they change. Coordinate conversion shifts values
 * by the border width of the enclosing group, if any. select lifts the component to the front of
 * its layered surface after saving the model's z value, and deselect puts it back at that saved
 * position; zMoved makes sure each lift is undone once. Painting fills the background, then draws
 * the outline, with a ShapeRenderer built over a shape sized to the component.
 */
package sb.editor.comp;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.swing.JLayeredPane;

import sb.model.GroupThingy;
import sb.model.LineStyle;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.ui.editor.Editor;
import sb.ui.print.PrintableSurface;
import sb.ui.surface.BookletPageSurface;
import sb.ui.surface.Surface;
import sb.ui.surface.rubberband.ShapeUtil;

public class ThingyComponentImpl extends AbstractPageItemComponent implements ThingyComponent {
    private final Editor editor;
    /**
     * Z value read from the model when select moves the component to the front; deselect uses it
     * as the layer position to restore.
     */
    protected int tempZOrder;
    /**
     * True from a select that moved the component until the deselect that restores it, so a second
     * select cannot overwrite tempZOrder with the front position.
     */
    protected boolean zMoved;
    /**
     * When true, select and deselect leave the stacking order untouched.
     */
    protected boolean ignoreReordering;

    public ThingyComponentImpl(Editor editor, Thingy thingy) {
        super(thingy);
        this.editor = editor;
    }

    public Thingy getThingy() {
        return (Thingy) getPageItem();
    }

    public void setThingy(Thingy thingy) {
        setPageItem(thingy);
    }

    @Override
    public void setPosition(int x, int y) {
        // The model gets page units with the group border removed; the component itself is placed
        // in raw surface pixels.
        getThingy().setX(surfaceToPage(x));
        getThingy().setY(surfaceToPage(y));
        setLocation(x, y);
    }

    @Override
    public Color getForeground() {
        return getThingy().getForegroundColor();
    }

    @Override
    public void setForeground(Color fg) {
        super.setForeground(fg);
        getThingy().setForegroundColor(fg);
    }

    @Override
    public void setBackground(Color bg) {
        super.setBackground(bg);
        getThingy().setBackgroundColor(bg);
    }

    @Override
    public Color getBackground() {
        Color color = getThingy().getBackgroundColor();
        // Falls back to the component's own background when the model has no background colour.
        return color == null ? super.getBackground() : color;
    }

    public String getDataAsString() {
        // Only a text thingy with data yields a string; every other case returns null.
        if (getThingy() instanceof TextThingy && getThingy().getThingyData() != null)
            return ((TextThingy) getThingy()).getDataAsString();
        else
            return null;
    }

    public byte[] getData() {
        if (getThingy().getThingyData() != null)
            return getThingy().getData();
        else
            return null;
    }

	/*
	 *  Brings the thingy to the top of the surface.
	 */

    @Override
    public void select() {
        Surface surface = getSurface();
        selected = true;
        // Position 0 is already the front of its layer, so the move happens only when the
        // component is on this surface, not in front, has an item, is not suppressed and is not
        // already lifted.
        if (surface != null && (((Container) surface).isAncestorOf(this)) &&
                ((JLayeredPane) surface).getPosition(this) != 0 && getPageItem() != null && !ignoreReordering && !zMoved) {
            zMoved = true;
            // Saves the model's z rather than the current pane position, so deselect restores the
            // stored order.
            tempZOrder = getThingy().getZ();

            // The traversal policy is flagged as reordering only while the component is moved and
            // revalidated.
            editor.getTraversalPolicy().setReordering(true);
            ((JLayeredPane) surface).moveToFront(this);
            revalidate();
            editor.getTraversalPolicy().setReordering(false);
        }

        // Focus is requested only in layout view and only while the find/replace dialog is hidden.
        if (editor.isLayoutView() && !editor.getEditorDialogManager().getFindReplaceDialog().isVisible()) {
            requestFocus();
        }
    }

    @Override
    public void deselect() {
        super.deselect();
        Surface surface = getSurface();
        // A repeating thingy on a booklet page also appears on the opposing page, so its component
        // there is deselected too.
        if (surface instanceof BookletPageSurface && getThingy().isRepeating()) {
            BookletPageSurface bookletPageSurface = (BookletPageSurface) surface;
            Surface opposite = bookletPageSurface.getTableTopSurface().getOpposingSurface(bookletPageSurface);
            PageItemComponent comp = opposite.getPageItemComponent(getThingy());
            if (comp != null && comp.isSelected())
                comp.deselect();
        }

        // Restores the layer position saved by select and clears zMoved first, so a second
        // deselect does nothing.
        if (surface != null && !ignoreReordering && zMoved) {
            zMoved = false;
            editor.getTraversalPolicy().setReordering(true);
            ((JLayeredPane) surface).setPosition(this, tempZOrder);
            revalidate();
            editor.getTraversalPolicy().setReordering(false);
        }
    }

    public LineStyle getLineStyle() {
        if (getThingy() == null)
            return null;
        else
            return getThingy().getLineStyle();
    }

    public void setLineStyle(LineStyle style) {
        getThingy().setLineStyle(style);
    }

    /**
     * Specialization for Thingys. Optionally subtract out border widths.
     */
    @Override
    protected float surfaceToPage(int location) {
        // Example: with a group border of 3, surface location 53 is converted as 50.
        GroupThingy groupThingy = getThingy().getGroupThingy();
        if (groupThingy != null)
            location -= groupThingy.getBorderWidth();
        return super.surfaceToPage(location);
    }

    /**
     * Specialization for thingys.
     */
    @Override
    protected int pageToSurface(float inches) {
        GroupThingy groupThingy = getThingy().getGroupThingy();
        int result = super.pageToSurface(inches);
        // Inverse of surfaceToPage: the group border is added back after scaling, so
        // surfaceToPage's 50 maps back to 53.
        if (groupThingy != null)
            result += groupThingy.getBorderWidth();
        return result;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Fill and outline are drawn before the superclass paint, so the outline sits over the
        // fill and under any content painted afterwards.
        drawBordersAndFill(g);
        super.paintComponent(g);
    }

    protected void drawBordersAndFill(Graphics g) {
        fill(g);
        drawOutline(g);
    }

    protected void fill(Graphics g) {
        if (getThingy().getBackgroundColor() != null)
            getRenderer(g).fill(getThingy().getBackgroundColor());
    }

    public void drawOutline(Graphics g) {
        // On a printable surface a NONE line style draws nothing; on other surfaces NONE is passed
        // as true in the renderer's final flag.
        if (getSurface() instanceof PrintableSurface && LineStyle.NONE.equals(getThingy().getLineStyle()))
            return;
        if (getThingy().getForegroundColor() != null)
            getRenderer(g).draw(getThingy().getLineStyle(), getZoomFactor(), getThingy().getForegroundColor(),
                    LineStyle.NONE.equals(getThingy().getLineStyle()));
    }

    public Shape getShapeType() {
        // A new shape on each call; getRenderer sizes whatever shape this returns, so subclasses
        // can swap in other outlines.
        return new Rectangle2D.Float();
    }

    protected ShapeRenderer getRenderer(Graphics g) {
        Shape drawShape = getShapeType();
        ShapeUtil factory = ShapeUtil.get(drawShape);
        // ShapeUtil picks a helper for the shape's type and fits the shape to the component's full
        // bounds at the origin.
        factory.set(drawShape, new Rectangle(0, 0, getWidth(), getHeight()));
        return new ShapeRenderer(drawShape, (Graphics2D) g);
    }

    public void setIgnoreReordering(boolean ignoreReordering) {
        this.ignoreReordering = ignoreReordering;
    }

    public boolean isIgnoreReordering() {
        return ignoreReordering;
    }
}
