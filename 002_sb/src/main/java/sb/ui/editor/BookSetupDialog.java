/*
 * Edits the page setup of one book. initDialog loads the book's layout and margins into the
 * controls. Changing paper, orientation or pages per sheet runs layoutChanged, which updates the
 * page size label and the limits on the margin pairs. OK runs apply, which may ask the user about
 * items leaving the pages, then applySetup rescales, stores the margins and sets up the book
 * again. Margins are stored in inches and shown in centimetres for a metric booklet, else in
 * inches.
 */
package sb.ui.editor;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;

import org.apache.log4j.Logger;

import sb.biz.BookSetupHandler;
import sb.biz.Permissions;
import sb.biz.UserManager;
import sb.model.BookPage;
import sb.model.Booklet;
import sb.model.Layout;
import sb.model.Paper;
import sb.model.Selnovik;
import sb.model.SelnovikUser;
import sb.model.Units;
import sb.util.bundle.LocaleBundle;
import sb.widget.OpposedSpinnerNumberModel;
import sb.widget.SDialog;
import sb.widget.WidgetManager;

/**
 * The page setup of the active book: paper, orientation, pages per sheet and margins. A new page size rescales the
 * items of the book over {@link BookSetupHandler}; the opposite margins (top and bottom, inside and outside) together
 * never exceed the page. The default button (and {@link #restoreDefault()}) shows the user's defaults.
 */
public class BookSetupDialog extends SDialog {

    /**
     * Prefix of the dialog's text and widget keys, and the key passed to the dialog itself.
     */
    private static final String KEY = "sb.ui.editor.BookSetupDialog";

    /**
     * The only pages-per-sheet choices; showLayout selects the layout's count among these, so a
     * count not listed leaves the combo's selection as it was.
     */
    private static final Integer[] PAGES_PER_SHEET = { Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(4),
            Integer.valueOf(8) };

    private final Editor editor;

    private final JComboBox paperCombo = new JComboBox();

    private final JRadioButton portraitButton = WidgetManager.getRadioButton(KEY + ".portrait");

    private final JRadioButton landscapeButton = WidgetManager.getRadioButton(KEY + ".landscape");

    private final JComboBox ppsCombo = new JComboBox(PAGES_PER_SHEET);

    private final JLabel pageSizeLabel = new JLabel();

    private final JSpinner topSpinner = new JSpinner();

    private final JSpinner bottomSpinner = new JSpinner();

    private final JSpinner insideSpinner = new JSpinner();

    private final JSpinner outsideSpinner = new JSpinner();

    private final JCheckBox autoCorrectBox = WidgetManager.getCheckBox(KEY + ".autoCorrect");

    /**
     * Filled by unitLabel, so that setUnits can relabel all margin rows together.
     */
    private final List<JLabel> unitLabels = new ArrayList<JLabel>();

    /**
     * Unit of the margin spinners and the size label; initDialog sets it for each book.
     */
    private Units units = Units.INCH;

    /**
     * Null until initDialog; while null, apply changes nothing.
     */
    private Selnovik book;

    public BookSetupDialog(Editor editor) {
        super(editor, KEY, true);
        this.editor = editor;
        initGUI();
    }

    private void initGUI() {
        // Standard papers always; PDF papers only when custom paper sizes are allowed. showLayout
        // adds a layout's paper that is missing from the list.
        List<Paper> papers = new ArrayList<Paper>(Paper.getPapers(Paper.PaperType.STANDARD));
        if (Permissions.isCustomPaperSizeAllowed()) {
            papers.addAll(Paper.getPapers(Paper.PaperType.PDF));
        }
        paperCombo.setModel(new DefaultComboBoxModel(papers.toArray()));
        ButtonGroup orientation = new ButtonGroup();
        orientation.add(portraitButton);
        orientation.add(landscapeButton);

        // Each model is given the opposite spinner, so top and bottom, and inside and outside,
        // limit each other.
        topSpinner.setModel(new OpposedSpinnerNumberModel(bottomSpinner));
        bottomSpinner.setModel(new OpposedSpinnerNumberModel(topSpinner));
        insideSpinner.setModel(new OpposedSpinnerNumberModel(outsideSpinner));
        outsideSpinner.setModel(new OpposedSpinnerNumberModel(insideSpinner));
        for (JSpinner spinner : new JSpinner[] { topSpinner, bottomSpinner, insideSpinner, outsideSpinner }) {
            // Every margin spinner uses the units pattern and five columns, so all four have the
            // same width.
            spinner.setEditor(new JSpinner.NumberEditor(spinner, Units.PATTERN));
            ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setColumns(5);
        }

        // One listener for the layout controls: any change of paper, orientation or pages per
        // sheet recomputes the size label and the margin limits.
        ActionListener layoutChanged = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                layoutChanged();
            }
        };
        paperCombo.addActionListener(layoutChanged);
        portraitButton.addActionListener(layoutChanged);
        landscapeButton.addActionListener(layoutChanged);
        ppsCombo.addActionListener(layoutChanged);

        JPanel paper = new JPanel(new GridBagLayout());
        paper.setBorder(BorderFactory.createTitledBorder(LocaleBundle.getText(KEY + ".paperTitle")));
        int row = 0;
        // Rows count from zero in each titled panel; addRow puts the label in column 0 and the
        // field in column 1.
        addRow(paper, row++, KEY + ".paper", paperCombo, null);
        JPanel orientationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        orientationPanel.add(portraitButton);
        orientationPanel.add(landscapeButton);
        addRow(paper, row++, KEY + ".orientation", orientationPanel, null);
        addRow(paper, row++, KEY + ".pagesPerSheet", ppsCombo, null);
        addRow(paper, row++, KEY + ".pageSize", pageSizeLabel, null);

        JPanel margins = new JPanel(new GridBagLayout());
        margins.setBorder(BorderFactory.createTitledBorder(LocaleBundle.getText(KEY + ".marginsTitle")));
        row = 0;
        // Each margin row gets its own unit label, registered through unitLabel.
        addRow(margins, row++, KEY + ".top", topSpinner, unitLabel());
        addRow(margins, row++, KEY + ".bottom", bottomSpinner, unitLabel());
        addRow(margins, row++, KEY + ".inside", insideSpinner, unitLabel());
        addRow(margins, row++, KEY + ".outside", outsideSpinner, unitLabel());

        JButton defaultButton = WidgetManager.getTextButton(KEY + ".default");
        defaultButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                restoreDefault();
            }
        });
        JButton okButton = WidgetManager.getOkButton();
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (apply()) {
                    // Closes with result 0 only when apply succeeds; a cancelled question leaves
                    // the dialog open.
                    modalResult = 0;
                    setVisible(false);
                }
            }
        });
        JButton cancelButton = WidgetManager.getCancelButton();
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Result 2 marks Cancel; the book is left as it was.
                modalResult = 2;
                setVisible(false);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(defaultButton);
        buttons.add(okButton);
        buttons.add(cancelButton);

        getContentPane().setLayout(new GridBagLayout());
        getContentPane().add(paper, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(margins, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        // The only row with vertical weight, so extra height gathers under the check box and the
        // buttons stay at the bottom.
        getContentPane().add(autoCorrectBox, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        getContentPane().add(buttons, new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        getRootPane().setDefaultButton(okButton);
        // Auto correction is on by default, so apply asks nothing unless the user clears the box.
        autoCorrectBox.setSelected(true);
    }

    private JLabel unitLabel() {
        JLabel label = new JLabel();
        unitLabels.add(label);
        return label;
    }

    /**
     * Without a unit label the field column takes the spare width; with one, the unit column does,
     * so the unit sits right after its field.
     */
    private static void addRow(JPanel panel, int row, String key, java.awt.Component field, JLabel unit) {
        JLabel label = WidgetManager.getTextLabel(key);
        label.setLabelFor(field);
        panel.add(label, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
        panel.add(field, new GridBagConstraints(1, row, 1, 1, unit == null ? 1 : 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(3, 0, 3, 5), 0, 0));
        if (unit != null) {
            panel.add(unit, new GridBagConstraints(2, row, 1, 1, 1, 0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(3, 0, 3, 5), 0, 0));
        }
    }

    /**
     * Shows the page setup of the book.
     */
    public void initDialog(Selnovik book) {
        // The book is kept for apply. Units are set first because showLayout and showMargins
        // convert with them.
        this.book = book;
        Booklet content = book.getContent();
        setUnits(content.isMetric() ? Units.CM : Units.INCH);
        showLayout(book.getBookMetadata().getLayout());
        showMargins(content.getTopMargin(), content.getBottomMargin(), content.getInsideMargin(),
                content.getOutsideMargin());
        // Packed after the values are shown, so the text of the size label counts toward the
        // dialog's size.
        pack();
        setLocationRelativeTo(editor);
    }

    /**
     * Shows the user's default page setup: the user's layout and default margins (or the common margins of the
     * layout).
     */
    public void restoreDefault() {
        SelnovikUser user = UserManager.getActiveUser();
        // Without an active user the controls keep what they show.
        if (user == null) {
            return;
        }
        Layout layout = user.getLayout();
        showLayout(layout);
        // With the common-margin flag set to Y, the layout's common margins are used; its right
        // and left margins fill inside and outside.
        if ("Y".equals(user.getParameter(SelnovikUser.COMMON_MARGIN_KEY))) {
            showMargins((float) layout.getCommonTopMargin(), (float) layout.getCommonBottomMargin(),
                    (float) layout.getCommonRightMargin(), (float) layout.getCommonLeftMargin());
        } else {
            // Otherwise the margins come from the user's stored parameters, read as inches, which
            // showMargins expects.
            showMargins(parse(user, SelnovikUser.TOP_MARGIN_KEY), parse(user, SelnovikUser.BOTTOM_MARGIN_KEY),
                    parse(user, SelnovikUser.INSIDE_MARGIN_KEY), parse(user, SelnovikUser.OUTSIDE_MARGIN_KEY));
        }
    }

    private static float parse(SelnovikUser user, String key) {
        // A missing or unreadable value gives 0: Float.parseFloat throws NullPointerException on
        // null and NumberFormatException on bad text, and both are RuntimeExceptions.
        try {
            return Float.parseFloat(user.getParameter(key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private void setUnits(Units units) {
        // Only labels and step sizes change; the spinner values are not converted, so callers show
        // the margins after this.
        this.units = units;
        String suffix = LocaleBundle.getText(units == Units.CM ? "lbl.StatusBar.Cms" : "lbl.Measure.Inches");
        for (JLabel label : unitLabels) {
            label.setText(suffix);
        }
        for (JSpinner spinner : new JSpinner[] { topSpinner, bottomSpinner, insideSpinner, outsideSpinner }) {
            ((OpposedSpinnerNumberModel) spinner.getModel()).setStepSize(Double.valueOf(units.getStepSize()));
        }
    }

    private void showLayout(Layout layout) {
        DefaultComboBoxModel model = (DefaultComboBoxModel) paperCombo.getModel();
        // A paper missing from the combo, such as the book's own paper when PDF papers are not
        // offered, is added so that it can be selected.
        if (model.getIndexOf(layout.getPaper()) < 0) {
            model.addElement(layout.getPaper());
        }
        paperCombo.setSelectedItem(layout.getPaper());
        landscapeButton.setSelected(layout.isLandscape());
        portraitButton.setSelected(layout.isPortrait());
        ppsCombo.setSelectedItem(Integer.valueOf(layout.getPagesPerSheet()));
        // Recomputes the size label and the margin limits for the layout just shown, in the
        // current units.
        layoutChanged();
    }

    /**
     * @param top
     *            in inches, as the other margins
     */
    private void showMargins(float top, float bottom, float inside, float outside) {
        // Converts from inches, as stored, to the unit shown.
        double factor = Units.getConversionFactor(Units.INCH, units);
        // lower all first, so that no pair exceeds its maximum on the way
        for (JSpinner spinner : new JSpinner[] { topSpinner, bottomSpinner, insideSpinner, outsideSpinner }) {
            spinner.setValue(Double.valueOf(0));
        }
        topSpinner.setValue(Double.valueOf(top * factor));
        bottomSpinner.setValue(Double.valueOf(bottom * factor));
        insideSpinner.setValue(Double.valueOf(inside * factor));
        outsideSpinner.setValue(Double.valueOf(outside * factor));
    }

    /**
     * @return the layout chosen
     */
    private Layout getChosenLayout() {
        // Portrait is taken as not landscape, since only the landscape button is read.
        return Layout.get((Paper) paperCombo.getSelectedItem(), landscapeButton.isSelected(),
                ((Integer) ppsCombo.getSelectedItem()).intValue());
    }

    /**
     * Shows the page size of the layout chosen; the opposite margins together may take at most the page.
     */
    private void layoutChanged() {
        // Nothing to compute while either combo has no selection.
        if (paperCombo.getSelectedItem() == null || ppsCombo.getSelectedItem() == null) {
            return;
        }
        BookPage page = getChosenLayout().getBookPage();
        double factor = Units.getConversionFactor(Units.INCH, units);
        String suffix = LocaleBundle.getText(units == Units.CM ? "lbl.StatusBar.Cms" : "lbl.Measure.Inches");
        java.text.DecimalFormat format = new java.text.DecimalFormat(Units.PATTERN);
        pageSizeLabel.setText(MessageFormat.format(LocaleBundle.getText(KEY + ".pageSizeValue"),
                format.format(page.getWidth() * factor), format.format(page.getHeight() * factor)) + suffix);
        // keep a little of the page free between the margins
        double height = (page.getHeight() - 0.5) * factor;
        // Half an inch is taken off before conversion; e.g. an 11-inch high page shown in inches
        // lets top and bottom together reach 10.5.
        double width = (page.getWidth() - 0.5) * factor;
        ((OpposedSpinnerNumberModel) topSpinner.getModel()).setCombinedMaximum(height);
        ((OpposedSpinnerNumberModel) bottomSpinner.getModel()).setCombinedMaximum(height);
        ((OpposedSpinnerNumberModel) insideSpinner.getModel()).setCombinedMaximum(width);
        ((OpposedSpinnerNumberModel) outsideSpinner.getModel()).setCombinedMaximum(width);
    }

    private float getMargin(JSpinner spinner) {
        // The spinner holds the unit shown; this converts it back to inches, as the booklet stores
        // margins.
        double value = ((Number) spinner.getValue()).doubleValue();
        return (float) (value * Units.getConversionFactor(units, Units.INCH));
    }

    /**
     * Applies the setup shown to the book: when items would leave the pages the user decides whether they are
     * kept on them.
     *
     * @return false if the user cancelled
     */
    private boolean apply() {
        if (book == null) {
            // Without a book from initDialog, OK only closes the dialog.
            return true;
        }
        Layout layout = getChosenLayout();
        Layout oldLayout = book.getBookMetadata().getLayout();
        boolean autoCorrect = autoCorrectBox.isSelected();
        // The question comes only when the layout changes, auto correction is off, and
        // checkScalingOffscreen reports items that would leave the pages.
        if (!layout.equals(oldLayout) && !autoCorrect
                && BookSetupHandler.checkScalingOffscreen(book, layout, oldLayout)) {
            int answer = JOptionPane.showConfirmDialog(this, LocaleBundle.getText(KEY + ".offscreen"),
                    getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Cancel, or closing the question, keeps the dialog open with nothing applied.
            if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) {
                return false;
            }
            // Yes turns auto correction on for this apply only; No scales the items without moving
            // them back.
            autoCorrect = answer == JOptionPane.YES_OPTION;
        }
        // The margins reach applySetup in inches.
        applySetup(editor, book, layout, getMargin(topSpinner), getMargin(bottomSpinner),
                getMargin(insideSpinner), getMargin(outsideSpinner), autoCorrect);
        return true;
    }

    /**
     * Gives the book a new page layout and margins: for a new page size its ideas and items are rescaled (and, with
     * auto correction, moved back onto the pages); then the book is shown anew.
     *
     * @param top
     *            the top margin in inches, as the other margins
     * @param autoCorrect
     *            true to keep the items on the pages
     */
    static void applySetup(Editor editor, Selnovik book, Layout layout, float top, float bottom, float inside,
            float outside, boolean autoCorrect) {
        // Read before anything changes: doScaling and doMove get the old layout, and the metadata
        // takes the new one only after them.
        Layout oldLayout = book.getBookMetadata().getLayout();
        // An unchanged layout skips scaling and leaves the metadata untouched; only a layout
        // change marks it dirty.
        if (!layout.equals(oldLayout)) {
            editor.getBookSetupHandler().doScaling(book, layout, oldLayout, autoCorrect);
            if (autoCorrect) {
                BookSetupHandler.doMove(book, layout, oldLayout);
            }
            book.getBookMetadata().setLayout(layout);
            book.getBookMetadata().setDirty(true);
            Logger.getLogger(BookSetupDialog.class).info("book " + book.getBookCode() + " set up for "
                    + layout.getName());
        }
        Booklet content = book.getContent();
        // Exact float comparison: if any margin differs, common margins are turned off and all
        // four are stored, the unchanged ones too.
        if (content.getTopMargin() != top || content.getBottomMargin() != bottom
                || content.getInsideMargin() != inside || content.getOutsideMargin() != outside) {
            content.setEnableCommonMargin(false);
            content.setTopMargin(top);
            content.setBottomMargin(bottom);
            content.setInsideMargin(inside);
            content.setOutsideMargin(outside);
        }
        // Runs whether or not anything changed.
        BookSetupHandler.setup(editor, book);
        // Only the active book is set again in the editor, so that it is shown with the new setup;
        // any other book is only changed in its data.
        if (book == editor.getActiveBook()) {
            editor.setActiveBook(book);
        }
    }
}
