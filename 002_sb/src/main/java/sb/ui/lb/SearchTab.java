/*
 * Builds a search form of three stacked criterion rows, each pairing a criterion-type combo box
 * with a text field, plus a reset button and a search button taken from the browser's search
 * action. Each edit to a row's field fires a document listener that re-runs the enabling logic: a
 * row is enabled only while the row above holds text. The search button is on only while one of
 * the first two rows has text. getSearchCriteria then reads every row and turns each non-blank
 * value into a Criterion, parsing published-date types as short locale dates into SQL dates.
 */
package sb.ui.lb;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import sb.biz.search.CriteriaType;
import sb.biz.search.Criterion;
import sb.biz.search.Search;
import sb.biz.search.SearchImpl;
import sb.util.MaxLengthDocument;
import sb.util.bundle.LocaleBundle;
import sb.widget.WidgetManager;

class SearchTab extends JPanel {

    /**
     * Always three rows, and init fills every slot. The loops treat index 0 as the first row, and
     * the last index is never one that enables another row.
     */
    private final CriteriaPanel[] srchPanel = new CriteriaPanel[3];
    /**
     * Supplies the criterion types listed in every combo box, and the title type that getComboBox
     * and reset select by default.
     */
    private final Search search = new SearchImpl();
    /**
     * updateEnabledStates toggles this button, so it must exist before init runs; the constructor
     * assigns it first for that reason.
     */
    private final JButton btnSearch;

    SearchTab(LibraryBrowser browser) {
        btnSearch = WidgetManager.getButton(
                browser.getActionManager().getSearchAction());
        init();
    }

    /**
     * Walks the rows in order and returns one Criterion per row whose text is not blank, so an
     * untouched form yields an empty list. For a type whose id contains publishedDate, the text is
     * parsed with a strict short date format of the default locale. A ParseException from that
     * parse reaches the caller and aborts the whole list.
     */
    List<Criterion> getSearchCriteria() throws ParseException {
        List<Criterion> result = new LinkedList<>();
        for (CriteriaPanel aSrchPanel : srchPanel) {
            JComboBox criteriaCbx = aSrchPanel.getCrit();
            CriteriaType criteriaType =
                    (CriteriaType) criteriaCbx.getSelectedItem();
            String searchText = aSrchPanel.getValue().getText();
            Object critVal = null;
            if (criteriaType.getId().contains("publishedDate")
                    && searchText != null && searchText.trim().length() > 0) {
                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
                // Strict parsing rejects out-of-range fields, such as a thirteenth month, instead
                // of rolling them into the next year.
                dateFormat.setLenient(false);
                Date date = dateFormat.parse(searchText);
                // Keeps the same millisecond instant, so the criterion carries a JDBC date type.
                critVal = new java.sql.Date(date.getTime());
            } else if (searchText != null && searchText.trim().length() > 0) {
                // Non-date text is passed on exactly as entered, untrimmed; trim is used only for
                // the blank check.
                critVal = searchText;
            }
            if (critVal != null) {
                result.add(new Criterion(criteriaType, critVal));
            }
        }
        return result;
    }

    /**
     * Creates all rows before updateEnabledStates reads them. Every row after the first gets the
     * localized "and" text added in front of its type label, padded with spaces. The layout then
     * stacks a title-and-reset panel, a 3x1 grid of rows, and the search button vertically.
     */
    private void init() {
        for (int i = 0; i < srchPanel.length; i++) {
            srchPanel[i] = new CriteriaPanel();
            if (i > 0) {
                String and = LocaleBundle.getText("sb.ui.lb.SearchTab.and");
                srchPanel[i].critLabel.setText(' ' + and + ' ' +
                        srchPanel[i].critLabel.getText());
            }
        }
        // Runs once while every field is empty, so rows two and three start disabled and the
        // search button starts off.
        updateEnabledStates();

        JButton newSearch =
                WidgetManager.getTextButton("sb.ui.LibraryBrowser.newSearch");
        newSearch.addActionListener(new ResetSearchListener());

        JPanel topPanel = WidgetManager.getPanel();
        JLabel title =
                WidgetManager.getTextLabel("sb.ui.LibraryBrowser.SearchTab.title");
        topPanel.add(title);
        topPanel.add(newSearch);

        JPanel middlePanel = WidgetManager.getPanel();
        middlePanel.setLayout(new GridLayout(3,1));
        for (CriteriaPanel aSrchPanel : srchPanel) {
            middlePanel.add(aSrchPanel);
        }
        JPanel bottomPanel = WidgetManager.getPanel();
        bottomPanel.add(btnSearch);

        Box mainBox = WidgetManager.getBox(BoxLayout.Y_AXIS);
        mainBox.add(topPanel);
        mainBox.add(middlePanel);
        mainBox.add(bottomPanel);

        add(mainBox);
    }

    /**
     * Each CriteriaPanel gets its own combo box listing every type from search. Items are shown
     * through CriteriaTypeRenderer, and the title type is preselected.
     */
    private JComboBox getComboBox() {
        JComboBox cbx = WidgetManager.getComboBox();
        cbx.setRenderer(new CriteriaTypeRenderer());
        for (String critType : search.getCriteriaTypes()) {
            cbx.addItem(search.getCriteriaType(critType));
        }
        cbx.setSelectedItem(
                search.getCriteriaType("sb.ui.LibraryBrowser.title"));
        return cbx;
    }

    /**
     * Row i enables row i+1 only when row i's text is non-empty, and whitespace counts as text
     * here. Disabling a row also clears its text through CriteriaPanel.setEnabled. Because the
     * loop runs top to bottom, emptying row 0 clears row 1, and the next iteration then sees row 1
     * empty and disables row 2. Text in the last row alone never turns on the search button.
     */
    private void updateEnabledStates() {
        boolean criteriaEntered = false;
        for (int i = 0; i < srchPanel.length - 1; i++) {
            if (srchPanel[i].getValue().getText().length() == 0) {
                srchPanel[i + 1].setEnabled(false);
            } else {
                srchPanel[i + 1].setEnabled(true);
                criteriaEntered = true;
            }
        }
        btnSearch.setEnabled(criteriaEntered);
    }

    /**
     * Returns every row to the title type but empties only row 0; the rows below are disabled and
     * cleared by updateEnabledStates. The final call makes that refresh happen whether or not a
     * document event fired.
     */
    private void reset() {
        for (CriteriaPanel aSrchPanel : srchPanel) {
            aSrchPanel.getCrit().setSelectedItem(
                    search.getCriteriaType("sb.ui.LibraryBrowser.title"));
        }
        srchPanel[0].getValue().setText("");
        updateEnabledStates();
    }

    private class CriteriaPanel extends JPanel {

        private final JTextField searchValueTF;
        private final JComboBox criteriaCbx;
        /**
         * init writes its text directly to add the "and" prefix on later rows.
         */
        private JLabel critLabel;

        CriteriaPanel() {
            WidgetManager.localize(this);
            critLabel = WidgetManager.getTextLabel(
                    "sb.ui.LibraryBrowser.SearchTab.typeLabel");
            criteriaCbx = getComboBox();
            JLabel valLabel =
                    WidgetManager.getTextLabel(
                        "sb.ui.LibraryBrowser.SearchTab.valueLabel");
            searchValueTF = WidgetManager.getTextField();

            // The length-limited document is installed before the listener is added, so the
            // listener sits on the document the field actually uses; input is capped at 120
            // characters.
            searchValueTF.setDocument(new MaxLengthDocument(120));
            searchValueTF.getDocument().addDocumentListener(
                    new CriteriaListener());
            setLayout(new GridLayout(4, 1));
            add(critLabel);
            add(criteriaCbx);
            add(valLabel);
            add(searchValueTF);
        }

        JTextField getValue() {
            return searchValueTF;
        }

        JComboBox getCrit() {
            return criteriaCbx;
        }

        /**
         * Toggles only the combo box and the text field, not the labels. Clearing on disable means
         * a disabled row never contributes a criterion. Clearing also fires the document listener,
         * which re-runs updateEnabledStates.
         */
        @Override
        public void setEnabled(boolean enabled) {
            criteriaCbx.setEnabled(enabled);
            searchValueTF.setEnabled(enabled);
            //clear text
            if (!enabled) {
                searchValueTF.setText("");
            }
        }
    }

    /**
     * Shows each type by the localized text loaded for its id. It reuses the default renderer's
     * label, so selection colors stay as they are.
     */
    private static class CriteriaTypeRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            // Assumes every combo entry is a CriteriaType, which getComboBox guarantees.
            CriteriaType criteriaType = (CriteriaType)value;
            JLabel label = (JLabel) super.getListCellRendererComponent(list,
                value, index, isSelected, cellHasFocus);
            label.setText(LocaleBundle.loadText(criteriaType.getId()));
            return label;
        }
    }

    /**
     * Every kind of document change, including attribute changes, re-evaluates which rows and
     * whether the search button are enabled.
     */
    private class CriteriaListener implements DocumentListener {

        public void changedUpdate(DocumentEvent te) {
            updateEnabledStates();
        }

        public void insertUpdate(DocumentEvent te) {
            updateEnabledStates();
        }

        public void removeUpdate(DocumentEvent te) {
            updateEnabledStates();
        }
    }

    /**
     * Attached to the new-search button in init.
     */
    private class ResetSearchListener implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            reset();
        }
    }
}
