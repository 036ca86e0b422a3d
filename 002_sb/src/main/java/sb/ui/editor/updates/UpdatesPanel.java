package sb.ui.editor.updates;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import sb.Restarter;
import sb.biz.UserManager;
import sb.model.SelnovikUser;
import sb.model.User;
import sb.util.SettingsLoader;
import sb.util.bundle.LocaleBundle;
import sb.util.updates.SoftwareUpdateManager;
import sb.util.updates.UpdateEvent;
import sb.util.updates.UpdateEvent.EventType;
import sb.util.updates.UpdateListener;
import sb.util.updates.UpdateSoftwareThread;
import sb.widget.WidgetManager;

/**
 * The software update settings of a user (check for updates at start or not,
 * and how often), with a button that checks for an update now and shows its
 * progress. The standalone updater ({@link SoftwareUpdateManager#main}) shows
 * only the button and the progress: it has no user.
 */
public class UpdatesPanel extends JPanel implements UpdateListener {

	private static final String KEY = "sb.ui.editor.updates.UpdatesPanel";

	/** days between two checks for each entry of the interval list; null: at every start */
	private static final String[] INTERVALS = {null, "1", "7", "30"};
	private static final String[] INTERVAL_KEYS = {".AtStart", ".Daily", ".Weekly", ".Monthly"};

	/** connect and read timeout of a check the user asks for, in milliseconds */
	private static final int TIMEOUT = 10000;

	protected final boolean standalone;

	protected JCheckBox chbEnableUpdates;
	protected JLabel lblCheckInterval;
	protected JComboBox cmbCheckInterval;
	protected JButton btnUpdate;
	protected JProgressBar pgbProgress;

	// touched on the event thread only
	protected UpdateSoftwareThread thread;
	protected String currFile;
	protected String total;

	/**
	 * @param standalone true in the standalone updater, which shows no settings
	 */
	public UpdatesPanel(boolean standalone) {
		super(new GridBagLayout());
		this.standalone = standalone;

		chbEnableUpdates = WidgetManager.getCheckBox(KEY + ".EnableUpdates");
		chbEnableUpdates.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				enableControls();
			}
		});
		lblCheckInterval = WidgetManager.getTextLabel(KEY + ".CheckInterval");
		cmbCheckInterval = WidgetManager.getComboBox();
		for (String intervalKey : INTERVAL_KEYS) {
			cmbCheckInterval.addItem(LocaleBundle.loadText(KEY + intervalKey));
		}
		lblCheckInterval.setLabelFor(cmbCheckInterval);

		pgbProgress = WidgetManager.getProgressBar();
		pgbProgress.setStringPainted(true);
		pgbProgress.setString("");
		pgbProgress.setPreferredSize(new Dimension(450, pgbProgress.getPreferredSize().height));

		btnUpdate = WidgetManager.getTextButton(KEY + ".CheckNow");
		btnUpdate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (thread != null && thread.isRunning()) {
					thread.cancelUpdate();
				} else {
					checkNow();
				}
			}
		});

		add(chbEnableUpdates, new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		add(lblCheckInterval, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 25, 5, 5), 0, 0));
		add(cmbCheckInterval, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		add(pgbProgress, new GridBagConstraints(0, 2, 2, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(15, 5, 5, 5), 0, 0));
		if (!standalone) {
			// the standalone updater shows the button among its window's buttons
			add(btnUpdate, new GridBagConstraints(0, 3, 2, 1, 0, 1, GridBagConstraints.NORTHEAST,
					GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		}
	}

	/**
	 * Shows the update settings of the active user (none in the standalone updater).
	 */
	public void init() {
		chbEnableUpdates.setVisible(!standalone);
		lblCheckInterval.setVisible(!standalone);
		cmbCheckInterval.setVisible(!standalone);
		if (!standalone) {
			SelnovikUser user = UserManager.getActiveUser();
			if (user != null) {
				// makes the loader read the user's settings
				SettingsLoader.loader.get(SelnovikUser.UPDATES_KEY, user);
			}
			SettingsLoader.loader.fill(this);
		}
		enableControls();
	}

	protected void enableControls() {
		lblCheckInterval.setEnabled(chbEnableUpdates.isSelected());
		cmbCheckInterval.setEnabled(chbEnableUpdates.isSelected());
	}

	/**
	 * @return the settings shown: "updates" (Y or N) and "updates_interval"
	 *         (days, or null to check at every start)
	 */
	public Map<String, String> getParams() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put(SelnovikUser.UPDATES_KEY, chbEnableUpdates.isSelected() ? "Y" : "N");
		int index = cmbCheckInterval.getSelectedIndex();
		params.put(SelnovikUser.UPDATES_INTERVAL_KEY, index < 0 ? null : INTERVALS[index]);
		return params;
	}

	/**
	 * Stores the settings shown as the user's.
	 * @param user the user
	 */
	public void store(User user) {
		for (Map.Entry<String, String> param : getParams().entrySet()) {
			SettingsLoader.loader.set(param.getKey(), param.getValue(), user);
		}
	}

	public JCheckBox getEnableUpdates() {
		return chbEnableUpdates;
	}

	public JComboBox getCheckInterval() {
		return cmbCheckInterval;
	}

	public JButton getUpdateButton() {
		return btnUpdate;
	}

	/**
	 * Asks the update server for an update now.
	 */
	protected void checkNow() {
		pgbProgress.setMaximum(100);
		pgbProgress.setValue(0);
		pgbProgress.setIndeterminate(true);
		pgbProgress.setString(LocaleBundle.getText(KEY + ".Checking"));
		btnUpdate.setText(LocaleBundle.getText(KEY + ".Cancel"));

		thread = new UpdateSoftwareThread(TIMEOUT);
		thread.setUpdateNow(true);
		thread.addListener(this);
		thread.start();
	}

	/**
	 * Follows the update thread; called on that thread.
	 */
	public void updated(final UpdateEvent evt) {
		if (evt.getType().equals(EventType.CONFIRM)) {
			// the thread waits for the user's answer
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						confirm(evt);
					}
				});
			} catch (InterruptedException e) {
				((UpdateSoftwareThread) evt.getSource()).cancelUpdate();
			} catch (InvocationTargetException e) {
				Logger.getLogger(UpdatesPanel.class).error("", e.getCause());
				((UpdateSoftwareThread) evt.getSource()).cancelUpdate();
			}
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					show(evt);
				}
			});
		}
	}

	protected void confirm(UpdateEvent evt) {
		UpdateSoftwareThread source = (UpdateSoftwareThread) evt.getSource();
		long size = SoftwareUpdateManager.requestUserPermission(evt, this);
		if (source.isRunning() && SoftwareUpdateManager.checkWritePermissions(evt, this)) {
			total = SoftwareUpdateManager.formatValue(size);
			pgbProgress.setIndeterminate(false);
			pgbProgress.setMaximum((int) Math.min(Integer.MAX_VALUE, size));
			pgbProgress.setValue(0);
		} else if (source.isRunning()) {
			source.cancelUpdate();
		}
	}

	protected void show(UpdateEvent evt) {
		EventType type = evt.getType();
		if (type.equals(EventType.FILE)) {
			currFile = (String) evt.getValue();
		} else if (type.equals(EventType.TRANSFER)) {
			int value = pgbProgress.getValue() + ((Integer) evt.getValue()).intValue();
			pgbProgress.setValue(value);
			pgbProgress.setString(MessageFormat.format(LocaleBundle.loadText(KEY + ".Progress"),
					currFile, SoftwareUpdateManager.formatValue(value), total));
		} else if (type.equals(EventType.STATUS)) {
			pgbProgress.setString((String) evt.getValue());
		} else if (type.equals(EventType.ERROR)) {
			finished((String) evt.getValue());
			SoftwareUpdateManager.wipeDownloaded();
		} else if (type.equals(EventType.UP_TO_DATE)) {
			finished(LocaleBundle.getText("sb.util.updates.UpdateSoftwareThread.UpToDate"));
			pgbProgress.setValue(pgbProgress.getMaximum());
		} else if (type.equals(EventType.NO_SERVER)) {
			finished(LocaleBundle.getText("sb.util.updates.UpdateSoftwareThread.NoServer"));
		} else if (type.equals(EventType.CANCELED)) {
			finished(LocaleBundle.getText(KEY + ".Canceled"));
			pgbProgress.setValue(0);
			SoftwareUpdateManager.wipeDownloaded();
		} else if (type.equals(EventType.COMPLETED)) {
			completed((String) evt.getValue());
		}
	}

	protected void finished(String status) {
		pgbProgress.setIndeterminate(false);
		pgbProgress.setString(status);
		btnUpdate.setText(LocaleBundle.getText(KEY + ".CheckNow"));
	}

	/**
	 * Records the new version. The standalone updater installs the files when
	 * its window closes; the program installs them now and restarts.
	 * @param version "version;date;description" of the update
	 */
	protected void completed(String version) {
		pgbProgress.setValue(pgbProgress.getMaximum());
		if (standalone) {
			SoftwareUpdateManager.updateVersion(version);
			finished(LocaleBundle.getText(KEY + ".InstallOnClose"));
			return;
		}
		pgbProgress.setString(LocaleBundle.getText(KEY + ".Finilazing"));
		SoftwareUpdateManager.completeUpdate();
		SoftwareUpdateManager.updateVersion(version);
		finished(LocaleBundle.getText(KEY + ".UpdateCompleted"));

		String message = LocaleBundle.getText("sb.util.updates.StartupUpdateListener.RestartMessage");
		String restart = LocaleBundle.getText("sb.util.updates.StartupUpdateListener.Restart");
		String title = LocaleBundle.getText("sb.util.updates.SoftwareUpdateManager.CompleteUpdateTitle");
		JOptionPane.showOptionDialog(this, message, title, JOptionPane.DEFAULT_OPTION,
				JOptionPane.INFORMATION_MESSAGE, null, new Object[] {restart}, restart);
		Restarter.restart();
	}
}
