package sb.ui.action;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import sb.ui.editor.Editor;
import sb.ui.editor.ViewModeToolbar.ViewMode;
import sb.util.bundle.LocaleBundle;

/**
 * Base of the actions that insert or delete a number of pages in the shown
 * booklet of the active book: the study guide when only the study guide is
 * shown, else the book.
 */
abstract class PageCountAction extends SBAction {

    protected final Editor editor;

    PageCountAction(Editor editor) {
        this.editor = editor;
    }

    /**
     * @return true to work on the book, false to work on the study guide
     */
    protected boolean isInContent() {
        return editor.getActiveBook().getStudyGuide() == null
                || !ViewMode.StudyGuide.equals(editor.getViewModeToolbar().getViewMode());
    }

    /**
     * Asks how many pages.
     *
     * @return the number chosen, or null if the user cancelled
     */
    protected Integer askPageCount() {
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(1, 1, 500, 1));
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        JLabel label = new JLabel(LocaleBundle.loadText(getActionKey() + ".count") + " ");
        label.setLabelFor(spinner);
        panel.add(label);
        panel.add(spinner);
        int result = JOptionPane.showConfirmDialog(editor, panel, LocaleBundle.loadText(getActionKey()),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result != JOptionPane.OK_OPTION) {
            return null;
        }
        return (Integer) spinner.getValue();
    }
}
