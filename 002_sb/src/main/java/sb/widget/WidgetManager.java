/*
 * Static entry point for building Swing widgets, borders, separators, spinners and tooltips. Every
 * getter passes its arguments unchanged to one shared BaseWidgetFactory, created once with a US
 * locale when the class first loads. So every widget comes from the same factory state, and
 * callers never create a factory themselves. Two methods do more than forward: localize sets a
 * component's reading direction from the LocaleManager locale, and getTextMenuItem strips a
 * factory-built menu item down to text only.
 */
package sb.widget;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Window;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;

import sb.util.LocaleManager;

/**
 * Every member is static and no instance is ever needed, so this one factory serves the whole
 * program.
 */
public class WidgetManager {
	/**
	 * Set to US at load and only read here to build the factory, so the factory gets US no matter
	 * what LocaleManager later reports.
	 */
	private static Locale locale = Locale.US;
	/**
	 * Static fields initialize in textual order, so locale is already set here; swapping the two
	 * lines would make this an illegal forward reference.
	 */
	private static BaseWidgetFactory factory = new BaseWidgetFactory(locale);

	/*
     * Set the Component's orientation to match the current Locale
 	*/
	public static void localize(Component c) {
		// Uses the LocaleManager locale, not the locale field above, so widgets may be built for
		// US text yet laid out for another language. getOrientation gives RIGHT_TO_LEFT for
		// languages such as Arabic or Hebrew and LEFT_TO_RIGHT for English.
		ComponentOrientation co = ComponentOrientation.getOrientation(LocaleManager.getLocale());
		// setComponentOrientation changes only c, not its children, so each child of a container
		// must be localized on its own.
		c.setComponentOrientation(co);
	}

	/**
	 * Like every getter below, this forwards name and bevelType without checking them, so any
	 * range or null handling happens in the factory.
	 */
	public static BevelBorder getBevelBorder(String name, int bevelType) {
		return factory.getBevelBorder(name, bevelType);
	}

	public static JButton getButton() {
		return factory.getButton();
	}

	public static JButton getOkButton() {
		return factory.getOkButton();
	}

	public static JButton getCancelButton() {
		return factory.getCancelButton();
	}

	public static JButton getButton(String name) {
		return factory.getButton(name);
	}

	public static JButton getTextButton(String name) {
		return factory.getTextButton(name);
	}

	public static JButton getButton(Action action) {
		return factory.getButton(action);
	}

	public static JButton getToolbarButton(String name) {
		return factory.getToolbarButton(name);
	}

	public static JButton getToolbarButton(Action action) {
		return factory.getToolbarButton(action);
	}

	public static JToggleButton getToolbarToggleButton(String name) {
		return factory.getToolbarToggleButton(name);
	}

	public static JToggleButton getToolbarToggleButton(Action action) {
		return factory.getToolbarToggleButton(action);
	}

	public static JButton getToolbarMoreButton(AbstractButton companion) {
		return factory.getToolbarMoreButton(companion);
	}

	public static Box getBox(int axis) {
        return factory.getBox(axis);
    }

	public static JCheckBox getCheckBox(String name) {
		return factory.getCheckBox(name);
	}

	public static JCheckBoxMenuItem getCheckBoxMenuItem(String name) {
		return factory.getCheckBoxMenuItem(name);
	}

	public static JCheckBoxMenuItem getCheckBoxMenuItem(Action action) {
		return factory.getCheckBoxMenuItem(action);
	}

	public static JComboBox getComboBox() {
        return factory.getComboBox();
    }

	public static JEditorPane getEditorPane(String name) {
		return factory.getEditorPane(name);
	}

	public static JEditorPane getEditorPane() {
        return factory.getEditorPane();
    }

	public static JFrame getFrame(String name) {
		return factory.getFrame(name);
	}

	public static JLabel getTextLabel(String name) {
        return factory.getTextLabel(name);
    }

	public static JLabel getTextLabel() {
		return factory.getTextLabel();
	}

	public static JLabel getIconLabel(String name) {
        return factory.getIconLabel(name);
    }

	public static JLabel getLabel() {
		return factory.getLabel();
	}

	public static JList getList(String name) {
		return factory.getList(name);
	}

	public static JMenu getMenu(String name) {
		return factory.getMenu(name);
	}

	public static JMenuItem getMenuItem(String name) {
		return factory.getMenuItem(name);
	}

	public static JMenuItem getMenuItem(Action action) {
		return factory.getMenuItem(action);
	}

	public static JMenuItem getTextMenuItem(Action action) {
		// Starts from the full factory item for the action and then removes its decorations, so
		// the item always comes from the same factory path as getMenuItem.
		JMenuItem jmi = getMenuItem(action);
		// Clearing the icon after the action has set it leaves only the action's text in the menu.
		jmi.setIcon(null);
		// The tooltip is cleared as well, so a text-only item shows no hover text.
		jmi.setToolTipText(null);
		return jmi;
	}

	public static JPanel getPanel() {
		return factory.getPanel();
	}

	public static JPasswordField getPasswordField(String name) {
		return factory.getPasswordField(name);
	}

	public static JPopupMenu getPopupMenu() {
		return factory.getPopupMenu();
	}

	public static JProgressBar getProgressBar() {
        return factory.getProgressBar();
    }

	public static JRadioButton getRadioButton(String name) {
        return factory.getRadioButton(name);
    }

	public static JScrollPane getScrollPane(Component view) {
		return factory.getScrollPane(view);
	}

	public static JScrollPane getScrollPane() {
		// The factory gets a null view, so the pane starts empty and the caller must add its
		// content afterwards.
		return factory.getScrollPane(null);
	}

	public static JSpinner getSpinner() {
		return factory.getSpinner();
	}

	public static UnitNumberSpinner getUnitNumberSpinner() {
		return factory.getUnitNumberSpinner();
	}

	public static JTabbedPane getTabbedPane() {
        return factory.getTabbedPane();
    }

	public static JTable getTable() {
        return factory.getTable();
    }

	public static JTextArea getTextArea(String name) {
		return factory.getTextArea(name);
	}

	public static JTextArea getTextArea() {
		return factory.getTextArea();
	}

	public static JTextField getTextField(String name) {
		return factory.getTextField(name);
	}

	public static JTextField getTextField() {
		return factory.getTextField();
	}

	public static JTextPane getTextPane(String name) {
        return factory.getTextPane(name);
    }

	public static JToggleButton getToggleButton(String name) {
        return factory.getToggleButton(name);
    }

	public static JToolBar getToolBar() {
        return factory.getToolBar();
    }

	public static Separator getSeparator(int type) {
        return factory.getSeparator(type);
    }

	public static DialogComboBox getDialogComboBox(String baseText, String ext, Window jframe) {
		// Forwards to a factory method with a different name; baseText, ext and the owning window
		// go through unchanged.
		return factory.getNewComboBox(baseText,ext,jframe);
	}
	
	/**
	 * The name goes straight to the factory, which returns a HyperTextToolTip rather than a plain
	 * Swing tooltip.
	 */
	public static HyperTextToolTip getHTMLToolTip(String name) {
		return factory.getHTMLToolTip(name);
	}
}
