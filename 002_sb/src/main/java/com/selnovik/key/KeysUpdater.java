package com.selnovik.key;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.RootPaneContainer;

import org.apache.log4j.Logger;

import sb.biz.UserManager;
import sb.dao.DaoManager;
import sb.dao.HibernateKeyDao;
import sb.model.Key;
import sb.model.User;
import sb.ui.editor.Editor;
import sb.util.ExceptionHandler;
import sb.util.SelnovikConstants;
import sb.util.bundle.LocaleBundle;
import sb.util.logger.ProxyConfigDialog;
import sb.widget.WidgetManager;

/**
 * It performs the keys update. We use a separate thread to allow to show a
 * busy cursor and it can be canceled. One important point is that the parent
 * reference has to be a java.awt.Window object.
 */
public class KeysUpdater implements Runnable
{

	/**
	 * This class represents an event that something happened to the list of the
	 * keys.
	 */
	public static class UpdateKeysEvent extends ActionEvent
	{

		public static enum Result
		{
			SUCCESS, FAILURE, NO_NEW_KEYS
		}

		Result result;

		/**
		 * It constructs the event.
		 * 
		 * @param source
		 *            the source of the event
		 * @param result
		 *            the result of the operation
		 */
		public UpdateKeysEvent(Object source, Result result)
		{
			super(source, 0, null);
			this.result = result;
		}

		/**
		 * It returns the result of the operation for update.
		 * 
		 * @return the result of the operation for update
		 */
		public Result getResult()
		{
			return result;
		}
	}

	/**
	 * This class represents an event for inserting a new user.
	 */
	public static class AddUserEvent extends ActionEvent
	{
		Key key;

		/**
		 * It constructs the event.
		 * 
		 * @param source
		 *            the source of the event
		 * @param key
		 *            the key
		 */
		public AddUserEvent(Object source, Key key)
		{
			super(source, 0, null);
			this.key = key;
		}

		/**
		 * It returns the key to add it.
		 * 
		 * @return the key to add it
		 */
		public Key getKey()
		{
			return key;
		}
	}

	private static final String PARAM_PASSWORD = "&password=";

	private static final String PARAM_LOGIN = "&login=";

	private static final String PARAM_KEYS = "&keys=";

	public static final String errorConst = "ERROR";

	protected List<ActionListener> listeners = new LinkedList<ActionListener>();

	protected HttpURLConnection connection;

	protected boolean activate;

	protected boolean addUser;

	protected JPanel pnlMessage = WidgetManager.getPanel();

	protected JPasswordField txtPassword = new JPasswordField();

	protected JTextField txtEmail = new JTextField();

	protected ProxyConfigDialog dialog;

	protected Window parent;

	/**
	 * It constructs a task for update the keys in a separate thread.
	 * 
	 * @param parent
	 *            the parent window
	 * @param activate
	 *            true when the operation is to activate the license
	 */
	public KeysUpdater(Window parent, boolean activate)
	{
		this.activate = activate;
		this.parent = parent;
		initControls();
	}

	/**
	 * It initializes the controls in the message panel.
	 */
	protected void initControls()
	{
		if (activate)
		{
			pnlMessage.setLayout(new GridLayout(4, 1, 5, 5));

			pnlMessage.add(WidgetManager
					.getTextLabel("com.selnovik.key.KeysUpdater.email"));
			pnlMessage.add(txtEmail);

			pnlMessage.add(WidgetManager
					.getTextLabel("com.selnovik.key.KeysUpdater.password"));
			pnlMessage.add(txtPassword);
		}
		else
		{
			pnlMessage.setLayout(new GridLayout(2, 1, 5, 5));

			pnlMessage.add(WidgetManager
					.getTextLabel("com.selnovik.key.KeysUpdater.password"));
			pnlMessage.add(txtPassword);
		}
	}

	/**
	 * It returns the email entered by the user.
	 * 
	 * @return the email entered by the user
	 */
	public String getEmail()
	{
		return txtEmail.getText();
	}

	/**
	 * It returns true when the operation is to add a new user.
	 * 
	 * @return true when the operation is to add a new user
	 */
	public boolean isAddUser()
	{
		return addUser;
	}

	/**
	 * It sets we must perform a add user operation.
	 * 
	 * @param addUser
	 *            true when the operation is to add a new user
	 */
	public void setAddUser(boolean addUser)
	{
		this.addUser = addUser;
	}

	/**
	 * It starts the update in a separate thread.
	 */
	public void update()
	{
		Thread invoker = new Thread(this);
		invoker.start();
	}

	/**
	 * Update keys in a separate thread.
	 */
	public void run()
	{
		// delete the content
		txtPassword.setText("");
		txtEmail.setText("");

		String title = LocaleBundle
				.loadText("com.selnovik.key.KeysUpdater.Title");
		int result = JOptionPane.showConfirmDialog(parent, pnlMessage, title,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

		if (result != JOptionPane.OK_OPTION)
		{
			return;
		}

		String password = new String(txtPassword.getPassword());

		String email;
		if (activate)
		{
			email = txtEmail.getText();
		}
		else
		{
			email = UserManager.getActiveUser().getEmail();
		}

		if (addUser)
		{
			DaoManager.startTransaction();
			User user = DaoManager.getUserDao().findByEmail(email);
			DaoManager.commitTransaction();
			if (user != null)
			{
				String message = MessageFormat.format(LocaleBundle
						.getText("com.selnovik.key.KeysUpdater.UserAlreadyInKeychain"),
						new Object[]
						{ user.getFirstName(), user.getLastName(),
								user.getEmail() });
				JOptionPane.showMessageDialog(parent, message, title,
						JOptionPane.WARNING_MESSAGE);
				return;
			}
		}

		((RootPaneContainer) parent).getContentPane().setCursor(
				Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		BufferedWriter out = null;
		BufferedReader in = null;

		try
		{
			StringBuffer content = new StringBuffer();
			content.append(PARAM_PASSWORD).append(
					URLEncoder.encode(password, "UTF-8"));
			content.append(PARAM_LOGIN).append(
					URLEncoder.encode(email, "UTF-8"));
			if (!activate)
			{
				content.append(PARAM_KEYS).append(
						getUsersKeys(UserManager.getActiveUser()));
			}

			out = connect();

			out.write(content.toString());
			out.flush();

			in = handleResponse();
		}
		catch (IOException ex)
		{
			Logger.getLogger(getClass()).error(
					"Unable to get your keys from Selnovik site", ex);
			int option = tryAgainConfirmation(ex);

			if (option == JOptionPane.YES_OPTION)
			{
				closeConnection(in, out);
				run();
			}
			return;
		}
		catch (Exception ex)
		{
			Logger.getLogger(getClass()).debug("", ex);
			return;
		}
		finally
		{
			((RootPaneContainer) parent).getContentPane().setCursor(null);

			closeConnection(in, out);
		}
	}

	/**
	 * It connects to the server.
	 * 
	 * @return a writer for send the data when POST.
	 * @throws IOException
	 *             when error to connect
	 */
	protected BufferedWriter connect() throws IOException
	{
		// Create a URL for the desired page
		URL address = new URL(SelnovikConstants.SETTINGS
				.getString("url.keys"));

		// Open a connection to server.
		connection = (HttpURLConnection) address.openConnection();
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setUseCaches(false);

		// time out connect
		int TIMEOUT_10_SEC = 10 * 1000;
		connection.setConnectTimeout(TIMEOUT_10_SEC);
		// connect
		connection.connect();

		// time out read
		connection.setReadTimeout(TIMEOUT_10_SEC);

		return new BufferedWriter(new OutputStreamWriter(connection
				.getOutputStream()));
	}

	/**
	 * It handles the server's response.
	 * 
	 * @return the input stream
	 * @throws IOException
	 *             when error to read
	 */
	protected BufferedReader handleResponse() throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(connection
				.getInputStream()));

		/*
		 * The response could be one of the following:
		 * 
		 * one key per line
		 * 
		 * ERROR error description
		 * 
		 * No Content!
		 */
		String line = in.readLine();
		if (line == null)
		{
			String title = LocaleBundle.loadText(Editor.getEditorId());
			String message = LocaleBundle
					.loadText("com.selnovik.key.KeysUpdater.NoKeyForUser");
			JOptionPane.showMessageDialog(parent, message, title,
					JOptionPane.WARNING_MESSAGE);
			return null;
		}

		if (line.startsWith(errorConst))
		{
			String title = LocaleBundle
					.loadText("com.selnovik.key.KeysUpdater.UpdateErrorTitle");
			JOptionPane.showMessageDialog(parent, line
					.substring(errorConst.length()), title,
					JOptionPane.ERROR_MESSAGE);
			return null;
		}

		if (addUser)
		{
			handleAddUser(in, line);
		}
		else
		{
			handleUpdateKeys(in, line);
		}

		return in;
	}

	/**
	 * It performs the handling for add a new user.
	 * 
	 * @param in
	 *            the buffer for reading the data
	 * @param prevLine
	 *            the previous line
	 * @throws IOException
	 *             when error to read the data
	 */
	protected void handleAddUser(BufferedReader in, String prevLine)
			throws IOException
	{
		List<Key> keys = new LinkedList<Key>();

		Calendar now = Calendar.getInstance();
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();

		String line = prevLine;
		while (line != null)
		{
			Key key = KeyManager.parseKey(line);
			if (key != null && key.getType().isRegistration())
			{
				if (key.getStartDate() == null && key.getEndDate() == null)
				{
					keys.add(key);
				}
				else
				{
					start.setTime(key.getStartDate());
					end.setTime(key.getEndDate());
					if (now.after(start) && now.before(end))
					{
						// the key is active
						keys.add(key);
					}
				}
			}

			line = in.readLine();
		}

		if (keys.size() > 0)
		{
			// sort them to select the higher license from the end
			Collections.sort(keys, HibernateKeyDao.COMPARATOR);

			for (int i = keys.size() - 1; i >= 0; i--)
			{
				Key key = keys.get(i);
				if (!key.getLevel().isUpgrade()
						|| HibernateKeyDao.hasPersonal(keys))
				{
					fireEvent(key);
					break;
				}
			}
		}
		else
		{
			String title = LocaleBundle.loadText(Editor.getEditorId());
			String message = LocaleBundle
					.loadText("com.selnovik.key.KeysUpdater.NoRegKeysForUser");
			JOptionPane.showMessageDialog(parent, message, title,
					JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * It performs the handling for a keys update.
	 * 
	 * @param in
	 *            the buffer for reading the data
	 * @param prevLine
	 *            the previous line
	 * @throws IOException
	 *             when error to read the data
	 */
	protected void handleUpdateKeys(BufferedReader in, String prevLine)
			throws IOException
	{
		boolean downloaded = false;
		boolean needKeyUpdate = false;
		boolean updateFailed = false;

		String line = prevLine;
		while (line != null)
		{
			downloaded = true;
			Logger.getLogger(getClass()).error(line);
			KeyManager.KeyResult addResult = handleKey(line);
			Logger.getLogger(KeysUpdater.class).error(
					"addResult=" + addResult);
			switch (addResult)
			{
				case ADD_RESULT_BOOK:
				case ADD_RESULT_REG:
				case ADD_RESULT_ASSOCIATION:
				{
					needKeyUpdate = true;
				}
					break;
				case ADD_RESULT_FAILED:
				{
					updateFailed = true;
				}
					break;
			}
			line = in.readLine();
		}

		Logger.getLogger(KeysUpdater.class).debug(
				"needKeyUpdate=" + needKeyUpdate);
		Logger.getLogger(KeysUpdater.class).debug("downloaded=" + downloaded);
		Logger.getLogger(KeysUpdater.class).debug(
				"updateFailed=" + updateFailed);

		if (needKeyUpdate)
		{
			// something was added to the keychain
			fireEvent(UpdateKeysEvent.Result.SUCCESS);
		}
		else if (downloaded)
		{
			if (updateFailed)
			{
				// some keys could not be added
				fireEvent(UpdateKeysEvent.Result.FAILURE);
			}
			else
			{
				// signal that no keys came
				fireEvent(UpdateKeysEvent.Result.NO_NEW_KEYS);
			}
		}
	}

	/**
	 * It handles a new key.
	 * 
	 * @param signature
	 *            the key signature
	 * @return the result of the add operation
	 */
	protected static KeyManager.KeyResult handleKey(String signature)
	{
		KeyManager.KeyResult result = KeyManager.KeyResult.ADD_RESULT_NONE;
		try
		{
			String userCode = KeyManager.getUserCode(signature);
			// check if the key belongs to the active user
			Logger.getLogger(KeysUpdater.class).debug("userCode=" + userCode);
			if ((UserManager.getActiveUser() != null)
					&& (userCode != null)
					&& (!("READERCODE".equals(UserManager.getActiveUser()
							.getUserCode())))
					&& !((userCode.equals(UserManager.getActiveUser()
							.getUserCode()))))
			{
				// doesn't add this key. The key is for another user!
				return result;
			}

			Key key = KeyManager.parseKey(signature);
			Logger.getLogger(KeysUpdater.class).debug("key=" + key);
			if (key != null && key.getType().isRegistration())
			{
				if (KeyManager.addRegKey(signature))
				{
					result = KeyManager.KeyResult.ADD_RESULT_REG;
				}
				else
				{
					result = KeyManager.KeyResult.ADD_RESULT_FAILED;
				}
			}
			else if (key != null && key.getType().isAssociation())
			{
				if (KeyManager.addAssociationKey(signature))
				{
					result = KeyManager.KeyResult.ADD_RESULT_ASSOCIATION;
				}
				else
				{
					result = KeyManager.KeyResult.ADD_RESULT_FAILED;
				}
			}
		}
		catch (Exception ex)
		{
			Logger.getLogger(KeysUpdater.class).debug("", ex);
			return KeyManager.KeyResult.ADD_RESULT_FAILED;
		}

		return result;
	}

	/**
	 * It closes the connection to the server.
	 * 
	 * @param in
	 *            the input stream
	 * @param out
	 *            the output stream
	 */
	protected void closeConnection(BufferedReader in, BufferedWriter out)
	{
		try
		{
			if (in != null)
			{
				in.close();
			}

			if (out != null)
			{
				out.close();
			}

			if (connection != null)
			{
				connection.disconnect();

				connection = null;
			}
		}
		catch (IOException e)
		{
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * It shows a confirmation dialog.
	 * 
	 * @param ex
	 *            the exception for get keys
	 * @return the result of the confirmation
	 */
	protected int tryAgainConfirmation(IOException ex)
	{
		String message = MessageFormat.format(LocaleBundle
				.getText("sb.ui.KeyChainDialog.GetKeysError"),
				new Object[] { ex.getMessage() });

		JButton btnConfigProxy = WidgetManager
				.getTextButton("sb.util.logger.ErrorReportDialog.ProxyConfig");
		btnConfigProxy.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				if (dialog == null)
				{
					if (parent instanceof JFrame)
					{
						dialog = new ProxyConfigDialog((JFrame) parent);
					}
					else
					{
						dialog = new ProxyConfigDialog((JDialog) parent);
					}
				}
				dialog.setVisible(true);
			}
		});

		Object[] options = new Object[] {
				LocaleBundle.getText("com.selnovik.key.KeysUpdater.TryAgain"),
				btnConfigProxy, LocaleBundle.getText("btn.Default.Cancel") };

		String title;
		if (parent instanceof Dialog)
		{
			title = ((Dialog) parent).getTitle();
		}
		else
		{
			title = ((Frame) parent).getTitle();
		}

		return JOptionPane.showOptionDialog(parent, message, title,
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
				null, options, null);
	}

	/**
	 * It concatenates all keys of the user indicated as param.
	 * 
	 * @param user
	 *            the user who is requested by
	 * @return the concatenated keys of the user indicated as param.
	 */
	protected static String getUsersKeys(User user)
	{
		// collect the user keys
		StringBuffer buffer = new StringBuffer();

		DaoManager.startTransaction();
		List<Key> keys = DaoManager.getKeyDao().findByUser(user);
		for (Key key : keys)
		{
			buffer.append(key.getSignature()).append(':');
		}
		if (buffer.length() > 0)
		{
			buffer.deleteCharAt(buffer.length() - 1);
		}
		DaoManager.commitTransaction();

		return buffer.toString();
	}

	/**
	 * It adds a listener that will be notify when an operation is done.
	 * 
	 * @param l
	 *            the listener
	 */
	public void addListener(ActionListener l)
	{
		listeners.add(l);
	}

	/**
	 * It remove a listener that will be notify when an operation is done.
	 * 
	 * @param l
	 *            the listener
	 */
	public void removeListener(ActionListener l)
	{
		listeners.remove(l);
	}

	/**
	 * It notifies all listeners that a operation for update keys was performed.
	 * 
	 * @param result
	 *            the result of the operation
	 */
	protected void fireEvent(UpdateKeysEvent.Result result)
	{
		ActionEvent event = new UpdateKeysEvent(this, result);
		for (ActionListener listener : listeners)
		{
			listener.actionPerformed(event);
		}
	}

	/**
	 * It notifies all listeners about a new user to add.
	 * 
	 * @param result
	 *            the key of the user to add
	 */
	protected void fireEvent(Key result)
	{
		ActionEvent event = new AddUserEvent(this, result);
		for (ActionListener listener : listeners)
		{
			listener.actionPerformed(event);
		}
	}
}
