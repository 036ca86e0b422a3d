package sb.ui.action;

import java.awt.event.ActionEvent;

import sb.ui.editor.Editor;

/**
 * Shows the active book's content in the pattern view, or as spreads of pages again (the layout view).
 */
public class PatternViewAction extends SBAction {

    private final Editor editor;

    private final boolean pattern;

    /**
     * @param pattern
     *            true for the action that shows the pattern view, false for the layout view
     */
    public PatternViewAction(Editor editor, boolean pattern) {
        this.editor = editor;
        this.pattern = pattern;
        refreshLocale();
    }

    @Override
    public String getActionKey() {
        return "sb.ui.action.PatternViewAction." + (pattern ? "pattern" : "layout");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.setPatternView(pattern);
    }
}
