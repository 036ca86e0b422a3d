/*
 * Applies locale-based component orientation to single components and walks a Swing component tree
 * to refresh localized text, icons and actions. The tree walk goes into a dialog's or frame's menu
 * bar and root pane. Labels and buttons are rebuilt from their "ResourceKey" client property, or,
 * for menu items, from their action or name. Menus go into their menu components, and any other
 * container orients each child and goes into it. The locale is read from LocaleManager.getLocale()
 * at each refresh.
 */
package sb.widget;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;

import sb.ui.action.SBAction;
import sb.util.LocaleManager;
import sb.util.bundle.LocaleBundle;

public class ComponentLocalizer {

    public ComponentLocalizer() {}

    /**
     * Only orientation is set, from ComponentOrientation.getOrientation; an English locale gives
     * left-to-right, an Arabic one right-to-left, and text and icons are left alone.
     */
    public static void localize(final Component comp, final Locale locale) {

        final ComponentOrientation co = ComponentOrientation.getOrientation(locale);
        comp.setComponentOrientation(co);
    }

    public static void updateComponentsTreeLocalization(
            final Container container) {

        // Ends the recursion when a frame or dialog has no menu bar, because getJMenuBar then
        // returns null.
        if (null == container) {
            return;
        }

        if (container instanceof JDialog) {

            updateComponentsTreeLocalization(((JDialog) container).getJMenuBar());
            updateComponentsTreeLocalization(((JDialog) container).getRootPane());

        } else if (container instanceof JFrame) {

            updateComponentsTreeLocalization(((JFrame) container).getJMenuBar());
            updateComponentsTreeLocalization(((JFrame) container).getRootPane());

        } else if (container instanceof JLabel) {

            final JLabel label = ((JLabel) container);
            final String id = (String) label.getClientProperty("ResourceKey");
            // A label with no resource key is skipped entirely, including its orientation.
            if (null == id) {
                return;
            }
            ComponentLocalizer.localize(label, LocaleManager.getLocale());
            label.setText(LocaleBundle.getText(id));
            label.setIcon(LocaleBundle.getImageIcon(id));

        } else if (container instanceof AbstractButton) {

            final AbstractButton button = (AbstractButton) container;
            Object id = button.getClientProperty("ResourceKey");
            if (null == id && container instanceof JMenuItem) {
                // the widget factory keeps a menu's key as its name, a menu item's in its action
                id = button.getAction() instanceof SBAction ? button.getAction() : button.getName();
            }
            if (null == id) {
                return;
            }

            // The SBAction is refreshed before setAction, so the button copies the updated text
            // and icon from the action.
            if (id instanceof Action) {

                if (id instanceof SBAction) {
                    ((SBAction) id).refreshLocale();
                }
                button.setAction((Action) id);

            } else {

                AbstractButtonLocalizer.localize(
                        button, LocaleManager.getLocale(), (String) id);
            }

            // After the refresh, menu items drop their icon and tooltip, and toggle buttons drop
            // their text.
            if (container instanceof JMenuItem) {

                final JMenuItem menuItem = (JMenuItem) container;
                menuItem.setIcon(null);
                menuItem.setToolTipText(null);

            } else if (container instanceof JToggleButton) {

                final JToggleButton tggleButton = (JToggleButton) container;
                tggleButton.setText("");
            }

            // A menu's items are not among its getComponents children, so getMenuComponents is
            // walked instead.
            if (container instanceof JMenu) {

                final Component[] comps = ((JMenu) container).getMenuComponents();
                for (Component comp : comps) {
                    if (comp instanceof Container) {
                        updateComponentsTreeLocalization((Container) comp);
                    }
                }
            }

        } else {

            // Each child is oriented before its own subtree, but this container's own orientation
            // is not changed here.
            final Component[] comps = container.getComponents();
            for (Component comp : comps) {
                localize(comp, LocaleManager.getLocale());
                if (comp instanceof Container) {
                    updateComponentsTreeLocalization((Container) comp);
                }
            }
        }
    }
}
