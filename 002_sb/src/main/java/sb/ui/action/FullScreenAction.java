package sb.ui.action;

import java.awt.event.ActionEvent;

import sb.ui.editor.Editor;

/**
 * Shows the active book on the whole screen, or leaves the full screen.
 */
public class FullScreenAction extends SBAction {

    private final Editor editor;

    private final boolean enter;

    /**
     * @param enter
     *            true for the action that shows the full screen, false for the one that leaves it
     */
    public FullScreenAction(Editor editor, boolean enter) {
        this.editor = editor;
        this.enter = enter;
        refreshLocale();
        setEnabled(!enter);
    }

    @Override
    public String getActionKey() {
        return "sb.ui.action.FullScreenAction." + (enter ? "enter" : "leave");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.setFullScreen(enter);
    }
}
