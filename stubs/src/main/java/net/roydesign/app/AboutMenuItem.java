/*
 * Stand-in for MRJ Adapter's net.roydesign.app.AboutMenuItem (not served by any registry).
 * A plain AWT menu item; the system never supplies it, so the program adds it to its own menu.
 */
package net.roydesign.app;

import java.awt.MenuItem;

public class AboutMenuItem extends MenuItem
{
    public AboutMenuItem()
    {
        super("About");
    }

    public static boolean isAutomaticallyPresent()
    {
        return false;
    }
}
