/*
 * The tests build a booklet with covers and two content pages directly in memory, with no database
 * or editor involved. The helpers put named ideas and rectangles at given places on those pages.
 * outline then turns the model's tree into a line of text that can be compared. model builds the
 * tree from the pages as they are, so items added afterwards reach it only through add or refresh.
 */
package sb.ui.editor.outline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.junit.Before;
import org.junit.Test;

import sb.model.BookMetadata;
import sb.model.Booklet;
import sb.model.GraphicsThingy;
import sb.model.Idea;
import sb.model.Page;
import sb.model.PageType;
import sb.model.Selnovik;
import sb.model.Thingy;
import sb.util.IdGen;
import org.junit.Rule;
import sb.ui.editor.OnEventThread;

/**
 * The outline of a booklet: ideas below the root in positional order, each holding the items that follow it, and
 * its updates as PagesHandler makes them when pages go and come back.
 */
public class OutlineEditorTreeModelTest {

    @Rule
    public OnEventThread onEventThread = new OnEventThread();

    private Booklet content;

    private Page page1;

    private Page page2;

    @Before
    public void setUp() {
        Selnovik book = new Selnovik(new BookMetadata(IdGen.book()));
        content = book.getContent();
        content.addPage(new Page(IdGen.page(), PageType.FRONT_COVER, -1));
        content.addPage(new Page(IdGen.page(), PageType.INSIDE_FRONT_COVER, 0));
        page1 = new Page(IdGen.page(), PageType.CONTENT_PAGE, 1);
        page2 = new Page(IdGen.page(), PageType.CONTENT_PAGE, 2);
        content.addPage(page1);
        content.addPage(page2);
        content.addPage(new Page(IdGen.page(), PageType.INSIDE_BACK_COVER, 0));
        content.addPage(new Page(IdGen.page(), PageType.BACK_COVER, -1));
    }

    private static Idea idea(Page page, String name, float y) {
        Idea idea = new Idea(IdGen.idea());
        idea.setName(name);
        idea.setY(y);
        page.addIdea(idea);
        return idea;
    }

    private static Thingy item(Page page, String name, float x, float y) {
        GraphicsThingy thingy = new GraphicsThingy(IdGen.thingy(), GraphicsThingy.RECT);
        thingy.setName(name);
        thingy.setX(x);
        thingy.setY(y);
        page.addThingy(thingy);
        return thingy;
    }

    private OutlineEditorTreeModel model() {
        // The root holds a JLabel, not a page item, and is never named.
        return new OutlineEditorTreeModel(content, new DefaultMutableTreeNode(new JLabel()));
    }

    /** The outline as text: names in tree order, the items of an idea in brackets. */
    private static String outline(OutlineEditorTreeModel model) {
        return outline((TreeNode) model.getRoot()).trim();
    }

    /**
     * Lists each child's name, followed by its own children in brackets; for example, idea A
     * holding b and c gives "A [b c]".
     */
    private static String outline(TreeNode node) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < node.getChildCount(); i++) {
            TreeNode child = node.getChildAt(i);
            result.append(' ').append(name(child));
            if (child.getChildCount() > 0) {
                result.append(" [").append(outline(child).trim()).append(']');
            }
        }
        return result.toString();
    }

    private static String name(TreeNode node) {
        // Every node below the root must carry a PageItem as its user object.
        return ((sb.model.PageItem) ((DefaultMutableTreeNode) node).getUserObject()).getName();
    }

    @Test
    public void ideasHoldTheItemsThatFollowThemInPositionalOrder() {
        // Items are added out of order on purpose, so the order in the outline can only come from
        // their positions.
        item(page2, "d", 1, 3);
        idea(page2, "B", 2);
        item(page1, "b", 2, 1);
        idea(page1, "A", 0.5f);
        item(page1, "a2", 3, 0.2f);
        item(page1, "a1", 1, 0.2f);
        item(page1, "c", 1, 4);

        // a1 and a2 share y 0.2, above A at 0.5, so x decides their order (1 before 3). b at y 1
        // and c at y 4 follow A, and d at y 3 follows B at y 2 on page 2.
        assertEquals("a1 a2 A [b c] B [d]", outline(model()));
    }

    @Test
    public void deletedAndRestoredPagesLeaveAndRejoinTheOutline() {
        idea(page1, "A", 0.5f);
        item(page1, "a", 1, 1);
        Idea ideaB = idea(page2, "B", 0.5f);
        Thingy b = item(page2, "b", 1, 1);
        OutlineEditorTreeModel model = model();

        // page 2 deleted: PagesHandler removes its ideas and items in positional order
        model.delete(ideaB);
        assertEquals("A [a b]", outline(model));
        model.delete(b);
        assertEquals("A [a]", outline(model));

        // page 2 restored: added back in positional order, the idea takes its items again
        model.add(b);
        assertEquals("A [a b]", outline(model));
        model.add(ideaB);
        assertEquals("A [a] B [b]", outline(model));

        // an idea before the first one takes the items that follow it
        Thingy first = item(page1, "first", 1, 0.1f);
        model.add(first);
        Idea ideaZ = idea(page1, "Z", 0.05f);
        model.add(ideaZ);
        assertEquals("Z [first] A [a] B [b]", outline(model));
        model.delete(ideaZ);
        assertEquals("first A [a] B [b]", outline(model));
    }

    @Test
    public void refreshFollowsItemsPutOnOrMovedOnThePages() {
        idea(page1, "A", 0.5f);
        Thingy a = item(page1, "a", 1, 1);
        OutlineEditorTreeModel model = model();
        // refresh reports false when nothing on the pages has changed.
        assertFalse(model.refresh());

        // c goes onto page 2 without add, and a moves above A, from y 1 to 0.1; refresh must find
        // both changes and report true.
        item(page2, "c", 1, 1);
        a.setY(0.1f);
        assertTrue(model.refresh());
        assertEquals("a A [c]", outline(model));
    }
}
