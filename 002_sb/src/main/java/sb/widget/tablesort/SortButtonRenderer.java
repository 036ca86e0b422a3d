package sb.widget.tablesort;

import java.awt.Component;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import sb.widget.WidgetManager;

/**
 * Table Header Renderer that display a table header button with an up or down arrow on it
 */
public class SortButtonRenderer implements TableCellRenderer {

	public static final int NONE = 0;
	public static final int DOWN = -1;
	public static final int UP = 1;

	private final Map<Integer, Integer> state = new HashMap<Integer, Integer>();
	private static final JButton button = WidgetManager.getButton();
    private static final JButton downButton = WidgetManager.getButton();
    private static final JButton upButton = WidgetManager.getButton();

	static {
		// Set Up button with no arrow
		setupButton(button, false, NONE);
		// Set Up down arrow
		setupButton(downButton, true, UP);
		// Set Up up arrow
		setupButton(upButton, true, NONE);
	}

	/**
	 * Configure the button
     * @param btn the button to set up
     * @param hasArrow whether there should be an arrow on it
     * @param arrowState whether the arrow should be UP or DOWN
	 */
	private static void setupButton(JButton btn, boolean hasArrow, int arrowState) {
		btn.setMargin(new Insets(0, 0, 0, 0));
		if (btn.getComponentOrientation().isLeftToRight()) {
			btn.setHorizontalTextPosition(SwingConstants.LEFT);
		} else {
			btn.setHorizontalTextPosition(SwingConstants.RIGHT);
		}
		if (hasArrow) {
			btn.setIcon(new BevelArrowIcon(arrowState, false, false));
			btn.setPressedIcon(new BevelArrowIcon(arrowState, false, true));
		} else {
			btn.setIcon(new BlankIcon());
		}
	}

    /**
     * @inheritDoc
     */
	@Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        JButton retBtn = button;
        int colState = getState(column);
        if (colState == DOWN) retBtn = downButton;
        if (colState == UP) retBtn = upButton;
        retBtn.setText((value == null) ? "" : value.toString());
        return retBtn;
    }

    /**
     * Set state of given header, col is the col position, not the model position
     * @param col table column
     * @param headerState, must be NONE, UP or DOWN
     */
    public void setHeaderState(int col, int headerState) {
    	if (headerState != NONE && headerState != DOWN && headerState != UP) throw new IllegalArgumentException();
    	state.put(col, headerState);
    }

    /**
     * @return the headers state. If never set, it is NONE
     * @param col the table column
     */
    public int getState(int col) {
    	Integer colState = state.get(col);
    	if (colState == null) return 0;
    	return colState;
    }

}
