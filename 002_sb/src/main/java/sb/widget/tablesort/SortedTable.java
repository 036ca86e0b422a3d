/*
 * Keeps the header arrows in step with a TableSorter model. The constructor and setModel put one
 * shared SortButtonRenderer on every column, and each model change copies each column's sorting
 * status into that renderer, keyed by view position.
 */
package sb.widget.tablesort;

import java.util.Enumeration;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import sb.util.LocaleManager;
import sb.widget.STable;

/**
 * This is an extension of STable with custom column header renderers to support sorting.
 * This class is intended to be used in conjunction with TableSorter.
 */
public class SortedTable extends STable {

	/**
	 * One renderer serves all columns and tells them apart by the view column index it is given.
	 */
	private final SortButtonRenderer headerSortRenderer = new SortButtonRenderer();

	public SortedTable(final TableSorter model) {
		super(LocaleManager.getLocale(),model);
		setModel(model);
	}

	public void setModel(final TableSorter model) {
		super.setModel(model);
		// This runs after super.setModel so the renderer goes on the columns present once the new
		// model is in place.
		setHeaderRenderer();
	}
	
	@Override
	public void tableChanged(final TableModelEvent e) {
		super.tableChanged(e);
		setHeaderSortStatus();
	}
	
	private void setHeaderSortStatus() {
		TableColumnModel tcm = getColumnModel();
		final TableSorter model = (TableSorter) getModel();
		for (int i=0; i<tcm.getColumnCount(); i++) {
			TableColumn tc = tcm.getColumn(i);
			SortButtonRenderer hsr = (SortButtonRenderer) tc.getHeaderRenderer();
			if (hsr != null) {
				// The status is read by model index but stored under view index i, which is the
				// column the renderer receives; a status other than NONE, UP or DOWN makes
				// setHeaderState throw.
				hsr.setHeaderState(i, model.getSortingStatus(tc.getModelIndex()));
			}
		}
	}

	private void setHeaderRenderer() {
		TableColumnModel tcm = getColumnModel();
		for (Enumeration e = tcm.getColumns(); e.hasMoreElements(); ) {
			TableColumn tc = (TableColumn) e.nextElement();
			tc.setHeaderRenderer(headerSortRenderer);
		}
	}

}
