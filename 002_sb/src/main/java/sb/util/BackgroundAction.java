/*
 * Sets the character background color of the active editor pane. The color comes from the
 * constructor, or is decoded from the action command with Color.decode when the event's source is
 * the pane itself. When a color results, it is applied as character attributes, recorded with the
 * text-edits manager and, for a ChainEditorPane, propagated with updateChain. Otherwise the look
 * and feel gives error feedback and nothing changes.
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
 * Class BackgroundAction.
 *
 */
public class BackgroundAction extends SBStyledTextAction {

  /**
   * Default background; may be null, in which case the action only succeeds when the event
   * supplies a color.
   */
  private Color bg;

  /**
   * Constructor.
   *
   * @param editor    - the Editor
   * @param name - the action name
   * @param bg  - the background color
   */
  public BackgroundAction(Editor editor, String name, Color bg) {
    super(editor, name);
    this.bg = bg;
  }
  /**
   * On event, changes the background color.
   *
   * @param e - {@link ActionEvent} event.
   */
  public void actionPerformed(ActionEvent e) {
    final JEditorPane editorPane = getActiveEditor(e);

    if (editorPane != null) {
      Color bgColor = bg;

      // Color.decode accepts hex forms such as "#00FF00" or "0x00FF00"; an unparseable command is
      // logged and the constructor color is kept.
      if (e != null && e.getSource().equals(editorPane)) {
        String s = e.getActionCommand();

        try {
          bgColor = Color.decode(s);
        } catch (NumberFormatException nfe) {
          Logger.getRootLogger().info("Unable to parse action command", nfe);
        }
      }

      // Null only when the constructor got null and no command overrode it, so there is nothing to
      // apply.
      if (bgColor != null) {
        MutableAttributeSet attr = new SimpleAttributeSet();
        StyleConstants.setBackground(attr,bgColor);
        setCharacterAttributes(editorPane, attr, false);
        editor.getTextEditsManager().addOperation(StyleConstants.Background);
        editor.getTextEditsManager().acceptChanges();
        if (editorPane instanceof ChainEditorPane) {
          ((ChainEditorPane) editorPane).updateChain();
        }
      } else {
        UIManager.getLookAndFeel().provideErrorFeedback(editorPane);
      }
    }
  }
}
