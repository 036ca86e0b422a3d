/*
 * Edits the active user's options in a modal dialog of four tabs, filling the controls from the
 * user in init and writing them back in apply when OK is pressed. The controls are built once in
 * the locale current at that moment, recorded in guiLocale; init rebuilds them all when the
 * program's locale has changed since, so init must run before each showing. apply stores the user
 * parameters and hint flags, persists the user in a transaction, hands the user to the updates
 * panel, and only then switches the locale and re-texts every open window. Import and export pass
 * this dialog to Settings, and the getters below expose what the controls currently show.
 */
package sb.ui.editor.options;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RootPaneContainer;
import javax.swing.SpinnerNumberModel;

import org.apache.log4j.Logger;

import sb.biz.UserManager;
import sb.dao.DaoManager;
import sb.model.SelnovikUser;
import sb.model.SelnovikUser.Education;
import sb.ui.editor.Editor;
import sb.ui.editor.updates.UpdatesPanel;
import sb.util.LocaleManager;
import sb.util.bundle.LocaleBundle;
import sb.util.bundle.Localization;
import sb.util.settings.Settings;
import sb.widget.ComponentLocalizer;
import sb.widget.SDialog;
import sb.widget.WidgetManager;

/**
 * The user's options, in four tabs: the user's own (copyright notice of new
 * books, units, recent books), software updates, the language of the program
 * and the educational hints. The settings can be exported to a file and
 * imported from one ({@link Settings}). OK stores the options; a new language
 * takes effect at once in the open windows.
 */
public class OptionsDialog extends SDialog {

	private static final String KEY = "sb.ui.editor.options.OptionsDialog";

	/**
	 * Indexes of the tabs in the order initGUI adds them; setSelectedTab ignores any index outside
	 * the tabs present.
	 */
	public static final int TAB_USER = 0;
	public static final int TAB_UPDATES = 1;
	public static final int TAB_LANGUAGE = 2;
	public static final int TAB_EDUCATIONAL = 3;

	/** user parameters edited in text fields */
	private static final String[] TEXT_PARAMS = {SelnovikUser.COPYRIGHT_HOLDER_KEY,
			SelnovikUser.COPYRIGHT_ADDRESS_KEY, SelnovikUser.COPYRIGHT_EMAIL_KEY,
			SelnovikUser.COPYRIGHT_URL_KEY, SelnovikUser.COPYRIGHT_YEAR_KEY};

	/**
	 * One store per dialog, kept across rebuilds; ImportExportPrefsDialog reaches it through
	 * getCustomizeStore to set which groups an import takes.
	 */
	protected final CustomizeStore customizeStore = new CustomizeStore();

	/** the locale the texts of the dialog are in */
	protected Locale guiLocale;

	protected JTabbedPane tabs;
	/**
	 * Filled by createUserTab in the order of TEXT_PARAMS, so getUserParams returns the parameters
	 * in that order.
	 */
	protected final Map<String, JTextField> txtParams = new LinkedHashMap<String, JTextField>();
	protected JSpinner spnRecentBooks;
	protected JCheckBox chbMetric;
	protected UpdatesPanel pnlUpdates;
	protected JList lstLanguages;
	/**
	 * One check box per Education value in ordinal order; each stands for the bit 1 << ordinal of
	 * the do-not-show-again flags.
	 */
	protected final Map<Education, JCheckBox> chbEducation = new LinkedHashMap<Education, JCheckBox>();
	protected JButton btnImport;
	protected JButton btnExport;
	protected JButton btnOk;
	protected JButton btnCancel;

	public OptionsDialog(Editor editor) {
		super(editor, KEY + ".Title", true);
		initGUI();
	}

	protected void initGUI() {
		// Recorded so that init can tell whether the language changed after these texts were made.
		guiLocale = LocaleManager.getLocale();
		localize(guiLocale, KEY + ".Title");

		tabs = WidgetManager.getTabbedPane();
		tabs.addTab(LocaleBundle.loadText(KEY + ".UserTab"), createUserTab());
		pnlUpdates = new UpdatesPanel(false);
		tabs.addTab(LocaleBundle.loadText(KEY + ".UpdatesTab"), pnlUpdates);
		tabs.addTab(LocaleBundle.loadText(KEY + ".LanguageTab"), createLanguageTab());
		tabs.addTab(LocaleBundle.loadText(KEY + ".EducationalTab"), createEducationalTab());

		btnImport = WidgetManager.getTextButton(KEY + ".Import");
		btnImport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importSettings();
			}
		});
		btnExport = WidgetManager.getTextButton(KEY + ".Export");
		btnExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportSettings();
			}
		});
		btnOk = WidgetManager.getTextButton("btn.Default.Ok");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// apply runs before the result is set; if it throws, the dialog stays open with
				// modalResult unchanged.
				apply();
				modalResult = 0;
				setVisible(false);
			}
		});
		btnCancel = WidgetManager.getTextButton("btn.Default.Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Nothing is stored; edits left in the controls are overwritten by the next init.
				modalResult = 2;
				setVisible(false);
			}
		});

		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlButtons.add(btnImport);
		pnlButtons.add(btnExport);
		pnlButtons.add(Box.createHorizontalStrut(20));
		pnlButtons.add(btnOk);
		pnlButtons.add(btnCancel);

		getContentPane().setLayout(new GridBagLayout());
		getContentPane().add(tabs, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		getContentPane().add(pnlButtons, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		getRootPane().setDefaultButton(btnOk);
	}

	private JPanel createUserTab() {
		JPanel panel = new JPanel(new GridBagLayout());
		int row = 0;
		// initGUI runs again after a language change, and without this clear the map would keep
		// the fields of the discarded panel.
		txtParams.clear();
		for (String param : TEXT_PARAMS) {
			JLabel label = WidgetManager.getTextLabel(KEY + "." + param);
			JTextField field = WidgetManager.getTextField();
			field.setColumns(25);
			label.setLabelFor(field);
			txtParams.put(param, field);
			panel.add(label, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
			panel.add(field, new GridBagConstraints(1, row++, 1, 1, 1, 0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
		}
		JLabel lblRecentBooks = WidgetManager.getTextLabel(KEY + ".RecentBooks");
		spnRecentBooks = WidgetManager.getSpinner();
		// Starts at 1 with minimum 1, no maximum (null) and step 1.
		spnRecentBooks.setModel(new SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), null, Integer.valueOf(1)));
		((JSpinner.DefaultEditor) spnRecentBooks.getEditor()).getTextField().setColumns(3);
		lblRecentBooks.setLabelFor(spnRecentBooks);
		panel.add(lblRecentBooks, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 5, 0, 5), 0, 0));
		panel.add(spnRecentBooks, new GridBagConstraints(1, row++, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 0, 0, 5), 0, 0));
		chbMetric = WidgetManager.getCheckBox(KEY + ".Metric");
		panel.add(chbMetric, new GridBagConstraints(0, row, 2, 1, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
		return panel;
	}

	private JPanel createLanguageTab() {
		JPanel panel = new JPanel(new GridBagLayout());
		JLabel lblLanguage = WidgetManager.getTextLabel(KEY + ".Language");
		// A DefaultListModel so that init can clear and refill the list each time.
		lstLanguages = new JList(new DefaultListModel());
		lstLanguages.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lstLanguages.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				// The list holds Localization objects; the renderer shows each one's name in place
				// of its toString text.
				return super.getListCellRendererComponent(list, ((Localization) value).getName(), index,
						isSelected, cellHasFocus);
			}
		});
		lblLanguage.setLabelFor(lstLanguages);
		panel.add(lblLanguage, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(WidgetManager.getScrollPane(lstLanguages), new GridBagConstraints(0, 1, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
		return panel;
	}

	private JPanel createEducationalTab() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(WidgetManager.getTextLabel(KEY + ".ShowHints"), new GridBagConstraints(0, 0, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// Cleared for the same reason as txtParams: the tab is rebuilt on a language change.
		chbEducation.clear();
		int row = 1;
		for (Education education : Education.values()) {
			JCheckBox chbHint = WidgetManager.getCheckBox(KEY + ".Education." + education.name());
			chbEducation.put(education, chbHint);
			panel.add(chbHint, new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 15, 0, 5), 0, 0));
		}
		// The glue takes the spare height, keeping the check boxes at the top.
		panel.add(Box.createGlue(), new GridBagConstraints(0, row, 1, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		return panel;
	}

	/**
	 * Shows the active user's options.
	 * @param rescanLanguages true to look again for the language files of the
	 *        install folder
	 * @param selectFirstTab true to show the first tab, else the tab shown stays
	 */
	public void init(boolean rescanLanguages, boolean selectFirstTab) {
		// Refreshed before the list is refilled further down, so newly found language files
		// appear.
		if (rescanLanguages) {
			LocaleManager.refreshLocalizations();
		}
		// Read before any rebuild, since a rebuilt tabbed pane starts at its first tab and the old
		// selection would be lost.
		int tab = getSelectedTab();
		if (!LocaleManager.getLocale().equals(guiLocale)) {
			// the language changed since the texts were made
			getContentPane().removeAll();
			initGUI();
			getContentPane().validate();
		}

		SelnovikUser user = UserManager.getActiveUser();
		for (Map.Entry<String, JTextField> param : txtParams.entrySet()) {
			String value = user.getParameter(param.getKey());
			param.getValue().setText(value == null ? "" : value);
		}
		// Integer.parseInt throws NumberFormatException for null as for text that is not a number,
		// so a missing or bad value shows 1.
		spnRecentBooks.setValue(Integer.valueOf(parseInt(user.getParameter(SelnovikUser.MAX_ROBS), 1)));
		// Only the exact value "Y" checks the box; a missing value leaves it unchecked.
		chbMetric.setSelected("Y".equals(user.getParameter(SelnovikUser.METRIC_KEY)));

		pnlUpdates.init();

		DefaultListModel model = (DefaultListModel) lstLanguages.getModel();
		model.clear();
		for (Localization localization : LocaleManager.getAvailableLocalizations()) {
			model.addElement(localization);
		}
		// If no localization matches the current locale nothing is selected, and getSelectedLocale
		// then falls back to the current locale.
		setLocalization(LocaleManager.getLocale());

		// A set bit means the hint is not shown again, so a box is checked when its bit is clear;
		// for example flags 5 (bits 0 and 2) leaves ordinals 0 and 2 unchecked and ordinal 1
		// checked.
		int flags = parseInt(user.getParameter(SelnovikUser.DO_NOT_SHOW_AGAIN_FLAGS), 0);
		for (Map.Entry<Education, JCheckBox> hint : chbEducation.entrySet()) {
			hint.getValue().setSelected((flags & (1 << hint.getKey().ordinal())) == 0);
		}

		// tab may be -1 when no tab was selected; setSelectedTab ignores it.
		setSelectedTab(selectFirstTab ? TAB_USER : tab);
	}

	private static int parseInt(String value, int otherwise) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/**
	 * Selects the localization of the given locale in the language tab.
	 * @param locale the locale; null, or one without localization, changes nothing
	 */
	public void setLocalization(Locale locale) {
		if (locale == null) {
			return;
		}
		DefaultListModel model = (DefaultListModel) lstLanguages.getModel();
		for (int i = 0; i < model.size(); i++) {
			// Locale.equals compares language, country and variant, so "en" does not match
			// "en_US"; the first match wins.
			if (((Localization) model.get(i)).getLocale().equals(locale)) {
				lstLanguages.setSelectedIndex(i);
				lstLanguages.ensureIndexIsVisible(i);
				return;
			}
		}
	}

	public int getSelectedTab() {
		return tabs.getSelectedIndex();
	}

	public void setSelectedTab(int tab) {
		if (tab >= 0 && tab < tabs.getTabCount()) {
			tabs.setSelectedIndex(tab);
		}
	}

	public CustomizeStore getCustomizeStore() {
		return customizeStore;
	}

	/**
	 * @return the user options shown, by user parameter
	 */
	public Map<String, String> getUserParams() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (Map.Entry<String, JTextField> param : txtParams.entrySet()) {
			// Trimmed, so a field holding only spaces is stored as an empty string.
			params.put(param.getKey(), param.getValue().getText().trim());
		}
		// The spinner holds an Integer, stored as its decimal text.
		params.put(SelnovikUser.MAX_ROBS, spnRecentBooks.getValue().toString());
		params.put(SelnovikUser.METRIC_KEY, chbMetric.isSelected() ? "Y" : "N");
		return params;
	}

	/**
	 * @return the update settings shown ("updates", "updates_interval")
	 */
	public Map<String, String> getUpdateParams() {
		return pnlUpdates.getParams();
	}

	/**
	 * @return the language chosen: its language and country
	 */
	public Map<String, String> getLanguageParams() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		Locale locale = getSelectedLocale();
		params.put(Settings.KEY_LANG, locale.getLanguage());
		// Locale.getCountry gives an empty string for a locale without a country.
		params.put(Settings.KEY_COUNTRY, locale.getCountry());
		return params;
	}

	/**
	 * @return the hints not to show again, as the user parameter
	 *         "do_not_show_again_flags" keeps them: a number with the bit of
	 *         each such {@link Education} (1 &lt;&lt; its ordinal) set
	 */
	public String getEducationalParams() {
		int flags = 0;
		for (Map.Entry<Education, JCheckBox> hint : chbEducation.entrySet()) {
			if (!hint.getValue().isSelected()) {
				// Unchecked boxes set their bit; if only the hint of ordinal 1 is unchecked the
				// result is "2", and all checked gives "0".
				flags |= 1 << hint.getKey().ordinal();
			}
		}
		return Integer.toString(flags);
	}

	protected Locale getSelectedLocale() {
		Localization localization = (Localization) lstLanguages.getSelectedValue();
		// With no selection the program's current locale is used, so apply then sees no change of
		// language.
		return localization == null ? LocaleManager.getLocale() : localization.getLocale();
	}

	/**
	 * Stores the options shown as the active user's and, if another language
	 * was chosen, puts the program into it.
	 */
	protected void apply() {
		SelnovikUser user = UserManager.getActiveUser();
		for (Map.Entry<String, String> param : getUserParams().entrySet()) {
			user.setParameter(param.getKey(), param.getValue());
		}
		user.setParameter(SelnovikUser.DO_NOT_SHOW_AGAIN_FLAGS, getEducationalParams());
		Locale locale = getSelectedLocale();
		// Compared with the program's locale rather than guiLocale, which can differ if another
		// window changed the locale.
		boolean newLocale = !locale.equals(LocaleManager.getLocale());
		if (newLocale) {
			user.setLanguage(locale.getLanguage());
			user.setCountry(locale.getCountry());
		}
		// started tells whether a transaction was opened here; only then is it rolled back, and
		// the exception is rethrown so the OK handler does not close the dialog.
		boolean started = DaoManager.startTransaction();
		try {
			DaoManager.getUserDao().makePersistent(user);
			DaoManager.commitTransaction(started);
		} catch (RuntimeException e) {
			if (started) {
				DaoManager.rollbackTransaction();
			}
			throw e;
		}
		// Reached only when persisting did not throw.
		pnlUpdates.store(user);

		if (newLocale) {
			// The locale is set before relocalizing, since the windows take their texts from the
			// current locale.
			LocaleManager.setLocale(locale);
			relocalizeWindows();
		}
	}

	/**
	 * Puts the texts of the open windows into the current language.
	 */
	public static void relocalizeWindows() {
		for (Window window : Window.getWindows()) {
			// Disposed windows are skipped, as are windows without a Swing root pane, since the
			// localizer works from the root pane down.
			if (window.isDisplayable() && window instanceof RootPaneContainer) {
				ComponentLocalizer.updateComponentsTreeLocalization(((RootPaneContainer) window).getRootPane());
				window.validate();
				window.repaint();
			}
		}
	}

	protected void importSettings() {
		try {
			Settings.importSettings(this);
		} catch (RuntimeException e) {
			// Logged and shown to the user with the exception's message, so a failed import leaves
			// the dialog open.
			Logger.getLogger(OptionsDialog.class).warn("", e);
			JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}

	protected void exportSettings() {
		try {
			Settings.exportSettings(this);
		} catch (Exception e) {
			Logger.getLogger(OptionsDialog.class).warn("", e);
			// Unlike importSettings this catches checked exceptions too, and prefixes a localized
			// failure text to the message.
			JOptionPane.showMessageDialog(this, LocaleBundle.getText(KEY + ".ExportFailed") + "\n" + e.getMessage(),
					getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}
}
