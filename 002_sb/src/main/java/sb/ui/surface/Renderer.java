package sb.ui.surface;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JLayeredPane;

import sb.editor.comp.ChainEditorPane;
import sb.editor.comp.CompFactory;
import sb.editor.comp.GroupBox;
import sb.editor.comp.PageItemComponent;
import sb.model.Booklet;
import sb.model.Idea;
import sb.model.Page;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.ui.editor.BookletState;
import sb.ui.editor.Editor;
import sb.ui.text.view.Chain;
import sb.ui.textbox.Textbox;
import sb.util.SBEditorKit;

/**
 * Fills the surfaces from the model: one component per item of a page (made by {@link CompFactory})
 * at the layer position of its z order, one per idea, and a {@link Chain} for each text chain with
 * boxes on the surfaces rendered together, so that the text flows from box to box.
 */
public class Renderer {

    /** Orders thingies by their z order, the front (0) first. */
    private static final Comparator<Thingy> Z_ORDER = new Comparator<Thingy>() {
        public int compare(Thingy t1, Thingy t2) {
            return (t1.getZ() < t2.getZ()) ? -1 : ((t1.getZ() == t2.getZ()) ? 0 : 1);
        }
    };

    /** The editor, null to render without one (sb.exim.OnlineReader). */
    private final Editor editor;

    public Renderer(Editor editor) {
        this.editor = editor;
    }

    /**
     * Lays the booklet on the table top and puts the pages of the spread on its page surfaces.
     *
     * @param westIndex index of the west page; -1 shows the front cover alone on the east side
     */
    public static void setTableTopPages(Booklet booklet, int westIndex, TableTopSurface tableTop) {
        List<Page> pages = booklet.getPages();
        if (tableTop.getBooklet() != booklet) {
            tableTop.setBooklet(booklet);
        }
        tableTop.getWestBookPageSurface().setPage(getPage(pages, westIndex));
        tableTop.getEastBookPageSurface().setPage(getPage(pages, westIndex + 1));
    }

    private static Page getPage(List<Page> pages, int index) {
        return (index >= 0 && index < pages.size()) ? pages.get(index) : null;
    }

    /**
     * Renders the spread whose west page has the given index and records it in the state.
     */
    public void renderPagePair(Booklet booklet, BookletState state, int westIndex, TableTopSurface tableTop) {
        setTableTopPages(booklet, westIndex, tableTop);
        state.setWestPageIndex(westIndex);
        BookletPageSurface west = tableTop.getWestBookPageSurface();
        BookletPageSurface east = tableTop.getEastBookPageSurface();
        fill(west);
        fill(east);
        linkTextboxes(west, east);
        tableTop.doLayout();
        west.layoutItems();
        east.layoutItems();
        tableTop.revalidate();
        tableTop.repaint();
    }

    /**
     * Renders the spread that shows the page with the given index.
     */
    public void renderBookPage(Booklet booklet, BookletState state, int pageIndex, TableTopSurface tableTop) {
        int westIndex = (pageIndex >= 0 && pageIndex % 2 == 0) ? pageIndex - 1 : pageIndex;
        renderPagePair(booklet, state, westIndex, tableTop);
    }

    /**
     * Renders the spread the state is opened at again.
     */
    public void render(Booklet booklet, BookletState state, TableTopSurface tableTop) {
        renderPagePair(booklet, state, state.getWestPageIndex(), tableTop);
    }

    /**
     * Renders a single study guide page.
     */
    public void renderStudyGuidePage(Page page, StudyGuideSurface surface) {
        surface.setPage(page);
        fill(surface);
        linkTextboxes(surface);
        surface.layoutItems();
        surface.revalidate();
        surface.repaint();
    }

    /**
     * Renders the items of the table top's own page.
     */
    public void renderTableTop(TableTopSurface tableTop) {
        fill(tableTop);
        linkTextboxes(tableTop);
        tableTop.layoutItems();
        tableTop.revalidate();
        tableTop.repaint();
    }

    /**
     * Replaces the components of the surface with new ones for the items and ideas of its page.
     */
    protected void fill(SwingSurface surface) {
        surface.removePageItemComponents();
        Page page = surface.getPage();
        if (page == null) {
            return;
        }
        List<Thingy> thingies = new ArrayList<Thingy>(page.getAllPageThingiesAndRepeatingThingies());
        Collections.sort(thingies, Z_ORDER);
        for (Thingy thingy : thingies) {
            PageItemComponent pic = CompFactory.getComponentByPageItem(thingy);
            if (pic != null) {
                surface.addPageItemComponent(pic);
            }
        }
        for (Idea idea : page.getIdeas()) {
            surface.addPageItemComponent(CompFactory.getComponentByPageItem(idea));
        }
    }

    /**
     * Joins the shown boxes of each text chain into a {@link Chain} over one shared text pane. A box
     * of the chain that is not on these surfaces has no place in the chain's list, but its section
     * of the text is still kept free for it.
     */
    protected void linkTextboxes(SwingSurface... surfaces) {
        List<Textbox> textboxes = new ArrayList<Textbox>();
        for (SwingSurface surface : surfaces) {
            collectTextboxes(surface, textboxes);
        }
        Set<TextThingy> chainTops = new HashSet<TextThingy>();
        for (Textbox textbox : textboxes) {
            TextThingy thingy = textbox.getTextThingy();
            if (!thingy.isLinked() || !chainTops.add(thingy.getChainTop())) {
                continue;
            }
            TextThingy chainTop = thingy.getChainTop();
            List<Textbox> list = new ArrayList<Textbox>();
            for (TextThingy member = chainTop; member != null; member = member.getLinkChild()) {
                list.add(findTextbox(textboxes, member));
            }
            ChainEditorPane pane = new ChainEditorPane(editor);
            pane.setEditorKit(new SBEditorKit(true));
            new Chain(list.toArray(new Textbox[list.size()]), pane, chainTop);
            for (Textbox member : list) {
                if (member != null) {
                    member.setActive(false);
                }
            }
            // the chain's text goes into the shared pane, laid out in the sections of the boxes
            textbox.refreshText();
            pane.setEditable(textbox.isEditable());
        }
    }

    private static Textbox findTextbox(List<Textbox> textboxes, TextThingy thingy) {
        for (Textbox textbox : textboxes) {
            if (textbox.getTextThingy().equals(thingy)) {
                return textbox;
            }
        }
        return null;
    }

    private static void collectTextboxes(Container container, List<Textbox> result) {
        for (Component c : container.getComponents()) {
            if (c instanceof Textbox) {
                result.add((Textbox) c);
            } else if (c instanceof GroupBox) {
                collectTextboxes((Container) c, result);
            } else if (c instanceof JLayeredPane && !(c instanceof SwingSurface)) {
                // the content pane of a group
                collectTextboxes((Container) c, result);
            }
        }
    }
}
