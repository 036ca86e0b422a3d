/*
 * Toggles a custom underline on the focused editor pane's selection, or on the word under the
 * caret when nothing is selected. The character at the selection start decides whether underline
 * is added or removed. Each toggle is recorded with the editor's text-edits manager, and a
 * ChainEditorPane has its chain refreshed. Afterwards the pane's earlier input attributes are
 * merged back with the underline keys stripped. When the pane lacks focus, the action only pushes
 * the current input attributes to the formatting toolbar.
 */
package sb.util;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.Utilities;

import sb.editor.comp.ChainEditorPane;
import sb.model.LineStyle;
import sb.ui.editor.Editor;

/**
 * Allows the user to change the underline style of selected text.
 */
public class UnderlineAction extends SBStyledTextAction
{
    /**
     * Style applied when underline is added; it is protected, so subclasses can choose a different
     * default.
     */
    protected LineStyle defaultUnderline = LineStyle.ONE_POINT;

    /**
     * Constructor.
     *
     * @param editor parent Editor.
     */
    public UnderlineAction(Editor editor)
    {
        super(editor, "font-underline");
    }

    /** Performs the action. */
    public void actionPerformed(ActionEvent e)
    {
        JEditorPane editorPane = getActiveEditor(e);
        
        if (editorPane != null)
        {
	        if (editorPane.hasFocus())
	        {
		        // keep old input attributes
		        SimpleAttributeSet oldInputAttes =
		        	new SimpleAttributeSet(((StyledEditorKit) editorPane.getEditorKit()).getInputAttributes());
	
		        // test whether already underline
		        SBDocument doc = (SBDocument) editorPane.getDocument();
		        int selStart = editorPane.getSelectionStart();
		        // Only the first selected character decides the toggle: a selection that starts
		        // plain but is partly underlined gets underlined throughout.
		        Element el = doc.getCharacterElement(selStart);
		        AttributeSet attrs = el.getAttributes();
		        LineStyle ls = (LineStyle) attrs.getAttribute("UnderlineLineStyle");
		        // && binds tighter than ||, so text counts as underlined if it has a custom style
		        // of positive size or the standard Swing underline flag.
		        boolean isUnderline = (ls != null) && (ls.getSize() > 0) || StyleConstants.isUnderline(attrs);
	
		        // if Nothing Selected -> select current WORD 
		        int selectPos = -1;
		        if (editorPane.getSelectedText() == null ||
		                editorPane.getSelectedText().length() == 0)
		        {
		            try
		            {
		                int pos = editorPane.getCaretPosition();
		                // Remembers the caret so the temporary word selection can be collapsed
		                // back to it afterwards.
		                selectPos = pos;
		                int start = Utilities.getWordStart(editorPane, pos);
		                int end = Utilities.getWordEnd(editorPane, pos);
		                editorPane.setSelectionStart(start);
		                editorPane.setSelectionEnd(end);
		            }
		            catch (BadLocationException e1)
		            {
		                // selectPos is already set when word lookup fails, so the selection is
		                // still collapsed to the caret later.
		                e1.printStackTrace();
		            }
		
		        }
		        // Re-read, because selecting the word may have moved the selection bounds.
		        selStart = editorPane.getSelectionStart();
		        int selEnd = editorPane.getSelectionEnd();
		        
		        // remove or not underline?
		        if (isUnderline)
		        {
		            //underline removed
		            doc.removeCharacterAttribute(selStart, selEnd - selStart, "UnderlineLineStyle");
		            // All three keys are cleared, so both the custom style and the standard Swing
		            // underline are removed.
		            doc.removeCharacterAttribute(selStart, selEnd - selStart, "UnderlineLineColor");
		            doc.removeCharacterAttribute(selStart, selEnd - selStart, StyleConstants.Underline);

		            if (selectPos > -1)
		            {
		                // Collapses the selection back to the original caret, so only the word was
		                // affected.
		                editorPane.setSelectionStart(selectPos);
		                editorPane.setSelectionEnd(selectPos);
		            }
		            MutableAttributeSet inputAttributes =
		            	((StyledEditorKit) editorPane.getEditorKit()).getInputAttributes();
		            // Removing the keys from the input attributes keeps newly typed text from
		            // being underlined; the toolbar is then synced to match.
		            inputAttributes.removeAttribute("UnderlineLineStyle");
		            inputAttributes.removeAttribute("UnderlineLineColor");
		            inputAttributes.removeAttribute(StyleConstants.Underline);
		            editor.getFormattingToolBar().setCharacterAttributes(inputAttributes);
		        }
		        else
		        {
		            // replace underline
		            SimpleAttributeSet newAtrs = new SimpleAttributeSet();
		            newAtrs.addAttribute("UnderlineLineStyle", defaultUnderline);
		            // Color is taken from the first character's foreground;
		            // StyleConstants.getForeground gives black when none is set.
		            newAtrs.addAttribute("UnderlineLineColor", StyleConstants.getForeground(attrs));

		            // Only the custom keys are added, not StyleConstants.Underline, and the
		            // replace flag is false.
		            setCharacterAttributes(editorPane, newAtrs, false);
		            if (selectPos > -1)
		            {
		                editorPane.setSelectionStart(selectPos);
		                editorPane.setSelectionEnd(selectPos);
		            }
		        }
		        // The recorded state is the new one, the inverse of isUnderline, and it is set
		        // before the operation is added and the changes accepted.
		        editor.getTextEditsManager().setAttrsState(!isUnderline);
		        editor.getTextEditsManager().addOperation(StyleConstants.Underline);
		        editor.getTextEditsManager().acceptChanges();
		        
		        if (editorPane instanceof ChainEditorPane)
		            ((ChainEditorPane)editorPane).updateChain();

		        // copy old input attributes without underline settings
		        oldInputAttes.removeAttribute(StyleConstants.Underline);
		        oldInputAttes.removeAttribute("UnderlineLineStyle");
		        oldInputAttes.removeAttribute("UnderlineLineColor");
		        ((StyledEditorKit) editorPane.getEditorKit()).getInputAttributes().
		        	addAttributes(oldInputAttes);
	        }
	        else
	        {
	            // Without focus, nothing is changed; the toolbar is only brought in line with the
	            // pane's typing attributes.
	            MutableAttributeSet inputAttributes =
	            	((StyledEditorKit) editorPane.getEditorKit()).getInputAttributes();
	            editor.getFormattingToolBar().setCharacterAttributes(inputAttributes);
	        }
        }
    }
}
