/*
 * Checks that each edit the editor records undoes and redoes to an exact earlier state, compared
 * as a text model of the whole book. Each test builds a book with the fixture and opens it, which
 * gives back the stored copy, so built items are mapped to their loaded counterparts by code. It
 * then edits through the editor's handlers and keeps the model after each step. Undo walks the
 * kept states backwards and redo walks them forwards, each step compared with the string model
 * builds from pages, items, z order, links, text and keywords. Dialogs the edits raise are
 * answered from a background thread.
 */
package sb.ui.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sb.biz.PageItemsHandler;
import sb.model.Booklet;
import sb.model.GraphicsThingy;
import sb.model.GroupThingy;
import sb.model.Idea;
import sb.model.Keyword;
import sb.model.LineStyle;
import sb.model.Page;
import sb.model.PageItem;
import sb.model.Selnovik;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.ui.FindReplaceDialog;
import sb.ui.editor.Editor;
import sb.ui.editor.EditorFixture;
import sb.ui.surface.BookletPageSurface;
import sb.ui.textbox.Textbox;
import sb.ui.undo.edits.replace.IdeaReplaceEdit;
import sb.ui.undo.edits.replace.ReplaceTextEdit;
import sb.ui.undo.edits.replace.TextItemReplaceEdit;
import sb.util.IdGen;
import sb.util.SBDocument;
import sb.util.SBEditorKit;
import sb.util.comparator.ZOrderComparator;
import org.junit.Rule;
import sb.ui.editor.OnEventThread;

/**
 * Every edit the editor records, undone and redone on a book the test builds, gives back the book
 * it started from and the book it had made: its pages, items, links and text.
 */
public class UndoRedoTest {

    @Rule
    public OnEventThread onEventThread = new OnEventThread();

    private Editor editor;

    /**
     * The book the editor opened, set by open; items of the built book are not in it and must be
     * fetched with loaded.
     */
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

    private void open(Selnovik newBook) {
        book = EditorFixture.open(editor, newBook);
    }

    /**
     * One step of the editor's undo manager, after which the whole book must match the model kept
     * for that state.
     */
    private void undo(String expected) {
        editor.getEditorUndoManager().undo();
        assertEquals(expected, model(book));
    }

    private void redo(String expected) {
        editor.getEditorUndoManager().redo();
        assertEquals(expected, model(book));
    }

    @Test
    public void pagesInsertedAndDeletedAndTheLinksBrokenWithThemComeBack() throws Exception {
        Selnovik newBook = EditorFixture.newBook();
        Page second = newBook.getContent().getPages().get(3);
        Page third = newBook.getContent().getPages().get(4);
        // A text chain runs from the second page into the third, and a study link in both
        // directions joins a rectangle on the third page to an oval in the study guide, so
        // deleting the third page breaks both.
        TextThingy top = new TextThingy(IdGen.thingy(), xml("Text that flows on"));
        TextThingy continued = new TextThingy(IdGen.thingy());
        second.addThingy(top);
        third.addThingy(continued);
        top.setLinkChild(continued);
        continued.setLinkParent(top);
        GraphicsThingy linked = new GraphicsThingy(IdGen.thingy(), GraphicsThingy.RECT);
        third.addThingy(linked);
        GraphicsThingy inGuide = new GraphicsThingy(IdGen.thingy(), GraphicsThingy.OVAL);
        newBook.getStudyGuide().getPages().get(2).addThingy(inGuide);
        linked.setStudyLink(inGuide);
        inGuide.setStudyLink(linked);
        open(newBook);
        top = (TextThingy) loaded(top);
        inGuide = (GraphicsThingy) loaded(inGuide);
        Booklet content = book.getContent();
        // Fetched again, because the page that was built is not the one in the opened book.
        third = content.getPages().get(4);
        List<String> states = new ArrayList<String>();
        states.add(model(book));

        // the spread of the second and third page: the third, with its items, is deleted
        editor.getPagesHandler().turn(3, BookletPageSurface.class);
        // Started before delete, so that a confirmation it shows is answered while delete waits.
        answerYes();
        editor.getPagesHandler().delete(editor.getSurfaceManager().getEastBookPageSurface(), true);
        assertFalse(content.getPages().contains(third));
        states.add(model(book));
        editor.getPagesHandler().insert(content.getPages().get(2), true);
        states.add(model(book));
        editor.getPagesHandler().insert(2, 2, true, true);
        states.add(model(book));
        editor.getPagesHandler().delete(2, 2, true, true);
        states.add(model(book));

        // With five kept states, undo goes back to indices 3, 2, 1 and 0, since the last state is
        // the current one; redo then climbs from 1 to 4.
        for (int i = states.size() - 2; i >= 0; i--) {
            undo(states.get(i));
        }
        // After all the undos, the chain and the study link broken with the deleted page are
        // joined again.
        assertEquals(continued, top.getLinkChild());
        assertEquals(linked, inGuide.getStudyLink());
        for (int i = 1; i < states.size(); i++) {
            redo(states.get(i));
        }
        // Redoing the deletion of the third page breaks the chain once more.
        assertFalse(top.isLinked());
    }

    @Test
    public void typingReplacingAndReplacingAllAreUndoneAndRedone() throws Exception {
        Selnovik newBook = EditorFixture.newBook();
        TextThingy box = new TextThingy(IdGen.thingy(), xml("A cat sat"));
        box.setWidth(3);
        box.setHeight(1);
        newBook.getContent().getPages().get(2).addThingy(box);
        Idea idea = new Idea(IdGen.idea());
        idea.setName("Cats");
        newBook.getContent().getPages().get(2).addIdea(idea);
        Keyword keyword = new Keyword(newBook, "cat");
        keyword.setDescription(xml("A small cat"));
        newBook.addKeyword(keyword);
        open(newBook);
        box = (TextThingy) loaded(box);
        idea = (Idea) loaded(idea);
        keyword = book.getKeywords().iterator().next();
        String start = model(book);
        // The raw kit data is kept to check that undo and redo give back the same markup, not only
        // the same plain text.
        String startText = box.getDataAsString();

        // typing: one edit, named after what it was
        editor.getPagesHandler().turn(2, BookletPageSurface.class);
        Textbox textbox = (Textbox) editor.getSurfaceManager().getRenderedComponent(box);
        editor.setActiveTextbox(textbox);
        // Typing, bolding the first four characters and accepting make one edit, named after the
        // last operation added, which the assertion below checks as Undo Bold.
        editor.getTextEditsManager().updateContext(false);
        textbox.getDocument().insertString(0, "Look! ", new javax.swing.text.SimpleAttributeSet());
        textbox.getTextPane().select(0, 4);
        textbox.getDocument().setCharacterAttributes(0, 4, bold(), false);
        editor.getTextEditsManager().addOperation(StyleConstants.Bold);
        editor.getTextEditsManager().acceptChanges();
        textbox.getTextPane().select(0, 0);
        String typed = model(book);
        String typedText = box.getDataAsString();
        assertEquals("Look! A cat sat", plainText(box));
        assertEquals("Undo Bold", editor.getEditorUndoManager().getActiveManager().getUndoPresentationName());

        // one replacement in an idea and a keyword, as the find and replace processor records it
        ReplaceTextEdit replace = new ReplaceTextEdit("cat", "dog");
        // Each part is created while the idea or keyword still holds its old text, and only then
        // is the model changed.
        replace.addEdit(new IdeaReplaceEdit(editor, idea, "Dogs"));
        idea.setName("Dogs");
        replace.addEdit(new TextItemReplaceEdit(editor, keyword, xml("A small dog")));
        keyword.setDescription(xml("A small dog"));
        replace.end();
        editor.getEditorUndoManager().addEdit(replace);
        String replaced = model(book);

        // replacing all through the dialog, by a word the text holds already
        FindReplaceDialog dialog = editor.getEditorDialogManager().getFindReplaceDialog();
        // Look already stands at the start of the text, so the undo cannot simply turn every Look
        // back into sat. The check of the replaced state below needs the leading Look! kept.
        dialog.setFindWord("sat");
        dialog.setReplaceWord("Look");
        dialog.setAllInBook(true);
        dialog.open();
        answerYes();
        assertTrue(dialog.replaceAll());
        dialog.setVisible(false);
        String replacedAll = model(book);
        assertEquals("Look! A cat Look", plainText(box));

        // The first undo takes back replace-all, the second the replacement in the idea and
        // keyword, the third the typing; the redos then repeat them in order.
        undo(replaced);
        undo(typed);
        undo(start);
        assertEquals(startText, box.getDataAsString());
        redo(typed);
        assertEquals(typedText, box.getDataAsString());
        redo(replaced);
        redo(replacedAll);
    }

    @Test
    public void typingIntoABoxJustInsertedIsUndoneAsTyping() throws Exception {
        open(EditorFixture.newBook());
        Page page = book.getContent().getPages().get(2);
        editor.getPagesHandler().turn(2, BookletPageSurface.class);
        TextThingy box = new TextThingy(IdGen.thingy());
        box.setWidth(3);
        box.setHeight(1);
        // The insertion is recorded before the typing; a single undo afterwards must take back
        // only the typing, leaving the empty box on the page.
        editor.getPageItemsHandler().insert(box, page);
        Textbox textbox = (Textbox) editor.getSurfaceManager().getRenderedComponent(box);
        editor.setActiveTextbox(textbox);
        editor.getTextEditsManager().updateContext(false);
        textbox.getDocument().insertString(0, "alpha beta", new javax.swing.text.SimpleAttributeSet());
        editor.getTextEditsManager().acceptChanges();
        assertEquals("Undo Typing", editor.getEditorUndoManager().getActiveManager().getUndoPresentationName());

        editor.getEditorUndoManager().undo();
        assertTrue(page.getThingies().contains(box));
        assertEquals("", plainText(box));
        editor.getEditorUndoManager().redo();
        assertEquals("alpha beta", plainText(box));
    }

    @Test
    public void whatIsDoneWithObjectsIsUndoneAndRedone() {
        Selnovik newBook = EditorFixture.newBook();
        Page page = newBook.getContent().getPages().get(2);
        GraphicsThingy rect = graphics(GraphicsThingy.RECT, 1, 1);
        page.addThingy(rect);
        open(newBook);
        page = book.getContent().getPages().get(2);
        rect = (GraphicsThingy) loaded(rect);
        PageItemsHandler handler = editor.getPageItemsHandler();
        List<String> states = new ArrayList<String>();
        states.add(model(book));

        GraphicsThingy oval = graphics(GraphicsThingy.OVAL, 2, 2);
        handler.insert(oval, page);
        states.add(model(book));
        handler.moveBy(Arrays.<Thingy> asList(rect), 0.5f, 0.25f);
        states.add(model(book));
        // Moves and resizes the oval to 1.5 by 0.5 at 2, 2.
        Map<Thingy, Rectangle2D.Float> bounds = Collections.<Thingy, Rectangle2D.Float> singletonMap(oval,
                new Rectangle2D.Float(2, 2, 1.5f, 0.5f));
        handler.setBounds(bounds);
        states.add(model(book));
        handler.setLineStyle(Arrays.<Thingy> asList(rect, oval), LineStyle.THREE_POINT);
        states.add(model(book));
        handler.setColor(Arrays.<Thingy> asList(rect), Color.RED, true);
        states.add(model(book));
        GroupThingy group = handler.group(Arrays.<Thingy> asList(rect, oval));
        states.add(model(book));
        // Colour given to the group after grouping is kept as its own state, apart from the colour
        // given to the rectangle alone.
        handler.setColor(Arrays.<Thingy> asList(group), Color.GREEN, true);
        states.add(model(book));
        handler.delete(Collections.singletonList(group));
        states.add(model(book));

        for (int i = states.size() - 2; i >= 0; i--) {
            undo(states.get(i));
        }
        for (int i = 1; i < states.size(); i++) {
            redo(states.get(i));
        }
    }

    /**
     * @return the item of the book opened that the item of the book built was stored as
     */
    private PageItem loaded(PageItem built) {
        // Searches both booklets page by page, among thingies and ideas, matching by page item
        // code; an item found nowhere fails the test.
        for (Booklet booklet : new Booklet[] { book.getContent(), book.getStudyGuide() }) {
            for (Page page : booklet.getPages()) {
                List<PageItem> items = new ArrayList<PageItem>(page.getThingies());
                items.addAll(page.getIdeas());
                for (PageItem item : items) {
                    if (item.getPageItemCode().equals(built.getPageItemCode())) {
                        return item;
                    }
                }
            }
        }
        throw new AssertionError("not stored: " + built);
    }

    /**
     * A one-by-one shape at the given position, with a new code.
     */
    private static GraphicsThingy graphics(int shape, float x, float y) {
        GraphicsThingy thingy = new GraphicsThingy(IdGen.thingy(), shape);
        thingy.setX(x);
        thingy.setY(y);
        thingy.setWidth(1);
        thingy.setHeight(1);
        return thingy;
    }

    private static javax.swing.text.AttributeSet bold() {
        javax.swing.text.SimpleAttributeSet attrs = new javax.swing.text.SimpleAttributeSet();
        StyleConstants.setBold(attrs, true);
        return attrs;
    }

    /**
     * Answers the next question or message of a JOptionPane with Yes (OK), as the user would.
     */
    public static void answerYes() {
        Thread answer = new Thread("answer") {
            @Override
            public void run() {
                // Polls up to 200 times at 50 ms, about ten seconds, for a showing JDialog whose
                // content pane's first component is a JOptionPane; if none appears, the thread
                // just ends.
                for (int i = 0; i < 200; i++) {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof JDialog && window.isShowing()
                                && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
                            final JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane()
                                    .getComponent(0);
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    // Sets the value on the event thread, which closes the option
                                    // pane's dialog and returns Yes to the code that showed it;
                                    // only this one dialog is answered.
                                    pane.setValue(Integer.valueOf(JOptionPane.YES_OPTION));
                                }
                            });
                            return;
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        // Daemon, so a thread still waiting for a dialog never keeps the JVM alive after the
        // tests.
        answer.setDaemon(true);
        answer.start();
    }

    /**
     * @return text of the text kit (XML) holding the plain text
     */
    public static String xml(String text) throws Exception {
        SBDocument doc = new SBDocument();
        doc.insertString(0, text, new javax.swing.text.SimpleAttributeSet());
        StringWriter writer = new StringWriter();
        // Writing the text out through the editor kit gives data in the form text boxes and
        // keyword descriptions hold.
        new SBEditorKit().write(writer, doc, 0, doc.getLength());
        return writer.toString();
    }

    /**
     * @return the plain text of a text thingy (of its chain)
     */
    public static String plainText(TextThingy thingy) {
        // A thingy without data counts as empty text, as for a box just inserted.
        if (thingy.getDataAsString() == null) {
            return "";
        }
        try {
            SBDocument doc = new SBDocument();
            new SBEditorKit().read(new StringReader(thingy.getDataAsString()), doc, 0);
            String text = doc.getText(0, doc.getLength());
            // Drops one trailing newline the read document ends with, so the text compares with a
            // literal such as Look! A cat sat; any failure to read becomes an AssertionError.
            return text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * @return the book as the tests compare it: the pages of its booklets (a page inserted only to
     *         make the number of pages even counts as any such page), their items, where they
     *         lie and in which z order, their links and text, and the keywords
     */
    public static String model(Selnovik book) {
        StringBuilder model = new StringBuilder();
        for (Booklet booklet : new Booklet[] { book.getContent(), book.getStudyGuide() }) {
            List<Page> contentPages = booklet.getContentTypePages();
            for (Page page : booklet.getPages()) {
                // In a booklet with an auto-inserted page, the last content-type page is written
                // as auto page instead of its code, so two states compare equal whatever code that
                // page has.
                boolean auto = booklet.isPageAutoInserted() && page == contentPages.get(contentPages.size() - 1);
                model.append(auto ? "auto page" : page.getPageCode()).append(" [");
                // Items are keyed by code, so the listed order does not depend on the page's list.
                // The z order is written out instead as the item's index in the sorted copy, for
                // example z0 for the first of three.
                Map<String, String> items = new TreeMap<String, String>();
                List<Thingy> zOrder = new ArrayList<Thingy>(page.getThingies());
                Collections.sort(zOrder, ZOrderComparator.getPageItemSorder());
                for (Thingy thingy : zOrder) {
                    items.put(thingy.getPageItemCode(), "z" + zOrder.indexOf(thingy) + " " + describe(thingy));
                }
                for (Idea idea : page.getIdeas()) {
                    items.put(idea.getPageItemCode(), "idea " + idea.getName());
                }
                model.append(items.values()).append("]\n");
            }
        }
        // Keywords follow the pages as name and description, each on its own line.
        for (Keyword keyword : book.getKeywords()) {
            model.append(keyword.getName()).append(": ").append(keyword.getDescription()).append('\n');
        }
        return model.toString();
    }

    private static String describe(Thingy thingy) {
        StringBuilder s = new StringBuilder(thingy.getPageItemCode());
        // Bounds, line style name, study link code and foreground colour, which the object edits
        // above change.
        s.append(' ').append(thingy.getBounds()).append(' ')
                .append(thingy.getLineStyle().getName()).append(" link ").append(code(thingy.getStudyLink()))
                .append(" colour ").append(thingy.getForegroundColor());
        if (thingy instanceof TextThingy) {
            TextThingy text = (TextThingy) thingy;
            s.append(" chain ").append(code(text.getLinkParent())).append('>').append(code(text.getLinkChild()));
            // Only a chain's first box prints text, since it holds the text of the whole chain;
            // the others show just their parent and child codes.
            if (text.getLinkParent() == null) {
                s.append(' ').append(plainText(text));
            }
        }
        // Members are described recursively and sorted, so their order inside the group does not
        // change the model.
        if (thingy instanceof GroupThingy) {
            List<String> members = new ArrayList<String>();
            for (Thingy member : ((GroupThingy) thingy).getGroupMembers()) {
                members.add(describe(member));
            }
            Collections.sort(members);
            s.append(" members ").append(members);
        }
        return s.toString();
    }

    private static String code(PageItem item) {
        // A dash stands for no linked item.
        return item == null ? "-" : item.getPageItemCode();
    }
}
