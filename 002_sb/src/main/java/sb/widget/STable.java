package sb.widget;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A table localized for a locale. The columns it creates from its model are
 * identified by the model's column names, so that a column can be looked up
 * by its identifier whatever header text it shows.
 */
public class STable extends JTable {

    /**
     * @param locale
     *            locale of the table
     * @param model
     *            the table's model; <code>null</code> for an empty default
     *            model
     */
    public STable(Locale locale, TableModel model) {
        super(model);
        ComponentLocalizer.localize(this, locale);
    }

    @Override
    public void createDefaultColumnsFromModel() {
        super.createDefaultColumnsFromModel();
        TableModel model = getModel();
        TableColumnModel columnModel = getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            TableColumn column = columnModel.getColumn(i);
            column.setIdentifier(model.getColumnName(column.getModelIndex()));
        }
    }

    /**
     * Shows dates in the short date format of the default locale.
     */
    public static class DateRenderer extends DefaultTableCellRenderer {

        private final DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);

        @Override
        protected void setValue(Object value) {
            if (value instanceof Date) {
                setText(format.format((Date) value));
            } else {
                super.setValue(value);
            }
        }
    }
}
