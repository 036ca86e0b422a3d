/*
 * Checks that update settings written through SettingsLoader show up in UpdatesPanel after fill,
 * and that the panel's store writes edited values back. setUp points user.home at a temporary
 * folder, so the settings file is created there and read back by load as XML properties; tearDown
 * restores the real home.
 */
package sb.ui.editor.updates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sb.model.SelnovikUser;
import sb.util.SettingsLoader;

/**
 * A user's update settings shown in the updates panel and stored again
 * through SettingsLoader.
 */
public class UpdatesPanelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String userHome;

    @Before
    public void setUp() throws Exception {
        // Kept so tearDown can put the real home back; other tests in the same JVM would otherwise
        // see the temporary folder.
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", tmp.getRoot().getAbsolutePath());
    }

    @After
    public void tearDown() {
        System.setProperty("user.home", userHome);
    }

    @Test
    public void updateSettingsRoundTrip() throws Exception {
        SelnovikUser user = new SelnovikUser("UPDATESTEST");
        SettingsLoader.loader.set(SelnovikUser.UPDATES_KEY, "N", user);
        SettingsLoader.loader.set(SelnovikUser.UPDATES_INTERVAL_KEY, "7", user);

        UpdatesPanel panel = new UpdatesPanel(false);
        SettingsLoader.loader.fill(panel);
        assertFalse(panel.getEnableUpdates().isSelected());
        // An interval of "7" days is shown as the third entry of the interval list, index 2.
        assertEquals(2, panel.getCheckInterval().getSelectedIndex());

        panel.getEnableUpdates().setSelected(true);
        panel.getCheckInterval().setSelectedIndex(3);
        panel.store(user);
        Properties stored = load(user);
        assertEquals("Y", stored.getProperty(SelnovikUser.UPDATES_KEY));
        // Index 3 of the interval list is stored as "30", and the ticked box as "Y".
        assertEquals("30", stored.getProperty(SelnovikUser.UPDATES_INTERVAL_KEY));

        // checking at every start keeps no interval
        panel.getCheckInterval().setSelectedIndex(0);
        // With index 0 selected, store removes the interval key instead of writing a value for it.
        panel.store(user);
        assertFalse(load(user).containsKey(SelnovikUser.UPDATES_INTERVAL_KEY));
        // Filling again with no interval key selects index 0, and the enabled flag stays "Y".
        SettingsLoader.loader.fill(panel);
        assertTrue(panel.getEnableUpdates().isSelected());
        assertEquals(0, panel.getCheckInterval().getSelectedIndex());
    }

    private Properties load(SelnovikUser user) throws Exception {
        Properties properties = new Properties();
        // This is the per-user settings file under the temporary home that store wrote to.
        InputStream in = new FileInputStream(new File(tmp.getRoot(),
                ".selnovik/config/" + user.getUserCode() + "/user.settings"));
        try {
            properties.loadFromXML(in);
        } finally {
            in.close();
        }
        return properties;
    }
}
