/*
 * Shows a modal dialog for viewing and editing the proxy settings held in the static
 * ProxyConfigurator state. Each constructor builds the widgets, copies the current settings into
 * them, sets which controls are enabled, then sizes and centres the window. Toggling either
 * checkbox goes through EventManager to enableControls, so the proxy fields follow the proxy
 * checkbox and the credential fields follow both checkboxes. OK writes every field back to
 * ProxyConfigurator, persists it, and keeps the dialog open if an enabled proxy fails validation;
 * Cancel closes without writing anything.
 */
package sb.util.logger;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import sb.util.bundle.LocaleBundle;
import sb.widget.SDialog;
import sb.widget.WidgetManager;

public class ProxyConfigDialog extends SDialog{
	protected JCheckBox chbEnableProxy;
	protected JLabel lblServer;
	protected JTextField txtHost;	
	protected JLabel lblPort;
	protected JTextField txtPort;	
	protected JCheckBox chbProxyAuth;
	protected JLabel lblUser;
	protected JTextField txtLogin;
	protected JLabel lblPassword;
	protected JPasswordField txtPassword;
	protected JCheckBox chbStorePass;	
	protected JButton btnOk;
	protected JButton btnCancel;
		
	/**
	 * The order matters: initGUI creates the fields that loadValues and enableControls read,
	 * enableControls runs after loading so enabled states match the loaded checkboxes, and pack
	 * runs before setLocationRelativeTo so the size is known when centring.
	 */
	public ProxyConfigDialog(JDialog parent){
		super(parent,"dlg.ProxyConfigDialog.Title",true);		
		initGUI();
		loadValues();
		enableControls();
		pack();
		setLocationRelativeTo(parent);		
	}
	
	/**
	 * Same build, load, enable and centre sequence as the dialog-parent constructor.
	 */
	public ProxyConfigDialog(JFrame parent){
		super(parent,"dlg.ProxyConfigDialog.Title",true);		
		initGUI();
		loadValues();
		enableControls();
		pack();
		setLocationRelativeTo(parent);		
	}	
	
	/**
	 * One EventManager instance is shared by both checkboxes, and each setHotKeys call pairs a
	 * label with its field under the label's own resource key.
	 */
	protected void initGUI(){
		EventManager eventManager=new EventManager();
		
		chbEnableProxy=WidgetManager.getCheckBox("chb.ProxyConfigDialog.EnableProxy");
		// The listener is attached before loadValues, so loading a changed checkbox value already
		// triggers enableControls; the explicit call in the constructor covers the case where no
		// state change fires.
		chbEnableProxy.addItemListener(eventManager);
		
		lblServer=WidgetManager.getTextLabel("lbl.ProxyConfigDialog.Server");
		txtHost=WidgetManager.getTextField("tfd.Default");
		setHotKeys(lblServer,"lbl.ProxyConfigDialog.Server",txtHost);
		
		lblPort=WidgetManager.getTextLabel("lbl.ProxyConfigDialog.Port");
		txtPort=WidgetManager.getTextField("tfd.Default");
		setHotKeys(lblPort,"lbl.ProxyConfigDialog.Port",txtPort);
		
		chbProxyAuth=WidgetManager.getCheckBox("chb.ProxyConfigDialog.Auth");
		chbProxyAuth.addItemListener(eventManager);
		
		lblUser=WidgetManager.getTextLabel("lbl.ProxyConfigDialog.User");
		txtLogin=WidgetManager.getTextField("tfd.Default");
		setHotKeys(lblUser,"lbl.ProxyConfigDialog.User",txtLogin);
		
		lblPassword=WidgetManager.getTextLabel("lbl.ProxyConfigDialog.Password");
		txtPassword=WidgetManager.getPasswordField("tfd.Default");
		setHotKeys(lblPassword,"lbl.ProxyConfigDialog.Password",txtPassword);
		
		chbStorePass=WidgetManager.getCheckBox("chb.ProxyConfigDialog.StorePassw");
		
		btnOk=WidgetManager.getButton(new OKAction());
		btnCancel=WidgetManager.getButton(new CancelAction());
		
		// Labels sit in column 0 and fields in column 1; left insets of 20 and 40 indent rows to
		// show nesting, e.g. user, password and store-password at 40 sit under the auth checkbox
		// at 20, which sits under the enable checkbox at 5.
		getContentPane().setLayout(new GridBagLayout());		
		getContentPane().add(chbEnableProxy,new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));
		getContentPane().add(lblServer,new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,20,5,5), 0,0));
		// The ipadx of 100 widens the host field's preferred size; the other fields take their
		// width from the shared column.
		getContentPane().add(txtHost,new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,0,5), 100,0));
		getContentPane().add(lblPort,new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,20,0,5), 0,0));
		getContentPane().add(txtPort,new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,0,5), 0,0));	
		getContentPane().add(chbProxyAuth,new GridBagConstraints(0, 3, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,20,0,5), 0,0));
		getContentPane().add(lblUser,new GridBagConstraints(0,4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,40,0,5), 0,0));
		getContentPane().add(txtLogin,new GridBagConstraints(1, 4, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,0,5), 0,0));
		getContentPane().add(lblPassword,new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,40,0,5), 0,0));
		getContentPane().add(txtPassword,new GridBagConstraints(1, 5, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,0,5), 0,0));
		getContentPane().add(chbStorePass,new GridBagConstraints(0, 6, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,40,0,5), 0,0));
		
		JPanel pnlButtons=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlButtons.add(btnOk);
		pnlButtons.add(btnCancel);
		// The button row has weighty 1, so any extra vertical space goes below the fields instead
		// of between them.
		getContentPane().add(pnlButtons,new GridBagConstraints(1, 7, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0));
		
		// Pressing Enter anywhere in the dialog runs OKAction.
		getRootPane().setDefaultButton(btnOk);
	}
	
	protected void loadValues(){
		chbEnableProxy.setSelected(ProxyConfigurator.isEnabled());
		txtHost.setText(ProxyConfigurator.getHost());
		txtPort.setText(ProxyConfigurator.getPort());
		
		txtLogin.setText(ProxyConfigurator.getLogin());
		txtPassword.setText(ProxyConfigurator.getPassword());
		chbProxyAuth.setSelected(ProxyConfigurator.isAuth());
		chbStorePass.setSelected(ProxyConfigurator.isStorePassword());
	}
	
	/**
	 * Host and port are enabled only when the proxy is on; credentials only when both proxy and
	 * auth are on, e.g. proxy on and auth off enables the auth checkbox but disables user,
	 * password and store-password.
	 */
	protected void enableControls(){
		lblServer.setEnabled(chbEnableProxy.isSelected());
		txtHost.setEnabled(chbEnableProxy.isSelected());
		lblPort.setEnabled(chbEnableProxy.isSelected());
		txtPort.setEnabled(chbEnableProxy.isSelected());
		
		chbProxyAuth.setEnabled(chbEnableProxy.isSelected());
		lblUser.setEnabled(chbEnableProxy.isSelected() && chbProxyAuth.isSelected());
		txtLogin.setEnabled(chbEnableProxy.isSelected() && chbProxyAuth.isSelected());
		lblPassword.setEnabled(chbEnableProxy.isSelected()&& chbProxyAuth.isSelected());
		txtPassword.setEnabled(chbEnableProxy.isSelected()&& chbProxyAuth.isSelected());
		chbStorePass.setEnabled(chbEnableProxy.isSelected()&& chbProxyAuth.isSelected());
	}
	
	/**
	 * Every field is written whether or not it is enabled, so text in disabled fields is still
	 * saved; the password char array is turned into a String before storing, and store persists
	 * all values at the end.
	 */
	protected void saveProxySettings(){
		ProxyConfigurator.setEnabled(chbEnableProxy.isSelected());
		ProxyConfigurator.setHost(txtHost.getText());
		ProxyConfigurator.setPort(txtPort.getText());
		ProxyConfigurator.setAuth(chbProxyAuth.isSelected());
		ProxyConfigurator.setLogin(txtLogin.getText());
		ProxyConfigurator.setPassword(new String(txtPassword.getPassword()));
		ProxyConfigurator.setStorePassword(chbStorePass.isSelected());
			
		ProxyConfigurator.store();
	}
	
	protected class OKAction extends AbstractAction{
		OKAction(){
			super(LocaleBundle.getText("btn.Default.Ok"));
			putValue(MNEMONIC_KEY,KeyEvent.VK_O);
			putValue(ACCELERATOR_KEY,KeyEvent.VK_ENTER);
		}
		
		/**
		 * Settings are saved before validation, so an invalid enabled config stays saved while the
		 * warning keeps the dialog open; with the proxy disabled, validation is skipped and the
		 * dialog just hides.
		 */
		public void actionPerformed(ActionEvent e){
			saveProxySettings();
			if(ProxyConfigurator.isEnabled()&&!ProxyConfigurator.isValidConfig())
				JOptionPane.showMessageDialog(ProxyConfigDialog.this,"Wrong proxy config. Unable establish connection","Warning",JOptionPane.WARNING_MESSAGE);
			else
				setVisible(false);
		}
	}
	
	protected class CancelAction extends AbstractAction{
		CancelAction(){
			super(LocaleBundle.loadText("sb.util.logger.ErrorReportDialog.Cancel"));
			putValue(MNEMONIC_KEY,KeyEvent.VK_C);
			putValue(ACCELERATOR_KEY,KeyEvent.VK_ESCAPE);
		}
		
		/**
		 * Closes without calling saveProxySettings, leaving ProxyConfigurator unchanged.
		 */
		public void actionPerformed(ActionEvent e){
			dispose();
		}
	}

	/**
	 * Recomputes every enabled state on any change of either checkbox, not only the one that
	 * fired.
	 */
	protected class EventManager implements ItemListener{
		public void itemStateChanged(ItemEvent e){
			enableControls();
		}
	}
}
