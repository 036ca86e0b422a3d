/*
 * Applies a paragraph alignment to the active editor pane when the action fires. The alignment
 * comes from the constructor unless the event's source is the pane itself; in that case the action
 * command is parsed as a base-10 integer and used instead. The value goes into a fresh attribute
 * set and is applied through setParagraphAttributes. It is then recorded with the editor's
 * text-edits manager, and the pane is chain-updated when it is a ChainEditorPane and finally
 * repainted.
 */
package sb.util;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.log4j.Logger;

import sb.editor.comp.ChainEditorPane;
import sb.ui.editor.Editor;

/**
 * Changes Paragraph Alignment.
 *
 */
@SuppressWarnings({"unused"})
public class AlignmentAction extends SBStyledTextAction {

  // Default alignment, a StyleConstants alignment value, used whenever the event does not supply
  // one.
  private int alignment;

  /**
   * Constructor.
   *
   * @param editor    - the Editor container
   * @param name      - the action name
   * @param alignment - the alignment value (from javax.swing.text.StyleConstants.)
   */
  public AlignmentAction(Editor editor, String name, int alignment) {
    super(editor, name);
    this.alignment = alignment;
  }

  /**
   * Updates the alignment.
   *
   * @param e - the event.
   */
  @SuppressWarnings({"unused"})
  public void actionPerformed(ActionEvent e) {
    final JEditorPane editorPane = getActiveEditor(e);

    if (editorPane != null) {
      int align = alignment;
      // Only events raised by the pane itself carry an alignment in their command; a command of
      // "2" makes align 2, while a non-numeric command is logged and the constructor value stays.
      if (e != null && e.getSource().equals(editorPane)) {
        String s = e.getActionCommand();
        try {
          align = Integer.parseInt(s, 10);
        } catch (NumberFormatException nfe) {
          Logger.getRootLogger().info("Unable to parse action command", nfe);
        }
      }
      MutableAttributeSet attr = new SimpleAttributeSet();
      StyleConstants.setAlignment(attr, align);
      setParagraphAttributes(editorPane, attr, false);
      // The operation is registered under the Alignment key before acceptChanges, so the manager
      // knows what kind of change it is accepting.
      editor.getTextEditsManager().addOperation(StyleConstants.Alignment);
      editor.getTextEditsManager().acceptChanges();
      
      if (editorPane instanceof ChainEditorPane) {
          ((ChainEditorPane) editorPane).updateChain();
      }
    
      editorPane.repaint();                  
    }
  }
}
