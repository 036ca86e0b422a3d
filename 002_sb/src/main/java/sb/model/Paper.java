/*
 * Models paper sizes and keeps a static registry of every Paper constructed, keyed by its type
 * string. Each constructor registers the new instance, so the constants below fill the registry
 * during class initialization. get resolves a key from that registry, or parses a "PDF,WxH" key
 * and builds a PDF paper on the fly. getPapers lists one category, sorted by category, then width,
 * then height. Equality and hashing use only the type key.
 */
package sb.model;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Definition for papers
 * 
 */
public class Paper implements Comparable<Paper> {

    /**
     * Declaration order drives sorting: the comparator orders STANDARD before PDF, and PDF before
     * CAT_CUSTOM.
     */
    public enum PaperType {
        STANDARD, PDF, CAT_CUSTOM
    }

    /**
     * Must be declared before the constants, because static initializers run top to bottom and
     * each constructor writes into this map.
     */
    static private final Map<String, Paper> instances = new HashMap<String, Paper>();

    static public final Comparator<Paper> comparator = new PaperComparator();

    // Standard "regular" page sizes
    public static final Paper LETTER = new Paper("LT", Paper.PaperType.STANDARD, 8.5D, 11.0D, "Letter");

    public static final Paper LEGAL = new Paper("LG", Paper.PaperType.STANDARD, 8.5D, 14.0D, "Legal");

    public static final Paper A4 = new Paper("A4", Paper.PaperType.STANDARD, 8.27D, 11.69D, "A4");

    public static final Paper F4 = new Paper("F4", Paper.PaperType.STANDARD, 8.5D, 13.0D, "Folio");

    // PDF book sizes

    public static final Paper PDF_4x5 = new Paper(4, 5, "PDF 4 x 5\" (102 x 127mm)");

    public static final Paper PDF_4x9 = new Paper(4, 9, "PDF 4 x 9\" (102 x 229mm)");

    public static final Paper PDF_4_924x7_236 = new Paper(4.924D,
            7.236D, "PDF 4.924 x 7.236 (125 x 184mm)");

    public static final Paper PDF_5x8 = new Paper(5, 8, "PDF 5 x 8\" (127 x 203mm)");

    public static final Paper PDF_5_375x8_5 = new Paper(5.375D, 8.5,
            "PDF 5.375 x 8.5\" (137 x 216mm)");

    public static final Paper PDF_5_5x8_5 = new Paper(5.5D, 8.5,
            "PDF 5.5 x 8.5\" (140 x 216mm)");

    public static final Paper PDF_6x9 = new Paper(6, 9, "PDF 6 x 9\" (152 x 229 mm)");
    
    public static final Paper PDF_6_14x9_21 = new Paper(6.14D, 9.21D,
            "PDF 6.14 x 9.21\" (156 x 234mm)");

    public static final Paper PDF_6_625x10_25 = new Paper(6.625D,
            10.25D, "PDF 6.625 x 10.25\" (168 x 260mm)");

    public static final Paper PDF_6_69x9_61 = new Paper(6.69D, 9.61D,
            "PDF 6.69 x 9.61\" (170 x 244mm)");

    public static final Paper PDF_7x10 = new Paper(7, 10, "PDF 7 x 10\" (178 x 254mm)");

    public static final Paper PDF_7_44x9_69 = new Paper(7.44D, 9.69D,
            "PDF 7.44 x 9.69\" (189 x 246mm)");

    public static final Paper PDF_7_5x9_25 = new Paper(7.5D, 9.25D,
            "PDF 7.5 x 9.25\" (191 x 235mm)");

    public static final Paper PDF_8x8 = new Paper(8, 8, "PDF 8 x 8\" (203 x 203mm)");
    
    public static final Paper PDF_8_25x10_75 = new Paper(8.25D, 10.75D,
    		"PDF 8.25 x 10.75\" (210 x 273mm)");
    
    public static final Paper PDF_8_25x11 = new Paper(8.25D, 11.0D,
            "PDF 8.25 x 11\" (210 x 279mm)");
    
    public static final Paper PDF_8_268x11_693 = new Paper(8.268D, 11.693D,
            "PDF 8.268 x 11.693\" (210 x 297mm)");
    
    public static final Paper PDF_8_375x10_875 = new Paper(8.375D, 10.875D,
            "PDF 8.375 x 10.875\" (213 x 276mm)");
    
    public static final Paper PDF_8_5x9_25 = new Paper(8.5D, 9.25D,
            "PDF 8.5 x 9.25\" (216 x 235mm)");
    
    public static final Paper PDF_9x12 = new Paper(9, 12, "PDF 9 x 12\" (229 x 305mm)");
    
    public static final Paper PDF_11x11 = new Paper(11, 11, "PDF 11 x 11\" (279 x 279mm)");
    
    public static final Paper CUSTOM = new Paper("custom", Paper.PaperType.CAT_CUSTOM,
            0, 0, "Custom");

    private final PaperType category;

    private final String type;

    private final double height;

    private final double width;

    private final String longName;

    /**
     * No initializer, so the instance built while the constants are constructed is kept once class
     * initialization reaches this line.
     */
    private static DecimalFormat NUMBER_FORMAT;

    /**
     * Uses '.' as the separator whatever the locale and always prints two decimals, e.g. 8.5
     * becomes "8.50" and 4.924 becomes "4.92".
     */
    protected static DecimalFormat getNumberFormat() {
        // created on first use
        if (NUMBER_FORMAT == null) {
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            dfs.setDecimalSeparator('.');
            NUMBER_FORMAT = new DecimalFormat("##.##", dfs);
            NUMBER_FORMAT.setMaximumFractionDigits(2);
            NUMBER_FORMAT.setMinimumFractionDigits(2);
        }
        return NUMBER_FORMAT;
    }

    /**
     * Both the key and the long name are generated, e.g. 6 by 9 gives key "PDF,6.00x9.00" and name
     * "PDF 6.00 x 6.00"-style text "PDF 6.00 x 9.00\"".
     */
    public Paper(double width, double height) {
        this(genType(width, height), Paper.PaperType.PDF, width, height, genName(width,
                height));
    }

    /**
     * Only the display name is supplied, and the key is still generated from the rounded
     * dimensions.
     */
    public Paper(double width, double height, String name) {
        this(genType(width, height), Paper.PaperType.PDF, width, height, name);
    }

    /**
     * The only way to create STANDARD or CAT_CUSTOM papers; registering a key already present
     * replaces the earlier map entry.
     */
    private Paper(String type, Paper.PaperType category, double width,
            double height, String longName) {
        this.type = type;
        this.width = width;
        this.height = height;
        this.category = category;
        this.longName = longName;
        instances.put(type, this);
    }

    /**
     * The width 4.924 and height 7.236 give "PDF,4.92x7.24", so the key holds only two decimals of
     * each dimension.
     */
    private static String genType(double width, double height) {
        return "PDF," + getNumberFormat().format(width) + 'x'
                + getNumberFormat().format(height);
    }

    private static String genName(double width, double height) {
        return "PDF " + getNumberFormat().format(width) + " x "
                + getNumberFormat().format(height) + '"';
    }

    /**
     * For "PDF,6.00x9.00", the part after the comma is "6.00x9.00", and splitting on 'x' yields
     * 6.0 here and 9.0 in parseHeight; a key with no comma throws ArrayIndexOutOfBoundsException.
     */
    public static double parseWidth(String type) {
        String dimensions[] = type.split(",")[1].split("x");
        return Double.parseDouble(dimensions[0]);
    }

    public static double parseHeight(String type) {
        String dimensions[] = type.split(",")[1].split("x");
        return Double.parseDouble(dimensions[1]);
    }

    /**
     * Get a paper type
     * 
     * @param type
     *            A string representing the paper type
     * @return The actual Paper instance
     */
    public static Paper get(String type) {
        // A miss such as "PDF,6x9" builds a paper whose normalized key "PDF,6.00x9.00" is
        // registered, replacing any entry under that key; a miss on a key without a comma throws.
        Paper paper = instances.get(type);
        if (paper == null) {
            paper = new Paper(parseWidth(type), parseHeight(type));
        }
        return paper;
    }

    /**
     * Get the width
     * 
     * @return
     */
    public double getWidth() {
        return width;
    }

    /**
     * Get the height
     * 
     * @return
     */
    public double getHeight() {
        return height;
    }

    /**
     * Get the key string identifying this paper type.
     * 
     * @return
     */
    public String getType() {
        return type;
    }

    /**
     * Get the long description for the paper type
     * 
     * @return
     */
    public String getLongName() {
        return longName;
    }

    /**
     * Get the long description for the paper type
     * 
     * @return
     */
    public String toString() {
        return getLongName();
    }

    /**
     * Return all of the currently known sizes.
     * 
     * @param paperType
     *            The category Paper (STANDARD or PDF) wanted
     * @return A list of all Paper sizes (of the category requested).
     */
    public static Paper[] getPaperSizeArray(PaperType paperType) {
        List<Paper> list = getPapers(paperType);
        Paper[] sizes = new Paper[list.size()];
        return list.toArray(sizes);
    }

    /**
     * The map iteration order is unspecified, so the sort makes the result deterministic, e.g.
     * PDF_4x5 comes before PDF_4x9 because the widths tie and the height is 5 against 9.
     */
    public static List<Paper> getPapers(PaperType paperType) {
        List<Paper> result = new ArrayList<Paper>();
        Collection<Paper> paperSizes = instances.values();
        for (Paper paper : paperSizes) {
            if (paper.category == paperType) {
                result.add(paper);
            }
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Only the type key is compared, so two instances sharing a key are equal even if their long
     * names differ.
     */
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        return new EqualsBuilder().append(type, ((Paper) obj).getType()).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder().append(type).hashCode();
    }

    public int compareTo(Paper o1) {
        return comparator.compare(this, o1);
    }

    /**
     * STANDARD and CAT_CUSTOM papers both return false.
     */
    public boolean isPdf() {
        return category == PaperType.PDF;
    }

    /**
     * Fields are compared in order and the first difference decides: category by enum order, then
     * width, then height.
     */
    private static class PaperComparator implements Comparator<Paper> {
        public int compare(Paper o1, Paper o2) {
            return new CompareToBuilder()
                .append(o1.category, o2.category).append(
                    o1.getWidth(), o2.getWidth()).append(o1.getHeight(),
                    o2.getHeight()).toComparison();
        }
    }

}
