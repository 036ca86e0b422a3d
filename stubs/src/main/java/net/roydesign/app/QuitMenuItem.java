/*
 * Stand-in for MRJ Adapter's net.roydesign.app.QuitMenuItem (not served by any registry).
 * A plain AWT menu item; the system never supplies it, so the program adds it to its own menu.
 */
package net.roydesign.app;

import java.awt.MenuItem;

public class QuitMenuItem extends MenuItem
{
    public QuitMenuItem()
    {
        super("Quit");
    }

    public static boolean isAutomaticallyPresent()
    {
        return false;
    }
}
