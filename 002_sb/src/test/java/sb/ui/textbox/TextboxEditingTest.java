/*
 * Runs the full editor on a stored book and drives its text boxes as a user would. It then checks
 * the XML kept in the text items, the layout of linked boxes, autofill and keywords. Each test
 * builds a book with EditorFixture, stores it, and opens it by book code. After that it works only
 * with the items of the opened book, which open() finds by page item code. Editor calls run inside
 * invokeAndWait on the event thread. Focus waits and Robot typing run on the test thread between
 * those blocks, so the queued events can be handled in between.
 */
package sb.ui.textbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyleConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import sb.biz.AutofillMeasurer;
import sb.editor.comp.LinkedPanel;
import sb.model.Keyword;
import sb.model.Page;
import sb.model.PageType;
import sb.model.Selnovik;
import sb.model.SelnovikUser;
import sb.model.TextThingy;
import sb.ui.editor.Editor;
import sb.ui.action.AutofillAction;
import sb.ui.action.MarkTextItemAction;
import sb.ui.editor.EditorFixture;
import sb.ui.editor.tabpane.KeywordTabPane;
import sb.ui.surface.SurfaceLinkManager;
import sb.ui.text.view.LinkedBlockView;
import sb.ui.undo.edits.Redisplay;
import sb.util.IdGen;
import sb.util.SBDocument;
import sb.util.SBEditorKit;

public class TextboxEditingTest {

    /**
     * Word count for the autofill test. The text is Start, word0 to word39 and End.
     */
    private static final int WORDS = 40;

    private static SelnovikUser user;

    private Editor editor;

    @BeforeClass
    public static void setUpUser() throws Exception {
        user = EditorFixture.registeredUser();
    }

    @Before
    public void setUp() throws Exception {
        // Skips just this test when no display exists, before an editor is built.
        assumeFalse("the editor needs a display", GraphicsEnvironment.isHeadless());
        EditorFixture.activate(user);
        // The editor is built on the event thread. The field is read by the test thread only after
        // invokeAndWait has returned.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                editor = new Editor();
            }
        });
    }

    @After
    public void tearDown() {
        if (editor != null) {
            editor.dispose();
        }
    }

    private static TextThingy box(Selnovik book, Page page, String xml) {
        // Creates a text item owned by the user, 3 by 1 inches at (1,1), fills it with the XML if
        // one is given, and adds it to the page.
        TextThingy thingy = book.getNewTextThingy(user);
        thingy.setX(1f);
        thingy.setY(1f);
        thingy.setWidth(3f);
        thingy.setHeight(1f);
        if (xml != null) {
            thingy.setData(xml);
        }
        page.addThingy(thingy);
        return thingy;
    }

    @Test
    public void typedTextMadeBoldAndCentredIsSavedInTheThingy() throws Exception {
        final Selnovik book = EditorFixture.newBook();
        final Page page = book.getContent().getPages().get(2);
        final TextThingy thingy = box(book, page, null);
        EditorFixture.store(book);
        final Textbox[] textbox = new Textbox[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                editor.displayEditor();
                // The book is opened by its code, so the editor works on its own copy, and the
                // local items serve only for their codes.
                editor.booksOpened(Collections.singletonList(book.getBookCode()));
                editor.getPagesHandler().turn(editor.getActiveBook().getContent().getPages().get(2));
                // The component is looked up for the editor's copy of the item, found by open().
                textbox[0] = (Textbox) editor.getSurfaceManager().getRenderedComponent(open(thingy));
                textbox[0].getTextPane().requestFocusInWindow();
            }
        });
        assertNotNull(textbox[0]);
        final TextboxEditorPane pane = textbox[0].getTextPane();
        // Focus arrives asynchronously, so this polls up to 50 times at 100 ms, about five
        // seconds, off the event thread.
        for (int i = 0; i < 50 && !pane.isFocusOwner(); i++) {
            Thread.sleep(100);
        }
        assertTrue("the text box has the focus", pane.isFocusOwner());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The text is inserted at the caret. Offsets 6 to 10 then select the word bold.
                pane.replaceSelection("Hello bold world");
                pane.select(6, 10);
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // the buttons of the formatting tool bar
                assertTrue(editor.getFormattingToolBar().getFontNameCombo().isEnabled());
                clickButton("sb.ui.editor.toolbar.FormattingToolBar.bold");
                clickButton("sb.ui.editor.EditorActionManager.center-justify");
                // the text box loses the focus: its text goes into its thingy
                editor.getTextEditsManager().acceptChanges();
            }
        });

        SBDocument read = new SBDocument();
        new SBEditorKit(true).read(new StringReader(open(thingy).getDataAsString()), read, 0);
        assertEquals("Hello bold world", read.getText().trim());
        // Offset 7 lies in bold, offset 2 in Hello and offset 12 in world, so only the selected
        // word is expected to be bold.
        assertTrue(StyleConstants.isBold(read.getCharacterElement(7).getAttributes()));
        assertTrue(!StyleConstants.isBold(read.getCharacterElement(2).getAttributes()));
        assertTrue(!StyleConstants.isBold(read.getCharacterElement(12).getAttributes()));
        assertEquals(StyleConstants.ALIGN_CENTER, StyleConstants.getAlignment(read.getParagraphElement(0)
                .getAttributes()));
        // Taking the typed text into the item leaves the open book marked as changed.
        assertTrue(editor.getActiveBook().isDirty());
    }

    @Test
    public void textLongerThanOneBoxFlowsIntoTheLinkedBoxAndAutofillAddsTheBoxesTheMeasurerCounts()
            throws Exception {
        final Selnovik book = EditorFixture.newBook();
        List<Page> pages = book.getContent().getPages();
        // room for the boxes autofill adds: content pages after the fourth
        for (int i = 5; i <= 6; i++) {
            book.getContent().addPageAfter(new Page(IdGen.page(), PageType.CONTENT_PAGE, i), pages.get(i));
        }
        // The first box gets 42 words in 3 by 1 inches. The second box, on the next page, stays
        // empty until it is linked.
        final TextThingy first = box(book, pages.get(3), xml(words(WORDS)));
        final TextThingy second = box(book, pages.get(4), null);
        EditorFixture.store(book);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    editor.displayEditor();
                    editor.booksOpened(Collections.singletonList(book.getBookCode()));
                    editor.getPagesHandler().turn(editor.getActiveBook().getContent().getPages().get(3));
                    AutofillMeasurer measurer = editor.getAutofillMeasurer();
                    // The measurer counts the boxes this item's text needs. More than two are
                    // required, so that autofill must add at least one.
                    int needed = measurer.calculateTextboxCount(open(first));
                    assertTrue("the text needs more than two boxes: " + needed, needed > 2);
                    assertTrue(rendered(first).isOverflowing());

                    // the facing box is linked: the text flows on into it
                    assertTrue(SurfaceLinkManager.link(editor, open(first), open(second)));
                    Textbox box1 = rendered(first);
                    Textbox box2 = rendered(second);
                    assertNotNull(box1.getChain());
                    assertSame(box1.getChain(), box2.getChain());
                    assertEquals(0, orderOf(box1, "Start"));
                    assertEquals(1, orderOf(box1, "End"));
                    assertTrue(box2.isOverflowing());
                    // Counted from the second box, one box fewer is needed, since the first box
                    // keeps its share of the text.
                    assertEquals(needed - 1, measurer.calculateTextboxCount(open(second)));

                    // autofill adds the boxes the measurer counts on the following pages
                    assertEquals(0, AutofillAction.autofill(editor, open(second)));
                    Redisplay.shownPages(editor);
                    List<TextThingy> chain = new ArrayList<TextThingy>();
                    // Follows link children from the first box to the end of the chain.
                    for (TextThingy t = open(first); t != null; t = t.getLinkChild()) {
                        chain.add(t);
                    }
                    assertEquals(needed, chain.size());
                    List<Page> open = editor.getActiveBook().getContent().getPages();
                    // Each box from the third on sits on the page at index 3 + i, one per page
                    // after the second box, with the first box's height.
                    for (int i = 2; i < needed; i++) {
                        assertEquals(open.get(3 + i), chain.get(i).getPage());
                        assertEquals(first.getHeight(), chain.get(i).getHeight(), 0.001);
                    }
                    box1 = rendered(first);
                    // End now lies in the last box. Its page is turned to before checking that
                    // this box no longer overflows.
                    assertEquals(needed - 1, orderOf(box1, "End"));
                    editor.getPagesHandler().turn(chain.get(needed - 1).getPage());
                    assertTrue(!rendered(chain.get(needed - 1)).isOverflowing());
                } catch (BadLocationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Test
    public void typingGoesOnWithoutALostKeyIntoTheLinkedBoxOnTheFacingPage() throws Exception {
        // pages 2 and 3 face each other: the chain's text pane moves into the next box
        final TextThingy first = typeAcrossLinkedBoxes(3, 4);
        // the box it left shows its section again, and a click into it goes on typing there
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                assertTrue(!rendered(first).isActive());
                // The deepest component under (10,10), where the click below lands, is a
                // LinkedPanel.
                assertTrue(SwingUtilities.getDeepestComponentAt(rendered(first), 10, 10) instanceof LinkedPanel);
                click(rendered(first));
            }
        });
        Robot robot = new Robot();
        // Each key press waits until the event queue is idle, so the check after typing sees every
        // key handled.
        robot.setAutoWaitForIdle(true);
        type(robot, "q");
        // The q typed after clicking the first box is expected in box 0 of the chain. The z typed
        // after clicking the second box is expected in box 1.
        assertEquals(0, orderOf(rendered(first), "q"));
        // and a click back into the second box goes on typing in the second box
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                click(rendered(open(first).getLinkChild()));
            }
        });
        type(robot, "z");
        assertEquals(1, orderOf(rendered(first), "z"));
    }

    @Test
    public void typingGoesOnWithoutALostKeyIntoTheLinkedBoxOverThePage() throws Exception {
        // pages 1 and 3 do not: the page turns under the typing
        typeAcrossLinkedBoxes(2, 4);
    }

    /**
     * The user clicks into a box linked to a box on a later page and types, with real key
     * events, until the text has gone on into the next box for a while: every key arrives.
     */
    private TextThingy typeAcrossLinkedBoxes(int firstPage, int secondPage) throws Exception {
        final Selnovik book = EditorFixture.newBook();
        final TextThingy first = box(book, book.getContent().getPages().get(firstPage), null);
        final TextThingy second = box(book, book.getContent().getPages().get(secondPage), null);
        EditorFixture.store(book);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                editor.displayEditor();
                editor.booksOpened(Collections.singletonList(book.getBookCode()));
                editor.getPagesHandler().turn(open(first).getPage());
                // The link is made on the editor's copies of both items, and link must report
                // true.
                assertTrue(SurfaceLinkManager.link(editor, open(first), open(second)));
                click(rendered(first));
            }
        });
        Robot robot = new Robot();
        robot.setAutoWaitForIdle(true);
        String typed = "";
        // after counts only those passes in which the second box is rendered and active. Typing
        // therefore goes on for three more chunks once it reaches that box, and the 2000-character
        // check ends the test if it never does.
        for (int after = 0; after < 3; after += rendered(second) != null && rendered(second).isActive() ? 1 : 0) {
            type(robot, "flowing text ");
            typed += "flowing text ";
            assertTrue("the text never reached the second box", typed.length() < 2000);
        }
        // The chain document of the second box holds the text of both boxes. Equal text means no
        // typed key was lost.
        SBDocument chain = rendered(second).getDocument();
        assertEquals(typed.trim(), chain.getText(0, chain.getLength()).trim());
        return first;
    }

    /**
     * A click near the top left corner of the box. It goes to the window by the event queue, which
     * hands press and release on to the components then under the point, as it does a user's click:
     * without a window manager the frame may stand elsewhere on the screen than Java is told, and a
     * robot's click would miss the box.
     */
    private static void click(Textbox box) {
        Window window = SwingUtilities.getWindowAncestor(box);
        Point p = SwingUtilities.convertPoint(box, 10, 10, window);
        EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        // The events are posted, not dispatched, so the event thread handles them in order after
        // this method returns, with the point converted into window coordinates.
        queue.postEvent(new MouseEvent(window, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
        queue.postEvent(new MouseEvent(window, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
                p.x, p.y, 1, false, MouseEvent.BUTTON1));
    }

    /**
     * Real key events for the small letters and blanks of the text.
     */
    private static void type(Robot robot, String text) {
        for (char c : text.toCharArray()) {
            // VK_A to VK_Z are consecutive codes, so a small letter maps to VK_A plus its distance
            // from a. A blank maps to VK_SPACE.
            int code = c == ' ' ? KeyEvent.VK_SPACE : KeyEvent.VK_A + c - 'a';
            robot.keyPress(code);
            robot.keyRelease(code);
        }
    }

    @Test
    public void aWordMarkedAsKeywordIsAKeywordOfTheBookAndInTheKeywordTable() throws Exception {
        final Selnovik book = EditorFixture.newBook();
        // Offsets: The is 0 to 2, a blank is at 3, cat is 4 to 6, and a blank is at 7.
        final TextThingy thingy = box(book, book.getContent().getPages().get(2), xml("The cat sat on the mat"));
        EditorFixture.store(book);
        final Textbox[] textbox = new Textbox[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                editor.displayEditor();
                editor.booksOpened(Collections.singletonList(book.getBookCode()));
                editor.getPagesHandler().turn(editor.getActiveBook().getContent().getPages().get(2));
                textbox[0] = rendered(thingy);
                textbox[0].getTextPane().requestFocusInWindow();
            }
        });
        waitForFocus(textbox[0].getTextPane());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Selnovik open = editor.getActiveBook();
                TextboxEditorPane pane = textbox[0].getTextPane();
                // the blanks around the selection are not marked
                pane.select(3, 8);
                // With its last argument true, the action marks the selection as a keyword of the
                // open book.
                new MarkTextItemAction(editor, true, true).actionPerformed(new ActionEvent(pane, 0, null));

                Keyword keyword = open.getKeywordByText("cat");
                assertNotNull(keyword);
                assertEquals("cat", keyword.getName());
                // Only offsets 4 to 6 lie inside the keyword. The item's XML then holds a kw
                // element, and the keyword lists the item's page.
                assertTrue(textbox[0].getDocument().isInsideKeyword(4));
                assertTrue(!textbox[0].getDocument().isInsideKeyword(3) && !textbox[0].getDocument().isInsideKeyword(7));
                assertTrue(open(thingy).getDataAsString().indexOf("<kw") >= 0);
                assertTrue(keyword.getContentPages().contains(open(thingy).getPage()));
                KeywordTabPane table = editor.getEditorTabPane().getKeywordPane();
                // One keyword is shown as one record: the row count equals the rows per record,
                // and that record is selected.
                assertEquals(table.getRowsPerRecord(), table.getRowCount());
                assertSame(keyword, table.getShownItems().get(0));
                assertEquals(0, table.getSelectedRow());

                // taken off again, the keyword is marked nowhere and leaves the book and the table
                pane.setCaretPosition(5);
                // With the last argument false and the caret inside cat, the same action removes
                // the keyword.
                new MarkTextItemAction(editor, true, false).actionPerformed(new ActionEvent(pane, 0, null));
                assertTrue(!textbox[0].getDocument().isInsideKeyword(4));
                assertTrue(open.getKeywords().isEmpty());
                assertEquals(0, table.getRowCount());
            }
        });
    }

    private static void waitForFocus(java.awt.Component c) throws InterruptedException {
        // Polls for the focus up to 50 times at 100 ms intervals, and fails if it never arrives.
        for (int i = 0; i < 50 && !c.isFocusOwner(); i++) {
            Thread.sleep(100);
        }
        assertTrue("the text box has the focus", c.isFocusOwner());
    }

    private Textbox rendered(TextThingy thingy) {
        return (Textbox) editor.getSurfaceManager().getRenderedComponent(open(thingy));
    }

    /**
     * @return the box of the chain the word is laid out in
     */
    private static int orderOf(Textbox box, String word) throws BadLocationException {
        SBDocument doc = box.getDocument();
        // The word's first offset is mapped through the chain's LinkedBlockView, and its y is
        // turned into the index of the box in the chain.
        LinkedBlockView view = (LinkedBlockView) box.getChain().getEditorPane().getUI()
                .getRootView(box.getChain().getEditorPane()).getView(0);
        Rectangle r = view.superModelToView(doc.getText().indexOf(word), new Rectangle(0, 0, 1000, 1000))
                .getBounds();
        return view.getOrder(r.y);
    }

    private static String words(int n) {
        // For n = 2 the result is Start word0 word1 End.
        StringBuffer b = new StringBuffer("Start");
        for (int i = 0; i < n; i++) {
            b.append(" word").append(i);
        }
        return b.append(" End").toString();
    }

    static String xml(String text) {
        // Plain text with empty attributes is written as the kit's XML, and any checked exception
        // is rethrown unchecked.
        try {
            SBDocument doc = new SBDocument();
            doc.insertString(0, text, new javax.swing.text.SimpleAttributeSet());
            java.io.StringWriter w = new java.io.StringWriter();
            new SBEditorKit(true).write(w, doc, 0, doc.getLength());
            return w.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return the thingy of the book open in the editor (read from the database) that was stored
     */
    private TextThingy open(TextThingy stored) {
        // Searches the content pages only, including repeating text items, matching by page item
        // code.
        for (Page page : editor.getActiveBook().getContent().getPages()) {
            for (TextThingy thingy : page.getAllTextThingiesAndRepeatingTextThingies()) {
                if (thingy.getPageItemCode().equals(stored.getPageItemCode())) {
                    return thingy;
                }
            }
        }
        throw new AssertionError("not in the book: " + stored.getPageItemCode());
    }

    /**
     * Clicks the button of the formatting tool bar with the tool tip of the message key.
     */
    private void clickButton(String key) {
        // The tool tip for the message key in the current locale identifies the button. doClick
        // runs the button's action before returning, and the test fails if no tool bar button has
        // that tip.
        String tip = sb.util.bundle.LocaleBundle.getText(key);
        for (java.awt.Component c : editor.getFormattingToolBar().getComponents()) {
            if (c instanceof javax.swing.AbstractButton && tip.equals(((javax.swing.AbstractButton) c).getToolTipText())) {
                ((javax.swing.AbstractButton) c).doClick();
                return;
            }
        }
        throw new AssertionError("no button " + key);
    }
}
