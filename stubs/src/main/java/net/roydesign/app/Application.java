/*
 * Stand-in for MRJ Adapter's net.roydesign.app.Application (not served by any registry).
 * Holds the application's single instance and hands out its Mac application-menu items.
 * Off a Mac the items are plain AWT menu items that the program adds to its own menu.
 */
package net.roydesign.app;

public class Application
{
    private static Application instance;

    private AboutMenuItem aboutMenuItem;
    private PreferencesMenuItem preferencesMenuItem;
    private QuitMenuItem quitMenuItem;

    protected Application()
    {
        instance = this;
    }

    public static Application getInstance()
    {
        if (instance == null)
            instance = new Application();
        return instance;
    }

    public AboutMenuItem getAboutMenuItem()
    {
        if (aboutMenuItem == null)
            aboutMenuItem = new AboutMenuItem();
        return aboutMenuItem;
    }

    public PreferencesMenuItem getPreferencesMenuItem()
    {
        if (preferencesMenuItem == null)
            preferencesMenuItem = new PreferencesMenuItem();
        return preferencesMenuItem;
    }

    public QuitMenuItem getQuitMenuItem()
    {
        if (quitMenuItem == null)
            quitMenuItem = new QuitMenuItem();
        return quitMenuItem;
    }
}
