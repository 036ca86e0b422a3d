/*
 * Hands quitting to the editor's quit method.
 */
package sb.ui.action;

import java.awt.event.ActionEvent;

import sb.ui.editor.Editor;

/**
 * Ends the program, asking first whether to save the changed books.
 */
public class QuitAction extends SBAction {

    private final Editor editor;

    public QuitAction(Editor editor) {
        this.editor = editor;
        // Without this the action would stay disabled, as SBAction disables every action when it
        // is built.
        setEnabled(true);
    }

    @Override
    public String getActionKey() {
        return "sb.ui.action.QuitAction";
    }

    @Override
    public String getIconKey() {
        return "system-log-out";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.quit();
    }
}
