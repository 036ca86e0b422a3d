/*
 * Builds a modal three-tab dialog that shows a book's metadata and, when editing is allowed,
 * writes the edited values back. initDialog must run before the dialog is shown: it loads every
 * BookMetadata value into its widget, decides which widgets can be edited from the read-only flag
 * and two permission checks, picks the first tab and packs. The OK listener checks the title and
 * calls apply, which trims each value and turns empty text into null, stores a new language, and
 * marks the metadata dirty. modalResult tells the caller how the dialog was closed.
 */
package sb.ui.metadata;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import sb.biz.Permissions;
import sb.dao.DaoManager;
import sb.model.BookMetadata;
import sb.model.LanguageInfo;
import sb.util.bundle.LocaleBundle;
import sb.widget.SDialog;
import sb.widget.WidgetManager;

/**
 * The properties of a book: title, subtitle, description and language (tab {@link #GENERAL}); credits, copyright and
 * licence ({@link #RIGHTS}); topics and ISBN ({@link #TOPICS}). Shown read-only, or for the user to edit where the
 * user's registration allows it (copyright and licence need their own rights).
 */
public class MetadataDialog extends SDialog {

    /** Tab of the title, subtitle, description and language. */
    public static final int GENERAL = 0;

    /** Tab of the credits, copyright and licence. */
    public static final int RIGHTS = 1;

    /** Tab of the topics and the ISBN. */
    public static final int TOPICS = 2;

    /**
     * Base of every label and message key: addRow appends "." and the field name, e.g.
     * "sb.ui.metadata.MetadataDialog.title".
     */
    private static final String KEY = "sb.ui.metadata.MetadataDialog";

    private final JTabbedPane tabs = WidgetManager.getTabbedPane();

    /**
     * Widgets are built by field initializers, so they already exist when the constructor body
     * calls initGUI.
     */
    private final JTextField titleField = field();

    private final JTextField subtitleField = field();

    private final JTextArea descriptionArea = area(4);

    private final LanguageChooser languageChooser = new LanguageChooser();

    private final JTextArea creditsArea = area(3);

    private final JTextField copyrightHolderField = field();

    private final JTextField copyrightYearField = field();

    private final JTextField copyrightAddressField = field();

    private final JTextField copyrightEmailField = field();

    private final JTextField copyrightUrlField = field();

    private final JTextField licenseTypeField = field();

    private final JTextField licenseUrlField = field();

    private final JTextArea licenseSummaryArea = area(2);

    private final JTextArea licenseArea = area(3);

    private final JTextArea topicsArea = area(6);

    private final JTextField isbnField = field();

    private final JButton okButton = WidgetManager.getOkButton();

    private final JButton cancelButton = WidgetManager.getCancelButton();

    /**
     * The object given to the last initDialog call; apply calls its setters directly.
     */
    private BookMetadata bm;

    /**
     * Decides whether OK applies the values or only closes.
     */
    private boolean readOnly;

    public MetadataDialog(Frame owner) {
        super(owner, KEY, true);
        initGUI();
    }

    private static JTextField field() {
        JTextField field = WidgetManager.getTextField();
        // Thirty columns, the same width as the text areas, so the value column lines up.
        field.setColumns(30);
        return field;
    }

    private static JTextArea area(int rows) {
        JTextArea area = new JTextArea(rows, 30);
        // Long lines wrap at word boundaries, so the 30-column width holds.
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        return area;
    }

    /**
     * Tabs must be added in the order GENERAL, RIGHTS, TOPICS, because those constants are used as
     * tab indexes.
     */
    private void initGUI() {
        JPanel general = new JPanel(new GridBagLayout());
        // Each addRow takes the next grid row, starting at 0 on every panel.
        int row = 0;
        addRow(general, row++, "title", titleField);
        addRow(general, row++, "subtitle", subtitleField);
        addRow(general, row++, "description", descriptionArea);
        addRow(general, row++, "language", languageChooser);
        tabs.addTab(LocaleBundle.getText(KEY + ".generalTab"), general);

        JPanel rights = new JPanel(new GridBagLayout());
        row = 0;
        addRow(rights, row++, "credits", creditsArea);
        addRow(rights, row++, "copyrightHolder", copyrightHolderField);
        addRow(rights, row++, "copyrightYear", copyrightYearField);
        addRow(rights, row++, "copyrightAddress", copyrightAddressField);
        addRow(rights, row++, "copyrightEmail", copyrightEmailField);
        addRow(rights, row++, "copyrightUrl", copyrightUrlField);
        addRow(rights, row++, "licenseType", licenseTypeField);
        addRow(rights, row++, "licenseUrl", licenseUrlField);
        addRow(rights, row++, "licenseSummary", licenseSummaryArea);
        addRow(rights, row++, "license", licenseArea);
        tabs.addTab(LocaleBundle.getText(KEY + ".rightsTab"), rights);

        JPanel topics = new JPanel(new GridBagLayout());
        row = 0;
        addRow(topics, row++, "topics", topicsArea);
        addRow(topics, row++, "isbn", isbnField);
        tabs.addTab(LocaleBundle.getText(KEY + ".topicsTab"), topics);

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // In read-only mode OK sets the same result as Cancel and writes nothing.
                if (readOnly) {
                    modalResult = 2;
                    setVisible(false);
                } else if (titleField.getText().trim().length() == 0) {
                    JOptionPane.showMessageDialog(MetadataDialog.this, LocaleBundle.getText(KEY + ".noTitle"),
                            getTitle(), JOptionPane.WARNING_MESSAGE);
                    tabs.setSelectedIndex(GENERAL);
                    titleField.requestFocus();
                } else {
                    // The values are applied before the result is set and the dialog is hidden.
                    apply();
                    modalResult = 0;
                    setVisible(false);
                }
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                modalResult = 2;
                setVisible(false);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);

        getContentPane().setLayout(new GridBagLayout());
        // The tabs have weight 1 in both directions, so they take all extra space; the button row
        // only grows sideways.
        getContentPane().add(tabs, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(buttons, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // Enter in any field acts as OK.
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * Puts the label in column 0 and the widget in column 1; text areas and the language chooser
     * also grow vertically, while plain fields only stretch horizontally.
     */
    private static void addRow(JPanel panel, int row, String name, JComponent field) {
        JLabel label = WidgetManager.getTextLabel(KEY + "." + name);
        // The label's mnemonic moves focus to this widget.
        label.setLabelFor(field);
        Component shown = field;
        boolean grows = field instanceof JTextArea || field instanceof LanguageChooser;
        if (field instanceof JTextArea) {
            JScrollPane scroll = new JScrollPane(field);
            // The scroll pane's minimum height is the area's preferred height plus 6, so
            // GridBagLayout does not shrink it to nothing; a 4-row area of height h keeps at least
            // h+6.
            scroll.setMinimumSize(new Dimension(100, field.getPreferredSize().height + 6));
            shown = scroll;
        }
        panel.add(label, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(4, 5, 4, 5), 0, 0));
        panel.add(shown, new GridBagConstraints(1, row, 1, 1, 1, grows ? 1 : 0, GridBagConstraints.WEST,
                grows ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL, new Insets(4, 0, 4, 5), 0, 0));
    }

    /**
     * Shows the properties of a book.
     *
     * @param owner
     *            the window the dialog is shown over
     * @param bm
     *            the book's properties
     * @param readOnly
     *            true to only show them
     * @param tab
     *            the tab shown first: {@link #GENERAL}, {@link #RIGHTS} or {@link #TOPICS}
     */
    public void initDialog(Window owner, BookMetadata bm, boolean readOnly, int tab) {
        this.bm = bm;
        this.readOnly = readOnly;
        titleField.setText(bm.getTitle());
        subtitleField.setText(bm.getSubtitle());
        descriptionArea.setText(bm.getDescription());
        languageChooser.setLanguageInfo(bm.getLanguageInfo());
        creditsArea.setText(bm.getCredits());
        copyrightHolderField.setText(bm.getCopyrightHolder());
        copyrightYearField.setText(bm.getCopyrightYear());
        copyrightAddressField.setText(bm.getCopyrightAddress());
        copyrightEmailField.setText(bm.getCopyrightEmail());
        copyrightUrlField.setText(bm.getCopyrightUrl());
        licenseTypeField.setText(bm.getLicenseType());
        licenseUrlField.setText(bm.getLicenseUrl());
        licenseSummaryArea.setText(bm.getLicenseSummary());
        licenseArea.setText(bm.getLicense());
        // One topic per line, each ending with a newline: ["a","b"] becomes "a\nb\n", and no
        // topics give an empty area.
        StringBuffer topics = new StringBuffer();
        for (String topic : bm.getTopics()) {
            topics.append(topic).append('\n');
        }
        topicsArea.setText(topics.toString());
        isbnField.setText(bm.getIsbn());

        setEditable(!readOnly, titleField, subtitleField, descriptionArea, creditsArea, topicsArea, isbnField);
        // The language chooser is not a text component, so it is disabled instead of made
        // read-only.
        languageChooser.setEnabled(!readOnly);
        setEditable(!readOnly && Permissions.isBookCopyrightEditAllowed(), copyrightHolderField,
                copyrightYearField, copyrightAddressField, copyrightEmailField, copyrightUrlField);
        setEditable(!readOnly && Permissions.isBookLicenseEditAllowed(), licenseTypeField, licenseUrlField,
                licenseSummaryArea, licenseArea);
        // Cancel is hidden in read-only mode because OK then does the same thing.
        cancelButton.setVisible(!readOnly);
        // Clamps the tab to a valid index: 5 becomes 2 and -1 becomes 0.
        tabs.setSelectedIndex(Math.max(0, Math.min(tab, tabs.getTabCount() - 1)));
        // Starts as the value Cancel sets, so it only becomes 0 when OK applies the values.
        modalResult = 2;
        // Sizes the dialog to the content just loaded.
        pack();
        setLocationRelativeTo(owner);
    }

    private static void setEditable(boolean editable, JTextComponent... fields) {
        for (JTextComponent field : fields) {
            field.setEditable(editable);
        }
    }

    /**
     * Writes the properties shown into the book's metadata, marking the book changed; a language new to the
     * database is stored.
     */
    private void apply() {
        // The title is only trimmed, never turned to null, because OK has already rejected a blank
        // one.
        bm.setTitle(titleField.getText().trim());
        bm.setSubtitle(text(subtitleField));
        bm.setDescription(text(descriptionArea));
        LanguageInfo languageInfo = languageChooser.getLanguageInfo();
        // A language without an id is not yet stored; it is persisted before the metadata refers
        // to it.
        if (languageInfo != null && languageInfo.getId() == null) {
            boolean started = DaoManager.startTransaction();
            try {
                DaoManager.getLanguageInfoDao().makePersistent(languageInfo);
            } finally {
                // Runs even if makePersistent throws; the started flag from startTransaction is
                // passed back.
                DaoManager.commitTransaction(started);
            }
        }
        bm.setLanguageInfo(languageInfo);
        bm.setCredits(text(creditsArea));
        // The editable state set by initDialog stands for the permission, so locked groups keep
        // their old values.
        if (copyrightHolderField.isEditable()) {
            bm.setCopyrightHolder(text(copyrightHolderField));
            bm.setCopyrightYear(text(copyrightYearField));
            bm.setCopyrightAddress(text(copyrightAddressField));
            bm.setCopyrightEmail(text(copyrightEmailField));
            bm.setCopyrightUrl(text(copyrightUrlField));
        }
        if (licenseTypeField.isEditable()) {
            bm.setLicenseType(text(licenseTypeField));
            bm.setLicenseUrl(text(licenseUrlField));
            bm.setLicenseSummary(text(licenseSummaryArea));
            bm.setLicense(text(licenseArea));
        }
        // One topic per line, trimmed, with blank lines and repeats dropped and the first order
        // kept: "a\n\n b\na" gives [a, b].
        List<String> topics = new ArrayList<String>();
        for (String line : topicsArea.getText().split("\n")) {
            if (line.trim().length() > 0 && !topics.contains(line.trim())) {
                topics.add(line.trim());
            }
        }
        // Replaces the old topics with the new list.
        bm.getTopics().clear();
        for (String topic : topics) {
            bm.addTopic(topic);
        }
        bm.setIsbn(text(isbnField));
        // Marked changed even when no value differs.
        bm.setDirty(true);
    }

    /**
     * @return the text of the field, null if it is empty
     */
    private static String text(JTextComponent field) {
        // Trims the text and returns null when nothing is left: "  " gives null, " x " gives "x".
        String text = field.getText().trim();
        return text.length() == 0 ? null : text;
    }
}
