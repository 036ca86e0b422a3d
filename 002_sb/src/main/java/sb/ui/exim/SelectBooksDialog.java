/*
 * Lets the user pick which of the found books to import, in a modal table dialog. The constructor
 * copies the items, ticks every row, then builds and shows the dialog on the event dispatch thread
 * and blocks until the Import or Cancel button disposes it; the caller then reads getChoice and
 * getBookSelections. The items list and the parallel selected array are shared with the inner
 * table model, which reads rows from the list and writes ticks into the array, so table row i is
 * always index i of both.
 */
package sb.ui.exim;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import sb.ui.lb.LibraryBrowser;
import sb.util.bundle.LocaleBundle;
import sb.widget.SDialog;
import sb.widget.WidgetManager;

/**
 * Modal dialog listing the books found in the SEF files to import, with their
 * title, shell title, language and layout; the user ticks the books to
 * import. The dialog is shown by its constructor and returns when closed.
 */
public class SelectBooksDialog extends SDialog {

    /** Choice when the user pressed Import */
    public static final int IMPORT = 0;

    /** Choice when the user cancelled */
    public static final int CANCEL = 2;

    /**
     * Resource keys of the column headers; their order fixes the column indexes 0 to 4 that
     * getValueAt and the width settings in initGUI rely on, and their count is the table's column
     * count.
     */
    private static final String[] COLUMN_KEYS = {
        "sb.ui.exim.SelectBooksDialog.colImport",
        "sb.ui.exim.SelectBooksDialog.colTitle",
        "sb.ui.exim.SelectBooksDialog.colShellTitle",
        "sb.ui.exim.SelectBooksDialog.colLanguage",
        "sb.ui.exim.SelectBooksDialog.colLayout"
    };

    private final List<ImportItem> items;

    /**
     * One tick per row at the same index as items; its length is fixed at construction, matching
     * the copied list, which nothing here changes afterwards.
     */
    private final boolean[] selected;

    /**
     * Starts as CANCEL, so closing the window in any way other than the Import button reports a
     * cancel.
     */
    private int choice = CANCEL;

    private JButton btnImport;

    /**
     * Shows the dialog and waits until the user closes it.
     *
     * @param lb    library browser, owner of the dialog
     * @param items the books found
     */
    public SelectBooksDialog(LibraryBrowser lb, List<ImportItem> items) {
        super(lb, "sb.ui.exim.SelectBooksDialog.Title", true);
        // Copied into an ArrayList so that later changes to the caller's list cannot shift rows
        // against the selected array, and so that items.get(row) is indexed access.
        this.items = new ArrayList<ImportItem>(items);
        this.selected = new boolean[this.items.size()];
        // Every book starts ticked, so pressing Import at once imports all the books found.
        for (int i = 0; i < selected.length; i++) {
            selected[i] = true;
        }
        Runnable show = new Runnable() {
            public void run() {
                initGUI();
                setVisible(true);
            }
        };
        // The modal setVisible blocks until dispose; on the event dispatch thread it runs
        // directly, because invokeAndWait called from that thread throws an Error.
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(show);
            } catch (InterruptedException e) {
                // An interrupt while waiting leaves choice at CANCEL; the flag is restored so the
                // caller can still see it.
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e) {
                // A failure while building or showing the dialog is rethrown unchecked with its
                // own cause rather than the reflection wrapper.
                throw new RuntimeException(e.getCause());
            }
        }
    }

    private void initGUI() {
        final BooksTableModel model = new BooksTableModel();
        JTable table = new JTable(model);
        // Column 0 holds only the tick box, so it is capped narrow; the other columns get
        // preferred widths only and share any extra space.
        table.getColumnModel().getColumn(0).setMaxWidth(60);
        table.getColumnModel().getColumn(1).setPreferredWidth(220);
        table.getColumnModel().getColumn(2).setPreferredWidth(160);
        table.getColumnModel().getColumn(3).setPreferredWidth(110);
        table.getColumnModel().getColumn(4).setPreferredWidth(180);
        table.setPreferredScrollableViewportSize(new Dimension(720, 200));
        JScrollPane scrollPane = new JScrollPane(table);

        JLabel lblMessage = WidgetManager.getTextLabel("sb.ui.exim.SelectBooksDialog.message");

        btnImport = WidgetManager.getTextButton("btn.selectBooksDlg.Import");
        btnImport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                choice = IMPORT;
                dispose();
            }
        });
        JButton btnCancel = WidgetManager.getCancelButton();
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                choice = CANCEL;
                dispose();
            }
        });
        // Keeps Import enabled only while at least one row is ticked; every tick change reaches
        // this listener through fireTableCellUpdated in setValueAt.
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                btnImport.setEnabled(!getBookSelections().isEmpty());
            }
        });

        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlButtons.add(btnImport);
        pnlButtons.add(btnCancel);

        JPanel contentPane = new JPanel(new BorderLayout(5, 5));
        contentPane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        contentPane.add(lblMessage, BorderLayout.NORTH);
        contentPane.add(scrollPane, BorderLayout.CENTER);
        contentPane.add(pnlButtons, BorderLayout.SOUTH);
        setContentPane(contentPane);
        installDefaultActions();

        // Enter presses Import.
        getRootPane().setDefaultButton(btnImport);
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * @return {@link #IMPORT} if the user chose to import, else {@link #CANCEL}
     */
    public int getChoice() {
        return choice;
    }

    /**
     * @return the books the user ticked
     */
    public Collection<? extends ImportItem> getBookSelections() {
        // Walks the ticks in row order, so books come back in the order they were found; ticks
        // true, false, true over three books return the first and the third.
        List<ImportItem> result = new LinkedList<ImportItem>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                result.add(items.get(i));
            }
        }
        return result;
    }

    private class BooksTableModel extends AbstractTableModel {

        public int getRowCount() {
            return items.size();
        }

        public int getColumnCount() {
            return COLUMN_KEYS.length;
        }

        @Override
        public String getColumnName(int column) {
            return LocaleBundle.loadText(COLUMN_KEYS[column]);
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // Reporting Boolean for column 0 makes JTable draw and edit it as a check box; all
            // other columns are plain text.
            return column == 0 ? Boolean.class : String.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return column == 0;
        }

        public Object getValueAt(int row, int column) {
            ImportItem item = items.get(row);
            switch (column) {
            case 0:
                return Boolean.valueOf(selected[row]);
            case 1:
                return item.title;
            case 2:
                return item.shellTitle;
            case 3:
                // A missing language or layout shows as empty text; the default branch serves
                // column 4, the layout.
                return item.languageInfo == null ? "" : item.languageInfo.getDisplayName();
            default:
                return item.layout == null ? "" : item.layout.getLongPresentationName();
            }
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            if (column == 0) {
                // Any value but Boolean.TRUE unticks the row; the update event then refreshes the
                // Import button through the model listener.
                selected[row] = Boolean.TRUE.equals(value);
                fireTableCellUpdated(row, column);
            }
        }
    }
}
