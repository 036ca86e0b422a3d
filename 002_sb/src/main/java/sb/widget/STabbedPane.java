/*
 * Tabbed pane with tabs down the right side that marks the selected tab through its icon. Off the
 * Mac, addTab stores a vertical text icon per tab and pads its label to at least 120 high. The
 * change listener passes each new selection to highlightTab, which restyles all stored icons. On
 * the Mac, tabs get plain localized titles and no icon is stored.
 */
package sb.widget;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sb.util.Platform;
import sb.util.bundle.LocaleBundle;

public class STabbedPane extends JTabbedPane {

    private final List<JComponent> tabs = new ArrayList<JComponent>();
    /**
     * Filled only off the Mac, so its indices match tab indices only there; on the Mac it stays
     * empty and highlightTab does nothing.
     */
    private final List<VTextIcon> tabIcons = new ArrayList<VTextIcon>();

    public STabbedPane() {
        super();
        
        setTabPlacement(RIGHT);
        setTabLayoutPolicy(SCROLL_TAB_LAYOUT);
        setBorder(null);
        addChangeListener(new TabListener());
    }

    public void addTab(JComponent comp, String tabId) {
        if (Platform.isMac()) {
            tabs.add(comp);
            addTab(LocaleBundle.loadText(tabId), comp);
        } else {
            tabs.add(comp);
            VTextIcon icon = createTabIcon(comp, tabId);
            tabIcons.add(icon);
            addTab("", icon, comp);

            padLabel(icon, 120);
        }
    }

    private static VTextIcon createTabIcon(JComponent tab, String id)  {
        return new VTextIcon(tab, 4, id);
    }

    public VTextIcon getTabIcon(int index) {
        return (VTextIcon)tabIcons.get(index);
    }

    /**
     * Sets style 1 on the icon of the given tab and style 0 on all others.
     */
    public void highlightTab(int tab) {
        for (int i = 0; i < tabIcons.size(); i ++) {            
            VTextIcon icon = (VTextIcon)tabIcons.get(i);
            if (i == tab) {
                icon.setStyle(1);
            }
            else {
                icon.setStyle(0);
            }            
        }
    }

    private class TabListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            JTabbedPane tp = (JTabbedPane)e.getSource();
            // An index of -1, when no tab is selected, matches no icon, so all icons get style 0.
            int index = tp.getSelectedIndex();
            highlightTab(index);
        }
    }

    private static void padLabel(VTextIcon icon, int targetHeight) {
        StringBuffer label = new StringBuffer(icon.getText());

        // Adds one space on each side per pass so the text stays centered, repeating while the
        // icon is shorter than targetHeight; an icon already that tall is left as is.
        while (icon.getIconHeight() < targetHeight) {
            label.append(' ');
            label.insert(0, ' ');
            icon.setLabel(label.toString());
        }
    }
}
