package sb.ui.lb;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

import sb.biz.UserManager;
import sb.dao.DaoManager;
import sb.model.BookMetadata;
import sb.model.ColumnSetting;
import sb.model.LanguageInfo;
import sb.ui.editor.BookLabel;
import sb.util.ExceptionHandler;
import sb.util.bundle.LocaleBundle;
import sb.widget.STableModel;

/**
 * Table model for the result pane; loads the book records in a background
 * thread and inserts them on the event dispatch thread.
 */
class ResultPaneModel extends STableModel {

    private LoadThread loadThread;
    private LibraryBrowser lb;

    ResultPaneModel(LibraryBrowser lb) {
        super(ColumnSetting.COL_IDS.toArray(new String[ColumnSetting.COL_IDS.size()]));
        this.lb = lb;
    }

    /**
     * Make a call to the LibraryBrowser prior to performing the load itself.
     * This is required in order to keep the History in sync with the UI.
     */
    void refresh(List<String> bookCodes) {
        lb.getHistory().add(bookCodes);
        lb.refreshNavigation();
        // Reset the browse lists unless the Browse tab is the one selected.
        if (lb.getTabPane().getSelectedIndex() != 1) {
            BrowseTab bt = lb.getBrowseTab();
            bt.resetAllLists();
        }

        // refresh the table
        loadInThread(bookCodes);
    }

    public void loadInThread(List<String> bookCodes) {
        // The old loader is only flagged to stop and may still post batches; the loadThread check
        // in batchInsert discards them once the new thread is assigned.
        stopLoading();
        clear();
        loadThread = new LoadThread(bookCodes);
        loadThread.start();
    }

    public void stopLoading() {
        if (loadThread != null && loadThread.isAlive()) {
            loadThread.stopLoading();
        }
    }

    void addRecord(String bookCode) {
        addRow(buildRecord(bookCode));
        lb.setBookCount(getData().size());
    }

    /**
     * Builds the table record for a single book, looked up by its code.
     */
    static List<Object> buildRecord(String bookCode) {
        BookMetadata bm = DaoManager.getBookMetadataDao().findByBookCode(bookCode);
        return buildRecord(bm);
    }

    static List<Object> buildRecord(BookMetadata bm) {
        // Array length and index order must match ColumnSetting.COL_IDS, which also supplies the
        // column names.
        Object[] record = new Object[ColumnSetting.COL_IDS.size()];

        // topics
        StringBuffer topicNames = new StringBuffer();
        // Topics are joined with ", ", so ["A", "B"] becomes "A, B" and no topics gives "".
        Iterator<String> it = bm.getTopics().iterator();
        while (it.hasNext()) {
            String topic = it.next();
            topicNames.append(topic);
            if (it.hasNext()) {
                topicNames.append(", ");
            }
        }

        // Sorted based on the order of the ColumnSetting.COL_IDS list  
        record[0] = bm.getTitle();
        record[1] = bm.getPrimeBookMetadata().getTitle();
        LanguageInfo languageInfo = bm.getLanguageInfo();
        record[2] = languageInfo.getDisplayName();
        record[3] = bm.getLayout().getLongPresentationName();
        record[4] = topicNames.toString();
        record[5] = bm.getCollection();
        record[6] = bm.getSeries();
        record[7] = bm.getPrimeBookMetadata().getBookCode();
        record[8] = bm.getPublishedDate();
        record[9] = bm.getLastSavedDate();
        record[10] = bm.getLastSavedBy();
        record[11] = bm.getCopyrightHolder();
        record[12] = bm.getIsbn();
        record[13] = bm.getSoftwareVersion();
        record[14] = bm.getBookCode();

        BookMetadata parent = bm.getParentBookMetadata();
        // Books without a parent show an empty string rather than null.
        record[15] = parent == null ? "" : bm.getParentBookMetadata().getTitle();

        boolean readOnly = BookLabel.isReadOnly(bm, UserManager.getActiveUser());

        record[16] = new BookLabel(bm, readOnly, true) {

            // Sort by the icon's string form rather than a generic hash code;
            // the label itself is displayed in the table without text.
            @Override
            public String toString() {
                return getIcon().toString();
            }
        };
        record[17] = bm.getLicenseType();
        record[18] = LocaleBundle.getText(bm.getAccessLevel().getLocalizationId());
        record[19] = bm.getResourceEdition().getTitle();
        return Arrays.asList(record);
    }

    // Override the class of the column here for a proper sort when the column
    // is clicked in the table.
    @Override
    public Class getColumnClass(int col) {
        // Indexes 8 and 9 are the published and last saved dates in buildRecord; every other
        // column sorts as text.
        if (col == 8) {
            return Date.class;
        } else if (col == 9) {
            return Timestamp.class;
        } else {
            return String.class;
        }
    }

    private class LoadThread extends Thread {

        private final List<String> bookCodes;
        private boolean stopLoading;

        LoadThread(List<String> bookCodes) {
            this.bookCodes = bookCodes;
        }

        @Override
        public void run() {
            try {
                loadRecords(bookCodes);
            } catch (Throwable e) {
                // Any failure in the loader is passed to ExceptionHandler instead of ending the
                // thread unreported.
                ExceptionHandler.handle(e);
            }
        }

        void stopLoading() {
            stopLoading = true;
        }

        /**
         * Break the query into batches of 10.
         */
        private void loadRecords(List<String> bookCodes) {
            List<String> result = new LinkedList<String>();
            for (String bookCode : bookCodes) {
                // On stop, codes collected for the current partial batch are discarded without
                // loading.
                if (stopLoading) {
                    return;
                }
                // The batch is flushed before the next code is added, so 25 codes load as batches
                // of 10, 10 and 5. The final loadBatch after the loop sends the remainder, which
                // is an empty batch when bookCodes is empty.
                if (result.size() == 10) {
                    loadBatch(result);
                    result.clear();
                }
                result.add(bookCode);
            }
            loadBatch(result);
        }

        /**
         * Loads one batch of records in a single transaction and hands them to
         * the event dispatch thread.
         */
        private void loadBatch(List<String> bookCodes) {
            // signal the dao to avoid the overhead of an UPDATE call when fetching
            DaoManager.getBookMetadataDao().setReadOnly(true);

            List<List<Object>> records = new LinkedList<List<Object>>();
            DaoManager.startTransaction();
            for (String bookCode : bookCodes) {
                if (stopLoading) {
                    // Commits so the transaction is not left open on early exit; the records built
                    // so far in this batch are never inserted.
                    DaoManager.commitTransaction();
                    return;
                }
                BookMetadata bm = DaoManager.getBookMetadataDao().findByBookCode(bookCode);
                List<Object> record = buildRecord(bm);
                records.add(record);
            }
            DaoManager.commitTransaction();
            DaoManager.getBookMetadataDao().setReadOnly(false);
            batchInsert(records);
        }
    }

    void removeRecord(String bookCode) {
        List<List<Object>> data = getData();
        for (int ii = 0; ii < data.size(); ii++) {
            List<Object> record = data.get(ii);
            if (getRowId(record).equals(bookCode)) {
                removeRow(ii);
            }
        }
        lb.setBookCount(getData().size());
    }

    /**
     * Importing multiple batches of data into the list, in a thread-safe
     * manner.
     */
    private void batchInsert(final List<List<Object>> records) {
        final Thread loader = Thread.currentThread();
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                // Drops the batch if a newer load has replaced loadThread since this loader
                // started, so a stopped or superseded loader never adds rows to the new result.
                if (loader != loadThread) {
                    return;
                }
                for (List<Object> record : records) {
                    // Rows are added with false and one fireTableDataChanged follows for the whole
                    // batch.
                    addRow(record, false);
                }
                fireTableDataChanged();
                lb.setBookCount(getData().size());
            }
        });
    }

    public String getRowId(List<Object> row) {
        // Column 14 holds the book code (record[14]); it must stay in sync with buildRecord's
        // index order.
        return (String) row.get(14);
    }
}
