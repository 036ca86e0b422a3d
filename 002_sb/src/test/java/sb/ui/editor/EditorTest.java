/*
 * Exercises the editor against stored books. One registered user is made for the whole class;
 * before each test that user is activated and a fresh editor is built, and after the test that
 * editor is disposed. The tests open a fixture book, save and reopen it, delete it while it is
 * open, open it as a user without a registration, and count the toolkit's event listeners over an
 * editor's life.
 */
package sb.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import sb.dao.DaoManager;
import sb.model.Booklet;
import sb.model.GraphicsThingy;
import sb.model.Page;
import sb.model.PageType;
import sb.model.Selnovik;
import sb.model.SelnovikUser;
import sb.util.IdGen;
import org.junit.Rule;

/**
 * The editor opens the books the library browser hands it, shows the first
 * spread, and saves a changed book so that it opens again as it was left;
 * without a registration that allows editing a book is read-only.
 */
public class EditorTest {

    @Rule
    public OnEventThread onEventThread = new OnEventThread();

    private static SelnovikUser user;

    private Editor editor;

    @BeforeClass
    public static void setUpUser() throws Exception {
        user = EditorFixture.registeredUser();
    }

    @Before
    public void setUp() {
        // The assumption fails before the editor is built, so every test is reported as skipped on
        // a machine without a display.
        assumeFalse("the editor needs a display", GraphicsEnvironment.isHeadless());
        EditorFixture.activate(user);
        editor = new Editor();
    }

    @After
    public void tearDown() {
        // The editor stays null when setUp stopped at the headless assumption, and JUnit still
        // runs this method in that case.
        if (editor != null) {
            editor.dispose();
        }
    }

    @Test
    public void aBookOpenedFromTheLibraryBrowserIsActiveWithItsFirstSpreadShown() {
        Selnovik book = EditorFixture.newBook();
        GraphicsThingy onCover = new GraphicsThingy(IdGen.thingy(), GraphicsThingy.RECT);
        book.getContent().getPages().get(0).addThingy(onCover);
        Selnovik active = EditorFixture.open(editor, book);
        assertEquals(book.getBookCode(), active.getBookCode());
        assertSame(active, editor.getOpenBooks().get(book.getBookCode()));
        // The first spread has no west page: its index is -1 and the west surface is empty, so the
        // book's first page stands alone on the east side.
        assertEquals(-1, editor.getContentState().getWestPageIndex());
        assertNull(editor.getSurfaceManager().getWestBookPageSurface().getPage());
        assertEquals(active.getContent().getPages().get(0), editor.getSurfaceManager().getEastBookPageSurface()
                .getPage());
        // The rectangle is looked up with the object built before opening, not with one taken from
        // the opened book.
        assertNotNull("the cover's rectangle is shown", editor.getSurfaceManager().getRenderedComponent(onCover));
        assertTrue(editor.getActionManager().getSave().isEnabled());
    }

    @Test
    public void aSavedBookOpensAgainWithTheSamePagesAndItems() {
        Selnovik book = EditorFixture.newBook();
        Selnovik open = EditorFixture.open(editor, book);
        Booklet content = open.getContent();
        Page added = new Page(IdGen.page(), PageType.CONTENT_PAGE, 2);
        // The added page now follows index 2, so the page that was at index 3 moves to index 4,
        // and the removal takes the page right after the added one.
        content.addPageAfter(added, content.getPages().get(2));
        GraphicsThingy oval = new GraphicsThingy(IdGen.thingy(), GraphicsThingy.OVAL);
        added.addThingy(oval);
        content.removePage(content.getPages().get(4));
        List<String> pages = pageCodes(content);
        assertTrue(open.isDirty());

        assertTrue(editor.saveActiveBook());
        assertFalse(open.isDirty());
        assertTrue(editor.closeActiveBook());
        assertNull(editor.getActiveBook());
        // Opens the book again by its code alone, after it was closed, so the pages and items
        // checked are those read back for that code.
        editor.booksOpened(Collections.singletonList(book.getBookCode()));

        Booklet reopened = editor.getActiveBook().getContent();
        assertEquals(pages, pageCodes(reopened));
        // Finds the reopened counterpart of the added page through indexOf and checks that its
        // first item carries the oval's code.
        Page page = reopened.getPages().get(reopened.getPages().indexOf(added));
        assertEquals(oval.getPageItemCode(), page.getThingies().iterator().next().getPageItemCode());
    }

    @Test(timeout = 30000)
    public void aBookDeletedInTheLibraryBrowserIsClosed() {
        Selnovik book = EditorFixture.newBook();
        EditorFixture.open(editor, book);
        // An unsaved change leaves the book dirty when it is deleted, and it must still end up
        // closed.
        editor.getActiveBook().getContent().getPages().get(2).addThingy(
                new GraphicsThingy(IdGen.thingy(), GraphicsThingy.RECT));

        editor.booksDeleted(Collections.singletonList(book.getBookCode()));

        assertNull(editor.getActiveBook());
        assertTrue(editor.getOpenBooks().isEmpty());
    }

    @Test
    public void withoutARegistrationABookIsReadOnly() {
        Selnovik book = EditorFixture.newBook();
        EditorFixture.store(book);
        DaoManager.startTransaction();
        // The new user is created in a transaction of its own, with a name made distinct by four
        // characters of a generated id. It is then activated in place of the registered user.
        SelnovikUser reader = EditorFixture.newUser("H6READER" + IdGen.getUID().substring(0, 4));
        DaoManager.commitTransaction();
        EditorFixture.activate(reader);

        editor.booksOpened(Collections.singletonList(book.getBookCode()));

        assertFalse(editor.isEditable(editor.getActiveBook()));
        assertFalse(editor.getActionManager().getSave().isEnabled());
        assertFalse(editor.getActionManager().getInsertPages().isEnabled());
        assertFalse(editor.saveActiveBook());
    }

    @Test
    public void aClosedEditorNoLongerListensToTheMouse() {
        // The baseline already includes whatever the editor from setUp added, so only what this
        // second editor adds and removes is compared.
        int listeners = Toolkit.getDefaultToolkit().getAWTEventListeners().length;
        Editor closed = new Editor();
        assertEquals(listeners + 1, Toolkit.getDefaultToolkit().getAWTEventListeners().length);

        closed.dispose();
        // the window is told that it closed through the event queue
        final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
        // This is posted behind the events already queued. loop.enter keeps dispatching them, the
        // close included, until this runnable exits the loop and the count is read.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                loop.exit();
            }
        });
        loop.enter();
        assertEquals(listeners, Toolkit.getDefaultToolkit().getAWTEventListeners().length);
    }

    private static List<String> pageCodes(Booklet booklet) {
        List<String> codes = new ArrayList<String>();
        for (Page page : booklet.getPages()) {
            codes.add(page.getPageCode());
        }
        return codes;
    }
}
