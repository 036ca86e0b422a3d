/*
 * Base frame that sets a localized title, localizes its components, picks a platform-specific
 * window icon and re-centers itself on the screen after every setSize call. Help key bindings come
 * from installDefaultActions, which neither constructor calls, so it must be invoked separately.
 */
package sb.widget;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import sb.ui.action.HelpAction;
import sb.util.Platform;
import sb.util.bundle.LocaleBundle;

public class SFrame extends JFrame {

	public SFrame() {
	}
	
	/**
	 * Only this constructor localizes; the no-argument form leaves the title, components and icon
	 * untouched.
	 */
	public SFrame(Locale local, String id) {
		localize(local, id);
	}

	/**
	 * Overriding with public access lets code outside subclasses replace the root pane, which
	 * JFrame keeps protected.
	 */
	public void setRootPane(JRootPane jrp) {
		super.setRootPane(jrp);
	}
	
	/**
	 * Centering follows every resize, so a frame sized again later jumps back to the screen
	 * center.
	 */
	public void setSize(int w, int h) {
		super.setSize(w, h);
		
		center();
	}
	
	protected void center() {
		java.awt.Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int x = (dim.width - this.getWidth())/2;
		int y = (dim.height - this.getHeight())/2;
		this.setLocation(x, y);
	}
	
    private void localize(Locale local, String id) {
		if (id != null) {
			String titleText = LocaleBundle.loadText(id);
			setTitle(titleText);
		}

		ComponentLocalizer.localize(this, local);
		
        ImageIcon icon;

        if (Platform.isMac()) {        
            icon = LocaleBundle.loadImageIcon("frm.Selnovik.Icon.mac");
        }
        else {
            icon = LocaleBundle.loadImageIcon("frm.Selnovik.Icon");
        }
                
        // A null icon leaves the default frame icon in place.
        if (icon != null) {
            setIconImage(icon.getImage());
        }
	}
	
	protected static void setHotKeys(JLabel lbl, String key, Component comp) {
		LocaleBundle.setHotKeySafe(lbl, key);				
		lbl.setLabelFor(comp);
	}
	
	public void installDefaultActions() {
		JComponent contentPane = (JComponent)getContentPane();
        InputMap inputMap = contentPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);			            			
		contentPane.getActionMap().put("Help", new HelpAction());
		if (Platform.isMac()) {
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.META_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), "Help");			
		}
		else {
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "Help");
		}
	}
}
