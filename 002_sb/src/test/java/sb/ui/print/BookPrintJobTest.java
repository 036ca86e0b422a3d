package sb.ui.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.Test;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;

import sb.dao.TestDatabase;
import sb.model.BookMetadata;
import sb.model.Booklet;
import sb.model.BookletType;
import sb.model.GraphicsThingy;
import sb.model.Layout;
import sb.model.LineStyle;
import sb.model.Page;
import sb.model.PageType;
import sb.model.Selnovik;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.util.IdGen;
import sb.util.SBDocument;
import sb.util.SBEditorKit;
import org.junit.Rule;
import sb.ui.editor.OnEventThread;

/**
 * A booklet of eight half letter pages printed into a PDF file: a page for each side of the two
 * sheets, every page's items in the cell the imposition gives the page, and the text of two linked
 * boxes flowing from the first box into the second.
 */
public class BookPrintJobTest {

    @Rule
    public OnEventThread onEventThread = new OnEventThread();

    /**
     * Pure blue never matches a page colour, whose green is always 100, so text fills can be told
     * apart from the squares.
     */
    private static final Color TEXT = new Color(0, 0, 255);

    @Test
    public void pdfHasAPageForEachSheetSideWithTheItemsInTheirCells() throws Exception {
        // Without a display the test is skipped, not failed.
        assumeFalse("text boxes need a display (FontConverter.DPI)", GraphicsEnvironment.isHeadless());
        // the data of thingies is kept by the database
        TestDatabase.init();
        BookMetadata metadata = new BookMetadata(IdGen.book());
        metadata.setLayout(Layout.LT_P_2);
        Selnovik book = new Selnovik(metadata);
        Booklet content = new Booklet(book, BookletType.BOOK);
        PageType[] types = { PageType.FRONT_COVER, PageType.INSIDE_FRONT_COVER, PageType.CONTENT_PAGE,
                PageType.CONTENT_PAGE, PageType.CONTENT_PAGE, PageType.CONTENT_PAGE, PageType.INSIDE_BACK_COVER,
                PageType.BACK_COVER };
        for (int i = 0; i < types.length; i++) {
            // Content pages at indexes 2 to 5 get the numbers 1 to 4. Covers get 0.
            Page page = new Page(IdGen.page(), types[i], types[i] == PageType.CONTENT_PAGE ? i - 1 : 0);
            content.addPage(page);
        }
        book.setContent(content);
        for (int i = 0; i < types.length; i++) {
            // a square of its own colour, an inch from the top left corner of each page
            GraphicsThingy square = new GraphicsThingy(IdGen.thingy(), GraphicsThingy.RECT);
            place(square, 1f, 1f, 1f, 1f);
            square.setBackgroundColor(pageColor(i));
            content.getPages().get(i).addThingy(square);
        }
        // the text starts on page 3 and goes on on page 6 (both on the front of the second sheet)
        TextThingy first = text(0.5f, 3f, 4f, 1f);
        TextThingy second = text(0.5f, 3f, 4f, 4f);
        first.setLinkChild(second);
        second.setLinkParent(first);
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < 120; i++) {
            words.append("word").append(i).append(' ');
        }
        first.setData(xml(words.toString()));
        // Both linked boxes hold the same text. The second one shows where the first one stops.
        second.setData(first.getDataAsString());
        content.getPages().get(2).addThingy(first);
        content.getPages().get(5).addThingy(second);

        BookPrintJob job = new BookPrintJob(null, book, content, true);
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        // Pages 1 to 8 are printed: eight half pages, two to a sheet side, give four PDF pages.
        job.writePdf(pdf, job.getSides(1, 8));

        PdfReader reader = new PdfReader(pdf.toByteArray());
        assertEquals(4, reader.getNumberOfPages());
        // the pages (from 0) on the left and the right half of each sheet side
        int[][] halves = { { 7, 0 }, { 1, 6 }, { 5, 2 }, { 3, 4 } };
        for (int p = 0; p < 4; p++) {
            Rectangle size = reader.getPageSize(p + 1);
            // 792 by 612 points is 11 by 8.5 inches: a letter sheet on its side.
            assertEquals(792, size.getWidth(), 0.5);
            assertEquals(612, size.getHeight(), 0.5);
            List<Object[]> fills = fills(reader.getPageContent(p + 1));
            for (int col = 0; col < 2; col++) {
                int page = halves[p][col];
                // PDF space: points from the bottom left corner of the sheet
                Rectangle2D square = bounds(fills, pageColor(page));
                // Left half: x = 72 * 1 = 72. Right half: x = 72 * (5.5 + 1) = 468. The square
                // spans one to two inches from the top, so its bottom is at 612 - 144 = 468.
                assertEquals("page " + (page + 1), new Rectangle2D.Double(72 * (5.5 * col + 1), 612 - 144, 72, 72),
                        round(square));
            }
        }
        // sheet 2, front: page 6 on the left, page 3 on the right; the text lies in both boxes
        List<Object[]> fills = fills(reader.getPageContent(3));
        // The first box is on page 3, in the right half. x = 5.5 + 0.5 = 6 inches. Its bottom is 3
        // + 1 = 4 inches from the top.
        Rectangle2D firstBox = new Rectangle2D.Double(72 * 6, 612 - 72 * 4, 72 * 4, 72);
        // The second box is on page 6, in the left half. x = 0.5 inch = 36 points. Its bottom is 3
        // + 4 = 7 inches from the top.
        Rectangle2D secondBox = new Rectangle2D.Double(36, 612 - 72 * 7, 72 * 4, 72 * 4);
        List<String> firstRow = topRow(fills, firstBox);
        List<String> secondRow = topRow(fills, secondBox);
        assertFalse(firstRow.isEmpty() || secondRow.isEmpty());
        // the second box goes on with the text, it does not start it again
        assertFalse(firstRow.equals(secondRow));
        // Sheet 1 front holds pages 8 and 1, which have no text.
        assertNull(bounds(fills(reader.getPageContent(1)), TEXT));
    }

    /**
     * @return the points of the text in the top line of the box, from the box's top left corner
     */
    private static List<String> topRow(List<Object[]> fills, Rectangle2D box) {
        List<String> result = new ArrayList<String>();
        for (Object[] fill : fills) {
            double[] point = (double[]) fill[1];
            double fromTop = box.getMaxY() - point[1];
            // Within 16 points of the box top, the 12-point text leaves only its first line.
            if (TEXT.equals(fill[0]) && box.contains(point[0], point[1]) && fromTop < 16) {
                // Offsets are rounded and sorted, so the drawing order and fractions of a point do
                // not affect the comparison.
                result.add(Math.round(point[0] - box.getX()) + "," + Math.round(fromTop));
            }
        }
        Collections.sort(result);
        return result;
    }

    private static Color pageColor(int page) {
        // Page 0 gives (20, 100, 50) and page 7 gives (160, 100, 50): one distinct colour per
        // page.
        return new Color(20 * (page + 1), 100, 50);
    }

    /**
     * The comparison is made in whole points.
     */
    private static Rectangle2D round(Rectangle2D r) {
        return new Rectangle2D.Double(Math.round(r.getX()), Math.round(r.getY()), Math.round(r.getWidth()),
                Math.round(r.getHeight()));
    }

    /**
     * @return the bounds of the points of the paths drawn in the colour, null if none
     */
    private static Rectangle2D bounds(List<Object[]> fills, Color color) {
        Rectangle2D result = null;
        for (Object[] fill : fills) {
            if (color.equals(fill[0])) {
                double[] point = (double[]) fill[1];
                if (result == null) {
                    result = new Rectangle2D.Double(point[0], point[1], 0, 0);
                } else {
                    result.add(point[0], point[1]);
                }
            }
        }
        return result;
    }

    /**
     * Reads the points of the filled paths of a page content stream, each with its fill colour.
     */
    private static List<Object[]> fills(byte[] content) throws Exception {
        List<Object[]> result = new ArrayList<Object[]>();
        List<double[]> path = new ArrayList<double[]>();
        List<Double> operands = new ArrayList<Double>();
        Color color = Color.black;
        // ISO-8859-1 turns every byte into one character, so reading the stream never fails on its
        // bytes.
        for (String token : new String(content, "ISO-8859-1").split("\\s+")) {
            int n = operands.size();
            // Numbers wait as operands for the next operator. continue keeps them from being
            // cleared.
            if (token.matches("-?[0-9.]+")) {
                operands.add(Double.valueOf(token));
                continue;
            } else if (token.equals("rg")) {
                // rg sets the fill colour from its last three operands, each 0 to 1, scaled to 0
                // to 255.
                color = new Color((int) Math.round(operands.get(n - 3) * 255),
                        (int) Math.round(operands.get(n - 2) * 255), (int) Math.round(operands.get(n - 1) * 255));
            } else if (token.equals("m") || token.equals("l") || token.equals("c")) {
                // The last two operands are the end point. For c the control points are not kept.
                path.add(new double[] { operands.get(n - 2), operands.get(n - 1) });
            } else if (token.equals("f") || token.equals("f*")) {
                // A fill gives every point of the path the current colour.
                for (double[] point : path) {
                    result.add(new Object[] { color, point });
                }
                path.clear();
            } else if (token.equals("n") || token.equals("S")) {
                path.clear();
            }
            // Any operator, known or not, uses up the operands before it.
            operands.clear();
        }
        return result;
    }

    private static void place(Thingy thingy, float x, float y, float w, float h) {
        thingy.setX(x);
        thingy.setY(y);
        thingy.setWidth(w);
        thingy.setHeight(h);
    }

    private static TextThingy text(float x, float y, float w, float h) {
        TextThingy thingy = new TextThingy(IdGen.thingy());
        place(thingy, x, y, w, h);
        thingy.setLineStyle(LineStyle.NONE);
        return thingy;
    }

    /**
     * @return the text as XML of the text kit, in the text colour
     */
    private static String xml(String text) throws Exception {
        SBEditorKit kit = new SBEditorKit(true);
        SBDocument doc = (SBDocument) kit.createDefaultDocument();
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        StyleConstants.setFontFamily(attrs, "Serif");
        StyleConstants.setFontSize(attrs, 12);
        StyleConstants.setForeground(attrs, TEXT);
        doc.insertString(0, text, attrs);
        StringWriter writer = new StringWriter();
        kit.write(writer, doc, 0, doc.getLength());
        return writer.toString();
    }
}
