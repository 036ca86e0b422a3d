package sb.ui.editor.options;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import sb.ui.editor.Editor;
import sb.util.bundle.LocaleBundle;
import sb.util.settings.Group;
import sb.util.settings.Settings;
import sb.util.settings.SettingsGroup;
import sb.widget.SDialog;
import sb.widget.WidgetManager;

/**
 * Asks for the settings file to export to or import from, and which groups of
 * settings to take. {@link Settings} drives it: for an export it shows every
 * group; for an import it first lets the user choose the file, then shows the
 * groups the file holds. A modal result of 0 means confirmed.
 */
public class ImportExportPrefsDialog extends SDialog {

	private static final String KEY = "sb.ui.editor.options.ImportExportPrefsDialog";
	private static final String EXTENSION = "zip";

	public static enum DialogMode {
		Import, Export
	}

	protected DialogMode mode = DialogMode.Export;
	/** the groups offered, in the order given */
	protected final List<Group> groups = new ArrayList<Group>();
	/** the check box of each group offered */
	protected final List<JCheckBox> chbGroups = new ArrayList<JCheckBox>();

	protected JLabel lblFile;
	protected JTextField txtFile;
	protected JButton btnBrowse;
	protected JPanel pnlGroups;
	protected JButton btnOk;
	protected JButton btnCancel;

	public ImportExportPrefsDialog(Frame owner) {
		super(owner, KEY + ".ExportTitle", true);
		initGUI();
	}

	public ImportExportPrefsDialog(Dialog owner) {
		super(owner, KEY + ".ExportTitle", true);
		initGUI();
	}

	protected void initGUI() {
		lblFile = WidgetManager.getTextLabel();
		txtFile = WidgetManager.getTextField();
		txtFile.setColumns(30);
		lblFile.setLabelFor(txtFile);
		txtFile.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				validateData();
			}

			public void removeUpdate(DocumentEvent e) {
				validateData();
			}

			public void changedUpdate(DocumentEvent e) {
				validateData();
			}
		});
		btnBrowse = WidgetManager.getButton();
		btnBrowse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showFileChooser();
			}
		});

		pnlGroups = new JPanel(new GridLayout(0, 2));

		btnOk = WidgetManager.getButton();
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (validateData()) {
					modalResult = 0;
					if (mode == DialogMode.Import) {
						OptionsDialog options = findOptionsDialog();
						if (options != null) {
							options.getCustomizeStore().setGroups(getGroups());
						}
					}
					setVisible(false);
				}
			}
		});
		btnCancel = WidgetManager.getButton();
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				modalResult = 2;
				setVisible(false);
			}
		});

		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlButtons.add(btnOk);
		pnlButtons.add(btnCancel);

		getContentPane().setLayout(new GridBagLayout());
		getContentPane().add(lblFile, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		getContentPane().add(txtFile, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		getContentPane().add(btnBrowse, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		getContentPane().add(pnlGroups, new GridBagConstraints(0, 1, 3, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
		getContentPane().add(pnlButtons, new GridBagConstraints(0, 2, 3, 1, 1, 0, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		getRootPane().setDefaultButton(btnOk);
		localizeTexts();
	}

	/**
	 * Puts the texts of the dialog into the current language (the dialog is
	 * kept from one use to the next).
	 */
	protected void localizeTexts() {
		lblFile.setText(LocaleBundle.getText(KEY + ".File"));
		LocaleBundle.setHotKeySafe(lblFile, KEY + ".File");
		localizeText(btnBrowse, KEY + ".Browse");
		localizeText(btnOk, "btn.Default.Ok");
		localizeText(btnCancel, "btn.Default.Cancel");
		pnlGroups.setBorder(BorderFactory.createTitledBorder(LocaleBundle.getText(KEY + ".Groups")));
	}

	private static void localizeText(JButton button, String key) {
		button.setText(LocaleBundle.getText(key));
		LocaleBundle.setHotKeySafe(button, key);
	}

	/**
	 * Prepares the dialog for an import or an export. An export offers every
	 * group; an import offers the groups of the file, given later by
	 * {@link #setGroups(List)}.
	 * @param mode import or export
	 */
	public void setMode(DialogMode mode) {
		this.mode = mode;
		modalResult = 2;
		localizeTexts();
		boolean export = mode == DialogMode.Export;
		setTitle(LocaleBundle.loadText(KEY + (export ? ".ExportTitle" : ".ImportTitle")));
		txtFile.setEditable(export);
		btnBrowse.setVisible(export);
		List<Group> all = new ArrayList<Group>();
		if (export) {
			for (Group group : Settings.defaults) {
				all.add(new Group(group.getValue(), true));
			}
		}
		setGroups(all);
	}

	/**
	 * Lets the user choose the settings file with a file chooser.
	 */
	public void showFileChooser() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter(LocaleBundle.getText(KEY + ".FileType"), EXTENSION));
		File current = getSelectedFile();
		if (current != null) {
			chooser.setSelectedFile(current);
		}
		int result = mode == DialogMode.Export ? chooser.showSaveDialog(getChooserParent())
				: chooser.showOpenDialog(getChooserParent());
		if (result == JFileChooser.APPROVE_OPTION) {
			txtFile.setText(chooser.getSelectedFile().getAbsolutePath());
		} else if (mode == DialogMode.Import) {
			txtFile.setText("");
		}
	}

	private Window getChooserParent() {
		return isVisible() ? this : getOwner();
	}

	/**
	 * Checks the file and the groups chosen, and enables the OK button if
	 * they will do: a file to import must exist, a file to export must be in
	 * an existing folder, and at least one of the groups offered must be chosen.
	 * @return true if they will do
	 */
	public boolean validateData() {
		File file = getSelectedFile();
		boolean valid = file != null;
		if (valid && mode == DialogMode.Import) {
			valid = file.isFile() && file.canRead();
		} else if (valid) {
			File folder = file.getAbsoluteFile().getParentFile();
			valid = !file.isDirectory() && folder != null && folder.isDirectory();
		}
		if (valid && !groups.isEmpty()) {
			valid = !getGroups().isEmpty();
		}
		btnOk.setEnabled(valid);
		return valid;
	}

	/**
	 * @return the file chosen (with the zip extension added to a file to
	 *         export that has none), or null
	 */
	public File getSelectedFile() {
		String path = txtFile.getText().trim();
		if (path.length() == 0) {
			return null;
		}
		File file = new File(path);
		if (mode == DialogMode.Export && file.getName().indexOf('.') < 0) {
			file = new File(path + '.' + EXTENSION);
		}
		return file;
	}

	/**
	 * @return the groups chosen
	 */
	public List<Group> getGroups() {
		List<Group> result = new ArrayList<Group>();
		for (int i = 0; i < groups.size(); i++) {
			Group group = groups.get(i);
			group.setSelected(chbGroups.get(i).isSelected());
			if (group.isSelected()) {
				result.add(group);
			}
		}
		return result;
	}

	/**
	 * Offers the given groups, chosen as they are selected.
	 * @param settings the groups
	 */
	public void setGroups(List<Group> settings) {
		groups.clear();
		chbGroups.clear();
		pnlGroups.removeAll();
		ItemListener validator = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				validateData();
			}
		};
		for (Group group : settings) {
			SettingsGroup value = group.getValue();
			JCheckBox chbGroup = WidgetManager.getCheckBox(KEY + ".Group." + value.name());
			if (chbGroup.getText() == null || chbGroup.getText().length() == 0) {
				chbGroup.setText(value.name());
			}
			chbGroup.setSelected(group.isSelected());
			chbGroup.addItemListener(validator);
			groups.add(group);
			chbGroups.add(chbGroup);
			pnlGroups.add(chbGroup);
		}
		pnlGroups.revalidate();
		validateData();
	}

	private OptionsDialog findOptionsDialog() {
		if (getOwner() instanceof OptionsDialog) {
			return (OptionsDialog) getOwner();
		}
		if (getOwner() instanceof Editor) {
			return ((Editor) getOwner()).getEditorDialogManager().getOptionsDialog();
		}
		return null;
	}
}
