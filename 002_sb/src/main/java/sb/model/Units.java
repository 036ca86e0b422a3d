package sb.model;

import sb.util.bundle.LocaleBundle;

/**
 * Enumeration of the supported measuring units
 */
public enum Units {
    
    /** units are in inches */
    INCH,
    /** units are in metric centimeters */
    CM;

    private static final String INCH_SUFFIX_ID = "lbl.Measure.Inches";
    private static final String CM_SUFFIX_ID = "lbl.StatusBar.Cms";
    
    private static double CM_PER_INCH = 2.54f;

    public static final String PATTERN = "#,##0.##";
    
    /**
     * Get the default step size, in the unit, to be used when modifying the
     * dimensions of a page.
     * 
     * @return the step size
     */
    public double getStepSize() {
        return (this == INCH) ? 0.02 : 0.1;
    }

    /**
     * Get a conversion factor that can be used to convert a value that's in
     * Units <code>from</code> into one that's in Units <code>to</code>
     * 
     * @param from
     *            units to convert from
     * @param to
     *            units to convert to
     * @return a factor that when multiplied by the <i>from</i> value will yield
     *         value in <i>to</i> units.
     */
    public static double getConversionFactor(final Units from, final Units to) {
        if (from == Units.INCH && to == Units.CM) {
            return CM_PER_INCH;
        } else if (from == Units.CM && to == Units.INCH) {
            return 1.0f / CM_PER_INCH;
        } else if (from == to) {
            return 1.0f;
        }

        throw new UnsupportedOperationException("Conversion Unknown");
    }

    /**
     * Get a factor to convert values in this unit to values in another unit.
     * 
     * @param to
     *            the unit to convert this unit's values to
     * @return a factor that when multiplied by a value in this unit will yield
     *         a value in <i>units</i> units
     */
    public double toFactor(final Units to) {
        return Units.getConversionFactor(this, to);
    }

    /**
     * Convert a value in the units specified by <code>fromUnits</code> into
     * units specified by <i>toUnits</i>.
     * 
     * @param fromUnits units to convert the value from
     * @param fromValue value to convert
     * @param toUnits units to convert the value to
     * 
     * @return the converted value
     */
    public static double convert(final Units fromUnits, final double fromValue,
            final Units toUnits) {
        final double factor = Units.getConversionFactor(fromUnits, toUnits);
        return fromValue * factor;
    }

    /**
     * Convert a value in this unit to another.
     * 
     * @param toUnit desired units
     * @param value value to convert
     * @return the converted value
     */
    public double to(final Units toUnit, final double value) {
        return toUnit == this ? value : Units.convert(this, value, toUnit);
    }

    /**
     * Determine the I18N key that gives the id to use for the unit as a suffix
     * for paper dimensions, user settings, etc.
     * 
     * @return the key id
     */
    public String getUnitId() {
        return this == CM ? CM_SUFFIX_ID : INCH_SUFFIX_ID;
    }

    /**
     * Get a number format for this units which can be passed to a
     * {@link java.text.DecimalFormat}.
     * 
     * @return number format pattern
     */
    public String getFormatPattern() {
        return addUnitSuffixToPattern(Units.PATTERN);
    }

    /**
     * Modify a pattern as follows
     * 
     * <pre>
     * #,##0.## -> #,##0.## 'inches'
     * ie. append a unit suffix to the non-alternate portion of the pattern (
     * everything to the left of a ';' separator
     * </pre>
     * 
     * 
     * @param pattern the full pattern (possibly with alternate patterns)
     * 
     * @return the modified pattern
     */
    private String addUnitSuffixToPattern(final String pattern) {
        String suffix = LocaleBundle.getText(getUnitId());
        String[] parts = pattern.split(";");
        
        StringBuffer buf = new StringBuffer();
        buf.append(parts[0]);
        buf.append(suffix);
        if (parts.length > 1) {
            buf.append(';');
            buf.append(parts[1]);
            buf.append(suffix);
        }
        
        return buf.toString();
    }

}
