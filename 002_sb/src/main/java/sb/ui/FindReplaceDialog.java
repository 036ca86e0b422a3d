package sb.ui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import sb.biz.FindReplaceProcessor;
import sb.model.Selnovik;
import sb.ui.editor.Editor;
import sb.util.bundle.LocaleBundle;
import sb.widget.SDialog;
import sb.widget.WidgetManager;

/**
 * The editor's find and replace dialog. It holds the words and the options; the editor's
 * {@link FindReplaceProcessor} does the finding and replacing, from where the user was (the text
 * box typed in, the surface or the outline, the keyword or weblink tab) through the book, its
 * study guide and, with "all in book", its ideas, keywords and weblinks.
 * <p>
 * The {@link State} tells the processor what changed since it last ran: a new find word or scope
 * makes it gather the texts anew, a new replace word or case makes it start counting again.
 * Replacing is refused in a book the user may not change (published, or its keys do not allow it).
 */
public class FindReplaceDialog extends SDialog {

    private static final String KEY = "sb.ui.FindReplaceDialog";

    /**
     * What changed in the dialog since the processor last ran.
     */
    public enum State {
        /** Nothing. */
        UNCHANGED,
        /** The replace word or the case: the search goes on over the same texts. */
        MINOR_CHANGE,
        /** The find word or the scope: the texts are gathered anew. */
        MAJOR_CHANGE
    }

    private final Editor editor;

    private final JTextField txtFind = new JTextField(25);

    private final JTextField txtReplace = new JTextField(25);

    private final JCheckBox chbMatchCase;

    private final JCheckBox chbAllInBook;

    private final JButton btnFind;

    private final JButton btnReplace;

    private final JButton btnReplaceAll;

    private State dialogState = State.MAJOR_CHANGE;

    /** True while the processor sets the dialog (its scope). */
    private boolean updating;

    public FindReplaceDialog(Editor editor) {
        super(editor, KEY, false);
        this.editor = editor;
        setDefaultCloseOperation(HIDE_ON_CLOSE);

        chbMatchCase = WidgetManager.getCheckBox(KEY + ".matchCase");
        chbAllInBook = WidgetManager.getCheckBox(KEY + ".allInBook");
        btnFind = WidgetManager.getButton(KEY + ".find");
        btnReplace = WidgetManager.getButton(KEY + ".replace");
        btnReplaceAll = WidgetManager.getButton(KEY + ".replaceAll");
        JButton btnClose = WidgetManager.getButton(KEY + ".close");

        txtFind.getDocument().addDocumentListener(new StateListener(State.MAJOR_CHANGE));
        txtReplace.getDocument().addDocumentListener(new StateListener(State.MINOR_CHANGE));
        chbMatchCase.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                getProcessor().setCaseSensitive(chbMatchCase.isSelected());
                changed(State.MINOR_CHANGE);
            }
        });
        chbAllInBook.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (!updating) {
                    getProcessor().setAllInBook(chbAllInBook.isSelected());
                    changed(State.MAJOR_CHANGE);
                }
            }
        });
        btnFind.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                find();
            }
        });
        btnReplace.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                replace();
            }
        });
        btnReplaceAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                replaceAll();
            }
        });
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                enableButtons();
            }
        });

        JPanel fields = new JPanel(new GridBagLayout());
        addRow(fields, 0, KEY + ".findWord", txtFind);
        addRow(fields, 1, KEY + ".replaceWord", txtReplace);
        fields.add(chbMatchCase, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(2, 5, 0, 5), 0, 0));
        fields.add(chbAllInBook, new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));

        JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 5));
        buttons.add(btnFind);
        buttons.add(btnReplace);
        buttons.add(btnReplaceAll);
        buttons.add(btnClose);
        JPanel east = new JPanel(new BorderLayout());
        east.add(buttons, BorderLayout.NORTH);

        JComponent content = (JComponent) getContentPane();
        content.setLayout(new BorderLayout(10, 0));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(fields, BorderLayout.CENTER);
        content.add(east, BorderLayout.EAST);
        getRootPane().setDefaultButton(btnFind);
        pack();
        setResizable(false);
        setLocationRelativeTo(editor);
    }

    private static void addRow(JPanel panel, int row, String key, JTextField field) {
        JLabel label = WidgetManager.getTextLabel(key);
        label.setLabelFor(field);
        panel.add(label, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(field, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    }

    private FindReplaceProcessor getProcessor() {
        return editor.getFindReplaceProcessor();
    }

    /**
     * Opens the dialog for the active book; the search starts where the user is. The selected
     * text of the active text box is the find word.
     */
    public void open() {
        if (editor.getActiveTextbox() != null) {
            String selected = editor.getActiveTextbox().getSelectedText();
            if (selected != null && selected.trim().length() > 0 && selected.indexOf('\n') < 0) {
                txtFind.setText(selected);
            }
        }
        getProcessor().setCaseSensitive(chbMatchCase.isSelected());
        getProcessor().init();
        enableButtons();
        setVisible(true);
        txtFind.requestFocusInWindow();
        txtFind.selectAll();
    }

    /**
     * Finds the next place of the find word and shows it.
     *
     * @return true if it was found
     */
    public boolean find() {
        if (getFindWord().length() == 0) {
            return false;
        }
        boolean found = getProcessor().find();
        dialogState = State.UNCHANGED;
        return found;
    }

    /**
     * Replaces the find word where it was found last and finds the next place.
     *
     * @return true if a next place was found
     */
    public boolean replace() {
        if (getFindWord().length() == 0 || !checkEditable()) {
            return false;
        }
        boolean found = getProcessor().replace();
        dialogState = State.UNCHANGED;
        return found;
    }

    /**
     * Replaces the find word everywhere; the processor tells the user how often.
     *
     * @return false if replacing was refused (no find word, or a book the user may not change)
     */
    public boolean replaceAll() {
        if (getFindWord().length() == 0 || !checkEditable()) {
            return false;
        }
        getProcessor().replaceAll();
        dialogState = State.UNCHANGED;
        return true;
    }

    /**
     * @return true if the user may change the active book; else the user is told so
     */
    private boolean checkEditable() {
        Selnovik book = editor.getActiveBook();
        if (book != null && editor.isEditable(book)) {
            return true;
        }
        JOptionPane.showMessageDialog(this, LocaleBundle.getText(KEY + ".notEditable"),
                LocaleBundle.getText("msg.Title"), JOptionPane.WARNING_MESSAGE);
        return false;
    }

    private void enableButtons() {
        Selnovik book = editor.getActiveBook();
        boolean editable = book != null && editor.isEditable(book);
        btnFind.setEnabled(book != null);
        btnReplace.setEnabled(editable);
        btnReplaceAll.setEnabled(editable);
    }

    private void changed(State change) {
        if (change == State.MAJOR_CHANGE || dialogState == State.UNCHANGED) {
            dialogState = change;
        }
    }

    public String getFindWord() {
        return txtFind.getText();
    }

    public void setFindWord(String word) {
        txtFind.setText(word);
    }

    public String getReplaceWord() {
        return txtReplace.getText();
    }

    public void setReplaceWord(String word) {
        txtReplace.setText(word);
    }

    /**
     * @return true if ideas, keywords and weblinks are searched besides the text boxes
     */
    public boolean getAllInBook() {
        return chbAllInBook.isSelected();
    }

    public void setAllInBook(boolean allInBook) {
        updating = true;
        try {
            chbAllInBook.setSelected(allInBook);
        } finally {
            updating = false;
        }
    }

    public void setMatchCase(boolean matchCase) {
        chbMatchCase.setSelected(matchCase);
    }

    public State getDialogState() {
        return dialogState;
    }

    public void setDialogState(State dialogState) {
        this.dialogState = dialogState;
    }

    /**
     * Marks the dialog changed when a word is typed.
     */
    private class StateListener implements DocumentListener {

        private final State change;

        StateListener(State change) {
            this.change = change;
        }

        public void insertUpdate(DocumentEvent e) {
            changed(change);
        }

        public void removeUpdate(DocumentEvent e) {
            changed(change);
        }

        public void changedUpdate(DocumentEvent e) {
            changed(change);
        }
    }
}
