/*
 * Builds a dialog that collects a book key's access level, start date, optional end date and
 * derivation depth, and turns them into an unsigned Key when OK is pressed. The constructor lays
 * out the controls, then packs and positions the dialog. createKey checks the dates before storing
 * the key, and Cancel clears it, so getKey returns whatever was set last. The end-date spinner is
 * enabled only while its check box is ticked, and an unticked box yields a key with no end date.
 */
package sb.ui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;

import sb.model.BookMetadata;
import sb.model.Key;
import sb.model.KeyType;
import sb.model.Level;
import sb.model.LevelType;
import sb.util.DateUtil;
import sb.util.bundle.LocaleBundle;
import sb.widget.SDialog;
import sb.widget.WidgetManager;

/**
 * Asks what a book key for one book grants: the book access level (preview,
 * read, print, edit or owner), from which day and, optionally, until which
 * day, and to how many generations of books derived from the book it also
 * applies. {@link #getKey()} gives the unsigned key, or null if the user
 * cancelled.
 */
public class BookKeyCreationDialog extends SDialog {

    /**
     * Upper bound of the depth spinner, whose lower bound is 0.
     */
    private static final int MAX_DEPTH = 99;

    private final BookMetadata bookMetadata;

    private JComboBox cmbLevel;

    private JSpinner spnStartDate;

    private JCheckBox chbEndDate;

    private JSpinner spnEndDate;

    private JSpinner spnDepth;

    /**
     * Null unless createKey completed.
     */
    private Key key;

    /**
     * @param owner        owner window
     * @param bookMetadata the book the key is for
     */
    public BookKeyCreationDialog(Dialog owner, BookMetadata bookMetadata) {
        super(owner, "sb.ui.BookKeyCreationDialog.Title", true);
        this.bookMetadata = bookMetadata;
        // initGUI must run before pack so that every row exists when the window is sized.
        initGUI();
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * @return the levels a book key can grant, lowest first
     */
    static List<Level> getBookKeyLevels() {
        List<Level> levels = new LinkedList<Level>();
        for (Level level : Level.getByType(LevelType.BOOK)) {
            // Drops the level for which isBookNone is true and keeps the order of getByType.
            if (!level.isBookNone()) {
                levels.add(level);
            }
        }
        return levels;
    }

    private void initGUI() {
        JLabel lblBook = WidgetManager.getTextLabel("sb.ui.BookKeyCreationDialog.lblBook");
        JLabel txtBook = new JLabel(bookMetadata.getTitle());

        cmbLevel = WidgetManager.getComboBox();
        for (Level level : getBookKeyLevels()) {
            cmbLevel.addItem(level);
        }
        // If BOOK_READ were not among the added items, the non-editable combo box would keep its
        // first item selected.
        cmbLevel.setSelectedItem(Level.BOOK_READ);
        cmbLevel.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index,
                                                          boolean isSelected, boolean cellHasFocus) {
                // Shows each Level by its localized name rather than its toString; any other
                // value, such as null, is passed through unchanged.
                Object text = value instanceof Level
                        ? LocaleBundle.getText(((Level) value).getLocalizationId()) : value;
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });
        JLabel lblLevel = WidgetManager.getTextLabel("sb.ui.BookKeyCreationDialog.lblLevel");
        setHotKeys(lblLevel, "sb.ui.BookKeyCreationDialog.lblLevel", cmbLevel);

        // The default start is today, passed through stripTime as createKey also does when it
        // compares dates.
        Date today = DateUtil.stripTime(new Date(System.currentTimeMillis()));
        spnStartDate = createDateSpinner(today);
        JLabel lblStartDate = WidgetManager.getTextLabel("sb.ui.BookKeyCreationDialog.lblStartDate");
        setHotKeys(lblStartDate, "sb.ui.BookKeyCreationDialog.lblStartDate", spnStartDate);

        Calendar nextYear = Calendar.getInstance();
        nextYear.setTime(today);
        // Calendar.add keeps the day of month where it exists, so a leap day becomes the last day
        // of February.
        nextYear.add(Calendar.YEAR, 1);
        spnEndDate = createDateSpinner(nextYear.getTime());
        // Disabled until the check box is ticked; the listener below keeps the two in step.
        spnEndDate.setEnabled(false);
        chbEndDate = WidgetManager.getCheckBox("sb.ui.BookKeyCreationDialog.chbEndDate");
        chbEndDate.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                spnEndDate.setEnabled(chbEndDate.isSelected());
            }
        });

        spnDepth = new JSpinner(new SpinnerNumberModel(0, 0, MAX_DEPTH, 1));
        JLabel lblDepth = WidgetManager.getTextLabel("sb.ui.BookKeyCreationDialog.lblDepth");
        setHotKeys(lblDepth, "sb.ui.BookKeyCreationDialog.lblDepth", spnDepth);

        JButton btnOk = WidgetManager.getOkButton();
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createKey();
            }
        });
        JButton btnCancel = WidgetManager.getCancelButton();
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clears any key left from an earlier confirmation, so a cancelled dialog makes
                // getKey return null.
                key = null;
                dispose();
            }
        });

        JPanel content = new JPanel(new GridBagLayout());
        addRow(content, 0, lblBook, txtBook);
        addRow(content, 1, lblLevel, cmbLevel);
        addRow(content, 2, lblStartDate, spnStartDate);
        addRow(content, 3, chbEndDate, spnEndDate);
        addRow(content, 4, lblDepth, spnDepth);
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlButtons.add(btnOk);
        pnlButtons.add(btnCancel);
        // The button row spans both columns in row 5, takes the spare vertical weight and sits at
        // the right.
        content.add(pnlButtons, new GridBagConstraints(0, 5, 2, 1, 1, 1, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        setContentPane(content);
        installDefaultActions();
        getRootPane().setDefaultButton(btnOk);
    }

    /**
     * The label column gets no extra width; the field column takes all the horizontal weight, so
     * fields stretch when the dialog widens.
     */
    private static void addRow(JPanel panel, int row, Component label, Component field) {
        panel.add(label, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 8, 0, 5), 0, 0));
        panel.add(field, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 8), 0, 0));
    }

    private static JSpinner createDateSpinner(Date date) {
        // Null bounds leave the dates unlimited; DAY_OF_MONTH makes each arrow step one day.
        JSpinner spinner = new JSpinner(new SpinnerDateModel(date, null, null, Calendar.DAY_OF_MONTH));
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // Uses the locale's medium date pattern when the format exposes one, and a fixed
        // year-month-day pattern otherwise.
        String pattern = format instanceof SimpleDateFormat
                ? ((SimpleDateFormat) format).toPattern() : "yyyy-MM-dd";
        spinner.setEditor(new JSpinner.DateEditor(spinner, pattern));
        return spinner;
    }

    private void createKey() {
        Date startDate = (Date) spnStartDate.getValue();
        // The end-date spinner's value is ignored while the box is unticked, which gives an
        // open-ended key.
        Date endDate = chbEndDate.isSelected() ? (Date) spnEndDate.getValue() : null;
        // Both dates are compared after stripTime, so an end date equal to the start is accepted.
        // Only an earlier end date is refused, and the dialog stays open for correction.
        if (endDate != null && DateUtil.stripTime(endDate).before(DateUtil.stripTime(startDate))) {
            JOptionPane.showMessageDialog(this,
                    LocaleBundle.loadText("sb.ui.BookKeyCreationDialog.invalidDates"),
                    getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Ties the key to the book by its book code, with the level selected in the combo box.
        Key newKey = new Key(KeyType.BOOK, (Level) cmbLevel.getSelectedItem(), bookMetadata.getBookCode());
        newKey.setStartDate(startDate);
        newKey.setEndDate(endDate);
        newKey.setDepth(((Number) spnDepth.getValue()).intValue());
        key = newKey;
        modalResult = 0;
        dispose();
    }

    /**
     * @return the key the user asked for (not signed yet), or null if the user
     *         cancelled
     */
    public Key getKey() {
        return key;
    }
}
