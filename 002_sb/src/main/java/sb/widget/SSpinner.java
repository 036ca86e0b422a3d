/*
 * Spinner whose text editor answers Enter and Escape like the enclosing dialog's buttons. The
 * constructor localizes the spinner and creates the two actions. setEditor binds them to the
 * editor's text field whenever the editor is a JSpinner.DefaultEditor. Both actions look up the
 * window at the moment of the key press and act only when it is a JDialog.
 */
package sb.widget;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

public class SSpinner extends JSpinner {

	
	protected DefaultOkAction defaultOKAction;
	protected CalcelAction calcelAction;
	

        public SSpinner(Locale locale) {
		ComponentLocalizer.localize(this, locale);
		
		defaultOKAction = new DefaultOkAction(this);
		calcelAction = new CalcelAction(this);		
	}
		
        public void setEditor(JComponent editor) {
                super.setEditor(editor);
                
	        if (editor instanceof JSpinner.DefaultEditor) {
			ActionMap actions = ((JSpinner.DefaultEditor)editor).getTextField().getActionMap();
			actions.put("Enter", defaultOKAction);
			actions.put("Cancel", calcelAction);			 
			
			// getInputMap() is the WHEN_FOCUSED map, so these keys act only while the field has
			// focus and take priority over window-level bindings for Enter and Escape.
			InputMap inputs = ((JSpinner.DefaultEditor)editor).getTextField().getInputMap();
			inputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "Enter");
			inputs.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Cancel");
		}
	}
	
	public static class DefaultOkAction extends AbstractAction {
        
	        private JComponent parent;

	        public DefaultOkAction(JComponent parent) {
	  	    this.parent = parent;         
	        } 
	    
	        public void actionPerformed(ActionEvent e) {
		        
		        Window window = SwingUtilities.getWindowAncestor(parent);
		        // Outside a JDialog, or when no default button is set, Enter does nothing here.
		        if (window instanceof JDialog) {
		            JButton defaultButton = ((RootPaneContainer)window).getRootPane().getDefaultButton();
		            if (defaultButton != null)
		                defaultButton.doClick();
		        }					        
	        }        
        }
        
	public static class CalcelAction extends AbstractAction {
        
	        private JComponent parent;

	        public CalcelAction(JComponent parent) {
	  	    this.parent = parent;         
	        }
	    
	        public void actionPerformed(ActionEvent e) {
		        Window window = SwingUtilities.getWindowAncestor(parent);
		        if (window instanceof JDialog) {
		            // The dialog is only hidden, not disposed, and no result is recorded.
		            window.setVisible(false);
		        }					        
	        }            
        }
}
