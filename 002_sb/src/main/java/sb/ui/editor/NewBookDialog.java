/*
 * A modal dialog that collects a new book's title, language, page count and layout, which the
 * caller reads through the getters once it closes. initDialog must run before each showing: the
 * first time, and only if setDefaults has not been called, it loads the active user's defaults;
 * every time, it clears the title and language. OK is refused while the title is blank or no
 * language is chosen, and otherwise sets modalResult to 0; Cancel sets it to 2. The paper,
 * orientation and pages-per-sheet controls all call showPageSize, which shows the resulting page
 * size in inches or centimetres.
 */
package sb.ui.editor;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import sb.biz.Permissions;
import sb.biz.UserManager;
import sb.model.BookPage;
import sb.model.LanguageInfo;
import sb.model.Layout;
import sb.model.Paper;
import sb.model.SelnovikUser;
import sb.model.Units;
import sb.ui.metadata.LanguageChooser;
import sb.util.bundle.LocaleBundle;
import sb.widget.SDialog;
import sb.widget.WidgetManager;

/**
 * Asks for what a new book needs: its title, its language, its number of content pages and its page layout (paper,
 * orientation, pages per sheet). It starts with the user's defaults, which {@link #setDefaults(Map)} replaces.
 */
public class NewBookDialog extends SDialog {

    /**
     * The dialog's key for SDialog and the prefix of its own text keys.
     */
    private static final String KEY = "sb.ui.editor.NewBookDialog";

    /** Default: "Y" to show sizes in centimetres. */
    public static final String METRIC = "metric";

    /** Default: the number of content pages, an Integer. */
    public static final String NUMBER_OF_PAGES = "number_of_pages";

    /** Default: the page layout, a Layout. */
    public static final String PAGE_SIZE = "page_size";

    /**
     * Pages-per-sheet choices; getChosenLayout unboxes the selected one.
     */
    private static final Integer[] PAGES_PER_SHEET = { Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(4),
            Integer.valueOf(8) };

    private final JTextField titleField = WidgetManager.getTextField();

    private final LanguageChooser languageChooser = new LanguageChooser();

    /**
     * Starts at 4 pages, steps by 2, and ranges from 2 to 1000.
     */
    private final JSpinner pagesSpinner = new JSpinner(new SpinnerNumberModel(4, 2, 1000, 2));

    private final JComboBox paperCombo = new JComboBox();

    private final JRadioButton portraitButton = WidgetManager.getRadioButton("sb.ui.editor.BookSetupDialog.portrait");

    private final JRadioButton landscapeButton =
        WidgetManager.getRadioButton("sb.ui.editor.BookSetupDialog.landscape");

    private final JComboBox ppsCombo = new JComboBox(PAGES_PER_SHEET);

    private final JLabel pageSizeLabel = new JLabel();

    /**
     * Affects only the units of the page size label.
     */
    private boolean metric;

    /**
     * Once true, initDialog no longer loads the user's defaults, so values from an explicit
     * setDefaults call or a first initDialog carry over to later uses.
     */
    private boolean defaultsSet;

    public NewBookDialog(Editor editor) {
        super(editor, KEY, true);
        initGUI();
    }

    private void initGUI() {
        // A new list is built, so adding the PDF papers does not alter the list that Paper
        // returned.
        List<Paper> papers = new ArrayList<Paper>(Paper.getPapers(Paper.PaperType.STANDARD));
        if (Permissions.isCustomPaperSizeAllowed()) {
            papers.addAll(Paper.getPapers(Paper.PaperType.PDF));
        }
        paperCombo.setModel(new DefaultComboBoxModel(papers.toArray()));
        ButtonGroup orientation = new ButtonGroup();
        orientation.add(portraitButton);
        orientation.add(landscapeButton);
        // One listener for all four layout controls keeps the page size label up to date.
        ActionListener layoutChanged = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPageSize();
            }
        };
        paperCombo.addActionListener(layoutChanged);
        portraitButton.addActionListener(layoutChanged);
        landscapeButton.addActionListener(layoutChanged);
        ppsCombo.addActionListener(layoutChanged);
        titleField.setColumns(30);
        ((JSpinner.DefaultEditor) pagesSpinner.getEditor()).getTextField().setColumns(4);

        JPanel fields = new JPanel(new GridBagLayout());
        int row = 0;
        addRow(fields, row++, KEY + ".title", titleField);
        addRow(fields, row++, KEY + ".language", languageChooser);
        addRow(fields, row++, KEY + ".pages", pagesSpinner);
        addRow(fields, row++, "sb.ui.editor.BookSetupDialog.paper", paperCombo);
        JPanel orientationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        orientationPanel.add(portraitButton);
        orientationPanel.add(landscapeButton);
        addRow(fields, row++, "sb.ui.editor.BookSetupDialog.orientation", orientationPanel);
        addRow(fields, row++, "sb.ui.editor.BookSetupDialog.pagesPerSheet", ppsCombo);
        addRow(fields, row++, "sb.ui.editor.BookSetupDialog.pageSize", pageSizeLabel);

        JButton okButton = WidgetManager.getOkButton();
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The title is trimmed, so a title of only spaces is refused and the focus goes
                // back to the title field.
                if (getBookTitle().length() == 0) {
                    JOptionPane.showMessageDialog(NewBookDialog.this, LocaleBundle.getText(KEY + ".noTitle"),
                            getTitle(), JOptionPane.WARNING_MESSAGE);
                    titleField.requestFocus();
                    return;
                }
                if (getLanguageInfo() == null) {
                    JOptionPane.showMessageDialog(NewBookDialog.this, LocaleBundle.getText(KEY + ".noLanguage"),
                            getTitle(), JOptionPane.WARNING_MESSAGE);
                    return;
                }
                // 0 marks OK; 2 marks Cancel and is also the value set by initDialog.
                modalResult = 0;
                setVisible(false);
            }
        });
        JButton cancelButton = WidgetManager.getCancelButton();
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
        getContentPane().add(fields, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTH,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(buttons, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // Enter presses OK, which runs the same checks.
        getRootPane().setDefaultButton(okButton);
    }

    private static void addRow(JPanel panel, int row, String key, Component field) {
        JLabel label = WidgetManager.getTextLabel(key);
        label.setLabelFor(field);
        panel.add(label, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(4, 5, 4, 5), 0, 0));
        // Only the LanguageChooser gets vertical weight and fills its cell; the other fields keep
        // their preferred size.
        panel.add(field, new GridBagConstraints(1, row, 1, 1, 1, field instanceof LanguageChooser ? 1 : 0,
                GridBagConstraints.WEST, field instanceof LanguageChooser ? GridBagConstraints.BOTH
                        : GridBagConstraints.NONE, new Insets(4, 0, 4, 5), 0, 0));
    }

    /**
     * Replaces the defaults the dialog starts with.
     *
     * @param defaults
     *            {@link #METRIC} ("Y" or "N"), {@link #NUMBER_OF_PAGES} (an Integer) and {@link #PAGE_SIZE} (a Layout),
     *            each optional
     */
    public void setDefaults(Map<String, Object> defaults) {
        // Any value other than "Y" turns metric off, while an absent key keeps the current
        // setting.
        if (defaults.get(METRIC) != null) {
            metric = "Y".equals(defaults.get(METRIC));
        }
        if (defaults.get(NUMBER_OF_PAGES) instanceof Integer) {
            int pages = ((Integer) defaults.get(NUMBER_OF_PAGES)).intValue();
            // The count is rounded up to even with a floor of 2: 7 becomes 8, 4 stays 4, and 1 or
            // 0 become 2.
            pagesSpinner.setValue(Integer.valueOf(Math.max(2, pages + pages % 2)));
        }
        if (defaults.get(PAGE_SIZE) instanceof Layout) {
            showLayout((Layout) defaults.get(PAGE_SIZE));
        }
        defaultsSet = true;
    }

    /**
     * Prepares the dialog for a new book: an empty title, and the user's defaults the first time.
     *
     * @param owner
     *            the window the dialog is shown over
     */
    public void initDialog(Window owner) {
        if (!defaultsSet) {
            // The active user's parameters are read, so a user must be logged in the first time.
            SelnovikUser user = UserManager.getActiveUser();
            Map<String, Object> defaults = new java.util.HashMap<String, Object>();
            defaults.put(METRIC, user.getParameter(SelnovikUser.METRIC_KEY));
            try {
                // A missing or non-numeric parameter makes Integer.valueOf throw
                // NumberFormatException, which leaves the page count out of the defaults.
                defaults.put(NUMBER_OF_PAGES, Integer.valueOf(user.getParameter(
                        SelnovikUser.DEFAULT_NUMBER_OF_PAGES_KEY)));
            } catch (NumberFormatException e) {
                // the spinner keeps its value
            }
            // A null layout fails the instanceof test in setDefaults, so the current layout stays.
            defaults.put(PAGE_SIZE, user.getLayout());
            setDefaults(defaults);
        }
        // Only the title and language are reset; the page count and layout keep what was chosen
        // last time.
        titleField.setText("");
        languageChooser.setLanguageInfo(null);
        // Preset to Cancel, so closing the dialog any other way than with OK counts as cancelling.
        modalResult = 2;
        pack();
        setLocationRelativeTo(owner);
    }

    private void showLayout(Layout layout) {
        DefaultComboBoxModel model = (DefaultComboBoxModel) paperCombo.getModel();
        // If the layout's paper is missing from the combo, it is appended so that it can be
        // selected.
        if (model.getIndexOf(layout.getPaper()) < 0) {
            model.addElement(layout.getPaper());
        }
        paperCombo.setSelectedItem(layout.getPaper());
        // Both buttons are set, even though they share a ButtonGroup.
        landscapeButton.setSelected(layout.isLandscape());
        portraitButton.setSelected(layout.isPortrait());
        ppsCombo.setSelectedItem(Integer.valueOf(layout.getPagesPerSheet()));
        showPageSize();
    }

    private void showPageSize() {
        // Returns without a paper or pages-per-sheet selection, because getChosenLayout needs
        // both.
        if (paperCombo.getSelectedItem() == null || ppsCombo.getSelectedItem() == null) {
            return;
        }
        BookPage page = getChosenLayout().getBookPage();
        Units units = metric ? Units.CM : Units.INCH;
        // Converts inches to the shown units; the factor stays 1 unless metric.
        double factor = Units.getConversionFactor(Units.INCH, units);
        DecimalFormat format = new DecimalFormat(Units.PATTERN);
        pageSizeLabel.setText(MessageFormat.format(LocaleBundle.getText("sb.ui.editor.BookSetupDialog.pageSizeValue"),
                format.format(page.getWidth() * factor), format.format(page.getHeight() * factor))
                + LocaleBundle.getText(metric ? "lbl.StatusBar.Cms" : "lbl.Measure.Inches"));
    }

    public String getBookTitle() {
        return titleField.getText().trim();
    }

    /**
     * @return the language chosen (not stored yet if it is new), null if none
     */
    public LanguageInfo getLanguageInfo() {
        return languageChooser.getLanguageInfo();
    }

    public int getNumberOfPages() {
        return ((Number) pagesSpinner.getValue()).intValue();
    }

    public Layout getChosenLayout() {
        // The orientation is taken from the landscape button alone, and portrait is read as not
        // landscape.
        return Layout.get((Paper) paperCombo.getSelectedItem(), landscapeButton.isSelected(),
                ((Integer) ppsCombo.getSelectedItem()).intValue());
    }
}
