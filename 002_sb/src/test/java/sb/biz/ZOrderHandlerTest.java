package sb.biz;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sb.model.GraphicsThingy;
import sb.model.Page;
import sb.model.Selnovik;
import sb.model.Thingy;
import sb.ui.editor.Editor;
import sb.ui.editor.EditorFixture;
import sb.ui.editor.ObjectActions;
import sb.ui.surface.BookletPageSurface;
import sb.util.IdGen;
import org.junit.Rule;
import sb.ui.editor.OnEventThread;

/**
 * The z order rules of ZOrderHandler as the Arrange actions of the editor use them on a selected
 * item (0 is the front): to the front and to the back renumber the page, forward swaps with one
 * item in front that overlaps, and jumps to the very front when the item overlaps only that one.
 */
public class ZOrderHandlerTest {

    @Rule
    public OnEventThread onEventThread = new OnEventThread();

    private Editor editor;

    private Page page;

    private Thingy far;

    private Thingy under;

    private Thingy middle;

    private Thingy top;

    @Before
    public void setUp() throws Exception {
        editor = EditorFixture.newEditor();
        Selnovik book = EditorFixture.newBook();
        Page first = book.getContent().getPages().get(2);
        // front to back: far away, under, middle (overlaps under), top (overlaps under and middle)
        first.addThingy(rectangle(0, 5f, 5f));
        // All 2×2: under spans 0–2, middle 1–3, top 1.5–3.5; far at 5–7 overlaps none.
        first.addThingy(rectangle(1, 0f, 0f));
        first.addThingy(rectangle(2, 1f, 1f));
        first.addThingy(rectangle(3, 1.5f, 1.5f));
        EditorFixture.open(editor, book);
        editor.getPagesHandler().turn(2, BookletPageSurface.class);
        page = editor.getActiveBook().getContent().getPages().get(2);
        far = byZ(0);
        under = byZ(1);
        middle = byZ(2);
        top = byZ(3);
    }

    @After
    public void tearDown() {
        if (editor != null) {
            editor.dispose();
        }
    }

    private static GraphicsThingy rectangle(int z, float x, float y) {
        GraphicsThingy thingy = new GraphicsThingy(IdGen.thingy(), GraphicsThingy.RECT);
        thingy.setZ(z);
        thingy.setX(x);
        thingy.setY(y);
        thingy.setWidth(2f);
        thingy.setHeight(2f);
        return thingy;
    }

    private Thingy byZ(int z) {
        for (Thingy thingy : page.getThingies()) {
            if (thingy.getZ() == z) {
                return thingy;
            }
        }
        throw new AssertionError("no thingy at z " + z);
    }

    private ObjectActions select(Thingy thingy) {
        // Deselected first, so the action acts on this item alone.
        editor.getSelectionModel().deselectAll();
        editor.getSelectionModel().select(thingy, page);
        return editor.getActionManager().getObjectActions();
    }

    private void assertOrder(Thingy... frontToBack) {
        // The position in the argument list is the expected z, 0 at the front.
        for (int z = 0; z < frontToBack.length; z++) {
            assertEquals("z of " + z + ". item", z, frontToBack[z].getZ());
        }
    }

    @Test
    public void toTheFrontIsZeroAndToTheBackIsLast() {
        // The item goes to 0; the others move back one place and keep their order.
        select(middle).getBringToFront().actionPerformed(null);
        assertOrder(middle, far, under, top);

        select(middle).getSendToBack().actionPerformed(null);
        assertOrder(far, under, top, middle);
    }

    @Test
    public void forwardSwapsWithAnOverlappingItemAndJumpsToTheFrontWhenItOverlapsOnlyThatOne() {
        // top overlaps under and middle: one step forward, past middle
        select(top).getBringForward().actionPerformed(null);
        // top goes from 3 to 2 and middle from 2 to 3.
        assertOrder(far, under, top, middle);

        // middle overlaps under and top in front of it: one step, past top
        select(middle).getBringForward().actionPerformed(null);
        assertOrder(far, under, middle, top);

        // moved to overlap only under, top jumps in front of everything (not just past under)
        top.setX(-1f);
        top.setY(-1f);
        select(top).getBringForward().actionPerformed(null);
        // top jumps to 0 and all the others move back one place.
        assertOrder(top, far, under, middle);
    }
}
