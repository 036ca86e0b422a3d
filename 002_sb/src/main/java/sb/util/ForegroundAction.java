/*
 * Sets the character foreground color of the active editor pane. The color is the constructor
 * value unless the event comes from the pane itself, whose action command is then decoded with
 * Color.decode. A resulting color is applied as character attributes, recorded with the text-edits
 * manager and chain-updated for a ChainEditorPane. A null color instead triggers the look and
 * feel's error feedback.
 */
package sb.util;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.log4j.Logger;

import sb.editor.comp.ChainEditorPane;
import sb.ui.editor.Editor;

/**
 * Action that changes the foreground color.
 *
 */

public class ForegroundAction extends SBStyledTextAction {

  /**
   * Default text color; may be null, leaving the action to rely on a color carried by the event.
   */
  private Color fg;

  /**
   * Constructor.
   *
   * @param editor    the editor
   * @param name      the action name
   * @param fg        the foreground color
   */
  public ForegroundAction(Editor editor, String name, Color fg) {
    super(editor, name);
    this.fg = fg;
  }
  /**
   * On event, changes the foreground color.
   *
   * @param e - {@link ActionEvent} event.
   */
  public void actionPerformed(ActionEvent e) {
    final JEditorPane editorPane = getActiveEditor(e);

    if (editorPane != null) {
      Color fgColor = fg;

      // A command such as "#0000FF" overrides the default; one Color.decode cannot parse is logged
      // and the default stays.
      if (e != null && e.getSource().equals(editorPane)) {
        String s = e.getActionCommand();

        try {
          fgColor = Color.decode(s);
        } catch (NumberFormatException nfe) {
          Logger.getRootLogger().info("Unable to parse action command", nfe);
        }
      }

      if (fgColor != null) {
        MutableAttributeSet attr = new SimpleAttributeSet();
        StyleConstants.setForeground(attr,fgColor);
        setCharacterAttributes(editorPane, attr, false);
        // Recorded under the Foreground key, then accepted, so the manager can tell this edit
        // apart from other styling.
        editor.getTextEditsManager().addOperation(StyleConstants.Foreground);
        editor.getTextEditsManager().acceptChanges();
        if (editorPane instanceof ChainEditorPane) {            
            ((ChainEditorPane) editorPane).updateChain();
        }        
      } else {
        // Reached only when neither constructor nor command gave a color.
        UIManager.getLookAndFeel().provideErrorFeedback(editorPane);
      }
    }
  }
}
