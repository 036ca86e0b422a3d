/*
 * Checks TableSorter as a sorted view over an STableModel of four rows, with a text, a date and a
 * non-comparable label column. column(c) joins one column's cells in view order, so each assertion
 * reads the whole view as one string. The tests set sorting statuses directly, add rows to the
 * model while it is sorted, and click the header to cycle a column's status.
 */
package sb.widget.tablesort;

import static org.junit.Assert.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import org.junit.Before;
import org.junit.Test;

import sb.widget.STableModel;

public class TableSorterTest {

    private STableModel model;

    private TableSorter sorter;

    /** A value that is not comparable: sorted by its text form. */
    private static Object label(final String text) {
        return new Object() {
            @Override
            public String toString() {
                return text;
            }
        };
    }

    @Before
    public void setUp() {
        model = new STableModel(new String[] { "title", "date", "state" });
        model.addRow(Arrays.<Object> asList("banana", new Date(3000), label("b")));
        model.addRow(Arrays.<Object> asList(null, new Date(1000), label("c")));
        model.addRow(Arrays.<Object> asList("Apple", null, label("a")));
        model.addRow(Arrays.<Object> asList("cherry", new Date(2000), label("B")));
        sorter = new TableSorter(model);
    }

    private String column(int column) {
        StringBuilder result = new StringBuilder();
        for (int row = 0; row < sorter.getRowCount(); row++) {
            Object value = sorter.getValueAt(row, column);
            // Dates print as milliseconds and null as "null"; trim below drops the last space.
            result.append(value instanceof Date ? Long.toString(((Date) value).getTime()) : String.valueOf(value));
            result.append(' ');
        }
        return result.toString().trim();
    }

    @Test
    public void sortsEachKindOfValueByItsRule() {
        assertEquals("unsorted rows keep the model order", "banana null Apple cherry", column(0));
        sorter.setSortingStatus(0, TableSorter.ASCENDING);
        assertEquals("empty first, texts ignoring case", "null Apple banana cherry", column(0));
        // With column 0 sorted, column 1 reads: the null title's 1000, Apple's null, banana's
        // 3000, cherry's 2000.
        assertEquals("the other cells follow their row", "1000 null 3000 2000", column(1));
        sorter.setSortingStatus(0, TableSorter.DESCENDING);
        assertEquals("cherry banana Apple null", column(0));
        // This clears column 0's status before column 1 is sorted.
        sorter.cancelSorting();
        sorter.setSortingStatus(1, TableSorter.ASCENDING);
        assertEquals("dates by time", "null 1000 2000 3000", column(1));
        sorter.setSortingStatus(1, TableSorter.NOT_SORTED);
        sorter.setSortingStatus(2, TableSorter.ASCENDING);
        // b (model row 0) and B (model row 3) compare equal when case is ignored, so b stays ahead
        // of B.
        assertEquals("other values by their text, ignoring case; ties keep the model order", "a b B c", column(2));
    }

    @Test
    public void keepsSortingRowsAddedToTheModel() {
        sorter.setSortingStatus(0, TableSorter.ASCENDING);
        model.addRow(Arrays.<Object> asList("aardvark", new Date(0), label("d")));
        assertEquals("null aardvark Apple banana cherry", column(0));
        // aardvark was appended as model row 4 and shows at view row 1, right after the null
        // title.
        assertEquals(4, sorter.modelIndex(1));
        // This removes aardvark before zebra goes in through the two-argument addRow.
        model.removeRow(4);
        model.addRow(Arrays.<Object> asList("zebra", new Date(0), label("d")), false);
        assertEquals("rows added without an event are shown too", "null Apple banana cherry zebra", column(0));
    }

    @Test
    public void headerClicksCycleAscendingDescendingUnsorted() {
        JTable table = new JTable(sorter);
        JTableHeader header = table.getTableHeader();
        sorter.setTableHeader(header);
        // Column 0's width plus 5 pixels lands inside column 1, and y = 5 lands inside the header.
        int x = table.getColumnModel().getColumn(0).getWidth() + 5; // second column
        int[] expected = { TableSorter.ASCENDING, TableSorter.DESCENDING, TableSorter.NOT_SORTED };
        for (int status : expected) {
            // Each left click on column 1's header must move it to the next expected status.
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, x, 5, 1,
                    false, MouseEvent.BUTTON1));
            assertEquals(status, sorter.getSortingStatus(1));
        }
        // This is sent after the cycle ended on NOT_SORTED, so the check shows that a right click
        // does not start sorting again.
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON3_MASK, x, 5, 1,
                false, MouseEvent.BUTTON3));
        assertEquals("a right click leaves the sorting (it chooses columns)", TableSorter.NOT_SORTED,
                sorter.getSortingStatus(1));
    }
}
