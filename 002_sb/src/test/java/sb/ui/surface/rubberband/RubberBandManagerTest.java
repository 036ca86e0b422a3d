/*
 * Drives the editor's mouse handling with synthetic events on the components of an open book page.
 * It then checks the positions and sizes in inches, the selection, and the study links that
 * result. Each test gets a fresh editor from EditorFixture and disposes of it afterwards. open
 * adds the items before the book is opened, and the tests then work on the items of the opened
 * book, which find matches by page item code. Pixel distances are turned back into inches by
 * inches(), which divides by the zoom set in open.
 */
package sb.ui.surface.rubberband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sb.editor.comp.PageItemComponent;
import sb.model.GraphicsThingy;
import sb.model.Idea;
import sb.model.Page;
import sb.model.PageItem;
import sb.model.Selnovik;
import sb.model.Thingy;
import sb.ui.Ruler;
import sb.ui.editor.Editor;
import sb.ui.editor.EditorFixture;
import sb.ui.surface.BookletPageSurface;
import sb.ui.surface.StudyGuideSurface;
import sb.ui.surface.SurfaceTool;
import sb.util.IdGen;
import org.junit.Rule;
import sb.ui.editor.OnEventThread;

/**
 * The mouse on the items of a book opened in the editor: a rectangle dragged moves and a handle
 * dragged resizes it by the mouse distance over the zoom; a rubber band selects several items,
 * which a handle then resizes together; the study-link tool links a book item only with an item of
 * the study guide of the same kind that has no link yet.
 */
public class RubberBandManagerTest {

    @Rule
    public OnEventThread onEventThread = new OnEventThread();

    /**
     * Zoom set on the book table top in open. A drag of 40 pixels is expected to move an item by
     * pixelToInch(40) / 1.5 inches.
     */
    private static final double ZOOM = 1.5;

    /**
     * Tolerance for comparing inches after the float conversions between pixels and inches.
     */
    private static final float EPSILON = 1e-4f;

    private Editor editor;

    private Selnovik book;

    /**
     * Surface of the page that open turns to, read from the surface manager after the zoom is set.
     */
    private BookletPageSurface east;

    @Before
    public void setUp() throws Exception {
        editor = EditorFixture.newEditor();
    }

    @After
    public void tearDown() {
        if (editor != null) {
            editor.dispose();
        }
    }

    /**
     * Opens the book with the given items on its first content page and shows that page at the zoom.
     */
    private Page open(Selnovik newBook, Thingy... thingies) {
        // Items are added to the page of the book passed in. The page returned is taken from the
        // book that EditorFixture.open returns, whose items the editor shows.
        Page page = newBook.getContent().getPages().get(2);
        for (Thingy thingy : thingies) {
            page.addThingy(thingy);
        }
        book = EditorFixture.open(editor, newBook);
        editor.getPagesHandler().turn(2, BookletPageSurface.class);
        editor.getSurfaceManager().getBookTableTopSurface().setZoomFactor(ZOOM);
        east = editor.getSurfaceManager().getEastBookPageSurface();
        return book.getContent().getPages().get(2);
    }

    private static GraphicsThingy shape(int type, float x, float y, float width, float height) {
        GraphicsThingy thingy = new GraphicsThingy(IdGen.thingy(), type);
        thingy.setX(x);
        thingy.setY(y);
        thingy.setWidth(width);
        thingy.setHeight(height);
        return thingy;
    }

    /**
     * Matching is by page item code because the opened book's page may hold other objects than the
     * ones built here. Fails the test if no item matches.
     */
    private static Thingy find(Page page, Thingy thingy) {
        for (Thingy t : page.getThingies()) {
            if (t.getPageItemCode().equals(thingy.getPageItemCode())) {
                return t;
            }
        }
        throw new AssertionError("not on the page: " + thingy);
    }

    private static void mouse(Component target, int id, int x, int y) {
        // The left button counts as held for press and drag. At release it is no longer down, as
        // in a real click.
        int modifiers = (id == MouseEvent.MOUSE_RELEASED) ? 0 : InputEvent.BUTTON1_DOWN_MASK;
        // Component.dispatchEvent handles the event on the calling thread before returning, so its
        // effect can be checked right away.
        target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), modifiers, x, y, 1, false,
                MouseEvent.BUTTON1));
    }

    /**
     * Presses the mouse at a point of a component, drags it by a distance and releases it.
     */
    private static void drag(Component target, int x, int y, int dx, int dy) {
        mouse(target, MouseEvent.MOUSE_PRESSED, x, y);
        // The drag passes a midpoint computed with integer halves: a drag by 25 goes through 12
        // before it reaches 25.
        mouse(target, MouseEvent.MOUSE_DRAGGED, x + dx / 2, y + dy / 2);
        mouse(target, MouseEvent.MOUSE_DRAGGED, x + dx, y + dy);
        mouse(target, MouseEvent.MOUSE_RELEASED, x + dx, y + dy);
    }

    private static float inches(int pixels) {
        // Inverse of the surface's pixel size at the zoom: 30 pixels give pixelToInch(30) / 1.5
        // inches.
        return Ruler.pixelToInch(pixels) / (float) ZOOM;
    }

    private static Rectangle bounds(PageItemComponent pic) {
        // Bounds from the component's getters, in the coordinates of its parent surface.
        return new Rectangle(pic.getX(), pic.getY(), pic.getWidth(), pic.getHeight());
    }

    @Test
    public void movingAndResizingASelectedRectangleChangesItsInchesByTheMouseDistanceOverTheZoom() {
        Page page = open(EditorFixture.newBook(), shape(GraphicsThingy.RECT, 1f, 1f, 2f, 1.5f));
        Thingy rectangle = page.getThingies().iterator().next();
        Component comp = (Component) east.findComponent(rectangle);

        // Events go to the item's own component in its coordinates. Pressing inside it selects it,
        // and dragging by 40 and 25 pixels moves it without changing its size.
        drag(comp, 10, 10, 40, 25);

        assertSame(rectangle, editor.getSelectionModel().get());
        assertEquals(1f + inches(40), rectangle.getX(), EPSILON);
        assertEquals(1f + inches(25), rectangle.getY(), EPSILON);
        assertEquals(2f, rectangle.getWidth(), EPSILON);
        assertEquals(1.5f, rectangle.getHeight(), EPSILON);

        // the lower right handle, inside the corner of the rectangle
        Rectangle r = bounds(east.findComponent(rectangle));
        // The handle drag goes to the surface, in surface coordinates, 3 pixels inside the lower
        // right corner. Moving 30 right and 12 up adds inches(30) to the width and takes
        // inches(12) off the height, while x and y stay.
        drag(east, r.x + r.width - 3, r.y + r.height - 3, 30, -12);

        assertEquals(1f + inches(40), rectangle.getX(), EPSILON);
        assertEquals(1f + inches(25), rectangle.getY(), EPSILON);
        assertEquals(2f + inches(30), rectangle.getWidth(), EPSILON);
        assertEquals(1.5f - inches(12), rectangle.getHeight(), EPSILON);
        // The component's new pixel width matches the new inch width within one pixel of rounding.
        assertEquals(bounds(east.findComponent(rectangle)).width, east.inchToPixel(rectangle.getWidth()), 1);
    }

    @Test
    public void aRubberBandSelectsTheItemsInsideItAndAHandleResizesThemTogether() {
        GraphicsThingy left = shape(GraphicsThingy.RECT, 1f, 1f, 1f, 1f);
        GraphicsThingy right = shape(GraphicsThingy.OVAL, 3f, 2f, 1f, 2f);
        GraphicsThingy outside = shape(GraphicsThingy.RECT, 1f, 5f, 1f, 1f);
        Page page = open(EditorFixture.newBook(), left, right, outside);
        Thingy a = find(page, left);
        Thingy b = find(page, right);

        // a band from above the left item to below the right one
        drag(east, east.inchToPixel(0.5), east.inchToPixel(0.5), east.inchToPixel(4) - east.inchToPixel(0.5),
                east.inchToPixel(4.5) - east.inchToPixel(0.5));
        // The band spans 0.5 to 4 inches across and 0.5 to 4.5 down. It holds left at (1,1)-(2,2)
        // and right at (3,2)-(4,4) wholly, while outside, from 5 to 6 down, lies below it.
        assertEquals(2, editor.getSelectionModel().size());
        assertTrue(editor.getSelectionModel().isSelected(a));
        assertTrue(editor.getSelectionModel().isSelected(b));

        // the common bounds (1,1)-(4,4) grow to the right by the drag of the right middle handle
        Rectangle frame = bounds(east.findComponent(a)).union(bounds(east.findComponent(b)));
        // The press point is at the middle of the right edge: the frame middle less half the
        // handle size, plus 3 pixels to land inside the handle. The drag is the pixels of 3
        // inches.
        int grow = east.inchToPixel(3);
        drag(east, frame.x + frame.width - 3, frame.y + (frame.height - RubberBandManager.HANDLE_SIZE) / 2 + 3, grow, 0);

        // The shared frame is scaled across about its left edge. With an exact 3 inch drag the
        // scale is (3 + 3) / 3 = 2, so a keeps x 1 with width 2, b moves to 1 + 2 * 2 = 5 with
        // width 2, and heights stay.
        float scale = (3f + inches(grow)) / 3f;
        assertEquals(1f, a.getX(), EPSILON);
        assertEquals(1f * scale, a.getWidth(), EPSILON);
        assertEquals(1f + 2f * scale, b.getX(), EPSILON);
        assertEquals(1f * scale, b.getWidth(), EPSILON);
        assertEquals(2f, b.getHeight(), EPSILON);
        assertEquals(1f, find(page, outside).getWidth(), EPSILON);
    }

    @Test
    public void theStudyLinkToolLinksOnlyWithAStudyGuideItemOfTheSameKindWithoutALink() {
        GraphicsThingy start = shape(GraphicsThingy.RECT, 1f, 1f, 1f, 1f);
        GraphicsThingy sameBooklet = shape(GraphicsThingy.OVAL, 3f, 1f, 1f, 1f);
        Selnovik newBook = EditorFixture.newBook();
        // The study guide page at index 2 receives the target and an idea before the book is
        // opened, so both are part of the opened guide.
        Page sgPage = newBook.getStudyGuide().getPages().get(2);
        GraphicsThingy target = shape(GraphicsThingy.RECT, 1f, 3f, 1f, 1f);
        sgPage.addThingy(target);
        Idea idea = new Idea(IdGen.idea());
        idea.setY(0.5f);
        sgPage.addIdea(idea);
        Page page = open(newBook, start, sameBooklet);
        editor.getPagesHandler().turn(2, StudyGuideSurface.class);
        StudyGuideSurface sg = editor.getSurfaceManager().getStudyGuideSurface();
        Thingy linkable = find(page, start);
        // Items on the guide page are looked up by code on the page of the study guide surface
        // that was turned to.
        Thingy sgTarget = find(sg.getPage(), target);
        PageItem sgIdea = sg.getPage().getIdeas().iterator().next();

        // Selecting the item and running the study link action makes STUDY_LINK the active tool.
        editor.getSelectionModel().select(linkable, page);
        editor.getActionManager().getObjectActions().getStudyLink().actionPerformed(null);
        assertSame(SurfaceTool.STUDY_LINK, editor.getSurfaceManager().getActiveTool());

        // A click on an item of the same booklet, and another on an idea, link nothing, and the
        // tool stays active for another click.
        click(east.findComponent(find(page, sameBooklet)));
        assertNull("an item of the same booklet", linkable.getStudyLink());
        click(sg.findComponent(sgIdea));
        assertNull("an idea is not a thingy", linkable.getStudyLink());
        assertSame(SurfaceTool.STUDY_LINK, editor.getSurfaceManager().getActiveTool());

        // A click on the unlinked guide item of the same kind links both items to each other and
        // clears the active tool.
        click(sg.findComponent(sgTarget));
        assertSame(sgTarget, linkable.getStudyLink());
        assertSame(linkable, sgTarget.getStudyLink());
        assertNull(editor.getSurfaceManager().getActiveTool());

        // A second book item is aimed at the already linked target: the target keeps its first
        // link and the new item stays unlinked.
        editor.getSelectionModel().select(find(page, sameBooklet), page);
        editor.getActionManager().getObjectActions().getStudyLink().actionPerformed(null);
        click(sg.findComponent(sgTarget));
        assertSame("a linked item takes no second link", linkable, sgTarget.getStudyLink());
        assertNull(find(page, sameBooklet).getStudyLink());
    }

    /**
     * Clicks the middle of an item with the active tool.
     */
    private static void click(PageItemComponent pic) {
        // Press and release happen at the centre, in the item's own coordinates, with no drag
        // between them.
        Rectangle r = bounds(pic);
        mouse((Component) pic, MouseEvent.MOUSE_PRESSED, r.width / 2, r.height / 2);
        mouse((Component) pic, MouseEvent.MOUSE_RELEASED, r.width / 2, r.height / 2);
    }
}
