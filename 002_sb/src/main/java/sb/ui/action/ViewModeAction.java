/*
 * An action tied to one view mode; performing it hands that mode to the editor's view mode tool
 * bar.
 */
package sb.ui.action;

import java.awt.event.ActionEvent;

import sb.ui.editor.Editor;
import sb.ui.editor.ViewModeToolbar.ViewMode;

/**
 * Shows the book, the study guide, or both.
 */
public class ViewModeAction extends SBAction {

    private final Editor editor;

    private final ViewMode mode;

    public ViewModeAction(Editor editor, ViewMode mode) {
        this.editor = editor;
        this.mode = mode;
        refreshLocale();
    }

    @Override
    public String getActionKey() {
        // The key ends with the constant's name; e.g. a mode named X gives
        // sb.ui.action.ViewModeAction.X.
        return mode == null ? null : "sb.ui.action.ViewModeAction." + mode.name();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.getViewModeToolbar().setViewMode(mode);
    }
}
