/*
 * Base for styled-text editor actions. It finds the text pane an action should work on. If the
 * event gives no pane, it falls back to the component rendered for the editor's current selection
 * and uses its pane when that component is a Textbox. If no component is rendered, it unselects a
 * toggle button that fired the event. A pane whose textbox content DrmManager allows neither
 * editing nor markup on is dropped, so callers must handle a null result.
 */
package sb.util;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.JToggleButton;
import javax.swing.text.StyledEditorKit;

import sb.biz.DrmManager;
import sb.editor.comp.BaseTextboxEditorPane;
import sb.editor.comp.PageItemComponent;
import sb.model.PageItem;
import sb.ui.editor.Editor;
import sb.ui.textbox.Textbox;

@SuppressWarnings("serial")
public abstract class SBStyledTextAction extends StyledEditorKit.StyledTextAction {	
	
	protected final Editor editor;
	
	protected SBStyledTextAction(Editor editor, String nm) {
		super(nm);
		this.editor = editor;
	}	

	protected JEditorPane getActiveEditor(ActionEvent e) {		
		JEditorPane textEditorPane = getEditor(e);
		if (textEditorPane == null) {
				PageItem pageItem = editor.getSelectionModel().get();
				PageItemComponent pic = editor.getSurfaceManager().getRenderedComponent(pageItem);
	            // With nothing rendered, no action is applied, so the toggle is cleared rather
	            // than left showing as pressed.
	            if (pic == null) {
	            	// this will happen for instance if we were
	            	// clicked with no text thingy selected
					if (e.getSource() instanceof JToggleButton) {
						JToggleButton button = (JToggleButton)e.getSource();				
						if (button.isSelected()) {						
							button.setSelected(false);
						}
					}
				}			
	            else if (pic instanceof Textbox) { 
					textEditorPane = ((Textbox)pic).getTextPane();
				}
		}
		if (textEditorPane instanceof BaseTextboxEditorPane) {
			BaseTextboxEditorPane btbep = (BaseTextboxEditorPane)textEditorPane;
			// The pane is kept if either check passes: editable content or allowed markup.
			if (!DrmManager.isEditable(btbep.getTextbox().getTextThingy()) && 
					!DrmManager.isTextboxMarkupAllowed(btbep.getTextbox().getTextThingy())) {					
				textEditorPane = null;						
			}
		}
		return textEditorPane;
	}
}
