package sb.ui.surface.rubberband;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import sb.biz.DrmManager;
import sb.biz.ObjectPropertyClearer;
import sb.biz.PageItemsHandler;
import sb.biz.Permissions;
import sb.biz.StudyLinkManager;
import sb.editor.comp.BaseTextboxEditorPane;
import sb.editor.comp.IdeaComponent;
import sb.editor.comp.LineGraphicsBox;
import sb.editor.comp.LinkedPanel;
import sb.editor.comp.PageItemComponent;
import sb.model.GraphicsThingy;
import sb.model.MediaThingy;
import sb.model.Page;
import sb.model.PageItem;
import sb.model.Selnovik;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.ui.Ruler;
import sb.ui.cutpaste.CutCopyUtils;
import sb.ui.editor.Editor;
import sb.ui.surface.SelectionModel;
import sb.ui.surface.SurfaceCursor;
import sb.ui.surface.SurfaceTool;
import sb.ui.surface.SwingSurface;
import sb.ui.textbox.Textbox;
import sb.widget.SLine2D;

/**
 * The user's hands on the items of one surface. A click selects the item under the pointer (with
 * the shift key it is added to or taken out of the selection), dragging on the empty page draws a
 * rubber band that selects the items inside it, dragging selected items moves them and dragging
 * one of the handles of the selection resizes it: a single item by itself, several items together
 * (see {@link PageItemsHandler#resizeTogether}). While the user drags, the outlines of what is
 * dragged follow the pointer; when the mouse is released, the items' places and sizes in inches
 * change by the distance dragged over the zoom factor of the surface.
 * <p>
 * With an insert tool active, dragging (or clicking) makes a new item; with the study-link tool,
 * clicking an item or page of the study guide links it with the item the link was started from.
 * Clicking the study-link icon below an item follows its link. The keys: Delete removes the
 * selection, the arrow keys move it by a pixel (ten with shift), Escape puts the tool away or
 * empties the selection.
 * <p>
 * Handles, rubber band and outlines are painted by a transparent layer over the items, which also
 * takes the presses on the handles (and on the edges of a selected text box, to move it).
 */
public class RubberBandManager implements MouseListener, MouseMotionListener {

    private static final Logger log = Logger.getLogger(RubberBandManager.class);

    /** Size of a handle in pixels. */
    public static final int HANDLE_SIZE = 6;

    /** Width of the edge of a selected text box that moves the box. */
    private static final int GRIP = 5;

    /** How far a press may be from a line to hit it. */
    private static final int NEAR_LINE = 4;

    /** How far the pointer must go before a press becomes a drag. */
    private static final int DRAG_START = 3;

    /** A line dragged this close to level or upright is made level or upright. */
    private static final int SNAP = 3;

    /** Handle indexes, as in SBBorder's control points. */
    private static final int NW = 0, N = 1, NE = 2, E = 3, SE = 4, S = 5, SW = 6, W = 7;

    private static final Cursor[] HANDLE_CURSORS = {
            Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR), Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR),
            Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR), Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR),
            Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR), Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR),
            Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR), Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR) };

    private static final Stroke DASHED = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
            new float[] { 3f, 3f }, 0f);

    private enum Mode {
        NONE, SELECT, MOVE, RESIZE, LINE_END, INSERT
    }

    private final Editor editor;

    private final SwingSurface surface;

    private final Overlay overlay = new Overlay();

    private Mode mode = Mode.NONE;

    /** A press armed a drag that has not started yet. */
    private boolean armed;

    private Mode armedMode = Mode.NONE;

    private Point start;

    private Point current;

    private int handle = -1;

    /** Bounds of what is resized or moved at the press, in surface pixels. */
    private Rectangle startFrame;

    /** The line whose end is dragged. */
    private Line2D startLine;

    /** Outlines of what is moved, at the press. */
    private final List<Shape> startOutlines = new ArrayList<Shape>();

    private SurfaceTool insertTool;

    public RubberBandManager(Editor editor, SwingSurface surface) {
        this.editor = editor;
        this.surface = surface;
        surface.add(overlay, JLayeredPane.DRAG_LAYER);
        overlay.addMouseListener(this);
        overlay.addMouseMotionListener(this);
        surface.addMouseListener(this);
        surface.addMouseMotionListener(this);
        surface.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                overlay.setBounds(0, 0, RubberBandManager.this.surface.getWidth(),
                        RubberBandManager.this.surface.getHeight());
            }
        });
        installKeys();
    }

    public SwingSurface getSurface() {
        return surface;
    }

    /**
     * Lets the manager take the mouse events of an item component put on the surface (the
     * components of ideas and text panes have their own listeners, which hand on what they do not
     * handle).
     */
    public void install(Component comp) {
        if (comp instanceof PageItemComponent && !(comp instanceof IdeaComponent)
                && !Arrays.asList(comp.getMouseListeners()).contains(this)) {
            comp.addMouseListener(this);
            comp.addMouseMotionListener(this);
        }
    }

    /**
     * Stops what the user is dragging, without changing anything.
     *
     * @return true if something was being dragged
     */
    public boolean cancelRubberBanding() {
        boolean active = mode != Mode.NONE || armed;
        mode = Mode.NONE;
        armed = false;
        startOutlines.clear();
        overlay.repaint();
        return active;
    }

    // ------------------------------------------------------------------ geometry

    private SelectionModel getSelection() {
        return editor.getSelectionModel();
    }

    /**
     * @return the components of the selection on this surface
     */
    private List<PageItemComponent> getSelectedComponents() {
        List<PageItemComponent> result = new ArrayList<PageItemComponent>();
        SelectionModel selection = getSelection();
        Page page = surface.getPage();
        if (page == null || !page.equals(selection.getPage()) || !surface.isInteractionEnabled()) {
            return result;
        }
        for (PageItem item : selection.getItems()) {
            PageItemComponent pic = surface.findComponent(item);
            if (pic != null && ((Component) pic).isVisible()) {
                result.add(pic);
            }
        }
        return result;
    }

    /**
     * @return the bounds of a component in the coordinates of the surface
     */
    private Rectangle boundsOf(PageItemComponent pic) {
        Component comp = (Component) pic;
        Rectangle r = new Rectangle(pic.getX(), pic.getY(), pic.getWidth(), pic.getHeight());
        if (comp.getParent() != null && comp.getParent() != surface) {
            r = SwingUtilities.convertRectangle(comp.getParent(), r, surface);
        }
        return r;
    }

    private Rectangle getFrame(List<PageItemComponent> comps) {
        Rectangle frame = null;
        for (PageItemComponent pic : comps) {
            if (frame == null) {
                frame = boundsOf(pic);
            } else {
                frame.add(boundsOf(pic));
            }
        }
        return frame;
    }

    /**
     * @return the single selected line, null if the selection is not one line
     */
    private LineGraphicsBox getSelectedLine(List<PageItemComponent> comps) {
        if (comps.size() == 1 && comps.get(0) instanceof LineGraphicsBox) {
            return (LineGraphicsBox) comps.get(0);
        }
        return null;
    }

    /**
     * @return the line of a line component, in surface coordinates
     */
    private Line2D getLine(LineGraphicsBox box) {
        Rectangle r = boundsOf(box);
        Line2D line = (Line2D) box.getShapeType();
        ShapeUtil.get(line).set(line, new Rectangle2D.Double(r.x, r.y, r.width, r.height));
        return line;
    }

    /**
     * @return the handles of a frame: corners and middles of the sides, inside the frame
     */
    private static Rectangle[] getHandles(Rectangle frame) {
        int s = HANDLE_SIZE;
        int right = frame.x + Math.max(0, frame.width - s);
        int bottom = frame.y + Math.max(0, frame.height - s);
        int midX = frame.x + Math.max(0, (frame.width - s) / 2);
        int midY = frame.y + Math.max(0, (frame.height - s) / 2);
        return new Rectangle[] { new Rectangle(frame.x, frame.y, s, s), new Rectangle(midX, frame.y, s, s),
                new Rectangle(right, frame.y, s, s), new Rectangle(right, midY, s, s), new Rectangle(right, bottom, s, s),
                new Rectangle(midX, bottom, s, s), new Rectangle(frame.x, bottom, s, s), new Rectangle(frame.x, midY, s, s) };
    }

    private static Rectangle[] getLineHandles(Line2D line) {
        int s = HANDLE_SIZE;
        return new Rectangle[] {
                new Rectangle((int) Math.round(line.getX1()) - s / 2, (int) Math.round(line.getY1()) - s / 2, s, s),
                new Rectangle((int) Math.round(line.getX2()) - s / 2, (int) Math.round(line.getY2()) - s / 2, s, s) };
    }

    /**
     * @return the handle of the selection at the point, -1 if none; for a line 0 and 1 are its ends
     */
    private int getHandleAt(Point p) {
        List<PageItemComponent> comps = getSelectedComponents();
        Rectangle[] handles = comps.isEmpty() || !isChangeable(comps) ? null : getSelectionHandles(comps);
        if (handles == null) {
            return -1;
        }
        for (int i = 0; i < handles.length; i++) {
            Rectangle r = new Rectangle(handles[i]);
            r.grow(1, 1);
            if (r.contains(p)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the handles of the selection: the ends of a line, or the frame's handles if the
     *         selection can be resized; null if it has none
     */
    private Rectangle[] getSelectionHandles(List<PageItemComponent> comps) {
        LineGraphicsBox line = getSelectedLine(comps);
        if (line != null) {
            return getLineHandles(getLine(line));
        }
        return isResizable(comps) ? getHandles(getFrame(comps)) : null;
    }

    /**
     * @return true if the point is on the edge of a selected text box, where the box is moved
     */
    private boolean isGripPoint(Point p) {
        for (PageItemComponent pic : getSelectedComponents()) {
            if (pic instanceof Textbox) {
                Rectangle outer = boundsOf(pic);
                Rectangle inner = new Rectangle(outer);
                inner.grow(-GRIP, -GRIP);
                if (outer.contains(p) && !inner.contains(p)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return the topmost item under the point, also a line the point is near
     */
    private PageItemComponent getItemAt(Point p) {
        for (PageItemComponent pic : surface.getPageItemComponents()) {
            Component comp = (Component) pic;
            if (!comp.isVisible()) {
                continue;
            }
            if (pic instanceof LineGraphicsBox) {
                if (getLine((LineGraphicsBox) pic).ptSegDist(p) <= NEAR_LINE) {
                    return pic;
                }
            } else if (boundsOf(pic).contains(p)) {
                return pic;
            }
        }
        return null;
    }

    /**
     * @return the item whose study-link icon is at the point, null if none
     */
    private PageItem getStudyLinkAt(Point p) {
        for (PageItemComponent pic : surface.getPageItemComponents()) {
            PageItem item = pic.getPageItem();
            if (item.getStudyLink() != null && surface.getBorderManager().isStudyLinkPoint(p, item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * @return the item component directly on this surface that holds the component
     */
    private PageItemComponent getTopComponent(Component comp) {
        Component c = comp;
        while (c != null && c.getParent() != surface) {
            c = c.getParent();
        }
        return (c instanceof PageItemComponent) ? (PageItemComponent) c : null;
    }

    private static boolean isInTextPane(Component comp) {
        for (Component c = comp; c != null; c = c.getParent()) {
            if (c instanceof BaseTextboxEditorPane || c instanceof LinkedPanel) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if the user may change the items of this surface: the table top if the
     *         registration allows editing, a page if its book may be edited
     */
    public boolean isSurfaceEditable() {
        Page page = surface.getPage();
        if (page == null || !surface.isInteractionEnabled()) {
            return false;
        }
        Selnovik book = page.getBook();
        return book == null ? Permissions.isBookEditingAllowed() : editor.isEditable(book);
    }

    private boolean isChangeable(List<PageItemComponent> comps) {
        if (!isSurfaceEditable()) {
            return false;
        }
        for (PageItemComponent pic : comps) {
            if (!(pic.getPageItem() instanceof Thingy) || !DrmManager.isEditable(pic.getPageItem())) {
                return false;
            }
        }
        return true;
    }

    private static boolean isResizable(List<PageItemComponent> comps) {
        for (PageItemComponent pic : comps) {
            if (pic.getPageItem() instanceof MediaThingy) {
                return false;
            }
        }
        return true;
    }

    private float toInches(int pixels) {
        return Ruler.pixelToInch(pixels) / (float) surface.getZoomFactor();
    }

    private Rectangle2D.Float toInches(Rectangle r) {
        return new Rectangle2D.Float(toInches(r.x), toInches(r.y), toInches(r.width), toInches(r.height));
    }

    private int minSize() {
        return Math.max(HANDLE_SIZE, surface.inchToPixel(PageItemComponent.MIN_SIZE));
    }

    // ------------------------------------------------------------------ mouse

    private Point toSurface(MouseEvent e) {
        return SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), surface);
    }

    public void mousePressed(MouseEvent e) {
        if (!surface.isInteractionEnabled()) {
            return;
        }
        Point p = toSurface(e);
        Component source = e.getComponent();
        if (source == surface || source == overlay) {
            surface.requestFocusInWindow();
        }
        armed = false;
        mode = Mode.NONE;
        start = p;
        current = p;
        if (e.isPopupTrigger()) {
            showPopup(e, p);
            return;
        }
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        SurfaceTool tool = editor.getSurfaceManager().getActiveTool();
        PageItemComponent target = (source == surface || source == overlay) ? null : getTopComponent(source);
        if (tool == SurfaceTool.STUDY_LINK) {
            if (target == null) {
                target = getItemAt(p);
            }
            finishStudyLink(target);
            return;
        }
        if (tool != null) {
            if (isSurfaceEditable()) {
                insertTool = tool;
                arm(Mode.INSERT);
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
            return;
        }
        handle = getHandleAt(p);
        if (handle >= 0) {
            List<PageItemComponent> comps = getSelectedComponents();
            LineGraphicsBox line = getSelectedLine(comps);
            if (line != null) {
                startLine = getLine(line);
                arm(Mode.LINE_END);
            } else {
                startFrame = getFrame(comps);
                arm(Mode.RESIZE);
            }
            return;
        }
        if (source == overlay && isGripPoint(p)) {
            startMove(getSelectedComponents());
            return;
        }
        if (target == null) {
            PageItem linked = getStudyLinkAt(p);
            if (linked != null) {
                followStudyLink(linked);
                return;
            }
            target = getItemAt(p);
        }
        boolean shift = (e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0;
        SelectionModel selection = getSelection();
        if (target == null) {
            if (!shift) {
                selection.deselectAll();
            }
            arm(Mode.SELECT);
            return;
        }
        PageItem item = target.getPageItem();
        if (isInTextPane(source)) {
            // the text pane places the caret; the box is selected, not moved
            if (!selection.isSelected(item)) {
                selectOnly(target);
            }
            return;
        }
        if (shift) {
            if (selection.isSelected(item)) {
                selection.deselect(item);
                return;
            }
            selection.select(target);
        } else if (!selection.isSelected(item) || !surface.getPage().equals(selection.getPage())) {
            selectOnly(target);
        }
        startMove(getSelectedComponents());
    }

    private void selectOnly(PageItemComponent target) {
        SelectionModel selection = getSelection();
        selection.setDisableEvents(true);
        selection.deselectAll();
        selection.select(target);
        selection.setDisableEvents(false);
    }

    private void startMove(List<PageItemComponent> comps) {
        if (comps.isEmpty() || !isChangeable(comps)) {
            return;
        }
        startOutlines.clear();
        for (PageItemComponent pic : comps) {
            startOutlines.add(getOutline(pic));
        }
        startFrame = getFrame(comps);
        arm(Mode.MOVE);
    }

    private Shape getOutline(PageItemComponent pic) {
        Rectangle r = boundsOf(pic);
        if (pic instanceof LineGraphicsBox) {
            return getLine((LineGraphicsBox) pic);
        }
        if (pic instanceof sb.editor.comp.OvalGraphicsBox) {
            return new java.awt.geom.Ellipse2D.Double(r.x, r.y, r.width, r.height);
        }
        return r;
    }

    private void arm(Mode armedMode) {
        this.armedMode = armedMode;
        armed = true;
    }

    public void mouseDragged(MouseEvent e) {
        if (!armed && mode == Mode.NONE) {
            return;
        }
        current = toSurface(e);
        if (armed) {
            if (Math.abs(current.x - start.x) < DRAG_START && Math.abs(current.y - start.y) < DRAG_START) {
                return;
            }
            armed = false;
            if (!beginChange(armedMode)) {
                return;
            }
            mode = armedMode;
        }
        overlay.repaint();
    }

    /**
     * The drag starts changing items: those the user does not own lose their object properties
     * (which may warn and cancel the drag, see {@link ObjectPropertyClearer}).
     *
     * @return false if the drag was cancelled
     */
    private boolean beginChange(Mode newMode) {
        if (newMode == Mode.MOVE || newMode == Mode.RESIZE || newMode == Mode.LINE_END) {
            mode = newMode;
            for (PageItemComponent pic : getSelectedComponents()) {
                if (pic.getPageItem() instanceof Thingy) {
                    ObjectPropertyClearer.checkToClearProperties(editor, (Thingy) pic.getPageItem(), true);
                    if (mode == Mode.NONE) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public void mouseReleased(MouseEvent e) {
        Point p = toSurface(e);
        if (e.isPopupTrigger()) {
            cancelRubberBanding();
            showPopup(e, p);
            return;
        }
        current = p;
        Mode done = mode;
        if (armed && armedMode == Mode.INSERT) {
            // a click with an insert tool makes an item of the default size
            done = Mode.INSERT;
        }
        boolean dragged = !armed;
        cancelRubberBanding();
        try {
            switch (done) {
            case SELECT:
                selectInside(new Rectangle(Math.min(start.x, p.x), Math.min(start.y, p.y), Math.abs(p.x - start.x),
                        Math.abs(p.y - start.y)));
                break;
            case MOVE:
                finishMove(p.x - start.x, p.y - start.y);
                break;
            case RESIZE:
                finishResize(resizeFrame(startFrame, handle, p.x - start.x, p.y - start.y));
                break;
            case LINE_END:
                finishLine(getDraggedLine(p));
                break;
            case INSERT:
                finishInsert(dragged ? getInsertFrame(p) : null, dragged);
                break;
            default:
                break;
            }
        } catch (RuntimeException ex) {
            log.error("changing the items of the page failed", ex);
            throw ex;
        }
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
        updateCursor(e);
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
        updateCursor(e);
    }

    /**
     * Shows the cursor for what is under the pointer: the cursor of the active tool, a handle or
     * the edge of a text box, a study-link icon.
     */
    private void updateCursor(MouseEvent e) {
        if (!surface.isInteractionEnabled()) {
            return;
        }
        Point p = toSurface(e);
        SurfaceTool tool = editor.getSurfaceManager().getActiveTool();
        Cursor cursor = null;
        if (tool == SurfaceTool.STUDY_LINK) {
            Component source = e.getComponent();
            Object over = (source == surface || source == overlay) ? getItemAt(p) : getTopComponent(source);
            if (over == null) {
                over = surface;
            }
            cursor = editor.getStudyLinkManager().isStudyLinkAllowed(over) ? tool.getCursor()
                    : SurfaceCursor.INVALID_CURSOR;
        } else if (tool != null) {
            cursor = tool.getCursor();
        } else {
            int h = getHandleAt(p);
            if (h >= 0) {
                cursor = getSelectedLine(getSelectedComponents()) != null ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
                        : HANDLE_CURSORS[h];
            } else if (isGripPoint(p)) {
                cursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
            } else if (getStudyLinkAt(p) != null) {
                cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
            }
        }
        overlay.setCursor(cursor);
        surface.setCursor(cursor);
    }

    /**
     * The pointer moved over a text box of the surface (the point in surface coordinates).
     */
    public void mouseMove(MouseEvent e) {
        updateCursor(e);
    }

    // ------------------------------------------------------------------ finishing a drag

    private void selectInside(Rectangle band) {
        SelectionModel selection = getSelection();
        List<PageItemComponent> inside = new ArrayList<PageItemComponent>();
        for (PageItemComponent pic : surface.getPageItemComponents()) {
            if (!(pic instanceof IdeaComponent) && band.contains(boundsOf(pic))) {
                inside.add(pic);
            }
        }
        if (inside.isEmpty()) {
            return;
        }
        selection.setDisableEvents(true);
        for (PageItemComponent pic : inside) {
            selection.select(pic);
        }
        selection.setDisableEvents(false);
    }

    private List<Thingy> getSelectedThingies() {
        List<Thingy> result = new ArrayList<Thingy>();
        for (PageItemComponent pic : getSelectedComponents()) {
            if (pic.getPageItem() instanceof Thingy) {
                result.add((Thingy) pic.getPageItem());
            }
        }
        return result;
    }

    private void finishMove(int dx, int dy) {
        List<Thingy> thingies = getSelectedThingies();
        if (thingies.isEmpty() || (dx == 0 && dy == 0)) {
            return;
        }
        editor.getPageItemsHandler().moveBy(thingies, toInches(dx), toInches(dy));
    }

    /**
     * @return the frame resized by dragging a handle, no smaller than the least size of an item
     */
    private Rectangle resizeFrame(Rectangle frame, int h, int dx, int dy) {
        int left = frame.x;
        int top = frame.y;
        int right = frame.x + frame.width;
        int bottom = frame.y + frame.height;
        int min = minSize();
        if (h == NW || h == W || h == SW) {
            left = Math.min(left + dx, right - min);
        }
        if (h == NE || h == E || h == SE) {
            right = Math.max(right + dx, left + min);
        }
        if (h == NW || h == N || h == NE) {
            top = Math.min(top + dy, bottom - min);
        }
        if (h == SW || h == S || h == SE) {
            bottom = Math.max(bottom + dy, top + min);
        }
        return new Rectangle(left, top, right - left, bottom - top);
    }

    private void finishResize(Rectangle frame) {
        List<Thingy> thingies = getSelectedThingies();
        if (thingies.isEmpty() || frame.equals(startFrame)) {
            return;
        }
        PageItemsHandler handler = editor.getPageItemsHandler();
        if (thingies.size() == 1) {
            Rectangle2D.Float old = PageItemsHandler.getBounds(thingies.get(0));
            Rectangle2D.Float bounds = new Rectangle2D.Float(old.x + toInches(frame.x - startFrame.x),
                    old.y + toInches(frame.y - startFrame.y), old.width + toInches(frame.width - startFrame.width),
                    old.height + toInches(frame.height - startFrame.height));
            Map<Thingy, Rectangle2D.Float> map = new LinkedHashMap<Thingy, Rectangle2D.Float>();
            map.put(thingies.get(0), bounds);
            handler.setBounds(map);
        } else {
            Rectangle2D.Float old = PageItemsHandler.getCommonBounds(thingies);
            Rectangle2D.Float bounds = new Rectangle2D.Float(old.x + toInches(frame.x - startFrame.x),
                    old.y + toInches(frame.y - startFrame.y), old.width + toInches(frame.width - startFrame.width),
                    old.height + toInches(frame.height - startFrame.height));
            handler.resizeTogether(thingies, surface.getPage(), bounds);
        }
    }

    /**
     * @return the line with the dragged end at the point; nearly level or upright lines snap
     */
    private Line2D getDraggedLine(Point p) {
        double x1 = startLine.getX1();
        double y1 = startLine.getY1();
        double x2 = startLine.getX2();
        double y2 = startLine.getY2();
        if (handle == 0) {
            x1 = p.x;
            y1 = p.y;
        } else {
            x2 = p.x;
            y2 = p.y;
        }
        if (Math.abs(y2 - y1) <= SNAP) {
            y2 = y1;
        } else if (Math.abs(x2 - x1) <= SNAP) {
            x2 = x1;
        }
        return new Line2D.Double(x1, y1, x2, y2);
    }

    private void finishLine(Line2D line) {
        List<Thingy> thingies = getSelectedThingies();
        if (thingies.size() != 1 || !(thingies.get(0) instanceof GraphicsThingy)) {
            return;
        }
        GraphicsThingy thingy = (GraphicsThingy) thingies.get(0);
        Rectangle r = line.getBounds();
        if (line.getX1() == line.getX2() && line.getY1() == line.getY2()) {
            return;
        }
        thingy.setLineDirection(SLine2D.detectDirection(line));
        Map<Thingy, Rectangle2D.Float> map = new LinkedHashMap<Thingy, Rectangle2D.Float>();
        Rectangle2D.Float bounds = toInches(new Rectangle(r.x, r.y, (int) Math.round(line.getBounds2D().getWidth()),
                (int) Math.round(line.getBounds2D().getHeight())));
        map.put(thingy, bounds);
        editor.getPageItemsHandler().setBounds(map);
    }

    private Rectangle getInsertFrame(Point p) {
        return new Rectangle(Math.min(start.x, p.x), Math.min(start.y, p.y), Math.abs(p.x - start.x),
                Math.abs(p.y - start.y));
    }

    /**
     * Makes the new item of the insert tool.
     *
     * @param frame the frame dragged, null after a click
     */
    private void finishInsert(Rectangle frame, boolean dragged) {
        SurfaceTool tool = insertTool;
        editor.setActiveTool(null);
        Rectangle2D.Float bounds;
        int direction = 8;
        if (frame == null) {
            bounds = new Rectangle2D.Float(toInches(start.x), toInches(start.y), 0f, 0f);
        } else {
            bounds = toInches(frame);
            if (tool == SurfaceTool.INSERT_LINE) {
                Line2D line = getDraggedInsertLine();
                direction = SLine2D.detectDirection(line);
                Rectangle2D r = line.getBounds2D();
                bounds = toInches(new Rectangle((int) r.getX(), (int) r.getY(), (int) r.getWidth(), (int) r.getHeight()));
            }
        }
        editor.getActionManager().getObjectActions().insert(tool, surface, bounds, dragged, direction);
    }

    private Line2D getDraggedInsertLine() {
        double x2 = current.x;
        double y2 = current.y;
        if (Math.abs(y2 - start.y) <= SNAP) {
            y2 = start.y;
        } else if (Math.abs(x2 - start.x) <= SNAP) {
            x2 = start.x;
        }
        return new Line2D.Double(start.x, start.y, x2, y2);
    }

    // ------------------------------------------------------------------ study links, popup

    private void finishStudyLink(PageItemComponent target) {
        StudyLinkManager linkManager = editor.getStudyLinkManager();
        Object over = target != null ? target : surface;
        if (surface.getPage() == null || !linkManager.isStudyLinkAllowed(over)) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        PageItem linkable = linkManager.getLinkableItem();
        if (target != null) {
            PageItem item = target.getPageItem();
            if (item instanceof Thingy && ((Thingy) item).getGroupThingy() != null) {
                item = ((Thingy) item).getTopGroupThingy();
            }
            linkManager.resetTool();
            editor.getPageItemsHandler().link(linkable, item);
        } else {
            // a new item of the kind of the linkable item, linked to it
            SurfaceTool tool = linkManager.detectLinkTool();
            linkManager.resetTool();
            editor.getActionManager().getObjectActions().insertLinked(tool, surface,
                    new Rectangle2D.Float(toInches(start.x), toInches(start.y), 0f, 0f), linkable);
        }
    }

    private void followStudyLink(PageItem item) {
        editor.getActionManager().getObjectActions().followStudyLink(item);
    }

    private void showPopup(MouseEvent e, Point p) {
        Component source = e.getComponent();
        PageItemComponent target = (source == surface || source == overlay) ? getItemAt(p) : getTopComponent(source);
        if (target == null) {
            return;
        }
        SelectionModel selection = getSelection();
        if (!selection.isSelected(target.getPageItem())) {
            selectOnly(target);
        }
        PageItem item = target.getPageItem();
        boolean editable = isSurfaceEditable() && DrmManager.isEditable(item);
        JPopupMenu popup;
        if (target instanceof Textbox) {
            popup = getTextPopup((Textbox) target, editable);
        } else {
            popup = editor.getPopupManager().getPopup(item, editable, false);
        }
        if (popup != null) {
            popup.show(surface, p.x, p.y);
        }
    }

    /**
     * @return the menu of a text box: of its selected text if text is selected
     */
    private JPopupMenu getTextPopup(Textbox textbox, boolean editable) {
        TextThingy thingy = textbox.getTextThingy();
        if (!CutCopyUtils.isTextSelected(editor, thingy)) {
            return editor.getPopupManager().getTextPopup(thingy, editable, editor.isPatternView());
        }
        boolean weblink = false;
        boolean keyword = false;
        boolean pageNumber = false;
        String selected = textbox.getSelectedText();
        Selnovik book = thingy.getBook();
        if (selected != null && selected.trim().length() > 0 && book != null) {
            weblink = book.isWeblink(selected);
            keyword = book.isKeyword(selected);
            pageNumber = textbox.getDocument().getPageNumberingElement(textbox.getCaretPosition()) != null;
        }
        return editor.getPopupManager().getHilightedTextPopup(thingy, weblink, keyword, pageNumber, editable,
                editor.isPatternView());
    }

    // ------------------------------------------------------------------ keys

    private void installKeys() {
        InputMap inputs = surface.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actions = surface.getActionMap();
        inputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deleteItems");
        inputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "deleteItems");
        actions.put("deleteItems", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (getSelection().getPage() != null && getSelection().getPage().equals(surface.getPage())) {
                    editor.getActionManager().getObjectActions().getDelete().actionPerformed(e);
                }
            }
        });
        inputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelTool");
        actions.put("cancelTool", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (cancelRubberBanding()) {
                    return;
                }
                if (editor.getSurfaceManager().getActiveTool() != null) {
                    editor.getStudyLinkManager().resetTool();
                    editor.setActiveTool(null);
                } else {
                    getSelection().deselectAll();
                }
            }
        });
        int[][] moves = { { KeyEvent.VK_LEFT, -1, 0 }, { KeyEvent.VK_RIGHT, 1, 0 }, { KeyEvent.VK_UP, 0, -1 },
                { KeyEvent.VK_DOWN, 0, 1 } };
        for (final int[] move : moves) {
            for (final int step : new int[] { 1, 10 }) {
                String name = "moveItems" + move[0] + "_" + step;
                inputs.put(KeyStroke.getKeyStroke(move[0], step == 1 ? 0 : InputEvent.SHIFT_DOWN_MASK), name);
                actions.put(name, new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        nudge(move[1] * step, move[2] * step);
                    }
                });
            }
        }
    }

    /**
     * Moves the selection on this surface by some pixels.
     */
    private void nudge(int dx, int dy) {
        List<PageItemComponent> comps = getSelectedComponents();
        if (comps.isEmpty() || !isChangeable(comps)) {
            return;
        }
        for (PageItemComponent pic : comps) {
            ObjectPropertyClearer.checkToClearProperties(editor, (Thingy) pic.getPageItem(), false);
        }
        finishMove(dx, dy);
    }

    // ------------------------------------------------------------------ painting

    /**
     * Paints the handles of the selection and what is being dragged.
     */
    protected void paintOverlay(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            List<PageItemComponent> comps = getSelectedComponents();
            if (!comps.isEmpty() && mode == Mode.NONE) {
                paintSelection(g2, comps);
            }
            g2.setColor(Color.darkGray);
            g2.setStroke(DASHED);
            int dx = current == null ? 0 : current.x - start.x;
            int dy = current == null ? 0 : current.y - start.y;
            switch (mode) {
            case SELECT:
                g2.draw(new Rectangle(Math.min(start.x, current.x), Math.min(start.y, current.y),
                        Math.abs(current.x - start.x), Math.abs(current.y - start.y)));
                break;
            case MOVE:
                for (Shape outline : startOutlines) {
                    g2.translate(dx, dy);
                    g2.draw(outline);
                    g2.translate(-dx, -dy);
                }
                break;
            case RESIZE:
                g2.draw(resizeFrame(startFrame, handle, dx, dy));
                break;
            case LINE_END:
                g2.draw(getDraggedLine(current));
                break;
            case INSERT:
                if (insertTool == SurfaceTool.INSERT_LINE) {
                    g2.draw(getDraggedInsertLine());
                } else if (insertTool == SurfaceTool.INSERT_OVAL) {
                    Rectangle r = getInsertFrame(current);
                    g2.drawOval(r.x, r.y, r.width, r.height);
                } else {
                    g2.draw(getInsertFrame(current));
                }
                break;
            default:
                break;
            }
        } finally {
            g2.dispose();
        }
    }

    private void paintSelection(Graphics2D g2, List<PageItemComponent> comps) {
        g2.setColor(Color.gray);
        g2.setStroke(DASHED);
        if (comps.size() > 1) {
            for (PageItemComponent pic : comps) {
                Rectangle r = boundsOf(pic);
                g2.drawRect(r.x, r.y, Math.max(0, r.width - 1), Math.max(0, r.height - 1));
            }
        } else if (comps.get(0) instanceof IdeaComponent) {
            Rectangle r = boundsOf(comps.get(0));
            g2.drawRect(r.x, r.y, Math.max(0, r.width - 1), Math.max(0, r.height - 1));
        }
        Rectangle[] handles = isChangeable(comps) ? getSelectionHandles(comps) : null;
        if (handles == null) {
            return;
        }
        g2.setStroke(new BasicStroke(1f));
        for (Rectangle r : handles) {
            g2.setColor(Color.white);
            g2.fillRect(r.x, r.y, r.width, r.height);
            g2.setColor(Color.black);
            g2.drawRect(r.x, r.y, r.width - 1, r.height - 1);
        }
    }

    /**
     * Repaints the handles and outlines.
     */
    public void repaint() {
        overlay.repaint();
    }

    /**
     * The transparent layer over the items: it paints the handles and outlines and takes the mouse
     * only on the handles of the selection and on the edges of a selected text box.
     */
    private class Overlay extends JComponent {
        Overlay() {
            setOpaque(false);
            setFocusable(false);
        }

        @Override
        public boolean contains(int x, int y) {
            if (mode != Mode.NONE || armed) {
                return true;
            }
            Point p = new Point(x + getX(), y + getY());
            return getHandleAt(p) >= 0 || isGripPoint(p);
        }

        @Override
        protected void paintComponent(Graphics g) {
            paintOverlay(g);
        }
    }

}
