package sb.ui.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import sb.util.bundle.LocaleBundle;

/**
 * Base class of the program's actions. The name, mnemonic, accelerator and
 * tool tip of an action come from the message key given by
 * {@link #getActionKey()}; its icon comes from {@link #getIconKey()}. An
 * action is disabled until it is enabled. Each action names its key and
 * says what it does by overriding {@link #getActionKey()} and
 * {@link #actionPerformed(ActionEvent)}.
 */
public abstract class SBAction extends AbstractAction {

    /**
     * Key of the value holding the action's identifier, used as the name of
     * the buttons and menu items made for the action.
     */
    public static final String ID = "id";

    public SBAction() {
        refreshLocale();
        setEnabled(false);
    }

    /**
     * @return the message key of the action's text; the mnemonic and the
     *         accelerator are read from the same key with the
     *         <code>.hotkey</code> and <code>.accelerator</code> suffixes.
     *         <code>null</code> (here) for an action without text.
     */
    public String getActionKey() {
        return null;
    }

    /**
     * @return the key of the action's icon: a theme icon name or an image
     *         key; by default the action key
     */
    public String getIconKey() {
        return getActionKey();
    }

    /**
     * Reloads the action's text, mnemonic, accelerator, tool tip and icon
     * for the current locale.
     */
    public void refreshLocale() {
        String key = getActionKey();
        putValue(ID, key);
        if (key == null) {
            return;
        }
        String text = LocaleBundle.getText(key);
        putValue(Action.NAME, text);
        putValue(Action.SHORT_DESCRIPTION, text);
        Character hotKey = LocaleBundle.getHotKey(key);
        putValue(Action.MNEMONIC_KEY, hotKey == null ? null
                : Integer.valueOf(Character.toUpperCase(hotKey.charValue())));
        KeyStroke accelerator = LocaleBundle.getAccelerator(key);
        putValue(Action.ACCELERATOR_KEY, accelerator);
        putValue(Action.SMALL_ICON, loadIcon(getIconKey()));
    }

    /**
     * Loads an icon from the theme's small icons, else from the common
     * images.
     */
    private static ImageIcon loadIcon(String iconKey) {
        if (iconKey == null) {
            return null;
        }
        ImageIcon icon = LocaleBundle.getImageIcon(iconKey, false);
        if (icon == null) {
            icon = LocaleBundle.getImageIcon(iconKey);
        }
        return icon;
    }
}
