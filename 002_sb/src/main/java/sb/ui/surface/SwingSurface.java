package sb.ui.surface;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLayeredPane;

import sb.editor.comp.GroupBox;
import sb.editor.comp.PageItemComponent;
import sb.editor.comp.ThingyComponent;
import sb.model.Page;
import sb.model.PageItem;
import sb.model.Thingy;
import sb.ui.Ruler;
import sb.ui.editor.Editor;
import sb.ui.surface.rubberband.RubberBandManager;

/**
 * A surface page items lie on. The items of a page are components on the default layer, where the
 * position of a component is the z order of its item (0 is the front); the ideas lie behind them on
 * {@link #IDEA_LAYER}. Every component takes its place and size from its item, in inches times the
 * zoom factor of the surface.
 */
public abstract class SwingSurface extends JLayeredPane implements Surface {

    /** Layer of the idea headings: behind the items of the page. */
    public static final Integer IDEA_LAYER = Integer.valueOf(DEFAULT_LAYER.intValue() - 1);

    /** The editor, null when a page is rendered without one (sb.exim.OnlineReader). */
    protected final Editor editor;

    private final BorderManager borderManager;

    private RubberBandManager rubberBandManager;

    private Page page;

    private double zoomFactor = 1;

    private boolean showBoundaries = true;

    protected SwingSurface() {
        this(null);
    }

    protected SwingSurface(Editor editor) {
        this.editor = editor;
        this.borderManager = new BorderManager(this);
        setLayout(null);
        setOpaque(true);
        if (editor != null) {
            rubberBandManager = new RubberBandManager(editor, this);
        }
        // objects and image files are pasted and dropped onto the page
        if (editor != null && editor.getTransferManager().isDnDEnabled()) {
            setTransferHandler(editor.getTransferManager().getSurfaceTransferHandler());
            setDropTarget(new sb.datatransfer.SBTransferHandler.SBDropTarget(editor, this));
        }
        if (editor != null) {
            editor.getPasteHandler().watch(this);
        }
    }

    /**
     * @return the user's hands on the items of this surface, null without an editor
     */
    public RubberBandManager getRubberBandManager() {
        return rubberBandManager;
    }

    /**
     * The rubber band manager takes the mouse events of the item components put on the surface.
     */
    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        super.addImpl(comp, constraints, index);
        if (rubberBandManager != null) {
            rubberBandManager.install(comp);
        }
    }

    public Editor getEditor() {
        return editor;
    }

    public Page getPage() {
        return page;
    }

    /**
     * Shows another page; the components of the items of the previous page are removed.
     */
    public void setPage(Page page) {
        if (this.page != page) {
            removePageItemComponents();
        }
        this.page = page;
        repaint();
    }

    public double getZoomFactor() {
        return zoomFactor;
    }

    /**
     * Sets the zoom factor and fits the components of the items to it.
     */
    public void setZoomFactor(double zoomFactor) {
        this.zoomFactor = zoomFactor;
        layoutItems();
        revalidate();
        repaint();
    }

    public boolean isShowBoundaries() {
        return showBoundaries;
    }

    public void setShowBoundaries(boolean showBoundaries) {
        this.showBoundaries = showBoundaries;
        repaint();
    }

    /**
     * Only a surface of the editor can be worked on.
     */
    public boolean isInteractionEnabled() {
        return editor != null;
    }

    /**
     * Changes are recorded for undo by the editor; without one there is no undo.
     */
    public boolean isUndoable() {
        return editor != null;
    }

    public BorderManager getBorderManager() {
        return borderManager;
    }

    /**
     * @param inches a length in inches
     * @return the length in pixels on this surface
     */
    public int inchToPixel(double inches) {
        return Ruler.inchToPixel((float) (inches * zoomFactor));
    }

    public PageItemComponent getPageItemComponent(Thingy thingy) {
        return findComponent(thingy);
    }

    /**
     * @param pageItem an item or idea of the page, or a member of a group on it
     * @return the component that shows it on this surface, null if none
     */
    public PageItemComponent findComponent(PageItem pageItem) {
        if (pageItem == null) {
            return null;
        }
        for (PageItemComponent pic : getPageItemComponents()) {
            if (pageItem.equals(pic.getPageItem())) {
                return pic;
            }
            if (pic instanceof GroupBox && pageItem instanceof Thingy) {
                PageItemComponent member = ((GroupBox) pic).getComponentByMember((Thingy) pageItem);
                if (member != null) {
                    return member;
                }
            }
        }
        return null;
    }

    /**
     * @return the components of the items and ideas on this surface, front to back
     */
    public List<PageItemComponent> getPageItemComponents() {
        List<PageItemComponent> result = new ArrayList<PageItemComponent>();
        for (Component c : getComponents()) {
            if (c instanceof PageItemComponent) {
                result.add((PageItemComponent) c);
            }
        }
        return result;
    }

    /**
     * Puts the component of an item on the surface: a thingy on the default layer behind the items
     * with a lower or equal z order, an idea on the idea layer.
     */
    public void addPageItemComponent(PageItemComponent pic) {
        Component comp = (Component) pic;
        if (pic instanceof ThingyComponent && ((ThingyComponent) pic).getThingy() != null) {
            int z = ((ThingyComponent) pic).getThingy().getZ();
            int position = 0;
            for (Component c : getComponentsInLayer(DEFAULT_LAYER.intValue())) {
                if (c instanceof ThingyComponent && ((ThingyComponent) c).getThingy().getZ() <= z) {
                    position++;
                }
            }
            add(comp, DEFAULT_LAYER, position);
        } else {
            add(comp, IDEA_LAYER, -1);
        }
    }

    /**
     * Removes the components of all items and ideas.
     */
    public void removePageItemComponents() {
        for (PageItemComponent pic : getPageItemComponents()) {
            remove((Component) pic);
        }
        repaint();
    }

    /**
     * Gives every component of an item its place and size at the current zoom factor.
     */
    public void layoutItems() {
        for (PageItemComponent pic : getPageItemComponents()) {
            place((Component) pic);
        }
    }

    /**
     * Gives a component of an item (and the members of a group) its place and size from the model,
     * then lays out what it holds.
     */
    public static void place(Component comp) {
        if (comp instanceof GroupBox) {
            for (Component content : ((Container) comp).getComponents()) {
                if (content instanceof Container) {
                    for (Component member : ((Container) content).getComponents()) {
                        if (member instanceof PageItemComponent) {
                            place(member);
                        }
                    }
                }
            }
            ((GroupBox) comp).calculateBounds();
        }
        comp.setBounds(comp.getX(), comp.getY(), comp.getWidth(), comp.getHeight());
        layoutTree(comp);
    }

    /**
     * Lays out a container and everything in it; unlike validate() this also works while the
     * surface is not (yet) in a window.
     */
    protected static void layoutTree(Component comp) {
        if (comp instanceof Container) {
            Container container = (Container) comp;
            container.doLayout();
            for (Component child : container.getComponents()) {
                if (!(child instanceof PageItemComponent)) {
                    layoutTree(child);
                }
            }
        }
    }

    /**
     * Paints a page: white paper and, if asked for, the margins as a dotted rectangle.
     *
     * @param left left margin in inches
     * @param top top margin in inches
     * @param right right margin in inches
     * @param bottom bottom margin in inches
     */
    protected void paintPage(Graphics g, boolean margins, float left, float top, float right, float bottom) {
        g.setColor(Color.white);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (margins) {
            Graphics2D g2 = (Graphics2D) g;
            Stroke old = g2.getStroke();
            g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                    new float[] { 1f, 2f }, 0f));
            g2.setColor(Color.lightGray);
            int x = inchToPixel(left);
            int y = inchToPixel(top);
            int w = getWidth() - x - inchToPixel(right) - 1;
            int h = getHeight() - y - inchToPixel(bottom) - 1;
            if (w > 0 && h > 0) {
                g2.drawRect(x, y, w, h);
            }
            g2.setStroke(old);
        }
    }

    /**
     * The mouse moved over an item of the surface (cursor and rulers follow it).
     */
    public void mouseMove(MouseEvent e) {
        if (rubberBandManager != null) {
            rubberBandManager.mouseMove(e);
        }
    }

    /** The surface or tree that had the focus last (find and replace starts there). */
    private static Object focusObject;

    static {
        // follows the focus: into a surface (or an item on it), or into a tree (the outline)
        java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(
                "permanentFocusOwner", new java.beans.PropertyChangeListener() {
                    public void propertyChange(java.beans.PropertyChangeEvent evt) {
                        for (Component c = (Component) evt.getNewValue(); c != null; c = c.getParent()) {
                            if (c instanceof SwingSurface || c instanceof javax.swing.JTree) {
                                focusObject = c;
                                return;
                            }
                        }
                    }
                });
    }

    /**
     * @return the surface or tree that had the focus last
     */
    public static Object getFocusObject() {
        return focusObject;
    }
}
