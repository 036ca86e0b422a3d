package sb.ui.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import sb.ui.editor.Editor;

/**
 * Quits the program from the editor's application menu (the Quit item of
 * the Mac application menu).
 */
public class ExitFromEditMenubarListener implements ActionListener {

    private final Editor editor;

    public ExitFromEditMenubarListener(Editor editor) {
        this.editor = editor;
    }

    public void actionPerformed(ActionEvent e) {
        editor.quit();
    }
}
