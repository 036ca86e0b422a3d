/*
 * Builds a fixed tool bar whose controls format the text pane of the active text box and show the
 * attributes at its caret. User input flows from the combos, toggles, colour button and highlight
 * pen through getTextPane to actions run with that pane as event source; font name, size and
 * highlight removal are then recorded in the editor's text edits manager. Caret attributes flow
 * back in through setCharacterAttributes and setParagraphAttributes, while the shared updating
 * flag makes the combo listeners ignore the selection changes the code itself makes.
 * setFormattingEnabled must be called to enable the controls; it rebuilds the font list whenever
 * the active book differs from fontsBook.
 */
package sb.ui.editor.toolbar;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import sb.biz.font.FontListManager;
import sb.editor.comp.ChainEditorPane;
import sb.model.Selnovik;
import sb.ui.editor.Editor;
import sb.ui.textbox.Textbox;
import sb.util.BackgroundAction;
import sb.util.BoldAction;
import sb.util.FontConverter;
import sb.util.ForegroundAction;
import sb.util.ItalicAction;
import sb.util.SBStyledTextAction;
import sb.util.UnderlineAction;
import sb.util.bundle.LocaleBundle;
import sb.widget.ColorStripeIcon;
import sb.widget.WidgetManager;

/**
 * The tool bar that formats the text of the text box the user types in: font name and size, bold,
 * italic, underline, the four paragraph alignments, text colour and highlight. Its controls show
 * the attributes at the caret; they are enabled while a text box of the book has the focus.
 * <p>
 * The highlight button works as a pen: while it is pressed, the text selected with the mouse gets
 * the highlight colour; its arrow chooses the colour, "none" taking highlights away.
 */
public class FormattingToolBar extends JToolBar {

    /**
     * Prefix of every LocaleBundle text and icon key here; a control's key is appended, so
     * "fontName" reads "sb.ui.editor.toolbar.FormattingToolBar.fontName".
     */
    private static final String KEY = "sb.ui.editor.toolbar.FormattingToolBar.";

    /** Separator line of the font list of {@link FontListManager}. */
    private static final String FONT_SEPARATOR = "-------";

    /** Font sizes offered in points. */
    private static final int[] FONT_SIZES = { 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 28, 32, 36, 48, 72 };

    /** Colours the highlight arrow offers (null: none). */
    private static final Color[] HIGHLIGHTS = { Color.yellow, Color.green, Color.cyan, Color.pink, Color.orange,
        null };

    /**
     * Parallel to HIGHLIGHTS: entry i names the menu item of colour i, so both arrays must keep
     * the same length and order, "none" pairing with the null colour.
     */
    private static final String[] HIGHLIGHT_KEYS = { "yellow", "green", "cyan", "pink", "orange", "none" };

    private final Editor editor;

    private final JComboBox fontNameCombo;

    private final JComboBox fontSizeCombo;

    private final JToggleButton boldButton;

    private final JToggleButton italicButton;

    private final JToggleButton underlineButton;

    private final JToggleButton leftButton;

    private final JToggleButton centerButton;

    private final JToggleButton rightButton;

    private final JToggleButton justifyButton;

    /** Selected when no alignment button is: lets the group show none. */
    private final JToggleButton noAlignment = new JToggleButton();

    /**
     * Holds the four alignment buttons and noAlignment, so selecting one deselects the rest.
     */
    private final ButtonGroup alignments = new ButtonGroup();

    private final JButton fontColorButton;

    private final ColorStripeIcon fontColorIcon;

    private final JToggleButton highlightButton;

    private final JButton highlightArrow;

    /**
     * Its colour is the pen colour that highlightSelection applies; it starts yellow, the first
     * colour of HIGHLIGHTS.
     */
    private final ColorStripeIcon highlightIcon;

    /** The book whose fonts the font list holds. */
    private Selnovik fontsBook;

    /** True while the controls are set from the text, not by the user. */
    private boolean updating;

    public FormattingToolBar(Editor editor) {
        this.editor = editor;
        setFloatable(false);
        setRollover(true);

        fontNameCombo = new JComboBox();
        fontNameCombo.setEditable(true);
        // The prototype fixes the width whatever fonts the list holds; the maximum size set below
        // keeps the bar's layout from stretching the combo.
        fontNameCombo.setPrototypeDisplayValue("Times New Roman XX");
        fontNameCombo.setToolTipText(LocaleBundle.getText(KEY + "fontName"));
        fontNameCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fontNameChosen();
            }
        });
        fontNameCombo.setMaximumSize(fontNameCombo.getPreferredSize());
        add(fontNameCombo);

        DefaultComboBoxModel sizes = new DefaultComboBoxModel();
        // Sizes are kept as strings, so typed text and list items compare equal when
        // setCharacterAttributes selects one, and fontSizeChosen parses either kind.
        for (int size : FONT_SIZES) {
            sizes.addElement(String.valueOf(size));
        }
        fontSizeCombo = new JComboBox(sizes);
        fontSizeCombo.setEditable(true);
        fontSizeCombo.setPrototypeDisplayValue("999");
        fontSizeCombo.setToolTipText(LocaleBundle.getText(KEY + "fontSize"));
        fontSizeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fontSizeChosen();
            }
        });
        fontSizeCombo.setMaximumSize(fontSizeCombo.getPreferredSize());
        add(fontSizeCombo);
        addSeparator();

        boldButton = toggle(new BoldAction(editor), "bold");
        italicButton = toggle(new ItalicAction(editor), "italic");
        underlineButton = toggle(new UnderlineAction(editor), "underline");
        addSeparator();

        // Each alignment action is wrapped rather than set on the button, so its event can carry
        // the text pane as source.
        leftButton = alignmentToggle(editor.getActionManager().getLeftAlign(), StyleConstants.ALIGN_LEFT);
        centerButton = alignmentToggle(editor.getActionManager().getCenterAlign(), StyleConstants.ALIGN_CENTER);
        rightButton = alignmentToggle(editor.getActionManager().getRightAlign(), StyleConstants.ALIGN_RIGHT);
        justifyButton = alignmentToggle(editor.getActionManager().getJustifyAlign(),
                StyleConstants.ALIGN_JUSTIFIED);
        // noAlignment joins only the group and is never added to the bar; selecting it clears
        // every visible alignment button.
        alignments.add(noAlignment);
        addSeparator();

        fontColorIcon = new ColorStripeIcon(LocaleBundle.getImageIcon(KEY + "fontColor"), Color.black);
        fontColorButton = new JButton(fontColorIcon);
        prepare(fontColorButton, "fontColor");
        fontColorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseFontColor();
            }
        });
        add(fontColorButton);

        highlightIcon = new ColorStripeIcon(LocaleBundle.getImageIcon(KEY + "highlight"), Color.yellow);
        highlightButton = new JToggleButton(highlightIcon);
        prepare(highlightButton, "highlight");
        // Acts only when the press leaves the button selected; pressing it again to release the
        // pen applies nothing.
        highlightButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (highlightButton.isSelected()) {
                    highlightSelection();
                }
            }
        });
        add(highlightButton);
        // The arrow comes from WidgetManager for the highlight button; its text is cleared and it
        // takes no focus, so the text pane keeps the caret.
        highlightArrow = WidgetManager.getToolbarMoreButton(highlightButton);
        highlightArrow.setText(null);
        highlightArrow.setFocusable(false);
        highlightArrow.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showHighlightColors();
            }
        });
        add(highlightArrow);

        // The bar starts disabled; since enabled is false, no font list is built until a caller
        // enables it.
        setFormattingEnabled(false);
    }

    private JToggleButton toggle(Action action, String key) {
        JToggleButton button = new JToggleButton(action);
        prepare(button, key);
        button.setIcon(LocaleBundle.getImageIcon(KEY + key));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // the action runs after this listener: show its result afterwards
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        showInputAttributes();
                    }
                });
            }
        });
        add(button);
        return button;
    }

    private JToggleButton alignmentToggle(final Action action, final int alignment) {
        final JToggleButton button = new JToggleButton();
        // The icon, tooltip and enabled state are copied once, so the listener below keeps the
        // button enabled only while its action is.
        button.setIcon((Icon) action.getValue(Action.SMALL_ICON));
        button.setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));
        button.setFocusable(false);
        button.setEnabled(action.isEnabled());
        action.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                if ("enabled".equals(evt.getPropertyName())) {
                    button.setEnabled(action.isEnabled());
                }
            }
        });
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JEditorPane pane = getTextPane();
                if (pane != null) {
                    // The command string holds the alignment constant as decimal text, e.g. "1"
                    // for ALIGN_CENTER; afterwards the caret paragraph is read back so the group
                    // shows the alignment the document now has.
                    action.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED,
                            String.valueOf(alignment)));
                    setParagraphAttributes(pane);
                }
            }
        });
        alignments.add(button);
        add(button);
        return button;
    }

    private static void prepare(AbstractButton button, String key) {
        // The action's name is hidden and the margin removed so only the icon shows; without focus
        // the click leaves the caret in the text pane.
        button.setHideActionText(true);
        button.setText(null);
        button.setToolTipText(LocaleBundle.getText(KEY + key));
        button.setFocusable(false);
        button.setMargin(new java.awt.Insets(0, 0, 0, 0));
    }

    public JComboBox getFontNameCombo() {
        return fontNameCombo;
    }

    public JComboBox getFontSizeCombo() {
        return fontSizeCombo;
    }

    public JToggleButton getHighlightButton() {
        return highlightButton;
    }

    /**
     * @return the text colour button; its icon's stripe shows the colour of the text at the caret
     */
    public JButton getFontColorButton() {
        return fontColorButton;
    }

    /**
     * Enables or disables the controls (a text box of the book has the focus, or none); the font
     * list is made for the active book.
     */
    public void setFormattingEnabled(boolean enabled) {
        // The list is rebuilt only on enabling and only for a new book, so moving between text
        // boxes of one book reuses it; with no active book and no list built yet, nothing is
        // rebuilt.
        if (enabled && editor.getActiveBook() != fontsBook) {
            fillFontList(editor.getActiveBook());
        }
        // The alignment buttons are left out: their enabled state follows their actions.
        Component[] controls = { fontNameCombo, fontSizeCombo, boldButton, italicButton, underlineButton,
            fontColorButton, highlightButton, highlightArrow };
        for (Component control : controls) {
            control.setEnabled(enabled);
        }
        // Releasing the pen on disable keeps it from still being pressed when formatting resumes.
        if (!enabled) {
            highlightButton.setSelected(false);
        }
    }

    private void fillFontList(Selnovik book) {
        // setModel and setSelectedItem fire action events; without the flag, fontNameChosen would
        // apply the restored name to the text as a new font.
        updating = true;
        try {
            Object selected = fontNameCombo.getSelectedItem();
            List<String> fonts = FontListManager.buildFontList(book);
            fontNameCombo.setModel(new DefaultComboBoxModel(fonts.toArray()));
            // The earlier choice is selected again in the new list, so the shown font does not
            // jump when the book changes.
            fontNameCombo.setSelectedItem(selected);
            fontsBook = book;
        } finally {
            updating = false;
        }
    }

    /**
     * Shows the character attributes at the caret: font, size, bold, italic, underline and text
     * colour; null shows none.
     */
    public void setCharacterAttributes(MutableAttributeSet attrs) {
        updating = true;
        try {
            // Null clears only the three toggles; font name, size and colour keep their last
            // values, and the finally block still clears updating after the return.
            if (attrs == null) {
                boldButton.setSelected(false);
                italicButton.setSelected(false);
                underlineButton.setSelected(false);
                return;
            }
            String family = (String) attrs.getAttribute(StyleConstants.FontFamily);
            // Text without its own family shows the family of Textbox.defaultFontAttrs; the size
            // below falls back the same way.
            if (family == null) {
                family = StyleConstants.getFontFamily(Textbox.defaultFontAttrs);
            }
            fontNameCombo.setSelectedItem(family);
            int size = attrs.isDefined(StyleConstants.FontSize) ? StyleConstants.getFontSize(attrs)
                    : StyleConstants.getFontSize(Textbox.defaultFontAttrs);
            // The attribute holds the Java size, which FontConverter turns back into the points
            // listed, the reverse of fontSizeChosen.
            fontSizeCombo.setSelectedItem(String.valueOf(FontConverter.getRealSizeForJavaSize(size)));
            boldButton.setSelected(StyleConstants.isBold(attrs));
            italicButton.setSelected(StyleConstants.isItalic(attrs));
            // Underline is also shown when an "UnderlineLineStyle" attribute is present, not just
            // the standard underline flag.
            underlineButton.setSelected(StyleConstants.isUnderline(attrs)
                    || attrs.getAttribute("UnderlineLineStyle") != null);
            fontColorIcon.setColor(StyleConstants.getForeground(attrs));
            fontColorButton.repaint();
        } finally {
            updating = false;
        }
    }

    /**
     * Reads the styled kit's input attributes, which text typed next receives; a pane without a
     * styled kit, or no pane, clears the toggles.
     */
    private void showInputAttributes() {
        JEditorPane pane = getTextPane();
        if (pane != null && pane.getEditorKit() instanceof javax.swing.text.StyledEditorKit) {
            setCharacterAttributes(((javax.swing.text.StyledEditorKit) pane.getEditorKit()).getInputAttributes());
        } else {
            setCharacterAttributes(null);
        }
    }

    /**
     * Shows the alignment of the paragraph at the caret.
     */
    public void setParagraphAttributes(MutableAttributeSet attrs) {
        // A paragraph without an alignment attribute selects noAlignment, so no button looks
        // pressed.
        if (attrs == null || !attrs.isDefined(StyleConstants.Alignment)) {
            resetParagraphAttributes();
            return;
        }
        switch (StyleConstants.getAlignment(attrs)) {
        case StyleConstants.ALIGN_CENTER:
            centerButton.setSelected(true);
            break;
        case StyleConstants.ALIGN_RIGHT:
            rightButton.setSelected(true);
            break;
        case StyleConstants.ALIGN_JUSTIFIED:
            justifyButton.setSelected(true);
            break;
        // ALIGN_LEFT and any other value select the left button.
        default:
            leftButton.setSelected(true);
            break;
        }
    }

    private void setParagraphAttributes(JEditorPane pane) {
        // The attributes are copied into a SimpleAttributeSet because the public overload takes a
        // mutable set; the cast needs a styled document.
        AttributeSet attrs = ((javax.swing.text.StyledDocument) pane.getDocument())
                .getParagraphElement(pane.getCaretPosition()).getAttributes();
        setParagraphAttributes(new SimpleAttributeSet(attrs));
    }

    /**
     * Shows no alignment.
     */
    public void resetParagraphAttributes() {
        noAlignment.setSelected(true);
    }

    /**
     * @return the text pane of the text box the user types in, null if none
     */
    private JEditorPane getTextPane() {
        Textbox textbox = editor.getActiveTextbox();
        return textbox == null ? null : textbox.getCurrentPane();
    }

    private void fontNameChosen() {
        Object name = fontNameCombo.getSelectedItem();
        // Ignores selections made while updating, the separator line of the font list and blank
        // typed text, so none of them reach the document.
        if (updating || name == null || FONT_SEPARATOR.equals(name) || name.toString().trim().length() == 0) {
            return;
        }
        MutableAttributeSet attrs = new SimpleAttributeSet();
        StyleConstants.setFontFamily(attrs, name.toString().trim());
        applyCharacterAttributes(attrs, StyleConstants.FontFamily);
    }

    private void fontSizeChosen() {
        Object value = fontSizeCombo.getSelectedItem();
        if (updating || value == null) {
            return;
        }
        int size;
        try {
            // Typed text such as "12pt" fails to parse and, like zero or a negative size, only
            // beeps; "14" applies FontConverter.getJavaSizeForRealSize(14).
            size = Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            getToolkit().beep();
            return;
        }
        if (size <= 0) {
            getToolkit().beep();
            return;
        }
        MutableAttributeSet attrs = new SimpleAttributeSet();
        StyleConstants.setFontSize(attrs, FontConverter.getJavaSizeForRealSize(size));
        applyCharacterAttributes(attrs, StyleConstants.FontSize);
    }

    /**
     * Gives the selection of the active text pane (the text typed next when nothing is selected)
     * the attributes, and the focus back to the pane.
     */
    private void applyCharacterAttributes(final AttributeSet attrs, final Object operation) {
        // With no text box typed in, the choice is dropped without a sound.
        final JEditorPane pane = getTextPane();
        if (pane == null) {
            return;
        }
        new CharacterAttributesAction(editor, attrs, operation).actionPerformed(
                new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, null));
        // Choosing in a combo moved the focus away, so it is handed back for typing to go on.
        pane.requestFocusInWindow();
    }

    private void chooseFontColor() {
        JEditorPane pane = getTextPane();
        if (pane == null) {
            return;
        }
        // The chooser starts at the colour shown; cancelling returns null and changes nothing, but
        // the focus still goes back to the pane.
        Color color = JColorChooser.showDialog(editor, LocaleBundle.getText(KEY + "fontColor"),
                fontColorIcon.getColor());
        if (color != null) {
            new ForegroundAction(editor, "foreground", color).actionPerformed(new ActionEvent(pane,
                    ActionEvent.ACTION_PERFORMED, "#" + Integer.toHexString(color.getRGB() & 0xffffff)));
            fontColorIcon.setColor(color);
            fontColorButton.repaint();
        }
        pane.requestFocusInWindow();
    }

    /**
     * The highlight button was pressed: the selected text of the active pane gets the highlight
     * colour, or loses its highlight for "none".
     */
    private void highlightSelection() {
        JEditorPane pane = getTextPane();
        // Without a selected range there is nothing to colour, so the press changes nothing.
        if (pane == null || pane.getSelectionStart() == pane.getSelectionEnd()) {
            return;
        }
        Color color = highlightIcon.getColor();
        // The "none" menu entry sets the pen to the colour button's background, so that colour
        // means taking the Background attribute away instead of painting with it.
        if (color.equals(fontColorButton.getBackground())) {
            sb.util.SBDocument doc = (sb.util.SBDocument) pane.getDocument();
            doc.removeCharacterAttribute(pane.getSelectionStart(), pane.getSelectionEnd() - pane.getSelectionStart(),
                    StyleConstants.Background);
            // Records the removal as the font name and size actions record theirs.
            editor.getTextEditsManager().addOperation(StyleConstants.Background);
            editor.getTextEditsManager().acceptChanges();
        } else {
            new BackgroundAction(editor, "background", color).actionPerformed(new ActionEvent(pane,
                    ActionEvent.ACTION_PERFORMED, "#" + Integer.toHexString(color.getRGB() & 0xffffff)));
        }
        // Chained panes update their chain after attribute changes, as CharacterAttributesAction
        // also does.
        if (pane instanceof ChainEditorPane) {
            ((ChainEditorPane) pane).updateChain();
        }
        pane.repaint();
    }

    private void showHighlightColors() {
        JPopupMenu menu = new JPopupMenu();
        for (int i = 0; i < HIGHLIGHTS.length; i++) {
            // The null entry becomes the colour button's background, read each time the menu
            // opens, which highlightSelection takes for "none".
            final Color color = HIGHLIGHTS[i] == null ? fontColorButton.getBackground() : HIGHLIGHTS[i];
            JMenuItem item = new JMenuItem(LocaleBundle.getText(KEY + "highlight." + HIGHLIGHT_KEYS[i]),
                    new ColorStripeIcon(null, color));
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Choosing a colour sets the pen, presses it and at once applies it to the
                    // current selection.
                    highlightIcon.setColor(color);
                    highlightButton.setSelected(true);
                    highlightButton.repaint();
                    highlightSelection();
                }
            });
            menu.add(item);
        }
        // The menu opens just below the arrow.
        menu.show(highlightArrow, 0, highlightArrow.getHeight());
    }

    /**
     * Gives the selected text the character attributes of one formatting operation (font name or
     * size), as the other formatting actions do.
     */
    private static class CharacterAttributesAction extends SBStyledTextAction {

        private final AttributeSet attrs;

        /**
         * The key handed to the text edits manager, StyleConstants.FontFamily or
         * StyleConstants.FontSize as applyCharacterAttributes passes it.
         */
        private final Object operation;

        CharacterAttributesAction(Editor editor, AttributeSet attrs, Object operation) {
            super(editor, "character-attributes");
            this.attrs = attrs;
            this.operation = operation;
        }

        public void actionPerformed(ActionEvent e) {
            JEditorPane pane = getActiveEditor(e);
            if (pane == null) {
                return;
            }
            setCharacterAttributes(pane, attrs, false);
            // The operation key is added first and acceptChanges called after, the same order
            // highlightSelection uses.
            editor.getTextEditsManager().addOperation(operation);
            editor.getTextEditsManager().acceptChanges();
            if (pane instanceof ChainEditorPane) {
                ((ChainEditorPane) pane).updateChain();
            }
        }
    }
}
