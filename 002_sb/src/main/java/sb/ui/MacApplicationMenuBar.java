/*
 * Builds an AWT menu bar with a single application menu and wires the About, Quit and Preferences
 * items from the net.roydesign Application singleton to the editor's handlers. Each item gets its
 * listener first. It is then added to the menu only when the library reports that the platform
 * does not already show it. All three items are exposed as public fields, so other code can reach
 * them.
 */
package sb.ui;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.roydesign.app.AboutMenuItem;
import net.roydesign.app.Application;
import net.roydesign.app.PreferencesMenuItem;
import net.roydesign.app.QuitMenuItem;

import org.apache.log4j.Logger;

import sb.Selnovik;
import sb.ui.action.ExitFromEditMenubarListener;
import sb.ui.action.OptionsAction;
import sb.ui.editor.Editor;
import sb.util.bundle.LocaleBundle;

/**
 * MenuBar on Apple Macs
 */
public class MacApplicationMenuBar extends MenuBar {

  public AboutMenuItem about;
  public PreferencesMenuItem preferences;
  public QuitMenuItem quit;

  protected OptionsAction optionsAction;

  public MacApplicationMenuBar(final Editor editor) {
    Application app = Application.getInstance();

    // Application menu.
    Menu mnuApplication = new Menu(LocaleBundle.loadText("sb.SpecialMacHandler.command"));
    add(mnuApplication);

    // About menu item.
    about = app.getAboutMenuItem();
    about.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        // The About action is looked up through the editor's action manager on every click and is
        // given a null event.
        editor.getActionManager().getAbout().actionPerformed(null);
      }
    });
    // When the platform already supplies this item, adding it here as well would show it twice.
    if (! AboutMenuItem.isAutomaticallyPresent()) {
      mnuApplication.add(about);
    }

    // Quit menu item.
    quit = app.getQuitMenuItem();
    quit.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        // The normal exit goes through the editor's exit listener. If that listener throws, the
        // failure is logged, the time elapsed since startup is added to the recorded work time,
        // and the process exits with status 0.
        try {
          new ExitFromEditMenubarListener(editor).actionPerformed(null);
        }
        catch (Exception e1) {
          Logger.getRootLogger().info("Exit on Mac :" + e1);
          // Exit forced. last chance to keep track of user time
          Selnovik.addWorkTime(System.currentTimeMillis() - Selnovik.getStartTime());
          System.exit(0);
        }
      }
    });
    if (! QuitMenuItem.isAutomaticallyPresent()) {
      mnuApplication.add(quit);
    }

    // Created once in the constructor. The Preferences listener reads this field on every click.
    optionsAction = new OptionsAction(editor);

    // Preferences menu item.
    preferences = app.getPreferencesMenuItem();
    preferences.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        optionsAction.actionPerformed(null);
      }
    });
    if (! PreferencesMenuItem.isAutomaticallyPresent()) {
      mnuApplication.add(preferences);
    }
  }
}
