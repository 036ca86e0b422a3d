/*
 * Shows the library browser by calling its display method.
 */
package sb.ui.action;

import java.awt.event.ActionEvent;

import sb.ui.editor.Editor;

/**
 * Opens the library browser over the editor, to open other books.
 */
public class OpenLibraryAction extends SBAction {

    private final Editor editor;

    public OpenLibraryAction(Editor editor) {
        this.editor = editor;
        // Without this the action would stay disabled, as SBAction disables every action when it
        // is built.
        setEnabled(true);
    }

    @Override
    public String getActionKey() {
        return "sb.ui.action.OpenLibraryAction";
    }

    @Override
    public String getIconKey() {
        return "document-open";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.getLibraryBrowser().display();
    }
}
