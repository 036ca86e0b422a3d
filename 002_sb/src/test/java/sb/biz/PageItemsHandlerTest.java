/*
 * Tests grouping, ungrouping and repeating of items on a book opened in an editor. The
 * OnEventThread rule runs the tests on the event thread. setUp puts three shapes with z 0, 1 and 2
 * on page index 2 of a new book, opens the book, and turns to that page of the editor's active
 * book. The tests look the items up there by z. The group test compares bounds before and after,
 * checkGroupable is checked through the message keys it returns, and the repeat test checks the
 * surface of each content page.
 */
package sb.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sb.model.GraphicsThingy;
import sb.model.GroupThingy;
import sb.model.Page;
import sb.model.RepeatType;
import sb.model.Selnovik;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.ui.editor.Editor;
import sb.ui.editor.EditorFixture;
import sb.ui.surface.Surface;
import sb.util.IdGen;
import org.junit.Rule;
import sb.ui.editor.OnEventThread;

/**
 * The operations on the objects of a book opened in the editor: grouping takes items into a group
 * at their places and ungrouping gives them back their page places and order; a repeated item is
 * on every page of its range and on no other; what cannot be grouped is refused.
 */
public class PageItemsHandlerTest {

    @Rule
    public OnEventThread onEventThread = new OnEventThread();

    /**
     * Tolerance for the float coordinate comparisons.
     */
    private static final float EPSILON = 1e-4f;

    private Editor editor;

    private Page page;

    @Before
    public void setUp() throws Exception {
        editor = EditorFixture.newEditor();
        Selnovik book = EditorFixture.newBook();
        Page first = book.getContent().getPages().get(2);
        // The rectangle is at (1, 1), 2×1, the oval at (2, 1.5), 1.5×2, and the line at (0.5, 5),
        // 3×1.
        first.addThingy(shape(GraphicsThingy.RECT, 0, 1f, 1f, 2f, 1f));
        first.addThingy(shape(GraphicsThingy.OVAL, 1, 2f, 1.5f, 1.5f, 2f));
        first.addThingy(shape(GraphicsThingy.LINE, 2, 0.5f, 5f, 3f, 1f));
        EditorFixture.open(editor, book);
        // The page is read from the book the editor has open, and all lookups use it.
        page = editor.getActiveBook().getContent().getPages().get(2);
        editor.getPagesHandler().turn(page);
    }

    @After
    public void tearDown() {
        if (editor != null) {
            editor.dispose();
        }
    }

    private static GraphicsThingy shape(int type, int z, float x, float y, float width, float height) {
        GraphicsThingy thingy = new GraphicsThingy(IdGen.thingy(), type);
        thingy.setZ(z);
        thingy.setX(x);
        thingy.setY(y);
        thingy.setWidth(width);
        thingy.setHeight(height);
        return thingy;
    }

    /**
     * Returns the first item on the page with this z, and fails if there is none.
     */
    private Thingy byZ(int z) {
        for (Thingy thingy : page.getThingies()) {
            if (thingy.getZ() == z) {
                return thingy;
            }
        }
        throw new AssertionError("no thingy at z " + z);
    }

    /**
     * Bounds from PageItemsHandler.getBounds, in the order of the list.
     */
    private static List<Rectangle2D.Float> bounds(List<Thingy> thingies) {
        List<Rectangle2D.Float> result = new ArrayList<Rectangle2D.Float>();
        for (Thingy thingy : thingies) {
            result.add(PageItemsHandler.getBounds(thingy));
        }
        return result;
    }

    private static void assertBounds(Rectangle2D.Float expected, Thingy thingy) {
        assertEquals(expected.x, thingy.getX(), EPSILON);
        assertEquals(expected.y, thingy.getY(), EPSILON);
        assertEquals(expected.width, thingy.getWidth(), EPSILON);
        assertEquals(expected.height, thingy.getHeight(), EPSILON);
    }

    @Test
    public void groupingTwoItemsAndUngroupingThemRestoresTheirPageCoordinates() {
        Thingy rectangle = byZ(0);
        Thingy oval = byZ(1);
        Thingy line = byZ(2);
        // Index 0 is the rectangle and index 1 the oval, matching their z values. The loop below
        // relies on this.
        List<Rectangle2D.Float> before = bounds(Arrays.asList(rectangle, oval));
        PageItemsHandler handler = editor.getPageItemsHandler();

        // The items are passed oval first, so the order that is checked below does not come from
        // the order of the list.
        GroupThingy group = handler.group(Arrays.asList(oval, rectangle));

        assertEquals(2, page.getThingies().size());
        assertTrue(page.getThingies().contains(group));
        assertFalse(page.getThingies().contains(rectangle));
        // The group bounds are the union of the two members. x runs 1 to max(3, 3.5) = 3.5, so the
        // width is 2.5. y runs 1 to max(2, 3.5) = 3.5, so the height is 2.5.
        assertBounds(new Rectangle2D.Float(1f, 1f, 2.5f, 2.5f), group);
        assertEquals("the group takes the place of the frontmost member", 0, group.getZ());
        // Two items became one, so the line moves down from z 2 to z 1.
        assertEquals(1, line.getZ());
        assertNotNull("the group is shown", editor.getSurfaceManager().getRenderedComponent(group));
        // the members lie at their places within the group, in their order
        List<Thingy> members = new ArrayList<Thingy>(group.getGroupMembers());
        assertEquals(2, members.size());
        for (Thingy member : members) {
            // A member's z within the group picks its bounds from before. It is then moved by the
            // group's origin (1, 1): for example, the oval at (2, 1.5) becomes (1, 0.5).
            Rectangle2D.Float original = before.get(member.getZ());
            assertBounds(new Rectangle2D.Float(original.x - 1f, original.y - 1f, original.width, original.height),
                    member);
        }

        List<Thingy> ungrouped = handler.ungroup(group);

        assertEquals(3, page.getThingies().size());
        assertFalse(page.getThingies().contains(group));
        // Rectangle2D.Float equality compares exact values, so the page coordinates must come back
        // unchanged.
        assertEquals(before, bounds(ungrouped));
        assertEquals(0, ungrouped.get(0).getZ());
        assertEquals(1, ungrouped.get(1).getZ());
        assertEquals(2, line.getZ());
        assertTrue(ungrouped.get(0) instanceof GraphicsThingy && ((GraphicsThingy) ungrouped.get(0)).isRectangle());
        // Ungrouping also clears each member's link to the group.
        assertNull(ungrouped.get(0).getGroupThingy());
    }

    @Test
    public void itemsThatCannotBeGroupedAreRefused() {
        Thingy rectangle = byZ(0);
        Thingy oval = byZ(1);
        // checkGroupable returns a message key and not a boolean. A single item is too few.
        assertEquals("sb.biz.PageItemsHandler.groupTooFew",
                PageItemsHandler.checkGroupable(Collections.singletonList(rectangle)));
        TextThingy first = new TextThingy(IdGen.thingy());
        TextThingy second = new TextThingy(IdGen.thingy());
        page.addThingy(first);
        page.addThingy(second);
        // A two-box text chain. A chained box in a selection makes it not groupable.
        first.setLinkChild(second);
        second.setLinkParent(first);
        assertEquals("sb.biz.PageItemsHandler.groupLinked",
                PageItemsHandler.checkGroupable(Arrays.<Thingy> asList(rectangle, first)));
        // Repeating the oval over pages 1 to 2 gives the repeating item that is then refused.
        Thingy repeating = editor.getPageItemsHandler().repeat(oval, 1, 2, RepeatType.ALL);
        assertEquals("sb.biz.PageItemsHandler.groupRepeating",
                PageItemsHandler.checkGroupable(Arrays.<Thingy> asList(rectangle, repeating)));
    }

    @Test
    public void aRepeatedItemIsShownOnEachPageOfItsRangeAndOnNoOther() {
        Thingy oval = byZ(1);
        Rectangle2D.Float place = PageItemsHandler.getBounds(oval);

        // The oval is repeated on pages 2 to 3 with RepeatType.ALL, which takes it off its own
        // page.
        Thingy repeating = editor.getPageItemsHandler().repeat(oval, 2, 3, RepeatType.ALL);

        assertFalse("the item left its page", page.getThingies().contains(oval));
        List<Page> pages = editor.getActiveBook().getContent().getContentTypePages();
        for (Page contentPage : pages) {
            // Each page is turned to before its surface is read.
            editor.getPagesHandler().turn(contentPage);
            Surface surface = editor.getSurfaceManager().getSurfaceForPage(contentPage);
            // The range is inclusive, so pages 2 and 3 must show the item and every other page
            // must not.
            boolean inRange = contentPage.getPageNumber() >= 2 && contentPage.getPageNumber() <= 3;
            assertEquals("page " + contentPage.getPageNumber(), inRange,
                    surface.getPageItemComponent(repeating) != null);
        }
        // The repeating item keeps the oval's place.
        assertBounds(place, repeating);

        Page third = pages.get(2);
        // Stopping on the third content page gives a non-repeating item on that page and leaves no
        // repeat pattern in the book.
        Thingy stopped = editor.getPageItemsHandler().stopRepeating(repeating, third);
        assertFalse(stopped.isRepeating());
        assertTrue(third.getThingies().contains(stopped));
        assertTrue(editor.getActiveBook().getContent().getThingyRepeatPatterns().isEmpty());
    }
}
