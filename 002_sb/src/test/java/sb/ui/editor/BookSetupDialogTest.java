/*
 * Each test opens a book whose content page 1 holds one rectangle and one idea, or an idea on
 * several pages. It then calls BookSetupDialog.applySetup with a new layout, top, bottom, inside
 * and outside margins and an auto-correction flag. Afterwards it reads back the editor's own
 * instances. open must run before any assertion, because it rebinds box and idea to the objects
 * that applySetup changes.
 */
package sb.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sb.biz.BookSetupHandler;
import sb.editor.comp.IdeaComponent;
import sb.model.GraphicsThingy;
import sb.model.Idea;
import sb.model.Layout;
import sb.model.Page;
import sb.model.Selnovik;
import sb.ui.Ruler;
import sb.util.IdGen;
import org.junit.Rule;

/**
 * The book setup as the dialog applies it: a new page size rescales the items and ideas over BookSetupHandler (and,
 * with auto correction, keeps them on the pages), the margins are set, and the editor shows the new pages.
 */
public class BookSetupDialogTest {

    @Rule
    public OnEventThread onEventThread = new OnEventThread();

    /**
     * Tolerance for comparing float sizes and positions after scaling.
     */
    private static final float DELTA = 0.001f;

    private Editor editor;

    private Selnovik book;

    private GraphicsThingy box;

    private Idea idea;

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
     * Puts a rectangle at (x, 2), width wide and 1 high, and an idea at y 4 on content page 1 in
     * the given layout.
     */
    private void open(Layout layout, float x, float width) {
        Selnovik newBook = EditorFixture.newBook();
        newBook.getBookMetadata().setLayout(layout);
        Page page = newBook.getContent().getContentTypePage(1);
        box = new GraphicsThingy(IdGen.thingy(), GraphicsThingy.RECT);
        box.setX(x);
        box.setY(2);
        box.setWidth(width);
        box.setHeight(1);
        page.addThingy(box);
        idea = new Idea(IdGen.idea());
        idea.setName("Rivers");
        idea.setY(4);
        page.addIdea(idea);
        book = EditorFixture.open(editor, newBook);
        // Rebinds to the stored copies in the opened book, because the ones built here are not
        // what the editor rescales.
        box = (GraphicsThingy) book.getContent().getContentTypePage(1).getThingies().iterator().next();
        idea = book.getContent().getContentTypePage(1).getIdeas().iterator().next();
    }

    @Test
    public void aLargerPageRescalesTheItemsAndTheMarginsAreSet() {
        open(Layout.LT_P_2, 1, 2);

        // half letter (5.5 x 8.5) to letter (8.5 x 11): the height changes less, so the items scale with it
        BookSetupDialog.applySetup(editor, book, Layout.LT_P_1, 1f, 0.75f, 0.6f, 0.4f, false);

        // 11 / 8.5 ≈ 1.294, so the width goes from 2 to about 2.588, the height from 1 to 1.294
        // and the idea's y from 4 to about 5.176.
        float scale = 11f / 8.5f;
        assertEquals(Layout.LT_P_1, book.getBookMetadata().getLayout());
        assertEquals(2 * scale, box.getWidth(), DELTA);
        assertEquals(scale, box.getHeight(), DELTA);
        // x is expected at 1 + 1/8.5 ≈ 1.118, not at 1 × scale ≈ 1.294.
        assertEquals("moved right in proportion", 1 + 1 / 8.5f, box.getX(), DELTA);
        assertEquals(4 * scale, idea.getY(), DELTA);
        assertEquals(1f, book.getContent().getTopMargin(), DELTA);
        assertEquals(0.75f, book.getContent().getBottomMargin(), DELTA);
        assertEquals(0.6f, book.getContent().getInsideMargin(), DELTA);
        assertEquals(0.4f, book.getContent().getOutsideMargin(), DELTA);
        assertFalse(book.getContent().isEnableCommonMargin());
        // With inside 0.6 and outside 0.4, the usable width is 8.5 − 1.0 = 7.5 inches.
        assertEquals("the usable area follows", 8.5 - 1.0, book.getUseableArea().width, DELTA);
        assertTrue(book.isDirty());
    }

    @Test
    public void autoCorrectionKeepsTheItemsOnASmallerPage() {
        // A box at x 7, 1 inch wide, ends at 8, past the 5.5-inch width of the smaller page; the
        // check confirms that scaling would leave it off screen.
        open(Layout.LT_P_1, 7, 1);
        assertTrue(BookSetupHandler.checkScalingOffscreen(book, Layout.LT_P_2, Layout.LT_P_1));

        // The last argument, true, turns on auto correction.
        BookSetupDialog.applySetup(editor, book, Layout.LT_P_2, 0.5f, 0.5f, 0.5f, 0.5f, true);

        assertTrue("inside the page", box.getX() + box.getWidth() <= 5.5f + DELTA);
        assertTrue(box.getX() >= 0);
        // The width scales by the height ratio, 8.5 / 11 ≈ 0.773, while the position is kept
        // inside the 5.5-inch width.
        assertEquals(8.5f / 11f, box.getWidth(), DELTA);
    }

    @Test
    public void autoCorrectionMovesTheLowIdeasOfEveryPageUp() {
        Selnovik newBook = EditorFixture.newBook();
        newBook.getBookMetadata().setLayout(Layout.LT_P_1);
        // Content pages 1 and 2 each get an idea at y 10.8, near the bottom of an 11-inch page.
        for (int number = 1; number <= 2; number++) {
            Idea low = new Idea(IdGen.idea());
            low.setName("Low " + number);
            low.setY(10.8f);
            newBook.getContent().getContentTypePage(number).addIdea(low);
        }
        book = EditorFixture.open(editor, newBook);

        BookSetupDialog.applySetup(editor, book, Layout.LT_P_2, 0.5f, 0.5f, 0.5f, 0.5f, true);

        // The idea's drawn height is converted from pixels to inches, so each idea's bottom edge
        // can be checked.
        float height = (float) Ruler.pixelToInch(IdeaComponent.IDEA_HEIGHT);
        for (Idea low : book.getContent().getIdeas()) {
            // Every idea of the book must end within the 8.5-inch height of the new page; a
            // failure names the idea.
            assertTrue(low.getName(), low.getY() + height <= 8.5f);
        }
    }
}
