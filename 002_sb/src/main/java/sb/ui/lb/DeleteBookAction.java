/*
 * Asks for confirmation and then deletes the books selected in the library browser's result pane,
 * using a background task with a progress indicator. The two dialog strings are loaded once when
 * the class is initialized, while the button labels are loaded again on every action.
 */
package sb.ui.lb;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.JOptionPane;

import sb.task.DeleteBookTask;
import sb.ui.action.SBAction;
import sb.util.ProgressIndicator;
import sb.util.bundle.LocaleBundle;

class DeleteBookAction extends SBAction {

	private final LibraryBrowser browser;

	private static final String confirmMsg;

	private static final String confirmTtl;
	static {
		confirmMsg = LocaleBundle
				.loadText("sb.ui.LibraryBrowser.DeleteBookAction.confirmMsg");
		confirmTtl = LocaleBundle
				.loadText("sb.ui.LibraryBrowser.DeleteBookAction.confirmTtl");
	}

	DeleteBookAction(LibraryBrowser browser) {
		this.browser = browser;
	}

	public void actionPerformed(ActionEvent e) {

		String delete = LocaleBundle.loadText(getActionKey());

		String cancel = LocaleBundle.loadText("btn.Default.Cancel");
		Object[] opts = { delete, cancel };
		int userSelection = JOptionPane.showOptionDialog(browser, confirmMsg,
				confirmTtl, JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, opts, delete);
		// Index 0 is the delete option because it comes first in opts. Cancel gives 1 and closing
		// the dialog gives -1, and both of these skip deletion.
		if (userSelection == 0) {
			deleteSelected();
		}

	}

	private void deleteSelected() {
		// Result loading is stopped before the selection is read and handed to the delete task.
		browser.getResultPane().getResultPaneModel().stopLoading();
		Collection<String> bookCodes = browser.getResultPane()
				.getSelectedBookCodes();
		DeleteBookTask task = new LbDeleteBookTask(browser, bookCodes,
				new ProgressIndicator(browser));
		task.start();

	}

	@Override
	public String getActionKey() {
		return "sb.ui.LibraryBrowser.DeleteBookAction";
	}

}
