/*
 * Builds a small book in memory and renders one spread of it onto a table-top surface through
 * Renderer, then inspects the Swing components that result rather than pixels. Each test must call
 * render first: it fills the fields for the book, the surface and the six items that the
 * assertions look up. Expected bounds come from px, which converts inches at a zoom with the same
 * rounding on every value. The text test reads the chain's LinkedBlockView to map document offsets
 * to the box each line is laid out in.
 */
package sb.ui.surface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.BeforeClass;
import org.junit.Test;

import sb.biz.DrmManager;
import sb.dao.DaoManager;
import sb.dao.TestDatabase;
import sb.editor.comp.LinkedPanel;
import sb.editor.comp.PageItemComponent;
import sb.model.BookMetadata;
import sb.model.Booklet;
import sb.model.BookletType;
import sb.model.GraphicsThingy;
import sb.model.LineStyle;
import sb.model.Page;
import sb.model.PageType;
import sb.model.Selnovik;
import sb.model.SelnovikUser;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.ui.editor.BookletState;
import sb.ui.text.view.LinkedBlockView;
import sb.ui.textbox.Textbox;
import sb.util.FontConverter;
import sb.util.IdGen;
import sb.util.SBDocument;
import sb.util.SBEditorKit;
import org.junit.Rule;
import sb.ui.editor.OnEventThread;

/**
 * A spread of a book built here, rendered without an editor (as sb.exim.OnlineReader does): every
 * item is on the surface of its page at its place for the zoom and in z order, a repeated item is on
 * both pages, and the text of two linked boxes flows from the first box into the second.
 */
public class RendererTest {

    @Rule
    public OnEventThread onEventThread = new OnEventThread();

    /**
     * Zoom set on the table top before rendering; px(float) uses the same value, so expected pixel
     * bounds are computed for the zoom the surface shows.
     */
    private static final double ZOOM = 1.5;

    /**
     * Created and stored once for the whole class; it owns each book that render builds and is
     * handed to DrmManager.
     */
    private static SelnovikUser user;

    private Booklet content;

    private TableTopSurface tableTop;

    private TextThingy first;

    private TextThingy second;

    private GraphicsThingy rectangle;

    private GraphicsThingy oval;

    private GraphicsThingy line;

    private GraphicsThingy repeated;

    @BeforeClass
    public static void setUpUser() throws Exception {
        // Because this runs in BeforeClass, a headless run skips every test of the class, not just
        // one.
        assumeFalse("text boxes need a display (FontConverter.DPI)", GraphicsEnvironment.isHeadless());
        TestDatabase.init();
        // The user is persisted between start and commit of a transaction, so the owner set on
        // each book's metadata is already stored.
        DaoManager.startTransaction();
        user = new SelnovikUser("H5RENDER");
        DaoManager.getUserDao().makePersistent(user);
        DaoManager.commitTransaction();
        DrmManager.setUser(user);
    }

    /**
     * Builds a book with four content pages (indexes 2 to 5) and renders the spread of pages 3-4.
     */
    private void render() throws Exception {
        BookMetadata metadata = new BookMetadata(IdGen.book());
        metadata.setLayout(BookletPageSurface.LAYOUT_US);
        metadata.setOwner(user);
        Selnovik book = new Selnovik(metadata);
        // Pages are added in list order, so the indexes are 0 front cover, 1 inside front cover, 2
        // to 5 content pages 1 to 4, 6 inside back cover and 7 back cover.
        content = new Booklet(book, BookletType.BOOK);
        content.addPage(new Page(IdGen.page(), PageType.FRONT_COVER, -1));
        content.addPage(new Page(IdGen.page(), PageType.INSIDE_FRONT_COVER, 0));
        for (int number = 1; number <= 4; number++) {
            content.addPage(new Page(IdGen.page(), PageType.CONTENT_PAGE, number));
        }
        content.addPage(new Page(IdGen.page(), PageType.INSIDE_BACK_COVER, 0));
        content.addPage(new Page(IdGen.page(), PageType.BACK_COVER, -1));
        book.setContent(content);
        // Index 3 holds content page 2 and index 4 holds content page 3: the pair that the
        // assertions expect as west and east.
        Page west = content.getPages().get(3);
        Page east = content.getPages().get(4);

        // The test expects the text to overflow this 3 by 1 inch box, so that it continues into
        // the second box on the facing page.
        first = text(0.5f, 0.5f, 3f, 1f, 0);
        second = text(1f, 2f, 3f, 3f, 0);
        // The link is set from both ends; with both references set, the rendered boxes are
        // expected to share one chain.
        first.setLinkChild(second);
        second.setLinkParent(first);
        StringBuilder words = new StringBuilder("Start ");
        for (int i = 0; i < 60; i++) {
            words.append("word").append(i).append(' ');
        }
        words.append("End");
        // The bold length is 5, the length of Start: the read-back checks that offset 1 is bold
        // and that the offset of End is plain.
        first.setData(xml(words.toString(), "Start".length()));
        // The last argument is z: each page receives its items with z 0, 1, 2 in this order and
        // the repeated item with z 3, which the expected positions follow.
        rectangle = graphics(GraphicsThingy.RECT, 1f, 0.8f, 2f, 1.25f, 1);
        west.addThingy(first);
        west.addThingy(rectangle);
        oval = graphics(GraphicsThingy.OVAL, 0.25f, 6f, 1.5f, 1f, 1);
        line = graphics(GraphicsThingy.LINE, 2f, 6f, 2f, 1f, 2);
        line.setLineDirection(2);
        east.addThingy(second);
        east.addThingy(oval);
        east.addThingy(line);
        repeated = graphics(GraphicsThingy.RECT, 4.5f, 7.5f, 0.5f, 0.5f, 3);
        // The field is replaced by what repeatThingy returns, so the later lookups on both
        // surfaces use that object and not the one built above.
        repeated = (GraphicsThingy) content.repeatThingy(repeated, 1, 4);

        // The surface is 11.2 by 8.63 inches at the zoom. That is wider than two 5.5 inch pages
        // and taller than 8.5 inches, so the spread has room to be centred.
        tableTop = new TableTopSurface(null, new Page("tabletop"));
        tableTop.setZoomFactor(ZOOM);
        tableTop.setShowBoundaries(false);
        tableTop.setSize(px(11.2f), px(8.63f));
        BookletState state = new BookletState(content);
        // the spread showing page index 4 is the one of pages 3-4
        new Renderer(null).renderBookPage(content, state, 4, tableTop);
        // Rendering fills the state: the west index 3 and the east Page object show that the
        // spread holding index 4 was the one chosen.
        assertEquals(3, state.getWestPageIndex());
        assertSame(east, state.getEastPage());
    }

    @Test
    public void itemsLieOnTheirPagesInZOrder() throws Exception {
        render();
        BookletPageSurface west = tableTop.getWestBookPageSurface();
        BookletPageSurface east = tableTop.getEastBookPageSurface();
        assertSame(content.getPages().get(3), west.getPage());
        assertSame(content.getPages().get(4), east.getPage());
        // Each page surface reports the other one as its opposing surface.
        assertSame(east, tableTop.getOpposingSurface(west));

        // Positions follow z. The west page holds first, rectangle, repeated. The east page holds
        // second, oval, line, repeated. So the repeated item is at position 2 on one page and 3 on
        // the other.
        assertPlaced(west, first, 0);
        assertPlaced(west, rectangle, 1);
        assertPlaced(west, repeated, 2);
        assertPlaced(east, second, 0);
        assertPlaced(east, oval, 1);
        assertPlaced(east, line, 2);
        assertPlaced(east, repeated, 3);
        // Each surface has its own component for the repeated item, as a Swing component can have
        // only one parent.
        assertNotSame(west.getPageItemComponent(repeated), east.getPageItemComponent(repeated));

        // the pages lie side by side in the middle of the table top
        Rectangle westPage = west.getParent().getBounds();
        Rectangle eastPage = east.getParent().getBounds();
        // Integer division centres the pages. For example x is (px(11.2) - 2 * px(5.5)) / 2. The
        // east page starts at the pixel where the west page ends.
        assertEquals(new Rectangle((px(11.2f) - 2 * px(5.5f)) / 2, (px(8.63f) - px(8.5f)) / 2, px(5.5f), px(8.5f)), westPage);
        assertEquals(westPage.x + westPage.width, eastPage.x);

        // a line from the lower left to the upper right corner of its box
        Line2D outline = (Line2D) east.getPageItemComponent(line).getOutline();
        Rectangle box = ((Component) east.getPageItemComponent(line)).getBounds();
        // The outline and the component bounds share the surface's coordinates, so each end point
        // is compared to a corner within half a pixel.
        assertEquals(box.x, outline.getX1(), 0.5);
        assertEquals(box.y + box.height, outline.getY1(), 0.5);
        assertEquals(box.x + box.width, outline.getX2(), 0.5);
        assertEquals(box.y, outline.getY2(), 0.5);

        // at another zoom factor the items take their places for it
        tableTop.setZoomFactor(1);
        Component rect = (Component) west.getPageItemComponent(rectangle);
        assertEquals(new Rectangle(px(1f, 1), px(0.8f, 1), px(2f, 1), px(1.25f, 1)), rect.getBounds());
        assertEquals(new Dimension(px(5.5f, 1), px(8.5f, 1)), west.getParent().getSize());
    }

    @Test
    public void linkedTextFlowsIntoTheSecondBoxAndIsStoredAsXml() throws Exception {
        render();
        Textbox box1 = (Textbox) tableTop.getWestBookPageSurface().getPageItemComponent(first);
        Textbox box2 = (Textbox) tableTop.getEastBookPageSurface().getPageItemComponent(second);
        assertNotNull(box1.getChain());
        // Both boxes hold the same chain object, and the viewport of the second box's scroll pane
        // shows a LinkedPanel.
        assertSame(box1.getChain(), box2.getChain());
        assertTrue(box2.getScroll().getViewport().getView() instanceof LinkedPanel);

        SBDocument doc = box1.getDocument();
        String text = doc.getText();
        // The first child of the chain pane's root view is expected to be the LinkedBlockView that
        // lays the whole chain text out in sections, one per box.
        LinkedBlockView view = (LinkedBlockView) box1.getChain().getEditorPane().getUI()
                .getRootView(box1.getChain().getEditorPane()).getView(0);
        // Offsets are mapped with a fixed 1000 by 1000 allocation. Only the y value is used:
        // getOrder turns it into the index of the box, 0 for Start and 1 for End.
        Rectangle start = view.superModelToView(text.indexOf("Start"), new Rectangle(0, 0, 1000, 1000)).getBounds();
        Rectangle end = view.superModelToView(text.indexOf("End"), new Rectangle(0, 0, 1000, 1000)).getBounds();
        assertEquals(0, view.getOrder(start.y));
        assertEquals(1, view.getOrder(end.y));
        // every line lies wholly inside one box
        for (int pos = 0; pos < doc.getLength(); pos++) {
            Rectangle r = view.superModelToView(pos, new Rectangle(0, 0, 1000, 1000)).getBounds();
            int section = view.getOrder(r.y);
            // A line's bottom may pass the end of its section by one pixel at most. Only the last
            // section, which may overflow, is exempt from the check.
            assertTrue("line at " + pos + " crosses into the next box",
                    r.y + r.height <= view.getSectionStart(section) + view.getFixedHeights()[section] + 1
                            || section == view.getFixedHeights().length - 1);
        }

        // Saving from the first box is expected to write the whole chain text, so both text items
        // then hold identical XML.
        box1.saveTextToThingy();
        assertEquals(first.getDataAsString(), second.getDataAsString());
        SBDocument read = new SBDocument();
        // Reading the XML back with the same kit rebuilds a document, so the text and the bold run
        // can be compared: offset 1 lies inside Start.
        new SBEditorKit(true).read(new StringReader(second.getDataAsString()), read, 0);
        assertEquals(text, read.getText());
        assertTrue(StyleConstants.isBold(read.getCharacterElement(1).getAttributes()));
        assertTrue(!StyleConstants.isBold(read.getCharacterElement(text.indexOf("End")).getAttributes()));
    }

    /**
     * Fails unless the thingy has a component, that component is a child of this surface, its
     * bounds equal the thingy's inches converted at ZOOM, and the surface reports the given
     * position for it.
     */
    private void assertPlaced(BookletPageSurface surface, Thingy thingy, int position) {
        PageItemComponent pic = surface.getPageItemComponent(thingy);
        assertNotNull(thingy + " is not on its page", pic);
        Component c = (Component) pic;
        assertSame(surface, c.getParent());
        assertEquals(new Rectangle(px(thingy.getX()), px(thingy.getY()), px(thingy.getWidth()), px(thingy.getHeight())),
                c.getBounds());
        assertEquals(position, surface.getPosition(c));
    }

    private static int px(float inches) {
        return px(inches, ZOOM);
    }

    private static int px(float inches, double zoom) {
        // The product inches times zoom is cast to float before multiplying by DPI and rounding.
        // For example 5.5 inches at 1.5 gives round(8.25 * DPI).
        return Math.round((float) (inches * zoom) * FontConverter.DPI);
    }

    private static TextThingy text(float x, float y, float w, float h, int z) {
        TextThingy thingy = new TextThingy(IdGen.thingy());
        place(thingy, x, y, w, h, z);
        thingy.setLineStyle(LineStyle.ONE_POINT);
        thingy.setForegroundColor(Color.black);
        return thingy;
    }

    private static GraphicsThingy graphics(int type, float x, float y, float w, float h, int z) {
        GraphicsThingy thingy = new GraphicsThingy(IdGen.thingy(), type);
        place(thingy, x, y, w, h, z);
        thingy.setForegroundColor(Color.black);
        return thingy;
    }

    /**
     * Every item of the test is placed through here, so the bounds expected in assertPlaced come
     * straight from these values.
     */
    private static void place(Thingy thingy, float x, float y, float w, float h, int z) {
        thingy.setX(x);
        thingy.setY(y);
        thingy.setWidth(w);
        thingy.setHeight(h);
        thingy.setZ(z);
    }

    /**
     * @return the text as XML of the text kit, its first bold characters bold
     */
    private static String xml(String text, int bold) throws Exception {
        SBEditorKit kit = new SBEditorKit(true);
        // The kit creates the document it will write. All text is inserted as Serif 12. Bold is
        // then merged over the first characters, since replace is false, so family and size are
        // kept.
        SBDocument doc = (SBDocument) kit.createDefaultDocument();
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        StyleConstants.setFontFamily(attrs, "Serif");
        StyleConstants.setFontSize(attrs, 12);
        doc.insertString(0, text, attrs);
        StyleConstants.setBold(attrs, true);
        doc.setCharacterAttributes(0, bold, attrs, false);
        StringWriter writer = new StringWriter();
        // Writes the whole document, from offset 0 to its length, as the kit's XML.
        kit.write(writer, doc, 0, doc.getLength());
        return writer.toString();
    }
}
