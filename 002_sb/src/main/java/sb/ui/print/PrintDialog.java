/*
 * Builds a modal form in which the user picks a printer or a PDF file, what to print, a page
 * range, copies and a duplex mode, then hands the job to BookPrintJob. initGUI creates the
 * widgets. setBook loads a book's stored choices while the loading flag is set, then runs
 * updatePages and printerChanged once. The printer list stays empty until refreshPrinters is
 * called after construction. print stores the choices, builds a job, and either sends its sides to
 * a PrintService or writes them to a chosen file. The dialog closes after a successful print and
 * stays open after a failure or a cancelled file choice.
 */
package sb.ui.print;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.standard.Sides;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

import com.lowagie.text.DocumentException;

import sb.biz.DrmManager;
import sb.biz.Permissions;
import sb.biz.print.PrintDuplexSettings;
import sb.dao.DaoManager;
import sb.model.Booklet;
import sb.model.Level;
import sb.model.PrintSettings;
import sb.model.Selnovik;
import sb.ui.editor.Editor;
import sb.ui.lb.LibraryBrowser;
import sb.util.bundle.LocaleBundle;
import sb.widget.SDialog;
import sb.widget.WidgetManager;

/**
 * Prints a book from the library browser or the editor: on a printer (how many copies, and how
 * the backs of the sheets are printed, which is kept for each printer by
 * {@link PrintDuplexSettings}), or into a PDF file. The book's content or its study guide is
 * printed, with or without the covers, all of it or the sheets of a range of pages; the pages lie
 * on the sheets as the book's layout says ({@link Imposition}).
 * <p>
 * Only a book whose keys allow printing is printed; a printer needs a registration that allows
 * printing, a PDF file one that allows printing to PDF ({@link Permissions}). The choices made
 * are kept in the book's {@link PrintSettings} while the program runs.
 */
public class PrintDialog extends SDialog {

    private static final Logger log = Logger.getLogger(PrintDialog.class);

    /**
     * Serves as the prefix of every resource key the dialog reads, including its title key.
     */
    private static final String ID = "sb.ui.print.PrintDialog";

    /** Name of the system parameter of a printer's duplex mode, as PrintDuplexSettings stores it. */
    private static final String DUPLEX_PARAMETER = "DUPLEX:";

    /**
     * PRINT_BOOK and PRINT_STUDY_GUIDE are the values stored in PrintSettings.printWhat and
     * compared again by setBook.
     */
    private static final int PRINT_BOOK = 0;

    private static final int PRINT_STUDY_GUIDE = 1;

    /**
     * RANGE_ALL and RANGE_PAGES are the values stored in PrintSettings.pageRange.
     */
    private static final int RANGE_ALL = 0;

    private static final int RANGE_PAGES = 1;

    /**
     * Sets the upper bound of the copies spinner.
     */
    private static final int MAX_COPIES = 999;

    private final Editor editor;

    /**
     * Holds the book shown, which every job, the settings store and the PDF file name read.
     */
    private Selnovik book;

    /** True while the dialog shows the settings of a book (its listeners do not react then). */
    private boolean loading;

    private JLabel txtBook;

    /**
     * Lists PrintService objects, plus at most one PdfFile placed after them.
     */
    JComboBox cmbPrinter;

    private JRadioButton rbBook;

    private JRadioButton rbStudyGuide;

    private JCheckBox chbCovers;

    private JRadioButton rbAll;

    private JRadioButton rbRange;

    private JSpinner spnFrom;

    private JSpinner spnTo;

    private JLabel lblPageCount;

    private JSpinner spnCopies;

    /**
     * The selected index of this list is used directly as a BookPrintJob duplex mode.
     */
    private JComboBox cmbDuplex;

    /**
     * Shows the reason printing is blocked, or a single space when there is none, which keeps the
     * label's line in the layout.
     */
    JLabel lblMessage;

    /**
     * Enabled only when printerChanged finds no message.
     */
    JButton btnPrint;

    /** The item of the printer list that prints into a PDF file. */
    static final class PdfFile {
        /**
         * Gives the localized name shown in the printer list, because the renderer shows any value
         * that is not a PrintService as it is. PdfFile has no equals, so selectPrinter matches it
         * by type.
         */
        @Override
        public String toString() {
            return LocaleBundle.getText(ID + ".pdfFile");
        }
    }

    /**
     * @param libraryBrowser the library browser the book is printed from, null from the editor
     * @param editor the editor
     * @param book the book
     */
    public PrintDialog(LibraryBrowser libraryBrowser, Editor editor, Selnovik book) {
        // Makes the dialog modal, with its title taken from the ID + ".Title" key; the owner is
        // null when the dialog is opened from the editor.
        super(libraryBrowser, ID + ".Title", true);
        this.editor = editor;
        // initGUI must come before setBook, which writes into the widgets it creates.
        initGUI();
        setBook(book);
        pack();
        setLocationRelativeTo(libraryBrowser != null ? (Component) libraryBrowser : editor);
    }

    private void initGUI() {
        JLabel lblBook = WidgetManager.getTextLabel(ID + ".lblBook");
        txtBook = new JLabel();

        cmbPrinter = WidgetManager.getComboBox();
        // Shows each print service by its name instead of its toString.
        cmbPrinter.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                Object text = value instanceof PrintService ? ((PrintService) value).getName() : value;
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });
        // A change of selection fires DESELECTED for the old item and SELECTED for the new one, so
        // printerChanged runs once per change.
        cmbPrinter.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    printerChanged();
                }
            }
        });
        JLabel lblPrinter = WidgetManager.getTextLabel(ID + ".lblPrinter");
        setHotKeys(lblPrinter, ID + ".lblPrinter", cmbPrinter);

        // Radio buttons in a group fire an item event when they are deselected as well, so
        // listening on rbBook also covers rbStudyGuide, and listening on rbRange covers rbAll. The
        // check of loading is needed because setBook calls updatePages once itself after loading.
        ItemListener pagesListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (!loading) {
                    updatePages();
                }
            }
        };
        JLabel lblWhat = WidgetManager.getTextLabel(ID + ".lblWhat");
        rbBook = WidgetManager.getRadioButton(ID + ".rbBook");
        rbStudyGuide = WidgetManager.getRadioButton(ID + ".rbStudyGuide");
        ButtonGroup what = new ButtonGroup();
        what.add(rbBook);
        what.add(rbStudyGuide);
        rbBook.addItemListener(pagesListener);
        chbCovers = WidgetManager.getCheckBox(ID + ".chbCovers");
        chbCovers.addItemListener(pagesListener);

        JLabel lblPages = WidgetManager.getTextLabel(ID + ".lblPages");
        rbAll = WidgetManager.getRadioButton(ID + ".rbAll");
        rbRange = WidgetManager.getRadioButton(ID + ".rbRange");
        ButtonGroup range = new ButtonGroup();
        range.add(rbAll);
        range.add(rbRange);
        rbAll.setSelected(true);
        rbRange.addItemListener(pagesListener);
        // Both spinners start with a maximum of 1; updatePages raises it to the page count.
        spnFrom = createNumberSpinner(1);
        spnTo = createNumberSpinner(1);
        // Keeps from no greater than to. For example, from raised to 5 while to is 3 lifts to to
        // 5. The listener of the other spinner then finds the values equal, so the two listeners
        // do not loop.
        spnFrom.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (getFrom() > getTo()) {
                    spnTo.setValue(spnFrom.getValue());
                }
            }
        });
        // Lowering to below from pulls from down to the same value.
        spnTo.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (getFrom() > getTo()) {
                    spnFrom.setValue(spnTo.getValue());
                }
            }
        });
        JLabel lblTo = WidgetManager.getTextLabel(ID + ".lblTo");
        setHotKeys(lblTo, ID + ".lblTo", spnTo);
        lblPageCount = new JLabel();
        JPanel pnlRange = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        pnlRange.add(rbRange);
        pnlRange.add(spnFrom);
        pnlRange.add(lblTo);
        pnlRange.add(spnTo);
        pnlRange.add(lblPageCount);

        spnCopies = createNumberSpinner(MAX_COPIES);
        JLabel lblCopies = WidgetManager.getTextLabel(ID + ".lblCopies");
        setHotKeys(lblCopies, ID + ".lblCopies", spnCopies);

        // The index of each item is used as the duplex mode by getDuplex, storeSettings and print,
        // so these three items must stay in the order of the BookPrintJob constants.
        cmbDuplex = WidgetManager.getComboBox();
        cmbDuplex.addItem(LocaleBundle.getText(ID + ".duplexNone"));
        cmbDuplex.addItem(LocaleBundle.getText(ID + ".duplexAutomatic"));
        cmbDuplex.addItem(LocaleBundle.getText(ID + ".duplexManual"));
        JLabel lblDuplex = WidgetManager.getTextLabel(ID + ".lblDuplex");
        setHotKeys(lblDuplex, ID + ".lblDuplex", cmbDuplex);

        lblMessage = new JLabel();
        lblMessage.setForeground(Color.red);

        btnPrint = WidgetManager.getTextButton(ID + ".btnPrint");
        btnPrint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                print();
            }
        });
        JButton btnCancel = WidgetManager.getCancelButton();
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        alignSizes(new JButton[] { btnPrint, btnCancel });

        getContentPane().setLayout(new GridBagLayout());
        // Each addRow takes the next grid row, with the label in column 0 and the control in
        // column 1.
        int row = 0;
        addRow(lblBook, txtBook, row++);
        addRow(lblPrinter, cmbPrinter, row++);
        addRow(lblWhat, rbBook, row++);
        addRow(null, rbStudyGuide, row++);
        addRow(null, chbCovers, row++);
        addRow(lblPages, rbAll, row++);
        addRow(null, pnlRange, row++);
        addRow(lblCopies, spnCopies, row++);
        addRow(lblDuplex, cmbDuplex, row++);
        // The message spans both columns.
        getContentPane().add(lblMessage, new GridBagConstraints(0, row++, 2, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlButtons.add(btnPrint);
        pnlButtons.add(btnCancel);
        // A weighty of 1 gives the button row all extra height, which keeps the buttons at the
        // bottom right.
        getContentPane().add(pnlButtons, new GridBagConstraints(0, row, 2, 1, 1, 1, GridBagConstraints.SOUTHEAST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        // Pressing Enter triggers Print.
        getRootPane().setDefaultButton(btnPrint);
    }

    /**
     * @return a spinner for numbers of up to three digits
     */
    private static JSpinner createNumberSpinner(int maximum) {
        // Starts at 1 with a minimum of 1 and a step of 1. The editor is three columns wide
        // whatever the maximum is.
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(1, 1, maximum, 1));
        ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setColumns(3);
        return spinner;
    }

    /**
     * With a null label, column 0 stays empty and the control lines up under the controls above.
     */
    private void addRow(JLabel label, Component component, int row) {
        if (label != null) {
            getContentPane().add(label, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(5, 10, 0, 5), 0, 0));
        }
        getContentPane().add(component, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 0, 10), 0, 0));
    }

    /**
     * Lists the printers the registration allows to print on, and the PDF file if it allows
     * printing to PDF.
     */
    public void refreshPrinters() {
        // Keeps the current choice so that it can be selected again in the rebuilt list.
        Object selected = cmbPrinter.getSelectedItem();
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        // Printers are listed only with print permission and the PDF entry only with PDF
        // permission. With neither, the list is empty and printerChanged reports msgNotAllowed.
        if (Permissions.isPrintAllowed()) {
            for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
                model.addElement(service);
            }
        }
        if (Permissions.isPrintToPdfAllowed()) {
            model.addElement(new PdfFile());
        }
        // Setting the model and selecting an item fire item events; loading makes printerChanged
        // skip them, and it runs once at the end instead.
        loading = true;
        try {
            cmbPrinter.setModel(model);
            if (selected == null) {
                // On the first refresh nothing is selected yet, so the system default printer is
                // tried. If it is null or not listed, the first element stays selected, because
                // DefaultComboBoxModel selects the first element added to it.
                selected = PrintServiceLookup.lookupDefaultPrintService();
            }
            selectPrinter(selected);
        } finally {
            loading = false;
        }
        printerChanged();
    }

    /**
     * Selects the printer (a PrintService or the PDF file, found by its name) if it is listed.
     */
    private void selectPrinter(Object printer) {
        // An item matches in one of three ways: it is the same or an equal object; both it and the
        // printer are PdfFile objects, since each refresh creates a new one; or the printer is a
        // String naming a listed PrintService, as stored in PrintSettings. Without a match the
        // selection is left as it is.
        for (int i = 0; i < cmbPrinter.getItemCount(); i++) {
            Object item = cmbPrinter.getItemAt(i);
            if (item.equals(printer) || (printer instanceof PdfFile && item instanceof PdfFile)
                    || (printer instanceof String && item instanceof PrintService
                            && ((PrintService) item).getName().equals(printer))) {
                cmbPrinter.setSelectedIndex(i);
                return;
            }
        }
    }

    /**
     * Shows a book: what may be printed of it, and the print settings it was printed with last.
     */
    public void setBook(Selnovik book) {
        // book must not be null, because its title is read at once.
        this.book = book;
        loading = true;
        try {
            txtBook.setText(book.getTitle());
            // The study guide can be chosen only when the book has one.
            rbStudyGuide.setEnabled(book.getStudyGuide() != null);
            PrintSettings settings = book.getPrintSettings();
            // For a book never printed, the defaults are the content with covers, all pages and
            // one copy; the printer is left as it is.
            if (settings == null) {
                rbBook.setSelected(true);
                chbCovers.setSelected(true);
                rbAll.setSelected(true);
                spnCopies.setValue(Integer.valueOf(1));
            } else {
                // A stored study-guide choice falls back to the content when the book no longer
                // has a guide.
                boolean studyGuide = settings.getPrintWhat() == PRINT_STUDY_GUIDE && book.getStudyGuide() != null;
                (studyGuide ? rbStudyGuide : rbBook).setSelected(true);
                chbCovers.setSelected(settings.isIncludeCovers());
                (settings.getPageRange() == RANGE_PAGES ? rbRange : rbAll).setSelected(true);
                // Copies are at least 1, so a stored 0 shows as 1, the spinner's minimum.
                spnCopies.setValue(Integer.valueOf(Math.max(1, settings.getNumberOfCopies())));
                // The stored printer is selected only if it is still listed, and no printerChanged
                // runs while loading is set.
                if (settings.getPrinterName() != null) {
                    selectPrinter(settings.getPrinterName());
                }
            }
        } finally {
            loading = false;
        }
        // Runs both updates once, after loading is cleared, so that they see the final state of
        // the widgets.
        updatePages();
        printerChanged();
    }

    /**
     * @return the job that prints what the dialog shows
     */
    private BookPrintJob createJob() {
        // Builds a new job from the current choice of content or guide and from the covers box;
        // nothing is cached.
        Booklet booklet = rbStudyGuide.isSelected() ? book.getStudyGuide() : book.getContent();
        return new BookPrintJob(editor, book, booklet, chbCovers.isSelected());
    }

    /**
     * Fits the page range to the pages printed.
     */
    private void updatePages() {
        // last is at least 1 because the spinners cannot go below 1. For example, with 8 pages and
        // a chosen range of 5 to 10, from stays 5 and to becomes 8. With All selected, to becomes
        // 8 and from is only capped. With 0 pages both become 1, and the label shows 0.
        int count = createJob().getPageCount();
        int last = Math.max(1, count);
        int from = Math.min(getFrom(), last);
        int to = rbRange.isSelected() ? Math.max(from, Math.min(getTo(), last)) : last;
        SpinnerNumberModel fromModel = (SpinnerNumberModel) spnFrom.getModel();
        SpinnerNumberModel toModel = (SpinnerNumberModel) spnTo.getModel();
        // From is set before to. If from passes the old to, the listener on spnFrom lifts to, and
        // the next line sets to to its final value, which is never below from.
        fromModel.setMaximum(Integer.valueOf(last));
        toModel.setMaximum(Integer.valueOf(last));
        fromModel.setValue(Integer.valueOf(from));
        toModel.setValue(Integer.valueOf(to));
        lblPageCount.setText(MessageFormat.format(LocaleBundle.getText(ID + ".lblPageCount"), Integer.valueOf(count)));
        // The range spinners can be edited only when a page range is chosen.
        spnFrom.setEnabled(rbRange.isSelected());
        spnTo.setEnabled(rbRange.isSelected());
    }

    private int getFrom() {
        return ((Number) spnFrom.getValue()).intValue();
    }

    private int getTo() {
        return ((Number) spnTo.getValue()).intValue();
    }

    /**
     * Shows the duplex mode kept for the printer, and what may be printed.
     */
    private void printerChanged() {
        // Skipped while loading; the code that sets loading calls this method once when it is
        // done.
        if (loading) {
            return;
        }
        Object printer = cmbPrinter.getSelectedItem();
        // Copies and duplex apply only to a printer, not to the PDF file.
        boolean onPrinter = printer instanceof PrintService;
        spnCopies.setEnabled(onPrinter);
        cmbDuplex.setEnabled(onPrinter);
        if (onPrinter) {
            // Each change of printer replaces the shown duplex mode with the one getDuplex finds
            // for the new printer.
            cmbDuplex.setSelectedIndex(getDuplex((PrintService) printer));
        }
        String message = null;
        // The first condition that holds sets the message, checked in this order: the book's DRM,
        // then the permissions, then a missing printer. Any message disables Print.
        if (book != null && !DrmManager.bookDrmAllows(book.getBookMetadata(), Level.BOOK_PRINT)) {
            message = ID + ".msgBookNotPrintable";
        } else if (!Permissions.isPrintAllowed() && !Permissions.isPrintToPdfAllowed()) {
            message = ID + ".msgNotAllowed";
        } else if (printer == null) {
            message = ID + ".msgNoPrinter";
        }
        lblMessage.setText(message == null ? " " : LocaleBundle.getText(message));
        btnPrint.setEnabled(message == null);
    }

    /**
     * @return the duplex mode kept for the printer; if none is kept, the printer prints both
     *         sides if it can, else the sheets of a booklet are turned by hand
     */
    private int getDuplex(PrintService service) {
        boolean trxStarted = DaoManager.startTransaction();
        // The key is DUPLEX_PARAMETER followed by the printer's name, read inside its own
        // transaction.
        String value = DaoManager.getSystemParameterDao().get(DUPLEX_PARAMETER + service.getName());
        DaoManager.commitTransaction(trxStarted);
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                // A value that is not a number is logged, and the defaults below apply.
                log.warn("Duplex setting " + value + " of " + service.getName() + " is not a number");
            }
        }
        // With null flavor and attributes, this asks whether the printer supports double-sided
        // printing at all.
        if (service.isAttributeValueSupported(Sides.DUPLEX, null, null)) {
            return BookPrintJob.DUPLEX_AUTOMATIC;
        }
        // Builds a job only to ask whether the current imposition is a booklet.
        return createJob().getImposition().isBooklet() ? BookPrintJob.DUPLEX_MANUAL : BookPrintJob.DUPLEX_NONE;
    }

    /**
     * Keeps the choices in the book's print settings.
     */
    private void storeSettings(Object printer) {
        // Creates the settings on first use. The printer name and duplex flags are written only
        // for a PrintService, so printing to PDF leaves the last printer and its duplex as they
        // were for the next time. Copies are stored even for the PDF file, where the spinner is
        // disabled.
        PrintSettings settings = book.getPrintSettings();
        if (settings == null) {
            settings = new PrintSettings();
            book.setPrintSettings(settings);
        }
        if (printer instanceof PrintService) {
            settings.setPrinterName(((PrintService) printer).getName());
            settings.setAutomaticDuplex(cmbDuplex.getSelectedIndex() == BookPrintJob.DUPLEX_AUTOMATIC);
            settings.setManualDuplex(cmbDuplex.getSelectedIndex() == BookPrintJob.DUPLEX_MANUAL);
        }
        settings.setPrintWhat(rbStudyGuide.isSelected() ? PRINT_STUDY_GUIDE : PRINT_BOOK);
        settings.setIncludeCovers(chbCovers.isSelected());
        settings.setPageRange(rbRange.isSelected() ? RANGE_PAGES : RANGE_ALL);
        settings.setNumberOfCopies(((Number) spnCopies.getValue()).intValue());
        settings.setPaper(book.getBookMetadata().getLayout().getPaper());
    }

    /**
     * Prints what the dialog shows, then closes it.
     */
    private void print() {
        Object printer = cmbPrinter.getSelectedItem();
        // Choices are stored before printing, so they are kept even if printing fails or the file
        // choice is cancelled.
        storeSettings(printer);
        BookPrintJob job = createJob();
        // The sides come from the chosen range, or from page 1 to the page count.
        List<Imposition.Side> sides = rbRange.isSelected() ? job.getSides(getFrom(), getTo())
                : job.getSides(1, job.getPageCount());
        if (sides.isEmpty()) {
            // a booklet without pages
            setVisible(false);
            return;
        }
        if (printer instanceof PrintService) {
            PrintService service = (PrintService) printer;
            int duplex = cmbDuplex.getSelectedIndex();
            // The chosen duplex is stored for this printer before the job runs, and getDuplex
            // reads it back the next time the printer is selected.
            PrintDuplexSettings.store(duplex, service.getName());
            // The wait cursor is restored in finally, whether the job succeeds or throws.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                // The job calls the prompt to ask the user to turn the sheets; it returns true
                // only when OK is pressed.
                job.print(service, ((Number) spnCopies.getValue()).intValue(), duplex, sides,
                        new BookPrintJob.BackSidePrompt() {
                            public boolean turnSheets() {
                                return JOptionPane.showConfirmDialog(PrintDialog.this,
                                        LocaleBundle.getText(ID + ".msgTurnSheets"),
                                        LocaleBundle.getText(ID + ".Title"), JOptionPane.OK_CANCEL_OPTION,
                                        JOptionPane.INFORMATION_MESSAGE) == JOptionPane.OK_OPTION;
                            }
                        });
            } catch (PrinterException e) {
                // The error is shown and the dialog stays open, so the user can try again.
                log.error("Cannot print " + book.getTitle() + " on " + service.getName(), e);
                showError(e);
                return;
            } finally {
                setCursor(Cursor.getDefaultCursor());
            }
        } else if (printer instanceof PdfFile) {
            // Null means the chooser was cancelled or replacing a file was declined; the dialog
            // stays open.
            File file = choosePdfFile();
            if (file == null) {
                return;
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Exception failure = null;
            try {
                // The inner finally closes the stream even when writePdf throws.
                OutputStream out = new FileOutputStream(file);
                try {
                    job.writePdf(out, sides);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                // IO, document and runtime failures are handled alike: they are logged, the partly
                // written file is deleted, the error is shown, and the dialog stays open.
                failure = e;
            } catch (DocumentException e) {
                failure = e;
            } catch (RuntimeException e) {
                failure = e;
            } finally {
                setCursor(Cursor.getDefaultCursor());
            }
            if (failure != null) {
                log.error("Cannot write " + file, failure);
                file.delete();
                showError(failure);
                return;
            }
        }
        setVisible(false);
    }

    /**
     * @return the PDF file chosen to print into (".pdf" added), null if none
     */
    private File choosePdfFile() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(LocaleBundle.getText(ID + ".pdfChooserTitle"));
        chooser.setFileFilter(new FileNameExtensionFilter(LocaleBundle.getText(ID + ".pdfFiles"), "pdf"));
        if (book.getTitle() != null) {
            // Characters not allowed in file names are replaced by underscores, so a title such as
            // A/B: C suggests A_B_ C.pdf.
            chooser.setSelectedFile(new File(book.getTitle().replaceAll("[\\\\/:*?\"<>|]", "_") + ".pdf"));
        }
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = chooser.getSelectedFile();
        // The check ignores case, so Notes.PDF is kept as it is and Notes becomes Notes.pdf.
        if (!file.getName().toLowerCase().endsWith(".pdf")) {
            file = new File(file.getParentFile(), file.getName() + ".pdf");
        }
        // Any answer but Yes, including closing the question, returns null.
        if (file.exists() && JOptionPane.showConfirmDialog(this,
                MessageFormat.format(LocaleBundle.getText(ID + ".msgReplaceFile"), file.getName()),
                LocaleBundle.getText(ID + ".pdfChooserTitle"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return null;
        }
        return file;
    }

    private void showError(Exception e) {
        // String.valueOf turns a null message into the text null inside the msgPrintFailed text.
        JOptionPane.showMessageDialog(this, MessageFormat.format(LocaleBundle.getText(ID + ".msgPrintFailed"),
                String.valueOf(e.getMessage())), LocaleBundle.getText(ID + ".Title"), JOptionPane.ERROR_MESSAGE);
    }
}
