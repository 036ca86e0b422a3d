package sb.util;

import javax.swing.UIManager;

import org.apache.log4j.Logger;

import sb.Selnovik;

/**
 * Mac OS X set-up, called by {@link Platform#loadPlatformHooks()} on a Mac
 * only: the menu bar at the top of the screen, the application name in it,
 * and the system look and feel.
 */
public class MacInitializer {

    private MacInitializer() {
    }

    public static void init() {
        if (!Platform.isMac()) {
            return;
        }
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        System.setProperty("com.apple.mrj.application.apple.menu.about.name", Selnovik.SOFTWARE_NAME);
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            Logger.getLogger(MacInitializer.class).info("System look and feel not set", e);
        }
    }
}
