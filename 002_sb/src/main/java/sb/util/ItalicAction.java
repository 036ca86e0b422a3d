package sb.util;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.Utilities;

import org.apache.log4j.Logger;

import sb.editor.comp.ChainEditorPane;
import sb.ui.editor.Editor;

public class ItalicAction extends SBStyledTextAction {

    /**
     * Constructs a new action toggling the italic style of the text.
     *
     * @param editor the Selnovik editor to apply italics on.
     */
    public ItalicAction(Editor editor) {
        super(editor, "font-italic");
    }

    /**
     * Toggles the Italic attribute in a text edit component. Without a selection the word at the caret is italicized.
     */
    public void actionPerformed(ActionEvent e) {

        JEditorPane editorPane = getActiveEditor(e);

        if (editorPane != null && editorPane.hasFocus()) {

            // Init
            SimpleAttributeSet oldInputAttes = new SimpleAttributeSet(
                    ((StyledEditorKit) editorPane.getEditorKit()).getInputAttributes());
            StyledEditorKit kit = getStyledEditorKit(editorPane);
            MutableAttributeSet attr = kit.getInputAttributes();
            boolean italic = !StyleConstants.isItalic(attr);
            SimpleAttributeSet sas = new SimpleAttributeSet();
            StyleConstants.setItalic(sas, italic);

            // Select current word
            int selectPos = -1;
            if (editorPane.getSelectedText() == null || editorPane.getSelectedText().length() == 0) {
                try {
                    int pos = editorPane.getCaretPosition();
                    selectPos = pos;
                    int start = Utilities.getWordStart(editorPane, pos);
                    int end = Utilities.getWordEnd(editorPane, pos);
                    editorPane.setSelectionStart(start);
                    editorPane.setSelectionEnd(end);
                } catch (BadLocationException e1) {
                    Logger.getRootLogger().info("Unable to get word's bounds", e1);
                }
            }

            // Update model inside editor kit
            setCharacterAttributes(editorPane, sas, false);
            editor.getTextEditsManager().setAttrsState(italic);
            editor.getTextEditsManager().addOperation(StyleConstants.Italic);
            editor.getTextEditsManager().acceptChanges();

            if (selectPos > -1) {
                editorPane.setSelectionStart(selectPos);
                editorPane.setSelectionEnd(selectPos);
            }

            // Update chain
            if (editorPane instanceof ChainEditorPane)
                ((ChainEditorPane) editorPane).updateChain();

            // Restore previous input attributes except italic
            oldInputAttes.removeAttribute(StyleConstants.Italic);
            ((StyledEditorKit) editorPane.getEditorKit()).getInputAttributes().addAttributes(oldInputAttes);

        } else if (editorPane != null) {

            // Get input attributes and set them for editing
            MutableAttributeSet inputAttributes = ((StyledEditorKit) editorPane
                    .getEditorKit()).getInputAttributes();
            editor.getFormattingToolBar().setCharacterAttributes(inputAttributes);

        } else editor.getFormattingToolBar().setCharacterAttributes(null);
    }
}
