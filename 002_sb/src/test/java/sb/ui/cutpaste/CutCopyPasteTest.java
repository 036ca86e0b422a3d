/*
 * Each test opens a fresh editor on the event thread and builds a book through EditorFixture. It
 * then changes the opened book's pages, never the one it built, and uses CutCopyUtils, the undo
 * manager or the surface transfer handler. Copy must be called before paste, because paste reads
 * what the last copy left. The text test first turns to the spread and fetches the rendered
 * Textbox components, since their panes do the copying. The editor is disposed after every test,
 * including those skipped on a machine with no display.
 */
package sb.ui.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sb.datatransfer.SBTransferHandler;
import sb.model.GraphicsThingy;
import sb.model.GroupThingy;
import sb.model.ImageThingy;
import sb.model.Page;
import sb.model.Selnovik;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.ui.editor.Editor;
import sb.ui.editor.EditorFixture;
import sb.ui.surface.BookletPageSurface;
import sb.ui.textbox.Textbox;
import sb.ui.undo.UndoRedoTest;
import sb.util.FontConverter;
import sb.util.IdGen;
import sb.ui.editor.OnEventThread;

/**
 * Cut, copy and paste of objects between pages and of text between text boxes, and image files
 * dropped onto a page.
 */
public class CutCopyPasteTest {

    /**
     * Set-up, test and tear-down all run inside invokeAndWait on the event dispatch thread.
     */
    @Rule
    public OnEventThread onEventThread = new OnEventThread();

    /**
     * Gives each test new files for the drop test, which are removed once the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Editor editor;

    /**
     * Set by open to the book the editor returned, which is the one the assertions must read.
     */
    private Selnovik book;

    @Before
    public void setUp() throws Exception {
        // newEditor skips the test through assumeFalse when there is no display, so editor stays
        // null.
        editor = EditorFixture.newEditor();
    }

    @After
    public void tearDown() {
        // Tear-down also runs after a skipped or failed set-up, and then there is no editor to
        // dispose.
        if (editor != null) {
            editor.dispose();
        }
    }

    /**
     * Opens the book at the spread of its first content page (east) and returns that page.
     */
    private Page open(Selnovik newBook) {
        // The book is stored and then reopened, so items added to newBook must be looked up again
        // in this book.
        book = EditorFixture.open(editor, newBook);
        // Page index 2 is the first content page: front cover 0, inside front cover 1, content
        // page 1 at 2.
        editor.getPagesHandler().turn(2, BookletPageSurface.class);
        return book.getContent().getPages().get(2);
    }

    @Test
    public void aCopiedGroupIsPastedAsAnEqualGroupWithNewCodesWhereItWas() {
        Selnovik newBook = EditorFixture.newBook();
        GraphicsThingy rect = new GraphicsThingy(IdGen.thingy(), GraphicsThingy.RECT);
        GraphicsThingy oval = new GraphicsThingy(IdGen.thingy(), GraphicsThingy.OVAL);
        newBook.getContent().getPages().get(2).addThingy(rect);
        newBook.getContent().getPages().get(2).addThingy(oval);
        Page page = open(newBook);
        // The snapshot gives a fixed order for the loop and a fixed list for group.
        List<Thingy> thingies = new ArrayList<Thingy>(page.getThingies());
        for (int i = 0; i < thingies.size(); i++) {
            // Gives the rectangle x 1 and the oval x 2, both at y 2 with size 1 by 0.5, so the
            // members have distinct, known bounds.
            thingies.get(i).setX(1 + i);
            thingies.get(i).setY(2);
            thingies.get(i).setWidth(1);
            thingies.get(i).setHeight(0.5f);
        }
        GroupThingy group = editor.getPageItemsHandler().group(thingies);
        editor.getSelectionModel().select(group, page);

        // No text component is passed, unlike the text test, so the selected group is what gets
        // copied.
        CutCopyUtils.copy(editor, null);
        // the next spread: the pages handler makes its west page the paste surface
        editor.getPagesHandler().turn(3, BookletPageSurface.class);
        Page target = book.getContent().getPages().get(3);
        // Two pastes: the first must land where the group was and the second PasteHandler.OFFSET
        // to the right.
        CutCopyUtils.paste(editor, null);
        CutCopyUtils.paste(editor, null);

        List<Thingy> pasted = new ArrayList<Thingy>(target.getThingies());
        assertEquals(2, pasted.size());
        // Whichever pasted group lies further left is taken as the first paste, since the second
        // is shifted right.
        GroupThingy copy = (GroupThingy) (pasted.get(0).getX() < pasted.get(1).getX() ? pasted.get(0) : pasted.get(1));
        assertEquals(group.getBounds(), copy.getBounds());
        // describe sorts the member descriptions, so the order of members inside the groups does
        // not matter.
        assertEquals(describe(group), describe(copy));
        assertFalse(copy.getPageItemCode().equals(group.getPageItemCode()));
        // contains compares with equals, so the pasted members must differ from the originals, not
        // just be other objects.
        for (Thingy member : copy.getGroupMembers()) {
            assertFalse(group.getGroupMembers().contains(member));
        }
        GroupThingy second = (GroupThingy) pasted.get(pasted.get(0) == copy ? 1 : 0);
        // For example, if the group sits at x 1, the second paste is expected at 1 + OFFSET,
        // within 0.001.
        assertEquals(group.getX() + PasteHandler.OFFSET, second.getX(), 0.001f);

        // A single undo must take back only the later paste, leaving the first group on the page.
        editor.getEditorUndoManager().undo();
        assertEquals(1, target.getThingies().size());
    }

    @Test
    public void textCopiedFromOneBoxIntoAnotherKeepsItsFormatting() throws Exception {
        Selnovik newBook = EditorFixture.newBook();
        TextThingy from = new TextThingy(IdGen.thingy(), UndoRedoTest.xml("Hello world"));
        TextThingy into = new TextThingy(IdGen.thingy(), UndoRedoTest.xml("Text: "));
        for (TextThingy box : Arrays.asList(from, into)) {
            box.setWidth(3);
            box.setHeight(1);
            // The boxes are placed at y 1 and y 3 with height 1, so they do not overlap.
            box.setY(box == from ? 1 : 3);
            newBook.getContent().getPages().get(2).addThingy(box);
        }
        Page page = open(newBook);
        // find swaps the built boxes for the equal ones in the opened book.
        from = (TextThingy) find(page, from);
        into = (TextThingy) find(page, into);
        Textbox source = (Textbox) editor.getSurfaceManager().getRenderedComponent(from);
        Textbox target = (Textbox) editor.getSurfaceManager().getRenderedComponent(into);
        SimpleAttributeSet bold = new SimpleAttributeSet();
        StyleConstants.setBold(bold, true);
        // Offset 6 and length 5 cover "world" in "Hello world", because "Hello " is six
        // characters.
        source.getDocument().setCharacterAttributes(6, 5, bold, false);
        // Saved so the test can check that undo restores the box's data exactly.
        String before = into.getDataAsString();

        source.getTextPane().select(6, 11);
        CutCopyUtils.copy(editor, source.getTextPane());
        // Puts the caret after "Text: " (length 6), so the pasted word goes at the end.
        target.getTextPane().setCaretPosition("Text: ".length());
        CutCopyUtils.paste(editor, target.getTextPane());

        assertEquals("Text: world", UndoRedoTest.plainText(into));
        // The bold run must reach the box's stored data, not only the pane.
        assertTrue(into.getDataAsString().contains("b=\"true\""));
        editor.getEditorUndoManager().undo();
        assertEquals(before, into.getDataAsString());
    }

    @Test
    public void anImageFileDroppedOnAPageIsAnImageThereAtItsSize() throws Exception {
        Page page = open(EditorFixture.newBook());
        final File file = folder.newFile("picture.png");
        // Width is 2 × DPI pixels and height is DPI pixels, so the image measures 2 by 1 inches.
        ImageIO.write(new BufferedImage(FontConverter.DPI * 2, FontConverter.DPI, BufferedImage.TYPE_INT_RGB),
                "png", file);
        // Dropped in the same list as the image, so one drop mixes an image with a file that is
        // not an image.
        final File notes = folder.newFile("notes.txt");
        // Offers only the file list flavor and returns both files whatever flavor is asked for.
        Transferable files = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { DataFlavor.javaFileListFlavor };
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return Arrays.asList(file, notes);
            }
        };
        SBTransferHandler handler = (SBTransferHandler) editor.getTransferManager().getSurfaceTransferHandler();

        // Drops at (1, 2) on the east surface, which shows the page open returned.
        assertTrue(handler.importData(files, editor.getSurfaceManager().getEastBookPageSurface(),
                new Point2D.Float(1, 2)));

        assertEquals("the notes are no image", 1, page.getThingies().size());
        ImageThingy image = (ImageThingy) page.getThingies().iterator().next();
        // Expects the image's top left at the drop point and its size in inches: 2 by 1.
        assertEquals(new java.awt.geom.Rectangle2D.Float(1, 2, 2, 1), image.getBounds());
        // The image must hold the file's bytes exactly as they were written.
        assertTrue(Arrays.equals(java.nio.file.Files.readAllBytes(file.toPath()), image.getData()));
    }

    /**
     * Matches by equals and fails the test with an AssertionError when the page holds no such
     * item.
     */
    private static Thingy find(Page page, Thingy built) {
        for (Thingy thingy : page.getThingies()) {
            if (thingy.equals(built)) {
                return thingy;
            }
        }
        throw new AssertionError("not stored: " + built);
    }

    /**
     * @return the kinds, places and sizes of the group's members, in the group
     */
    private static List<String> describe(GroupThingy group) {
        // Every member is cast to GraphicsThingy, so this works only for groups made of shapes.
        List<String> members = new ArrayList<String>();
        for (Thingy member : group.getGroupMembers()) {
            members.add(((GraphicsThingy) member).getGraphicType() + " " + member.getBounds());
        }
        Collections.sort(members);
        return members;
    }
}
