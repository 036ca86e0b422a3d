/*
 * Shows the active user's recently opened books and opens one on double-click or Enter. refresh
 * rebuilds the entries from the codes stored on the user. Codes whose book no longer exists are
 * removed, and an entry is marked read-only when the user's best key does not allow editing.
 * Opening passes a single code to LibraryBrowser.setSelectedBookCodes and hides the browser.
 */
package sb.ui.lb;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.UIManager;

import sb.biz.UserManager;
import sb.dao.DaoManager;
import sb.model.BookMetadata;
import sb.model.Level;
import sb.model.SelnovikUser;
import sb.ui.editor.BookLabel;
import sb.widget.WidgetManager;

class RecentBooksTab extends JPanel {

    private final JList robList;

    private final RobListCellRenderer renderer = new RobListCellRenderer();

    private final LibraryBrowser lb;

    /**
     * Creates the recent books tab for Library Browser.
     * 
     * @param libraryBrowser
     *            library browser
     */
    RecentBooksTab(LibraryBrowser libraryBrowser) {
        lb = libraryBrowser;
        // Localizes the panel before its children are added.
        WidgetManager.localize(this);
        JLabel title = WidgetManager.getTextLabel("sb.ui.LibraryBrowser.RecentBooksTab.title");
        title.setFont(title.getFont().deriveFont(Font.BOLD));
        JPanel statusPanel = WidgetManager.getPanel();
        statusPanel.add(title);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // The list starts without data; refresh fills it.
        robList = WidgetManager.getList(null);
        robList.addMouseListener(new OpenBookMouseListener());
        robList.addKeyListener(new OpenBookKeyListener());
        robList.setCellRenderer(renderer);
        JPanel listPanel = WidgetManager.getPanel();
        listPanel.setLayout(new BorderLayout());
        listPanel.add(robList, BorderLayout.NORTH);
        // The list area uses the text-field background colour.
        listPanel.setBackground(UIManager.getColor("TextField.background"));
        add(statusPanel);
        add(listPanel);
    }

    /**
     * Builds one BookLabel per recent code inside one transaction. The user is passed to
     * makePersistent before removeRob may change its recent-books list.
     */
    private static List<BookLabel> createRobEntries() {
        List<BookLabel> result = new LinkedList<BookLabel>();
        SelnovikUser user = UserManager.getActiveUser();
        List<String> robEntries = user.getRobs();
        DaoManager.startTransaction();
        DaoManager.getUserDao().makePersistent(user);
        for (String metadataCode : robEntries) {
            // Codes with no stored book are removed from the user's list and skipped. A code whose
            // metadata lookup returns null is skipped but kept.
            boolean bookExists = DaoManager.getBookDao().existsByBookCode(metadataCode);
            if (!bookExists) {
                user.removeRob(metadataCode);
                continue;
            }
            BookMetadata bm = DaoManager.getBookMetadataDao().findByBookCode(metadataCode);
            if (bm != null) {
                Level bestKeyLevel = DaoManager.getKeyDao().findBestBookKeyLevel(user, bm);
                // The entry is read-only when the user's best key level for this book does not
                // allow Level.BOOK_EDIT.
                boolean readOnly = !bm.keyAllows(user, bestKeyLevel, Level.BOOK_EDIT);
                BookLabel bl = new BookLabel(bm, readOnly, true);
                result.add(bl);
            }
        }
        DaoManager.commitTransaction();
        return result;
    }

    void refresh() {
        List<BookLabel> robEntries = createRobEntries();
        robList.setListData(robEntries.toArray());
        // Preselects the first entry when the list is not empty, so Enter opens it straight away.
        if (robEntries.size() > 0) {
            robList.setSelectedIndex(0);
        }
    }

    private void loadSelected() {
        BookLabel entry = (BookLabel) robList.getSelectedValue();
        // Nothing happens when no entry is selected.
        if (entry == null) {
            return;
        }
        // Entries that are not available are ignored, and the browser stays open.
        if (entry.isAvailable()) {
            Collection<String> bookCodes = new LinkedList<String>();
            bookCodes.add(entry.getBm().getBookCode());
            lb.setSelectedBookCodes(bookCodes);
            lb.setVisible(false);
        }
    }

    private class OpenBookMouseListener extends MouseAdapter {

        /**
         * Opens the selected book on double click.
         */
        @Override
        public void mouseClicked(MouseEvent e) {
            // Only a double-click opens; single clicks just change the selection.
            if (e.getClickCount() == 2) {
                loadSelected();
            }
        }
    }

    private class OpenBookKeyListener extends KeyAdapter {

        @Override
        public void keyPressed(KeyEvent e) {
            // Enter opens the selected entry, like a double-click.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                loadSelected();
            }
        }
    }

    /**
     * Keeps the default label's selection and focus styling but replaces its icon and text with
     * the entry's icon and title.
     */
    private static class RobListCellRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            BookLabel entry = (BookLabel) value;
            JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            label.setIcon(entry.getIcon());
            label.setText(entry.getTitle());
            return label;
        }
    }
}
