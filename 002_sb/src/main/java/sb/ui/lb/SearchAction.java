/*
 * Runs a library search. It disables itself, reads criteria from the search tab, runs the search
 * inside a DAO transaction, then passes the found book codes to the result model. A date that
 * fails to parse or a SearchException is reported in a dialog, and in both cases the action is
 * enabled again.
 */
package sb.ui.lb;

import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JOptionPane;

import sb.biz.search.Criterion;
import sb.biz.search.SearchException;
import sb.dao.DaoManager;
import sb.ui.action.SBAction;
import sb.util.bundle.LocaleBundle;

class SearchAction extends SBAction {

    private final LibraryBrowser browser;

    /**
     * Loaded once when the action is built.
     */
    private final String invalidDate = LocaleBundle.loadText("sb.ui.LibraryBrowser.SearchAction.invalidDate");

    SearchAction(LibraryBrowser browser) {
        this.browser = browser;
        setEnabled(true);
    }

    @Override
    public String getActionKey() {
        return "sb.ui.LibraryBrowser.SearchAction";
    }

    public void actionPerformed(ActionEvent ae) {
        // Keeps the action from being triggered again while a search is running.
        setEnabled(false);
        List<Criterion> searchCriteria;

        try {
            searchCriteria = browser.getSearchTab().getSearchCriteria();
        } catch (ParseException e) {
            // The dialog shows the default locale's short-date pattern as the expected input.
            SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT);
            JOptionPane.showMessageDialog(browser, invalidDate + ".  Use Format: " + dateFormat.toPattern());
            // must enable the action again, or it stays disabled
            setEnabled(true);
            return;
        }

        try {
            DaoManager.startTransaction();

            List<String> bookCodes = browser.getSearch().search(searchCriteria);

            DaoManager.commitTransaction();

            // Update the UI after the commit.
            browser.getResultPane().getResultPaneModel().refresh(bookCodes);
        } catch (SearchException e) {
            JOptionPane.showMessageDialog(browser, e.getMessage());
        }
        setEnabled(true);
    }
}
