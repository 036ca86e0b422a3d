/*
 * Tests replace-all through the real find and replace dialog of an editor opened for the fixture's
 * registered user. Before each test a background closer thread checks every 100 ms for showing
 * JOptionPane message boxes, records their messages and dismisses them, so the modal messages of
 * the replace do not stop the test. The test stores a book with three text boxes, opens it, and
 * runs replace-all on the event thread. It reads each box back by decoding its stored data in the
 * editor's copy of the book, then waits for the expected message. The same dialog is reused for
 * the refused cases after the open book's metadata is changed.
 */
package sb.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import sb.model.Level;
import sb.model.Page;
import sb.model.Selnovik;
import sb.model.SelnovikUser;
import sb.model.TextThingy;
import sb.ui.FindReplaceDialog;
import sb.ui.editor.Editor;
import sb.ui.editor.EditorFixture;
import sb.util.SBDocument;
import sb.util.SBEditorKit;

/**
 * Replace all of the find and replace dialog, done by the FindReplaceProcessor, replaces the word
 * in the text boxes of all the pages of the book, but not inside a keyword; in a published book,
 * or one whose keys do not allow changing it, it replaces nothing.
 */
public class FindReplaceProcessorTest {

    /**
     * Created once for the class and activated again before each test.
     */
    private static SelnovikUser user;

    private Editor editor;

    /** The messages of the dialogs the processor showed (closed at once). */
    private final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Started in setUp and interrupted in tearDown.
     */
    private Thread closer;

    @BeforeClass
    public static void setUpUser() throws Exception {
        user = EditorFixture.registeredUser();
    }

    @Before
    public void setUp() throws Exception {
        assumeFalse("the editor needs a display", GraphicsEnvironment.isHeadless());
        EditorFixture.activate(user);
        // The editor is built on the event thread.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                editor = new Editor();
            }
        });
        closer = new Thread() {
            @Override
            public void run() {
                // The loop ends either when the interrupt flag is seen or when the sleep is
                // interrupted. The interrupted sleep clears the flag, so it returns at once.
                while (!isInterrupted()) {
                    closeMessages();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        closer.start();
    }

    @After
    public void tearDown() {
        // These null checks cover a test skipped by the assumption before the fields were set.
        if (closer != null) {
            closer.interrupt();
        }
        if (editor != null) {
            editor.dispose();
        }
    }

    /**
     * Closes the message boxes shown, keeping their messages.
     */
    private void closeMessages() {
        for (Window window : Window.getWindows()) {
            // Only dialogs whose first content component is a JOptionPane are treated as message
            // boxes. Other dialogs, such as the find and replace dialog, are left alone.
            if (window instanceof JDialog && window.isShowing()
                    && ((JDialog) window).getContentPane().getComponentCount() > 0
                    && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
                final JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
                messages.add(String.valueOf(pane.getMessage()));
                // Setting the pane's value on the event thread ends its dialog. NO_OPTION answers
                // No to any question.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        pane.setValue(Integer.valueOf(JOptionPane.NO_OPTION));
                    }
                });
            }
        }
    }

    @Test
    public void replaceAllReplacesTheWordOnAllPagesButNotInKeywordsNorInBooksThatCannotBeChanged()
            throws Exception {
        final Selnovik book = EditorFixture.newBook();
        List<Page> pages = book.getContent().getPages();
        // Boxes go on pages 2, 4 and 5. The third box has its first word marked as a keyword.
        final TextThingy first = box(book, pages.get(2), xml("The cat and the dog", -1));
        final TextThingy second = box(book, pages.get(4), xml("A cat sat. Cat!", -1));
        final TextThingy keyword = box(book, pages.get(5), xml("cat food", 0));
        // The book is stored before the editor opens it. The text checks look up the editor's
        // copies by page item code.
        EditorFixture.store(book);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                editor.displayEditor();
                editor.booksOpened(Collections.singletonList(book.getBookCode()));
                editor.getPagesHandler().turn(editor.getActiveBook().getContent().getPages().get(2));
                FindReplaceDialog dialog = editor.getEditorDialogManager().getFindReplaceDialog();
                dialog.open();
                dialog.setFindWord("cat");
                dialog.setReplaceWord("lion");
                // replaceAll runs on the event thread and returns true when it has replaced.
                assertTrue(dialog.replaceAll());
            }
        });
        assertEquals("The lion and the dog", text(first));
        // Matching ignores case: "Cat!" also becomes "lion!", written as the replace word was
        // typed.
        assertEquals("A lion sat. lion!", text(second));
        assertEquals("cat food", text(keyword));
        // 3 = one match in the first box + two in the second + none in the keyword box.
        waitForMessage("3 times");

        // published: nothing is replaced
        final Selnovik open = editor.getActiveBook();
        // Marking the book published must block the replace. The date is cleared afterwards so
        // that the next case tests only the keys.
        open.getBookMetadata().setPublishedDate(new Date());
        replaceAllRefused("lion", "tiger", first);
        open.getBookMetadata().setPublishedDate(null);

        // the keys of a book of another user do not allow changing it
        String owner = open.getBookMetadata().getOwnerUserCode();
        // The owner is another user and the access level is read-only. The owner is restored
        // afterwards.
        open.getBookMetadata().setOwnerUserCode("SOMEONE-ELSE");
        open.getBookMetadata().setAccessLevel(Level.BOOK_READ);
        replaceAllRefused("lion", "tiger", first);
        open.getBookMetadata().setOwnerUserCode(owner);
    }

    /**
     * Checks that replaceAll returns false, that the box's text stays the same, and that a message
     * says the book cannot be changed.
     */
    private void replaceAllRefused(final String find, final String replace, TextThingy thingy) throws Exception {
        String before = text(thingy);
        // Clearing the list stops the earlier "3 times" message from matching here.
        messages.clear();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                FindReplaceDialog dialog = editor.getEditorDialogManager().getFindReplaceDialog();
                dialog.setFindWord(find);
                dialog.setReplaceWord(replace);
                assertFalse(dialog.replaceAll());
            }
        });
        assertEquals(before, text(thingy));
        waitForMessage("cannot be changed");
    }

    /**
     * Polls up to 50 times, 100 ms apart (about five seconds). The list is iterated while holding
     * its lock, as a synchronized list requires.
     */
    private void waitForMessage(String part) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            synchronized (messages) {
                for (String message : messages) {
                    if (message.indexOf(part) >= 0) {
                        return;
                    }
                }
            }
            Thread.sleep(100);
        }
        // The failure lists every message seen, to show what was shown instead.
        throw new AssertionError("no message with \"" + part + "\": " + messages);
    }

    /**
     * Places a new box at (1, 1), 3 wide and 1 high, on a page of the book before it is stored.
     */
    private static TextThingy box(Selnovik book, Page page, String xml) {
        TextThingy thingy = book.getNewTextThingy(user);
        thingy.setX(1f);
        thingy.setY(1f);
        thingy.setWidth(3f);
        thingy.setHeight(1f);
        thingy.setData(xml);
        page.addThingy(thingy);
        return thingy;
    }

    /**
     * @param keywordAt the start of the first word, marked as a keyword; -1 for none
     */
    private static String xml(String text, int keywordAt) {
        try {
            SBDocument doc = new SBDocument();
            doc.insertString(0, text, new SimpleAttributeSet());
            if (keywordAt >= 0) {
                // The keyword length runs up to the next space. For "cat food" at 0 it is 3 - 0 =
                // 3, which marks "cat".
                doc.markKeyword(keywordAt, text.indexOf(' ', keywordAt) - keywordAt);
            }
            StringWriter writer = new StringWriter();
            // The whole document is written with the same kit settings that text() uses to read it
            // back.
            new SBEditorKit(true).write(writer, doc, 0, doc.getLength());
            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return the text of the thingy of the book open in the editor
     */
    private String text(TextThingy stored) throws Exception {
        // Repeating text boxes are searched too. The box is matched by page item code.
        for (Page page : editor.getActiveBook().getContent().getPages()) {
            for (TextThingy thingy : page.getAllTextThingiesAndRepeatingTextThingies()) {
                if (thingy.getPageItemCode().equals(stored.getPageItemCode())) {
                    SBDocument doc = new SBDocument();
                    new SBEditorKit(true).read(new StringReader(thingy.getDataAsString()), doc, 0);
                    // The text is trimmed before it is compared.
                    return doc.getText().trim();
                }
            }
        }
        throw new AssertionError("not in the book: " + stored.getPageItemCode());
    }
}
