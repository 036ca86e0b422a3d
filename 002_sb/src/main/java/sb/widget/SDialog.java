/*
 * Base dialog that localizes its title and components and binds standard keys. The owner
 * constructors run init, which localizes and then calls installDefaultActions; the no-argument
 * constructor does neither. Escape closes the dialog with modalResult 2 and the help key runs
 * HelpAction. On the Mac, Enter clicks a stored initial default button. Static helpers set
 * mnemonics and give groups of components one common size.
 */
package sb.widget;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

import sb.ui.action.HelpAction;
import sb.util.LocaleManager;
import sb.util.Platform;
import sb.util.bundle.LocaleBundle;

public class SDialog extends JDialog {

	/**
	 * Result of the dialog; 2 means cancelled.
	 */
	protected int modalResult;

	
	public SDialog() {
		modalResult = 2;
	}
	
	public SDialog(Dialog owner, String titleId, boolean modal) {
		super(owner, "", modal);
		modalResult = 2;

		init(titleId);
	}

	public SDialog(Frame frame, String titleId, boolean modal) {
		super(frame, "", modal);
		modalResult = 2;
		
		init(titleId);
	}
	
	private void init(String titleId) {
		localize(LocaleManager.getLocale(), titleId);
		installDefaultActions();
	}
	
	public void localize(Locale locale, String titleId) {
		if (titleId != null) {
			setTitle(LocaleBundle.loadText(titleId));
		}
		
		ComponentLocalizer.localize(this, locale);
	}

	/**
	 * Uses the current width and height, so call it after sizing; a 400x300 dialog on a 1920x1080
	 * screen lands at (760, 390).
	 */
	public void center() {
		java.awt.Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int x = (dim.width - this.getWidth()) / 2;
		int y = (dim.height - this.getHeight()) / 2;
		this.setLocation(x, y);
	}
	
	/**
	 * Sets the label's mnemonic from the bundle key and ties the label to comp, so the mnemonic
	 * moves focus to comp.
	 */
	public static void setHotKeys(JLabel lbl, String key, Component comp) {
 		LocaleBundle.setHotKeySafe(lbl, key);
		lbl.setLabelFor(comp);
	}

	public static void setHotKeys(AbstractButton button, String key) {
		LocaleBundle.setHotKeySafe(button, key);
	}

	public void installDefaultActions() {
		
		JComponent contentPane = (JComponent)getContentPane();
		// The WHEN_IN_FOCUSED_WINDOW map makes Escape and the help key work wherever focus sits in
		// the dialog.
		InputMap inputMap = contentPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);			
		ActionMap actionMap = contentPane.getActionMap();
		
		actionMap.put("Close", new CloseWindowAction());
		actionMap.put("Help", new HelpAction());
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Close");
		
		if (Platform.isMac()) {
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.META_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), "Help");
			
			// Enter clicks the initial default button
			InputMap focusedInputMap = contentPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			// Bound in both maps so Enter reaches this action from components under the content
			// pane as well as from elsewhere in the window; a focused component that handles Enter
			// itself still comes first.
			KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
            focusedInputMap.put(ks, "Enter");
            inputMap.put(ks, "Enter");
            actionMap.put("Enter", new AbstractAction() {
					public void actionPerformed(ActionEvent e) {					
						// The client property must hold a JButton or be absent; doClick(20) shows
						// the button pressed for 20 ms.
						JButton initialDefault = (JButton)getRootPane().getClientProperty("initialDefaultButton");
						if (initialDefault != null) {
							initialDefault.doClick(20);
						}							
					}
				}); 
		}
		else {
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "Help");
		}
	}
	
	public int getModalResult() {
		return modalResult;
	}
	
	/**
	 * Every component gets the largest preferred width and height as its preferred, minimum and
	 * maximum size: 60x20 and 80x24 both become 80x24.
	 */
	public static void alignSizes(JComponent[] comps) {
		int maxWidth = 0;
		int maxHeight = 0;
				
		for (int i = 0; i < comps.length; i++) {
			Dimension dim = comps[i].getPreferredSize();
			
			if (maxWidth < dim.width) {
				maxWidth = dim.width;	
			}
			
			if (maxHeight < dim.height) {
				maxHeight = dim.height;
			}
		}
		
		Dimension dim = new Dimension(maxWidth, maxHeight);
		
		for (int i = 0; i < comps.length; i++) {			
			comps[i].setPreferredSize(dim);
			comps[i].setMinimumSize(dim);
			comps[i].setMaximumSize(dim);
		}
	}
	
	
	// inner classes:
	private class CloseWindowAction extends AbstractAction {
		
		CloseWindowAction() {}
		
		public void actionPerformed(ActionEvent e) {
			// Setting 2 marks the dialog as cancelled even if another result was set before.
			SDialog.this.modalResult = 2;
			SDialog.this.dispose();
		}
	}
}
