/*
 * Shows a popup of check box items on the table header, one item per result-pane column except the
 * first, and uses them to switch column visibility. On each popup trigger the menu, the item list
 * and the name-to-id map are rebuilt, ticked from the pane's current visibility and shown at the
 * click point. Any item's action then pushes the state of every item back to the result pane.
 */
package sb.ui.lb;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.JTableHeader;

import sb.util.bundle.LocaleBundle;
import sb.widget.WidgetManager;

class ChooseColumnMouseAction extends MouseAdapter {

	private JTableHeader header;

	private List<JCheckBoxMenuItem> chbAll;

	private final LibraryBrowser lb;

	/**
	 * Maps each localized column name to its column id. Items are looked up by their text, so an
	 * item's text must equal the name stored here or the lookup yields null.
	 */
	private final Map<String, String> colIdsByName = new HashMap<String, String>();

	ChooseColumnMouseAction(LibraryBrowser lb, JTableHeader header) {
		this.header = header;
		this.lb = lb;
	}

	private void handleRightClick(final MouseEvent me) {
		chbAll = new LinkedList<JCheckBoxMenuItem>();
		String[] colIds = lb.getResultPane().getResultPaneModel().getColumns();
		colIdsByName.clear();
		CheckBoxMenuItemListener cbmAction = new CheckBoxMenuItemListener();
		JPopupMenu popmChoseCol = WidgetManager.getPopupMenu();
		// Starts at index 1, so the column with id colIds[0] never gets an item and its visibility
		// is never changed from here.
		for (int i = 1; i < colIds.length; i++) {
			String id = colIds[i];
			String dispName = LocaleBundle.loadText(id);
			colIdsByName.put(dispName, id);
			JCheckBoxMenuItem cbx = WidgetManager.getCheckBoxMenuItem(id);
			cbx.addActionListener(cbmAction);
			chbAll.add(cbx);
			popmChoseCol.add(cbx);
		}

		tickCheckBoxes();
		popmChoseCol.pack();
		popmChoseCol.show(header, me.getX(), me.getY());

	}

	@Override
	public void mousePressed(MouseEvent e) {
		// The popup is checked on both press and release because platforms differ in which of the
		// two events is the popup trigger.
		if (e.isPopupTrigger()) {
			handleRightClick(e);

		}
	}

	@Override
	public void mouseReleased(final MouseEvent me) {
		if (me.isPopupTrigger()) {
			handleRightClick(me);

		}
	}

	private void tickCheckBoxes() {
		ResultPane rp = lb.getResultPane();
		for (JCheckBoxMenuItem cb : chbAll) {
			String colName = cb.getText();
			if (rp.isColumnVisible(colIdsByName.get(colName))) {
				cb.setSelected(true);
			} else {
				cb.setSelected(false);
			}
		}
	}

	private class CheckBoxMenuItemListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			ResultPane rp = lb.getResultPane();
			for (JCheckBoxMenuItem chb : chbAll) {
				String chbStr = chb.getText();
				rp.setColumnVisible(colIdsByName.get(chbStr), chb.isSelected());
			}

		}
	}

}
