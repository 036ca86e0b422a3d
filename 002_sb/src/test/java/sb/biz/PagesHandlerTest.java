/*
 * Tests PagesHandler's page insertion and deletion on a new fixture book. The book is opened in a
 * fresh editor, and the tests run on the event thread through the OnEventThread rule. open() keeps
 * the book the editor returns in a field, so every check reads the opened book and not the one
 * built beforehand. The tests check the counts of content pages and of all pages, and that items
 * and links that cross a deleted page are gone.
 */
package sb.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sb.model.Booklet;
import sb.model.GraphicsThingy;
import sb.model.Page;
import sb.model.Selnovik;
import sb.model.TextThingy;
import sb.ui.UnableDeletePageException;
import sb.ui.editor.Editor;
import sb.ui.editor.EditorFixture;
import sb.util.IdGen;
import org.junit.Rule;
import sb.ui.editor.OnEventThread;

/**
 * PagesHandler's rules for inserting and deleting pages, on a book opened in
 * the editor: covers stay, the number of content pages stays even, the items
 * of a deleted page go with it, and the text chains and study links that
 * cross it break.
 */
public class PagesHandlerTest {

    @Rule
    public OnEventThread onEventThread = new OnEventThread();

    private Editor editor;

    private Selnovik book;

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
     * The book returned by EditorFixture.open is the one the later assertions read.
     */
    private Booklet open(Selnovik newBook) {
        book = EditorFixture.open(editor, newBook);
        return book.getContent();
    }

    @Test
    public void insertedPagesKeepTheContentPagesEven() {
        Booklet content = open(EditorFixture.newBook());

        // After one insert there are 6 content pages and the auto-inserted flag is set. The count
        // is kept even with the extra empty page.
        editor.getPagesHandler().insert(3, 1, true, false);
        assertEquals(6, content.getContentTypePages().size());
        assertTrue("an empty page evens the count", content.isPageAutoInserted());

        // A second single insert leaves the count at 6 and clears the flag. The earlier filler
        // page is used up instead of adding two more. Together with the 4 other pages this gives
        // 10 pages.
        editor.getPagesHandler().insert(3, 1, true, false);
        assertEquals(6, content.getContentTypePages().size());
        assertFalse("the page added to even the count goes again", content.isPageAutoInserted());
        assertEquals(10, content.getPages().size());
    }

    @Test(expected = UnableDeletePageException.class)
    public void theFrontCoverCannotBeDeleted() throws Exception {
        open(EditorFixture.newBook());
        // The test expects the east page surface after this turn to hold the front cover, whose
        // deletion must throw.
        editor.getPagesHandler().turn(-1, sb.ui.surface.BookletPageSurface.class);

        editor.getPagesHandler().delete(editor.getSurfaceManager().getEastBookPageSurface(), false);
    }

    @Test
    public void aDeletedPageTakesItsItemsAndBreaksTheChainsAndLinksAcrossIt() {
        Selnovik newBook = EditorFixture.newBook();
        Page first = newBook.getContent().getPages().get(2);
        Page second = newBook.getContent().getPages().get(3);
        TextThingy top = new TextThingy(IdGen.thingy());
        TextThingy continued = new TextThingy(IdGen.thingy());
        first.addThingy(top);
        second.addThingy(continued);
        // The text chain runs from the box on content page index 2 to the box on index 3. The
        // rectangle on index 3 and the oval in the study guide are linked both ways.
        top.setLinkChild(continued);
        continued.setLinkParent(top);
        GraphicsThingy linked = new GraphicsThingy(IdGen.thingy(), GraphicsThingy.RECT);
        second.addThingy(linked);
        GraphicsThingy inGuide = new GraphicsThingy(IdGen.thingy(), GraphicsThingy.OVAL);
        newBook.getStudyGuide().getPages().get(2).addThingy(inGuide);
        linked.setStudyLink(inGuide);
        inGuide.setStudyLink(linked);
        Booklet content = open(newBook);
        // The page is found by its index in the opened content, and delete is called from index -
        // 1.
        int index = content.getPages().indexOf(second);

        editor.getPagesHandler().delete(index - 1, 1, true, false);

        assertFalse(content.getPages().contains(second));
        // 4 content pages remain after the deletion.
        assertEquals(4, content.getContentTypePages().size());
        assertFalse(book.getAllThingies().contains(linked));
        // The only item left on page index 2 is the top of the old chain.
        TextThingy kept = (TextThingy) content.getPages().get(2).getThingies().iterator().next();
        assertFalse("the chain is broken", kept.isLinked());
        GraphicsThingy guideItem = (GraphicsThingy) book.getStudyGuide().getPages().get(2).getThingies()
                .iterator().next();
        // The study-guide oval survives, but its link to the deleted rectangle is cleared.
        assertNull("the study link is broken", guideItem.getStudyLink());
    }
}
