/*
 * Pairs an editable text field with a toggle button that pops up a separate window just below the
 * widget. The constructor lays out the field and button in one row, adds a focus listener to the
 * window and makes the button call showWindow. showWindow returns early when the window is already
 * up; otherwise it gives the window a default size on first use and places it under the field.
 */
package sb.widget;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import sb.ui.ColorDialog;
import sb.ui.LineStyleDialog;
import sb.ui.action.DialogFocusListener;

/**
 * DialogComboBox is a composite widget with a text field and a button for launching a shell dialog.  
 * User can type his own string for an arbitrary value that is not necessarily available in the dialog
 */
public class DialogComboBox extends JComponent {
	private JTextField tfdTitle;
	private JToggleButton btnShellDlg;
	/**
	 * The popup placed by showWindow; it must be non-null, since the constructor adds a listener
	 * to it at once.
	 */
	private Window window;
	
	public DialogComboBox(Locale local, String id, String title, Window window) {
		ComponentOrientation ce = ComponentOrientation.getOrientation(local);
        setComponentOrientation(ce);
        this.window = window;
        this.window.addFocusListener(new DialogFocusListener(window));
		
		tfdTitle = WidgetManager.getTextField(id);
		tfdTitle.setText(title);
		
		btnShellDlg = WidgetManager.getToggleButton("tbr.btn.DownArrow");
		btnShellDlg.setPreferredSize(new Dimension(18, 22));
		btnShellDlg.setFocusPainted(false);
		btnShellDlg.setBorder(BorderFactory.createLineBorder(Color.black));
		btnShellDlg.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				showWindow();
			}
		});
		
		this.setLayout(new GridBagLayout());
		// Weight x 1.0 with HORIZONTAL fill lets the field take all spare width, while the button
		// in column 1 keeps its 18x22 preferred size.
		this.add(tfdTitle,     new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		this.add(btnShellDlg,  new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE      , new Insets(0, 0, 0, 0), 0, 0));
	}
	
	public void showWindow() {
        // do nothing if the dialog is already shown
        if (window instanceof LineStyleDialog) {
            if (((LineStyleDialog)window).isDialogShown()) return;
        }
        else if (window instanceof ColorDialog && window.isActive()) {
            return;
        }

        // getLocationOnScreen throws unless the widget is showing; adding the height puts the
        // window's top at the widget's bottom, e.g. a widget at (100,200) with height 22 puts the
        // window at (100,222).
        int x = this.getLocationOnScreen().x;
		int y = this.getLocationOnScreen().y + this.getHeight();
		
		if (window.getWidth() == 0) {
			window.setSize(180, 180);
		}
		
		window.requestFocus();
		window.setLocation(x, y);
		window.setVisible(true);
	}
	
	public JTextField getComboBoxTextField() {
		return tfdTitle;
	}

	public JToggleButton getBtnShellDlg() {
		return btnShellDlg;
	}
}
