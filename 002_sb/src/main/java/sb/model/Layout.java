/*
 * Builds and caches print layouts, each defined by paper, orientation and pages per sheet (pps),
 * and keyed by a canonical name such as "<type>-L-2". The private constructor stores the three
 * values, records the creation order, runs init to derive the page size (BookPage) and margins,
 * then registers the instance in the shared static map. get and getInstance look up that map and
 * create a layout only on a miss, so each name maps to one instance. Equality, hashing and the "-"
 * presentation of EMPTY all depend on the canonical name. Column and row counts depend on whether
 * the physical sheet ends up landscape.
 */
package sb.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The {@code Layout} encapsulates a group of related
 * print layout properties:   paper, orientation and pages-per-sheet.
 */
public class Layout implements Serializable, Comparable<Layout>
{
    /**
     * Declared before the predefined constants because static initializers run in textual order
     * and the constructor writes into this map; declared after them, it would still be null when
     * they are built.
     */
    private static final Map<String, Layout> instances = new HashMap<String, Layout>();

    // the predefined instances
    public static final Layout LT_P_1 = new Layout(Paper.LETTER, false, 1);
    public static final Layout LT_P_2 = new Layout(Paper.LETTER, false, 2);
    public static final Layout LG_P_1 = new Layout(Paper.LEGAL, false, 1);
    public static final Layout A4_P_1 = new Layout(Paper.A4, false, 1);
    public static final Layout A4_P_2 = new Layout(Paper.A4, false, 2);
    public static final Layout A4_L_1 = new Layout(Paper.A4, true, 1);
    public static final Layout F4_P_1 = new Layout(Paper.F4, false, 1);

    /**
     * With pps 0, init takes its default branch, so bookPage stays null, all margins stay 0.0, and
     * the name is "-".
     */
    public static final Layout EMPTY = new Layout(Paper.LETTER, false, 0);

    private final Paper paper;
    private final boolean landscape;
    private final int pps;

    /**
     * Stays null when pps is not 1, 2, 4 or 8.
     */
    private BookPage bookPage;
    private int displayOrder;
    private double defaultTopMargin, defaultLeftMargin,
                   defaultBottomMargin, defaultRightMargin;
    private double commonTopMargin, commonLeftMargin,
                   commonBottomMargin, commonRightMargin;

    public BookPage getBookPage() {
        return this.bookPage;
    }

    /**
     * Creates the layout and registers it under its name; layouts are displayed in the order
     * they are created.
     */
    private Layout(Paper paper, boolean landscape, int pps)
    {
        this.pps = pps;
        this.landscape = landscape;
        this.paper = paper;
        // The number of layouts registered so far, so LT_P_1 gets 0, LT_P_2 gets 1 and EMPTY gets
        // 7; compareTo sorts by this value.
        this.displayOrder = instances.size();

        // Must run after the three final fields are assigned, because every setDim and setMargins
        // variant reads paper, landscape or pps.
        this.init();
        instances.put(this.getName(), this);
    }

    protected void init() {
        // Only 1, 2, 4 and 8 pages per sheet get dimensions and margins.
        switch (pps) {
            case 1:
                setDim();
                setMargins();
                break;

            case 2 :
                setDim2();
                setMargins2();
                break;

            case 4:
                setDim4();
                setMargins4();
                break;

            case 8:
                setDim8();
                setMargins8();
                break;

            default:
                break;
        }
    }

    /**
     * Retrieve specified Layout.
     */
    public static Layout get(Paper paper, boolean landscape, int pps)
    {
        // Because every pps below 1 has the name "-", any such request returns EMPTY, whatever
        // paper or orientation is passed.
        Layout layout = instances.get(getName(paper, landscape, pps));
        if (layout == null)
        {
            // The constructor registers the new instance, so later calls with the same arguments
            // return this same object.
            layout = new Layout(paper, landscape, pps);
        }
        return layout;
    }

    /**
     * Create name for specified layout.
     */
    public static String getName(Paper paper, boolean landscape, int pps)
    {
        // Every layout with fewer than one page per sheet shares this name.
        if (pps < 1) {
            return "-";
        }
        StringBuffer name = new StringBuffer();
        // For example, a landscape paper with two pages per sheet gives "<type>-L-2", where <type>
        // is paper.getType().
        name.append(paper.getType());
        name.append('-');
        name.append(landscape ? 'L' : 'P');
        name.append('-');
        name.append(pps);

        return name.toString();
    }

    /**
     * Retrieve the canonical name of the layout.
     */
    public String getName()
    {
        return getName(paper, landscape, pps);
    }

    public double getDefaultTopMargin()
    {
        return defaultTopMargin;
    }

    public double getDefaultLeftMargin()
    {
        return defaultLeftMargin;
    }

    public double getDefaultBottomMargin()
    {
        return defaultBottomMargin;
    }

    public double getDefaultRightMargin()
    {
        return defaultRightMargin;
    }

    public double getCommonTopMargin()
    {
        return commonTopMargin;
    }

    public double getCommonLeftMargin()
    {
        return commonLeftMargin;
    }

    public double getCommonBottomMargin()
    {
        return commonBottomMargin;
    }

    public double getCommonRightMargin()
    {
        return commonRightMargin;
    }

    private int getDisplayOrder()
    {
        return displayOrder;
    }

    public String getPaperName()
    {
        return paper.getLongName();
    }

    @Override
    public String toString()
    {
        return this.paper.getLongName();
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other) return true;

        if (!(other instanceof Layout)) return false;

        Layout castOther = (Layout) other;
        // Compares only canonical names, so layouts that share paper type, orientation and pps are
        // equal, and every pps below 1 equals EMPTY.
        return new EqualsBuilder().append(getName(),
                castOther.getName()).isEquals();
    }

    @Override
    public int hashCode()
    {
        return new HashCodeBuilder().append(getName()).toHashCode();
    }

    private void setDefaultMargins(
            double top, double left, double bottom, double right)
    {
        this.defaultTopMargin = top;
        this.defaultLeftMargin = left;
        this.defaultBottomMargin = bottom;
        this.defaultRightMargin = right;
    }

    private void setCommonPortraitMargins(
            double top, double left, double bottom, double right)
    {
        this.commonTopMargin = top;
        this.commonLeftMargin = left;
        this.commonBottomMargin = bottom;
        this.commonRightMargin = right;
    }

    public boolean isLetter()
    {
        return Paper.LETTER.equals(paper);
    }

    public boolean isLegal()
    {
        return Paper.LEGAL.equals(paper);
    }

    public boolean isA4()
    {
        return Paper.A4.equals(paper);
    }

    public boolean isF4()
    {
        return Paper.F4.equals(paper);
    }

    // for 8 pages per sheet
    private void setDim8() {
        // Splits the long side into four and the short side into two; for a 8 x 12 sheet each page
        // is 3 wide and 4 high before any landscape swap.
        setDim(paper.getHeight() / 4.0, paper.getWidth() / 2.0);
    }

    // for 4 pages per sheet
    private void setDim4() {
        // Halves both sides; for an 8 x 12 sheet each page is 4 x 6.
        setDim(paper.getWidth() / 2.0, paper.getHeight() / 2.0);
    }

    // for 2 pages per sheet
    private void setDim2() {
        // Places two pages side by side across the long side; for an 8 x 12 sheet each page is 6
        // wide and 8 high.
        setDim(paper.getHeight() / 2.0, paper.getWidth());
    }

    private void setDim() {
        setDim(paper.getWidth(), paper.getHeight());
    }

    private void setDim(double width, double height) {
        // A landscape layout swaps the computed width and height of each page.
        if (landscape) {
            bookPage = new BookPage(height, width);
        } else {
            bookPage = new BookPage(width, height);
        }
    }

    public boolean isPaperLandscape()
    {
        // Tells whether the physical sheet is turned: 2 and 8 pages per sheet turn the sheet for
        // portrait pages, while 1 and 4 keep its orientation. For example, portrait 2 pps gives a
        // landscape sheet.
        if (landscape) {
            return (pps == 1) || (pps == 4);
        } else {
            return (pps == 2) || (pps == 8);
        }
    }
    
    public boolean isPaperPortrait()
    {
        return !isPaperLandscape();
    }
    
    /**
     * Any other pps fails the assertion when assertions are enabled and otherwise returns -1.
     */
    public int getShortSidePageCount() {
        switch (pps) {
            case 1 : return 1;
            case 2 : return 1;
            case 4 : return 2;
            case 8 : return 2;
        }
        assert false;
        return -1;
    }
    
    public int getLongSidePageCount() {
        switch (pps) {
            case 1 : return 1;
            case 2 : return 2;
            case 4 : return 2;
            case 8 : return 4;
        }
        assert false;
        return -1;
    }
    
    public int getColCount()
    {
        // For example, portrait 8 pps has a landscape sheet, so it has 4 columns along the long
        // side and 2 rows.
        return isPaperLandscape() ? getLongSidePageCount()
                                  : getShortSidePageCount();
    }
    
    public int getRowCount()
    {
        return isPaperLandscape() ? getShortSidePageCount()
                                  : getLongSidePageCount();
    }
    
    private void setMargins8() {
        setDefaultMargins(.37D, .37D, .25D, .37D);
        setCommonPortraitMargins(.37D, .37D, .25D, .37D);
    }

    private void setMargins4() {
        setDefaultMargins(.52D, .52D, .35D, .52D);
        setCommonPortraitMargins(.52D, .52D, .35D, .52D);
    }

    private void setMargins2() {
        // Only portrait Letter and portrait A4 get their own margins; landscape layouts and other
        // papers use the fallback branch.
        if (isLetter() && isPortrait())
        {
            setDefaultMargins(0.65D, 0.5D, 0.6D, 0.5D);
            setCommonPortraitMargins(0.65D, 0.5D, 0.6D, 0.5D);
        }
        else if (isA4() && isPortrait())
        {
            setDefaultMargins(0.55D, 0.7D, 0.5D, 0.7D);
            setCommonPortraitMargins(0.55D, 0.7D, 0.5D, 0.7D);
        }
        else
        {
            setDefaultMargins(0.75D, 0.75D, 0.5D, 0.75D);
            setCommonPortraitMargins(0.75D, 0.75D, 0.5D, 0.75D);
        }
    }
    
    private void setMargins()
    {
        // Margins for one page per sheet depend only on whether the paper is a PDF paper.
        if(paper.isPdf())
        {
            setDefaultMargins(0.75D, 0.75D, 0.5D, 0.75D);
            setCommonPortraitMargins(0.75D, 0.75D, 0.5D, 0.75D);
        }
        else
        {
            setDefaultMargins(1.12D, 1.12D, 0.75D, 1.12D);
            setCommonPortraitMargins(1.12D, 1.12D, 0.75D, 1.12D);
        }
    }

    Object readResolve(String name)
    {
        return getInstance(name);
    }

    public static boolean isLandscape(String orientation) {
        return (orientation.equalsIgnoreCase("L"));
    }

    public static Layout getInstance(String name)
    {
        // A registered name, including "-", is returned directly; any other name must split on '-'
        // into type, orientation and a number, or indexing or parseInt throws.
        Layout layout = instances.get(name);
        if (layout == null) {
            String[] parts = name.split("-");
            Paper paper = Paper.get(parts[0]);
            // The orientation part counts as landscape only for "L" in either case; every other
            // value means portrait.
            return get(paper, isLandscape(parts[1]), Integer.parseInt(parts[2]));
        }
        return layout;
    }

    // Sort by display order
    public int compareTo(Layout o)
    {
        // Sorting follows creation order, so the predefined layouts keep their declaration order.
        Integer order = getDisplayOrder();
        return order.compareTo (o.getDisplayOrder());
    }

    public int getPagesPerSheet()
    {
        return this.pps;
    }

    public String getType()
    {
        return paper.getType();
    }

    public String getOrientation()
    {
        return landscape ? "L" : "P";
    }

    public String getShortPresentationName()
    {
        // EMPTY and every other layout with a name of "-" show just a dash.
        if (EMPTY.equals(this))
        {
            return "-";
        }
        // For example, "<type>, P, 2" for a portrait layout with two pages per sheet.
        StringBuffer buf = new StringBuffer();
        buf.append(getType());
        buf.append(", ");
        buf.append(getOrientation());
        buf.append(", ");
        buf.append(getPagesPerSheet());
        return buf.toString();
    }

    public String getLongPresentationName()
    {   // e.g. "<paper long name>, Landscape, 2pps"
        if (EMPTY.equals(this))
        {
            return "-";
        }
        StringBuffer buf = new StringBuffer();
        buf.append(paper.getLongName());
        buf.append(", ");
        buf.append(landscape ? "Landscape" : "Portrait");
        buf.append(", ");
        buf.append(getPagesPerSheet());
        buf.append("pps");
        return buf.toString();
    }

    public boolean isLandscape()
    {
        return landscape;
    }

    public boolean isPortrait()
    {
        return !landscape;
    }

    public Paper getPaper()
    {
        return paper;
    }

}
