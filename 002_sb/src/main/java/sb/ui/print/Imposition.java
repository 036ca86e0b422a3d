package sb.ui.print;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sb.model.Layout;
import sb.model.Paper;

/**
 * Puts the pages of a booklet on the sides of the sheets, as the book's {@link Layout} says: the
 * paper, its orientation, and the pages per sheet in rows and columns.
 * <p>
 * One page per sheet prints the pages in their order, the odd pages on the fronts and the even
 * pages on the backs. With more pages per sheet the book is a folded booklet: two neighbouring
 * cells of a sheet side (side by side for portrait pages, one above the other for landscape pages,
 * which are then bound at the top) form a strip that is folded in the middle, and the strips are
 * nested inside each other, the outermost strip holding the first two and the last two pages. A
 * sheet with more than one strip per side is cut into its strips after printing ("cut and stack"):
 * strip {@code s} lies on sheet {@code s % sheets} at strip place {@code s / sheets}, so that the
 * piles of the places, laid inside each other in order, give the nested booklet.
 * <p>
 * The back of a sheet is seen turned over: its cells are mirrored across the fold, so that each
 * page lies on the back of its neighbour in the booklet.
 */
public class Imposition {

    /** A cell without a page. */
    public static final int BLANK = -1;

    private final Layout layout;

    private final int pageCount;

    private final int rows;

    private final int cols;

    private final List<Side> sides = new ArrayList<Side>();

    /**
     * One side of a sheet: the index (in the printed sequence) of the page in each cell, row by row
     * as the side is seen while it is printed, {@link #BLANK} for an empty cell.
     */
    public static class Side {

        private final int sheet;

        private final boolean back;

        private final int[][] cells;

        Side(int sheet, boolean back, int rows, int cols) {
            this.sheet = sheet;
            this.back = back;
            this.cells = new int[rows][cols];
            for (int[] row : cells) {
                Arrays.fill(row, BLANK);
            }
        }

        /**
         * @return the number of the sheet, from 0
         */
        public int getSheet() {
            return sheet;
        }

        /**
         * @return true for the back of the sheet
         */
        public boolean isBack() {
            return back;
        }

        /**
         * @return the index of the page in the cell, {@link #BLANK} for none
         */
        public int getPage(int row, int col) {
            return cells[row][col];
        }

        /**
         * @return true if a page lies on this side
         */
        public boolean hasPages() {
            for (int[] row : cells) {
                for (int page : row) {
                    if (page != BLANK) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * @return true if one of the pages from <code>first</code> to <code>last</code> lies on
         *         this side
         */
        public boolean hasPageIn(int first, int last) {
            for (int[] row : cells) {
                for (int page : row) {
                    if (page != BLANK && page >= first && page <= last) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * @param layout the layout of the book
     * @param pageCount the number of pages printed (with the blank pages put in for a booklet)
     */
    public Imposition(Layout layout, int pageCount) {
        this.layout = layout;
        this.pageCount = pageCount;
        this.rows = layout.getRowCount();
        this.cols = layout.getColCount();
        if (isBooklet()) {
            imposeBooklet();
        } else {
            imposeSingle();
        }
    }

    /**
     * @return true if the pages are printed as a folded booklet (more than one page per sheet)
     */
    public boolean isBooklet() {
        return layout.getPagesPerSheet() > 1;
    }

    /**
     * The page sequence of a booklet must fill whole strips (four pages each). The blank pages are
     * put in before the trailing pages (the inside back cover and the back cover), so that these
     * stay on the outermost strip.
     *
     * @param pages the pages to print, in order
     * @param trailing how many pages at the end must stay last
     * @return the sequence with <code>null</code> for each blank page
     */
    public static <T> List<T> padForBooklet(List<T> pages, int trailing) {
        List<T> result = new ArrayList<T>(pages);
        int blanks = (4 - pages.size() % 4) % 4;
        int at = Math.max(0, result.size() - trailing);
        result.addAll(at, Collections.<T>nCopies(blanks, null));
        return result;
    }

    private void imposeSingle() {
        for (int page = 0; page < pageCount; page++) {
            Side side = new Side(page / 2, page % 2 == 1, rows, cols);
            side.cells[0][0] = page;
            sides.add(side);
        }
    }

    private void imposeBooklet() {
        int padded = (pageCount + 3) / 4 * 4;
        int strips = padded / 4;
        int places = rows * cols / 2;
        int sheets = (strips + places - 1) / places;
        Side[] fronts = new Side[sheets];
        Side[] backs = new Side[sheets];
        for (int sheet = 0; sheet < sheets; sheet++) {
            fronts[sheet] = new Side(sheet, false, rows, cols);
            backs[sheet] = new Side(sheet, true, rows, cols);
            sides.add(fronts[sheet]);
            sides.add(backs[sheet]);
        }
        for (int strip = 0; strip < strips; strip++) {
            int sheet = strip % sheets;
            int place = strip / sheets;
            // front: the outer pages of the strip, the later one first; back: the inner ones
            put(fronts[sheet], place, false, padded - 1 - 2 * strip, 2 * strip);
            put(backs[sheet], place, true, 2 * strip + 1, padded - 2 - 2 * strip);
        }
    }

    /**
     * Puts the two pages of a strip into its cells: the first on the left (at the top), the second
     * on the right (at the bottom). On a back the place of the strip is mirrored across the fold.
     */
    private void put(Side side, int place, boolean back, int first, int second) {
        int row;
        int col;
        if (isFoldVertical()) {
            int perRow = cols / 2;
            row = place / perRow;
            col = 2 * (place % perRow);
            if (back) {
                col = cols - 2 - col;
            }
            side.cells[row][col] = pageOrBlank(first);
            side.cells[row][col + 1] = pageOrBlank(second);
        } else {
            row = 2 * (place / cols);
            col = place % cols;
            if (back) {
                row = rows - 2 - row;
            }
            side.cells[row][col] = pageOrBlank(first);
            side.cells[row + 1][col] = pageOrBlank(second);
        }
    }

    private int pageOrBlank(int page) {
        return page < pageCount ? page : BLANK;
    }

    /**
     * @return true if the pages are bound (and the strips folded) along a vertical line: always
     *         for portrait pages; landscape pages of a folded booklet are bound at the top
     */
    public boolean isFoldVertical() {
        return layout.isPortrait() || !isBooklet();
    }

    /**
     * @return true if the sheet is turned over its short edge for the back (the duplex mode of a
     *         printer), false if over its long edge
     */
    public boolean isShortEdgeFlip() {
        return isFoldVertical() == layout.isPaperLandscape();
    }

    /**
     * @return the sides of the sheets, each front followed by its back
     */
    public List<Side> getSides() {
        return sides;
    }

    public int getRows() {
        return rows;
    }

    public int getCols() {
        return cols;
    }

    /**
     * @return the width of a sheet as it is printed (landscape paper lies on its side), in inches
     */
    public double getSheetWidth() {
        Paper paper = layout.getPaper();
        return layout.isPaperLandscape() ? paper.getHeight() : paper.getWidth();
    }

    /**
     * @return the height of a sheet as it is printed, in inches
     */
    public double getSheetHeight() {
        Paper paper = layout.getPaper();
        return layout.isPaperLandscape() ? paper.getWidth() : paper.getHeight();
    }

    public Layout getLayout() {
        return layout;
    }
}
