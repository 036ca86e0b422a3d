/*
 * Spinner model for a value from 0 upward in steps of 0.01 whose sum with a second spinner's value
 * may not exceed a shared limit.
 */
package sb.widget;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class OpposedSpinnerNumberModel extends SpinnerNumberModel {
	private JSpinner opposingSpinner;
	private double combinedMaximum;
	
	public OpposedSpinnerNumberModel(JSpinner opposingSpinner) {
		super(0.0, 0.0, Double.MAX_VALUE, .01);

		if (opposingSpinner == null)
			throw new IllegalArgumentException("Must define an opposing margin spinner");

		combinedMaximum = Double.MAX_VALUE;
		this.opposingSpinner = opposingSpinner;
	}
	
	/**
	 * Values over the limit are dropped silently and the old value is kept: with a limit of 10 and
	 * the opposing spinner at 4, setting 7 (sum 11) does nothing, while 6 is stored as a Double.
	 */
	public void setValue(Object value) {
		Number d = (Number)value;
		Number opp = (Number)opposingSpinner.getModel().getValue();
		
		if (d.doubleValue() + opp.doubleValue() <= combinedMaximum) {
			super.setValue(d.doubleValue());
		}
	}

	public double getCombinedMaximum() {
		return combinedMaximum;
	}
	

    public JSpinner getOpposingSpinner() {
		return opposingSpinner;
	}

	public void setCombinedMaximum(double maximum) {
		combinedMaximum = maximum;
		fireStateChanged();
	}
}
