/*
 * Toggles bold on the active pane's text. With focus, it snapshots the input attributes and flips
 * bold relative to them. If nothing is selected it selects the word around the caret, then applies
 * the change and records it with the text-edits manager. It then collapses the selection back to
 * the caret, updates a chained pane and restores the other input attributes from the snapshot.
 * Without focus it only pushes the pane's input attributes to the formatting toolbar; with no pane
 * it passes null to the toolbar.
 */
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

/**
 * Action to Bold the selected text.
 *
 */
public class BoldAction extends SBStyledTextAction {

  /**
   * Constructor.
   *
   * @param e Editor Object.
   */
   public BoldAction(Editor e) {
    super(e, "font-bold");
  }
  /**
   * Executes the action.
   *
   * @param e the event
   */
  public void actionPerformed(ActionEvent e) {
    final JEditorPane editorPane = getActiveEditor(e);

    if (editorPane != null && editorPane.hasFocus()) {
      
      // Copy taken before the selection moves, because moving the caret makes the styled kit
      // refresh its input attributes from the text and the earlier ones would be lost.
      SimpleAttributeSet oldInputAttes = new SimpleAttributeSet(((StyledEditorKit)editorPane.getEditorKit()).getInputAttributes());
      
      StyledEditorKit kit = getStyledEditorKit(editorPane);
      MutableAttributeSet attr = kit.getInputAttributes();
      // New state is the opposite of what typing currently produces: if input attributes are bold,
      // bold becomes false and the text is unbolded.
      boolean bold = !StyleConstants.isBold(attr);
      SimpleAttributeSet sas = new SimpleAttributeSet();
      StyleConstants.setBold(sas, bold);

      // if no selection exists then
      // select the word
      int selectPos = -1;
      // With no selection the caret position is saved and the surrounding word selected so the
      // change covers the whole word; selectPos stays -1 when the user had a real selection.
      if (editorPane.getSelectedText() == null
          || editorPane.getSelectedText().length() == 0) {
        try {
          selectPos = editorPane.getCaretPosition();
          int pos = editorPane.getCaretPosition();
          int start = Utilities.getWordStart(editorPane, pos);
          int end = Utilities.getWordEnd(editorPane, pos);
          editorPane.setSelectionStart(start);
          editorPane.setSelectionEnd(end);
        } catch (BadLocationException e1) {
          Logger.getRootLogger().info("Unable to get word's bounds", e1);
        }
      }

      // apply the bold changes
      setCharacterAttributes(editorPane, sas, false);

      // The manager is given the new bold state before the operation is recorded and accepted.
      editor.getTextEditsManager().setAttrsState(bold);
      editor.getTextEditsManager().addOperation(StyleConstants.Bold);
      editor.getTextEditsManager().acceptChanges();

      // restore selection
      if (selectPos > -1) {
          // Collapses the temporary word selection back to the original caret; a user's own
          // selection is left untouched.
          editorPane.setSelectionStart(selectPos);
          editorPane.setSelectionEnd(selectPos);
      }

      if (editorPane instanceof ChainEditorPane) {
        ((ChainEditorPane) editorPane).updateChain();
      }
      // Bold is dropped from the snapshot so the freshly toggled flag survives while every other
      // saved input attribute is put back.
      oldInputAttes.removeAttribute(StyleConstants.Bold);
      ((StyledEditorKit)editorPane.getEditorKit()).getInputAttributes().addAttributes(oldInputAttes);
    } else if (editorPane != null) {
        // Pane without focus: nothing is changed, the toolbar just reflects the pane's current
        // input attributes.
        MutableAttributeSet inputAttributes = ((StyledEditorKit)editorPane.getEditorKit()).getInputAttributes();
        editor.getFormattingToolBar().setCharacterAttributes(inputAttributes);
    } else {
        editor.getFormattingToolBar().setCharacterAttributes(null);
    }
  }

}
