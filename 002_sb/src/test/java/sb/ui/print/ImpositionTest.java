package sb.ui.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import sb.model.Layout;
import sb.model.Paper;

/**
 * Which page lies where on the sheets of a folded booklet.
 */
public class ImpositionTest {

    @Test
    public void foldedBookletOfEightAndTwelvePages() {
        // two pages per sheet: each sheet is folded once and the sheets are nested
        assertSides(new Imposition(Layout.LT_P_2, 8), "8 1", "2 7", "6 3", "4 5");
        assertSides(new Imposition(Layout.LT_P_2, 12), "12 1", "2 11", "10 3", "4 9", "8 5", "6 7");
        // the sheet lies on its side and turns over its short edge
        Imposition twoUp = new Imposition(Layout.LT_P_2, 8);
        // The width is 11 inches: letter paper on its side.
        assertEquals(11.0, twoUp.getSheetWidth(), 0);
        assertTrue(twoUp.isShortEdgeFlip());
    }

    @Test
    public void stripsOfASheetAreCutAndStacked() {
        // four portrait pages per sheet, two strips per side: the 3 strips of 12 pages lie on
        // 2 sheets, strip s on sheet s % 2 at place s / 2
        Imposition fourUp = new Imposition(Layout.get(Paper.LETTER, false, 4), 12);
        assertSides(fourUp, "12 1 / 8 5", "2 11 / 6 7", "10 3 / - -", "4 9 / - -");
        assertFalse(fourUp.isShortEdgeFlip());
        // eight pages per sheet: on the back the strips are mirrored across the fold
        assertSides(new Imposition(Layout.get(Paper.LETTER, false, 8), 8), "8 1 6 3 / - - - -", "4 5 2 7 / - - - -");
        // landscape pages are bound at the top: a strip is two cells one above the other
        Imposition landscape = new Imposition(Layout.get(Paper.LETTER, true, 2), 8);
        assertSides(landscape, "8 / 1", "2 / 7", "6 / 3", "4 / 5");
        assertTrue(landscape.isShortEdgeFlip());
    }

    @Test
    public void blankPagesGoBeforeTheBackCovers() {
        List<String> pages = Arrays.asList("FC", "IFC", "1", "2", "3", "IBC", "BC");
        // Seven pages are padded to eight with a null placed before the inside back cover, so the
        // covers stay last.
        assertEquals(Arrays.asList("FC", "IFC", "1", "2", "3", null, "IBC", "BC"), Imposition.padForBooklet(pages, 2));
        // one page per sheet: odd pages on the fronts, even pages on the backs
        assertSides(new Imposition(Layout.LT_P_1, 3), "1", "2", "3");
    }

    /**
     * @param expected each side as the page numbers (from 1) of its rows, " / " between rows, "-"
     *            for a blank cell
     */
    private static void assertSides(Imposition imposition, String... expected) {
        assertEquals(expected.length, imposition.getSides().size());
        for (int i = 0; i < expected.length; i++) {
            Imposition.Side side = imposition.getSides().get(i);
            // Sides are listed sheet by sheet, front before back, so side i is on sheet i / 2 and
            // is a back when i is odd.
            assertEquals(i / 2, side.getSheet());
            assertEquals(i % 2 == 1, side.isBack());
            StringBuilder actual = new StringBuilder();
            for (int row = 0; row < imposition.getRows(); row++) {
                for (int col = 0; col < imposition.getCols(); col++) {
                    int page = side.getPage(row, col);
                    // Pages are counted from 0, so they are shown plus 1. A blank cell is shown as
                    // "-".
                    actual.append(col > 0 ? " " : (row > 0 ? " / " : "")).append(page == Imposition.BLANK ? "-" : String.valueOf(page + 1));
                }
            }
            assertEquals("side " + i, expected[i], actual.toString());
        }
    }
}
