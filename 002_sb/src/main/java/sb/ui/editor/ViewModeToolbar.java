package sb.ui.editor;

import java.util.EnumMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import sb.ui.action.ViewModeAction;
import sb.widget.WidgetManager;

/**
 * Tool bar choosing what the editor shows of the active book: the book, its
 * study guide, or both side by side.
 */
public class ViewModeToolbar extends JToolBar {

    /**
     * What the table top shows.
     */
    public enum ViewMode {
        /** the book only */
        Book,
        /** the study guide only */
        StudyGuide,
        /** the study guide beside the book */
        Both
    }

    private final Editor editor;

    private final Map<ViewMode, ViewModeAction> actions = new EnumMap<ViewMode, ViewModeAction>(ViewMode.class);

    private final Map<ViewMode, JToggleButton> buttons = new EnumMap<ViewMode, JToggleButton>(ViewMode.class);

    private ViewMode viewMode = ViewMode.Book;

    public ViewModeToolbar(Editor editor) {
        this.editor = editor;
        ButtonGroup group = new ButtonGroup();
        for (ViewMode mode : ViewMode.values()) {
            ViewModeAction action = new ViewModeAction(editor, mode);
            actions.put(mode, action);
            JToggleButton button = WidgetManager.getToolbarToggleButton(action);
            group.add(button);
            buttons.put(mode, button);
            add(button);
        }
        buttons.get(viewMode).setSelected(true);
        setFloatable(false);
        setRollover(true);
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    /**
     * Shows the given part of the active book and selects its button.
     *
     * @param mode
     *            a {@link ViewMode}
     */
    public void setViewMode(ViewMode mode) {
        viewMode = mode;
        buttons.get(viewMode).setSelected(true);
        editor.showViewMode(viewMode);
    }

    /**
     * @return the action that switches to the given mode
     */
    public ViewModeAction getAction(ViewMode mode) {
        return actions.get(mode);
    }

    /**
     * Enables the modes: the book is always there, the study guide only if
     * the book has one.
     *
     * @param bookOpen
     *            whether a book is shown
     * @param hasStudyGuide
     *            whether the shown book has a study guide
     */
    public void setModesEnabled(boolean bookOpen, boolean hasStudyGuide) {
        actions.get(ViewMode.Book).setEnabled(bookOpen);
        actions.get(ViewMode.StudyGuide).setEnabled(bookOpen && hasStudyGuide);
        actions.get(ViewMode.Both).setEnabled(bookOpen && hasStudyGuide);
    }
}
