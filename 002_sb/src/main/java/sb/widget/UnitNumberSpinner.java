package sb.widget;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import sb.model.Units;

/**
 * A spinner for a length in a unit: it steps by the unit's step size and
 * shows the value with the unit's suffix.
 */
public class UnitNumberSpinner extends JSpinner {

    public UnitNumberSpinner(Units units) {
        // Starts at 0 and never goes below 0; there is no practical upper bound.
        super(new SpinnerNumberModel(0.0, 0.0, Double.MAX_VALUE, units.getStepSize()));
        setEditor(new JSpinner.NumberEditor(this, units.getFormatPattern()));
    }
}
