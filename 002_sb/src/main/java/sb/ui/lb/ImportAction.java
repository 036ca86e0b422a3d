/*
 * Lets the user pick files or directories and imports them into the library with an LBImportTask
 * that reports on the browser's progress indicator. The chooser is built on first use and kept, so
 * later dialogs reuse the same instance and its settings.
 */
package sb.ui.lb;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;

import sb.ui.action.SBAction;
import sb.ui.exim.EximFileChooser;
import sb.util.bundle.LocaleBundle;

class ImportAction extends SBAction {

	private EximFileChooser fileChooser;

	protected final LibraryBrowser browser;

	ImportAction(LibraryBrowser browser) {
		this.browser = browser;
	}

	public void actionPerformed(final ActionEvent e) {

		List<File> sefFiles = showImportFileSelectionDialog(browser);
		// A null list means the dialog was not approved, so nothing is imported.
		if (sefFiles == null) {
			return;
		}

		new LBImportTask(browser, sefFiles, browser.getProgressIndicator())
				.start();

	}

	public List<File> showImportFileSelectionDialog(Component parent) {

		if (fileChooser == null) {
			fileChooser = new EximFileChooser(JFileChooser.FILES_AND_DIRECTORIES);

			fileChooser.setFileView(fileChooser.getFileView());

			fileChooser.setText("btn.selectBooksDlg.Import");
			fileChooser.setMultiSelectionEnabled(true);

		}

		int userResponse = fileChooser.showDialog(parent, LocaleBundle
				.loadText("mit.Default.Import"));
		if (userResponse == JFileChooser.APPROVE_OPTION) {
			// Multi-selection is enabled, so the list may hold several files and directories
			// together.
			return Arrays.asList(fileChooser.getSelectedFiles());
		}
		return null;
	}

	@Override
	public String getActionKey() {

		return "sb.ui.LibraryBrowser.ImportAction";
	}

	public String getIconKey() {
		return "import-book";
	}

}
