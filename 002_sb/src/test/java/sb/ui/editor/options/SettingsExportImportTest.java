/*
 * Each test points user.home at a temporary folder and makes an in-memory user the active user.
 * export writes every settings group to settings.zip, with options that differ from the user's.
 * The first test reads the file back and compares the groups. The second changes the user
 * afterwards, imports only two groups chosen in the dialog, and checks that only those groups are
 * restored. Tear-down puts the real home folder back.
 */
package sb.ui.editor.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sb.biz.UserManager;
import sb.model.SelnovikUser;
import sb.util.SettingsLoader;
import sb.util.settings.Group;
import sb.util.settings.Settings;
import sb.util.settings.SettingsGroup;
import sb.ui.editor.OnEventThread;

/**
 * The user's settings exported to a settings file and imported again.
 */
public class SettingsExportImportTest {

    @Rule
    public OnEventThread onEventThread = new OnEventThread();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String userHome;
    private SelnovikUser user;
    private File file;

    @Before
    public void setUp() throws Exception {
        // Kept so tear-down can restore it.
        userHome = System.getProperty("user.home");
        // Anything the settings code writes under the home folder goes into the temporary folder
        // instead.
        System.setProperty("user.home", tmp.newFolder("home").getAbsolutePath());
        user = new SelnovikUser("SETTINGSTEST");
        user.defaultUserParms();
        user.setLanguage("en");
        user.setCountry("US");
        user.setParameter(SelnovikUser.COPYRIGHT_HOLDER_KEY, "Exported Holder");
        UserManager.setActiveUser(user);
        // Only a name; export creates the file.
        file = new File(tmp.getRoot(), "settings.zip");
    }

    @After
    public void tearDown() {
        System.setProperty("user.home", userHome);
    }

    /** exports every group, as the export dialog offers them, with the options the options dialog gives */
    private List<Group> export() throws Exception {
        List<Group> groups = new ArrayList<Group>();
        for (SettingsGroup value : SettingsGroup.values()) {
            groups.add(new Group(value, true));
        }
        // A copy of the user's parameters, with language, country, update flag and interval set to
        // values that differ from the user's, so an import can be traced.
        Map<String, String> options = new HashMap<String, String>(user.getUserParameters());
        options.put(Settings.KEY_LANG, "de");
        options.put(Settings.KEY_COUNTRY, "DE");
        options.put(SelnovikUser.UPDATES_KEY, "N");
        options.put(SelnovikUser.UPDATES_INTERVAL_KEY, "7");
        Settings.fillGroupsWithOptions(groups, options, user);
        Settings.saveSettings(file, groups);
        return groups;
    }

    @Test
    public void importGivesTheExportedGroupsAndOptions() throws Exception {
        List<Group> exported = export();

        List<Group> imported = Settings.getSettingsFromFile(file);

        // Group lists compare by equals, so the groups read back must match the exported ones in
        // order and content.
        assertEquals(exported, imported);
    }

    @Test
    public void importOfSomeGroupsLeavesTheOthers() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        export();
        // These changes come after the export, so only an import can bring the exported values
        // back.
        user.setParameter(SelnovikUser.COPYRIGHT_HOLDER_KEY, "Changed Holder");
        user.setParameter("lang", "fr");
        SettingsLoader.loader.set(SelnovikUser.UPDATES_KEY, "Y", user);
        SettingsLoader.loader.set(SelnovikUser.UPDATES_INTERVAL_KEY, "30", user);

        ImportExportPrefsDialog dialog = new ImportExportPrefsDialog((Frame) null);
        dialog.setMode(ImportExportPrefsDialog.DialogMode.Import);
        dialog.setGroups(Settings.getSettingsFromFile(file));
        // The dialog's check boxes match dialog.groups by index; only UserOptions and Updates are
        // ticked.
        for (int i = 0; i < dialog.groups.size(); i++) {
            JCheckBox chbGroup = dialog.chbGroups.get(i);
            SettingsGroup value = dialog.groups.get(i).getValue();
            chbGroup.setSelected(value == SettingsGroup.UserOptions || value == SettingsGroup.Updates);
        }
        // getGroups must return only the ticked groups, which is why two are expected.
        List<Group> chosen = dialog.getGroups();
        dialog.dispose();

        // what Settings.importSettings does with the groups chosen
        Settings.loadSettings(chosen, user);
        for (Group group : chosen) {
            if (group.getValue().equals(SettingsGroup.Updates)) {
                SettingsLoader.loader.load(group);
            }
        }

        assertEquals(2, chosen.size());
        assertEquals("Exported Holder", user.getParameter(SelnovikUser.COPYRIGHT_HOLDER_KEY));
        assertEquals("N", SettingsLoader.loader.get(SelnovikUser.UPDATES_KEY, user));
        assertEquals("7", SettingsLoader.loader.get(SelnovikUser.UPDATES_INTERVAL_KEY, user));
        assertEquals("the language group is not taken", "fr", user.getParameter("lang"));
    }
}
