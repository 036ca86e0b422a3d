package sb.widget;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A split pane with a tabbed pane on the left and the main content on the
 * right (added with the "right" constraint). The tabbed pane is either
 * expanded, showing the selected tab beside the content, or collapsed to its
 * strip of tabs. Clicking another tab expands the pane; clicking the
 * selected tab expands or collapses it. The width of the expanded pane is
 * kept when the user moves the divider.
 */
public class TabbedSplitPane extends JSplitPane {

    /** Room beside the tab strip when collapsed. */
    private static final int STRIP_MARGIN = 6;

    private final STabbedPane tabbedPane;

    private boolean expanded;

    /** Divider location of the expanded pane; -1 until known. */
    private int expandedLocation = -1;

    /** True while this class moves the divider itself. */
    private boolean moving;

    /** Time of the mouse press that selected a tab; -1 if none. */
    private long selectingPressWhen = -1;

    public TabbedSplitPane(STabbedPane tabbedPane) {
        super(HORIZONTAL_SPLIT);
        this.tabbedPane = tabbedPane;
        setLeftComponent(tabbedPane);
        setBorder(null);
        tabbedPane.addChangeListener(new SelectionListener());
        tabbedPane.addMouseListener(new TabClickListener());
        addPropertyChangeListener(DIVIDER_LOCATION_PROPERTY, new DividerListener());
    }

    public STabbedPane getTabbedPane() {
        return tabbedPane;
    }

    /**
     * @return true if the selected tab is shown beside the content
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * @return true if the pane is expanded and shows the given tab
     */
    public boolean isExpanded(int tabIndex) {
        return expanded && tabbedPane.getSelectedIndex() == tabIndex;
    }

    /**
     * Expands the tabbed pane to its last width (at first its preferred
     * width) or collapses it to its strip of tabs.
     */
    public void setExpanded(boolean expand) {
        expanded = expand;
        moving = true;
        try {
            if (expand) {
                setDividerLocation(expandedLocation > 0 ? expandedLocation
                        : tabbedPane.getPreferredSize().width);
            } else {
                setDividerLocation(getCollapsedLocation());
            }
        } finally {
            moving = false;
        }
    }

    /**
     * Handles a click on the selected tab: collapses the expanded pane,
     * expands the collapsed one.
     */
    public void handleClick() {
        setExpanded(!expanded);
    }

    /**
     * Enables or disables all tabs; disabled tabs are collapsed.
     */
    public void setTabsEnabled(boolean enabled) {
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            tabbedPane.setEnabledAt(i, enabled);
        }
        if (!enabled) {
            setExpanded(false);
        }
        tabbedPane.repaint();
    }

    /**
     * @return the divider location that leaves only the strip of tabs
     */
    private int getCollapsedLocation() {
        int stripWidth = 0;
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            Rectangle bounds = tabbedPane.getBoundsAt(i);
            if (bounds != null) {
                stripWidth = Math.max(stripWidth, bounds.width);
            }
        }
        return stripWidth + tabbedPane.getInsets().left + tabbedPane.getInsets().right + STRIP_MARGIN;
    }

    /**
     * Notes whether a tab was selected by a mouse press.
     */
    private class SelectionListener implements ChangeListener {

        public void stateChanged(ChangeEvent e) {
            AWTEvent current = EventQueue.getCurrentEvent();
            if (current instanceof MouseEvent && current.getID() == MouseEvent.MOUSE_PRESSED) {
                selectingPressWhen = ((MouseEvent) current).getWhen();
            } else {
                selectingPressWhen = -1;
            }
        }
    }

    /**
     * Expands the pane when another tab is clicked, toggles it when the
     * selected tab is clicked.
     */
    private class TabClickListener extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            int index = tabbedPane.indexAtLocation(e.getX(), e.getY());
            if (index < 0 || !tabbedPane.isEnabledAt(index)) {
                return;
            }
            if (e.getWhen() == selectingPressWhen) {
                setExpanded(true);
            } else {
                handleClick();
            }
            selectingPressWhen = -1;
        }
    }

    /**
     * Follows the divider when the user moves it.
     */
    private class DividerListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            if (moving) {
                return;
            }
            int location = getDividerLocation();
            if (location > getCollapsedLocation() + STRIP_MARGIN) {
                expanded = true;
                expandedLocation = location;
            } else {
                expanded = false;
            }
        }
    }
}
