package sb.ui.print;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.SheetCollate;
import javax.print.attribute.standard.Sides;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import sb.model.Booklet;
import sb.model.Layout;
import sb.model.Page;
import sb.model.PageType;
import sb.model.Selnovik;
import sb.ui.editor.Editor;

/**
 * Prints the pages of a booklet of a book (its content or its study guide) on sheets as the book's
 * layout says (see {@link Imposition}): into a PDF file with a page for each sheet side, or on a
 * printer.
 */
public class BookPrintJob {

    /** Sheets printed on one side. */
    public static final int DUPLEX_NONE = 0;

    /** Both sides printed by the printer. */
    public static final int DUPLEX_AUTOMATIC = 1;

    /** The fronts printed first, then the backs after the user put the sheets back in. */
    public static final int DUPLEX_MANUAL = 2;

    static {
        // Java prints text in logical fonts (Serif, Dialog...) with the printer's own fonts, at the
        // places of the screen font's glyphs; the text of a book is printed as the shapes of the
        // glyphs it is laid out with instead, as in the PDF file (read when printing starts)
        if (System.getProperty("sun.java2d.print.shapetext") == null) {
            System.setProperty("sun.java2d.print.shapetext", "true");
        }
    }

    private final Editor editor;

    private final Selnovik book;

    private final Layout layout;

    /** The printed pages in order, null for a blank page of a booklet. */
    private final List<Page> sequence;

    private final Imposition imposition;

    /**
     * @param editor the editor, null to print without one
     * @param book the book
     * @param booklet the booklet printed: the book's content or its study guide
     * @param includeCovers false to leave out the four cover pages
     */
    public BookPrintJob(Editor editor, Selnovik book, Booklet booklet, boolean includeCovers) {
        this.editor = editor;
        this.book = book;
        this.layout = book.getBookMetadata().getLayout();
        List<Page> pages = new ArrayList<Page>();
        for (Page page : booklet.getPages()) {
            if (includeCovers || !isCover(page.getPageType())) {
                pages.add(page);
            }
        }
        if (layout.getPagesPerSheet() > 1) {
            int trailing = 0;
            while (trailing < pages.size() && isCover(pages.get(pages.size() - 1 - trailing).getPageType())) {
                trailing++;
            }
            pages = Imposition.padForBooklet(pages, trailing);
        }
        this.sequence = pages;
        this.imposition = new Imposition(layout, sequence.size());
    }

    private static boolean isCover(PageType type) {
        return type == PageType.FRONT_COVER || type == PageType.INSIDE_FRONT_COVER
                || type == PageType.INSIDE_BACK_COVER || type == PageType.BACK_COVER;
    }

    public Imposition getImposition() {
        return imposition;
    }

    /**
     * @return the number of printed pages (without the blank ones)
     */
    public int getPageCount() {
        int count = 0;
        for (Page page : sequence) {
            if (page != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return the sides of the sheets that hold one of the pages from <code>first</code> to
     *         <code>last</code> (counted from 1, without the blank pages), each sheet with both its
     *         sides
     */
    public List<Imposition.Side> getSides(int first, int last) {
        int from = Integer.MAX_VALUE;
        int to = -1;
        int number = 0;
        for (int i = 0; i < sequence.size(); i++) {
            if (sequence.get(i) != null) {
                number++;
                if (number >= first && number <= last) {
                    from = Math.min(from, i);
                    to = i;
                }
            }
        }
        List<Integer> sheets = new ArrayList<Integer>();
        for (Imposition.Side side : imposition.getSides()) {
            if (side.hasPageIn(from, to) && !sheets.contains(side.getSheet())) {
                sheets.add(side.getSheet());
            }
        }
        List<Imposition.Side> result = new ArrayList<Imposition.Side>();
        for (Imposition.Side side : imposition.getSides()) {
            if (sheets.contains(side.getSheet())) {
                result.add(side);
            }
        }
        return result;
    }

    /**
     * @return the sheet side laid out for printing
     */
    public PrintSurface createSurface(Imposition.Side side) {
        return new PrintSurface(editor, imposition, side, sequence);
    }

    private float getSheetWidthInPoints() {
        return (float) (imposition.getSheetWidth() * 72);
    }

    private float getSheetHeightInPoints() {
        return (float) (imposition.getSheetHeight() * 72);
    }

    /**
     * Writes the sides into a PDF file, a page of the sheet's size for each side.
     */
    public void writePdf(OutputStream out, List<Imposition.Side> sides) throws DocumentException {
        float width = getSheetWidthInPoints();
        float height = getSheetHeightInPoints();
        Document document = new Document(new Rectangle(width, height), 0, 0, 0, 0);
        PdfWriter writer = PdfWriter.getInstance(document, out);
        if (book.getTitle() != null) {
            document.addTitle(book.getTitle());
        }
        document.addCreator("Selnovik");
        document.open();
        PdfContentByte cb = writer.getDirectContent();
        for (int i = 0; i < sides.size(); i++) {
            if (i > 0) {
                document.newPage();
            }
            Graphics2D g = cb.createGraphicsShapes(width, height);
            try {
                createSurface(sides.get(i)).paintSheet(g);
            } finally {
                g.dispose();
            }
            // a blank side is a page of its own too
            writer.setPageEmpty(false);
        }
        document.close();
    }

    /**
     * Prints the sides on a printer.
     *
     * @param service the printer
     * @param copies the number of copies
     * @param duplex {@link #DUPLEX_NONE}, {@link #DUPLEX_AUTOMATIC} or {@link #DUPLEX_MANUAL}
     * @param prompt for {@link #DUPLEX_MANUAL}, asked between printing the fronts and the backs
     */
    public void print(PrintService service, int copies, int duplex, List<Imposition.Side> sides,
            BackSidePrompt prompt) throws PrinterException {
        List<Imposition.Side> fronts = new ArrayList<Imposition.Side>();
        List<Imposition.Side> reverses = new ArrayList<Imposition.Side>();
        for (Imposition.Side side : sides) {
            if (side.isBack()) {
                reverses.add(side);
            } else {
                fronts.add(side);
            }
        }
        if (duplex == DUPLEX_AUTOMATIC) {
            print(service, copies, sides, imposition.isShortEdgeFlip() ? Sides.TWO_SIDED_SHORT_EDGE
                    : Sides.TWO_SIDED_LONG_EDGE);
        } else if (duplex == DUPLEX_MANUAL) {
            print(service, copies, fronts, Sides.ONE_SIDED);
            if (!reverses.isEmpty() && prompt.turnSheets()) {
                print(service, copies, reverses, Sides.ONE_SIDED);
            }
        } else {
            List<Imposition.Side> printed = new ArrayList<Imposition.Side>();
            for (Imposition.Side side : sides) {
                if (side.hasPages()) {
                    printed.add(side);
                }
            }
            print(service, copies, printed, Sides.ONE_SIDED);
        }
    }

    /**
     * Asks the user to put the sheets printed on their fronts back into the printer.
     */
    public interface BackSidePrompt {
        /**
         * @return true to print the backs
         */
        boolean turnSheets();
    }

    private void print(PrintService service, int copies, List<Imposition.Side> sides, Sides sidesAttribute)
            throws PrinterException {
        if (sides.isEmpty()) {
            return;
        }
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintService(service);
        String name = book.getTitle() == null ? "Selnovik" : book.getTitle();
        job.setJobName(name);
        PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
        attributes.add(new Copies(copies));
        attributes.add(SheetCollate.COLLATED);
        attributes.add(new JobName(name, null));
        if (service.isAttributeValueSupported(sidesAttribute, null, null)) {
            attributes.add(sidesAttribute);
        }
        PageFormat format = getPageFormat(job);
        if (!layout.getPaper().isPdf()) {
            MediaSizeName media = MediaSize.findMedia((float) layout.getPaper().getWidth(),
                    (float) layout.getPaper().getHeight(), MediaSize.INCH);
            if (media != null) {
                attributes.add(media);
            }
        }
        job.setPageable(new SheetPageable(sides, format));
        job.print(attributes);
    }

    /**
     * @return the page format of a sheet: the book's paper, turned as the layout says; a book with
     *         a PDF size is printed on the printer's paper
     */
    private PageFormat getPageFormat(PrinterJob job) {
        PageFormat format = job.defaultPage();
        if (!layout.getPaper().isPdf()) {
            Paper paper = new Paper();
            double width = layout.getPaper().getWidth() * 72;
            double height = layout.getPaper().getHeight() * 72;
            paper.setSize(width, height);
            paper.setImageableArea(0, 0, width, height);
            format.setPaper(paper);
        }
        format.setOrientation(layout.isPaperLandscape() ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
        return format;
    }

    /**
     * The sheet sides of a printer job. The sheet is centred on the paper; on paper of another
     * size it is made smaller if it does not fit, and fitted to the paper if the book asks for
     * scaled printing.
     */
    private class SheetPageable implements Pageable, Printable {

        private final List<Imposition.Side> sides;

        private final PageFormat format;

        private int surfaceIndex = -1;

        private PrintSurface surface;

        SheetPageable(List<Imposition.Side> sides, PageFormat format) {
            this.sides = sides;
            this.format = format;
        }

        public int getNumberOfPages() {
            return sides.size();
        }

        public PageFormat getPageFormat(int pageIndex) {
            return format;
        }

        public Printable getPrintable(int pageIndex) {
            return this;
        }

        public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
            if (pageIndex >= sides.size()) {
                return NO_SUCH_PAGE;
            }
            if (surfaceIndex != pageIndex) {
                // the printer may ask for the same page more than once
                surface = createSurface(sides.get(pageIndex));
                surfaceIndex = pageIndex;
            }
            Graphics2D g = (Graphics2D) graphics.create();
            try {
                double sheetWidth = getSheetWidthInPoints();
                double sheetHeight = getSheetHeightInPoints();
                double scale = Math.min(pageFormat.getWidth() / sheetWidth, pageFormat.getHeight() / sheetHeight);
                if (!book.isScalePrinting()) {
                    scale = Math.min(1, scale);
                }
                g.translate((pageFormat.getWidth() - sheetWidth * scale) / 2,
                        (pageFormat.getHeight() - sheetHeight * scale) / 2);
                g.scale(scale, scale);
                surface.paintSheet(g);
            } finally {
                g.dispose();
            }
            return PAGE_EXISTS;
        }
    }
}
