/*
 * Stand-in for MRJ Adapter's net.roydesign.app.PreferencesMenuItem (not served by any registry).
 * A plain AWT menu item; the system never supplies it, so the program adds it to its own menu.
 */
package net.roydesign.app;

import java.awt.MenuItem;

public class PreferencesMenuItem extends MenuItem
{
    public PreferencesMenuItem()
    {
        super("Preferences...");
    }

    public static boolean isAutomaticallyPresent()
    {
        return false;
    }
}
