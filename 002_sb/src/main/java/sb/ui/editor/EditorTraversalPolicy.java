package sb.ui.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

import javax.swing.LayoutFocusTraversalPolicy;

/**
 * The editor's focus order: the order of the components on screen, except
 * while a page item is re-stacked on its surface (set with
 * {@link #setReordering(boolean)}): then focus stays where it is instead of
 * moving on when the item is taken off its layer for a moment.
 */
public class EditorTraversalPolicy extends FocusTraversalPolicy {

    private final LayoutFocusTraversalPolicy order = new LayoutFocusTraversalPolicy();

    private boolean reordering;

    public void setReordering(boolean reordering) {
        this.reordering = reordering;
    }

    public boolean isReordering() {
        return reordering;
    }

    @Override
    public Component getComponentAfter(Container container, Component component) {
        if (reordering) {
            return component;
        }
        return order.getComponentAfter(container, component);
    }

    @Override
    public Component getComponentBefore(Container container, Component component) {
        if (reordering) {
            return component;
        }
        return order.getComponentBefore(container, component);
    }

    @Override
    public Component getFirstComponent(Container container) {
        return order.getFirstComponent(container);
    }

    @Override
    public Component getLastComponent(Container container) {
        return order.getLastComponent(container);
    }

    @Override
    public Component getDefaultComponent(Container container) {
        return order.getDefaultComponent(container);
    }
}
