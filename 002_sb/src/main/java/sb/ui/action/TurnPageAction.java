/*
 * An action bound to one Direction turns the booklet of a navigation tool bar. The constant
 * supplies the action key and icon name. actionPerformed computes a target index from the tool
 * bar's first, current and last indexes and its step, and asks the tool bar to turn there only
 * when the target differs from the current index.
 */
package sb.ui.action;

import java.awt.event.ActionEvent;

import sb.ui.editor.toolbar.PageNavigationToolBar;

/**
 * Turns the pages of the booklet of a navigation tool bar: to the first or
 * last page, or a page (a spread) back or forward.
 */
public class TurnPageAction extends SBAction {

    /**
     * Where to turn.
     */
    public enum Direction {
        FIRST("sb.ui.action.TurnPageAction.first", "go-first"),
        PREVIOUS("sb.ui.action.TurnPageAction.previous", "go-previous"),
        NEXT("sb.ui.action.TurnPageAction.next", "go-next"),
        LAST("sb.ui.action.TurnPageAction.last", "go-last");

        private final String actionKey;

        private final String iconKey;

        private Direction(String actionKey, String iconKey) {
            this.actionKey = actionKey;
            this.iconKey = iconKey;
        }
    }

    private final PageNavigationToolBar toolBar;

    private final Direction direction;

    public TurnPageAction(PageNavigationToolBar toolBar, Direction direction) {
        this.toolBar = toolBar;
        this.direction = direction;
        refreshLocale();
    }

    @Override
    public String getActionKey() {
        return direction == null ? null : direction.actionKey;
    }

    @Override
    public String getIconKey() {
        return direction == null ? null : direction.iconKey;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Nothing happens while the tool bar shows no booklet.
        if (toolBar.getBooklet() == null) {
            return;
        }
        int current = toolBar.getCurrentIndex();
        int target;
        switch (direction) {
        case FIRST:
            target = toolBar.getFirstIndex();
            break;
        case PREVIOUS:
            // Steps back by the tool bar's step, but never before the first index; e.g. current 3,
            // step 2, first 0 gives 1, and current 1 gives 0.
            target = Math.max(toolBar.getFirstIndex(), current - toolBar.getStep());
            break;
        case NEXT:
            // Steps forward but never past the last index; e.g. current 8, step 2, last 9 gives 9.
            target = Math.min(toolBar.getLastIndex(), current + toolBar.getStep());
            break;
        default:
            target = toolBar.getLastIndex();
            break;
        }
        // No turn is requested when the target is the current page, as with NEXT on the last page.
        if (target != current) {
            toolBar.turn(target);
        }
    }
}
