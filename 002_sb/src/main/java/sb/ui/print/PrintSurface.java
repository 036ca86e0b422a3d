package sb.ui.print;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import sb.editor.comp.ChainEditorPane;
import sb.model.BookPage;
import sb.model.Page;
import sb.model.TextThingy;
import sb.ui.editor.Editor;
import sb.ui.text.view.PrintableChain;
import sb.util.FontConverter;
import sb.util.SBEditorKit;

/**
 * One side of a sheet as it is printed: the pages the {@link Imposition} puts on it, each on a
 * {@link PrintableSurface} in its cell. The sheet is laid out at {@link #UNITS_PER_INCH} pixels per
 * inch and drawn in points by {@link #paintSheet(Graphics2D)}. The text of linked boxes on the
 * sheet flows through a {@link PrintableChain} per chain.
 */
public class PrintSurface extends JPanel {

    /** Pixels per inch of the laid out sheet (four per point, so that items are placed finely). */
    public static final int UNITS_PER_INCH = 288;

    private final Imposition.Side side;

    /**
     * @param editor the editor, null to print without one
     * @param imposition the imposition of the printed pages
     * @param side the side of a sheet to show
     * @param sequence the printed pages (null for a blank page), as the imposition numbers them
     */
    public PrintSurface(Editor editor, Imposition imposition, Imposition.Side side, List<Page> sequence) {
        this.side = side;
        setLayout(null);
        setOpaque(false);
        setSize(toUnits(imposition.getSheetWidth()), toUnits(imposition.getSheetHeight()));
        BookPage bookPage = imposition.getLayout().getBookPage();
        double zoom = getZoomFactor();
        List<PrintableSurface> surfaces = new ArrayList<PrintableSurface>();
        for (int row = 0; row < imposition.getRows(); row++) {
            for (int col = 0; col < imposition.getCols(); col++) {
                int index = side.getPage(row, col);
                Page page = (index == Imposition.BLANK) ? null : sequence.get(index);
                if (page != null) {
                    PrintableSurface surface = new PrintableSurface(editor, page, zoom);
                    surface.setBounds(toUnits(col * bookPage.getWidth()), toUnits(row * bookPage.getHeight()),
                            toUnits(bookPage.getWidth()), toUnits(bookPage.getHeight()));
                    add(surface);
                    surfaces.add(surface);
                }
            }
        }
        linkTextboxes(surfaces);
    }

    private static int toUnits(double inches) {
        return (int) Math.round(inches * UNITS_PER_INCH);
    }

    /**
     * @return the zoom factor of the page surfaces on the sheet
     */
    public static double getZoomFactor() {
        return UNITS_PER_INCH / (double) FontConverter.DPI;
    }

    public Imposition.Side getSide() {
        return side;
    }

    /**
     * Joins the text boxes of each text chain on the sheet into a {@link PrintableChain} over a
     * shared text pane. A box of the chain that is not on this sheet keeps its section of the text.
     */
    private static void linkTextboxes(List<PrintableSurface> surfaces) {
        Map<TextThingy, List<PrintableTextbox>> chains = new LinkedHashMap<TextThingy, List<PrintableTextbox>>();
        for (PrintableSurface surface : surfaces) {
            for (PrintableTextbox textbox : surface.getPrintableTextboxes()) {
                TextThingy thingy = textbox.getTextThingy();
                if (thingy.isLinked()) {
                    List<PrintableTextbox> boxes = chains.get(thingy.getChainTop());
                    if (boxes == null) {
                        boxes = new ArrayList<PrintableTextbox>();
                        chains.put(thingy.getChainTop(), boxes);
                    }
                    boxes.add(textbox);
                }
            }
        }
        for (Map.Entry<TextThingy, List<PrintableTextbox>> entry : chains.entrySet()) {
            TextThingy top = entry.getKey();
            List<PrintableTextbox> list = new ArrayList<PrintableTextbox>();
            for (TextThingy member = top; member != null; member = member.getLinkChild()) {
                PrintableTextbox found = null;
                for (PrintableTextbox textbox : entry.getValue()) {
                    if (textbox.getTextThingy().equals(member)) {
                        found = textbox;
                    }
                }
                list.add(found);
            }
            ChainEditorPane pane = new ChainEditorPane(null, true);
            pane.setEditorKit(new SBEditorKit(true));
            String text = top.getDataAsString();
            if (text != null && text.length() > 0) {
                pane.setText(text);
            }
            PrintableChain chain = new PrintableChain(list.toArray(new PrintableTextbox[list.size()]), pane, top);
            PrintableTextbox.layoutChainPane(chain, getZoomFactor());
        }
    }

    /**
     * Draws the sheet side into a graphics context whose unit is a point, with the top left corner
     * of the sheet at the origin.
     */
    public void paintSheet(Graphics2D g) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            double scale = 72.0 / UNITS_PER_INCH;
            g2.scale(scale, scale);
            print(g2);
        } finally {
            g2.dispose();
        }
    }
}
