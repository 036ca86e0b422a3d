/*
 * Keeps three XML property sets and writes each change to disk at once: global settings in the
 * application data dir, one user's settings under config/<userCode>/user.settings, and an update
 * history in the updates dir. The shared instance reads the global and history files when it is
 * built. User settings are read lazily and cached for a single user, and are reloaded whenever a
 * call names a different user code. I/O failures are logged, not thrown. History entries whose
 * keys start with update_ver_ and end in a number feed getHistory and getHighestVersionIndex.
 */
package sb.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import sb.biz.UserManager;
import sb.model.User;
import sb.ui.editor.updates.UpdatesPanel;
import sb.util.settings.Group;
import sb.util.settings.Option;
import sb.util.updates.SoftwareUpdateManager;

/**
 * Loads and stores application settings. Currently it's a XML file inside the application dir.
 */
public class SettingsLoader
{
    /**
     * Built during class initialization, so the settings and history files are read once, the
     * first time the class is used.
     */
    public static final SettingsLoader loader = new SettingsLoader();

    public static final String KEYS_PATH = "KEYS_PATH";

    /**
     * Global values, used whenever a method gets a null user.
     */
    protected Properties settings;
    /**
     * Holds one user's values at a time and stays null until the first call made with a user.
     */
    protected Properties userSettings;
    /**
     * String form of the user code that userSettings belongs to, compared by hasUserSettingsOf.
     */
    protected String userSettingsCode;
    protected Properties history;

    protected File settingsFile;
    protected File historyFile;

    public SettingsLoader()
    {
        settings = new Properties();
        history = new Properties();

        settingsFile = new File(Platform.getApplicationDataDir(), "system.settings");
        historyFile = new File(SoftwareUpdateManager.DIR_UPDATES, "updates.history");

        // A missing file leaves the set empty, so reads return null until something is stored.
        if (settingsFile.exists())
        {
            FileInputStream fis = null;
            try
            {
                fis = new FileInputStream(settingsFile);
                settings.loadFromXML(fis);
            }
            catch (IOException e)
            {
                SoftwareUpdateManager.LOGGER.error("", e);
            }
            finally
            {
                try
                {
                    if (fis != null)
                    {
                        fis.close();
                    }
                }
                catch (IOException e)
                {
                    SoftwareUpdateManager.LOGGER.warn("", e);
                }
            }
        }

        if (historyFile.exists())
        {
            FileInputStream fis = null;
            try
            {
                fis = new FileInputStream(historyFile);
                history.loadFromXML(fis);
            }
            catch (IOException e)
            {
                SoftwareUpdateManager.LOGGER.error("", e);
            }
            finally
            {
                try
                {
                    if (fis != null)
                    {
                        fis.close();
                    }
                }
                catch (IOException e)
                {
                    SoftwareUpdateManager.LOGGER.warn("", e);
                }
            }
        }
    }

    /**
     * @return true if the user settings held are those of the given user
     */
    private boolean hasUserSettingsOf(User user)
    {
        // Callers pass a non-null user, because set, get and remove route null to the global
        // settings before reaching here.
        return userSettings != null && String.valueOf(user.getUserCode()).equals(userSettingsCode);
    }

    protected void loadUserSettings(User user)
    {
        if (user != null)
        {
            if (userSettings == null)
            {
                userSettings = new Properties();
            }
            // Clearing first keeps the previous user's keys out of the new user's set.
            userSettings.clear();
            // The code is recorded before the file is read. A user with no file, or whose file
            // fails to load, still counts as cached, so the load is not retried on the next call.
            userSettingsCode = String.valueOf(user.getUserCode());

            FileInputStream fis = null;
            try
            {
                String path = Platform.getApplicationDataDir().getAbsolutePath() +
                        "/config/" + user.getUserCode() + "/user.settings";
                File userSettingsFile = new File(path);
                if (userSettingsFile.exists())
                {
                    fis = new FileInputStream(userSettingsFile);
                    userSettings.loadFromXML(fis);
                }
            }
            catch (IOException e)
            {
                SoftwareUpdateManager.LOGGER.error("", e);
            }
            finally
            {
                try
                {
                    if (fis != null)
                    {
                        fis.close();
                    }
                }
                catch (IOException e)
                {
                    SoftwareUpdateManager.LOGGER.warn("", e);
                }
            }
        }
    }

    public void store()
    {
        store(null);
    }

    /**
     * A null user writes the global file. Otherwise userSettings is written to that user's path,
     * and set and remove make sure it holds this user's data just before the call.
     */
    public void store(User user)
    {
        FileOutputStream fos = null;
        try
        {
            if (user == null)
            {
                fos = new FileOutputStream(settingsFile);
                settings.storeToXML(fos, "");
            }
            else
            {
                String path = Platform.getApplicationDataDir().getAbsolutePath() +
                        "/config/" + user.getUserCode() + "/user.settings";
                File userSettingsFile = new File(path);
                // The per-user config directory does not exist before that user's first save, so
                // it is created here.
                if (!userSettingsFile.getParentFile().exists())
                {
                    userSettingsFile.getParentFile().mkdirs();
                }

                fos = new FileOutputStream(path);
                userSettings.storeToXML(fos, "");
            }
        }
        catch (IOException e)
        {
            SoftwareUpdateManager.LOGGER.error("", e);
        }
        finally
        {
            try
            {
                if (fos != null)
                {
                    fos.close();
                }
            }
            catch (IOException e)
            {
                SoftwareUpdateManager.LOGGER.warn("", e);
            }
        }
    }

    public void storeHistory()
    {
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(historyFile);
            history.storeToXML(fos, "");
        }
        catch (IOException e)
        {
            SoftwareUpdateManager.LOGGER.error("", e);
        }
        finally
        {
            try
            {
                if (fos != null)
                {
                    fos.close();
                }
            }
            catch (IOException e)
            {
                SoftwareUpdateManager.LOGGER.warn("", e);
            }
        }
    }

    /**
     * Copies each option into the active user's settings through set, so a group of n options
     * rewrites the file n times.
     */
    public void load(Group group)
    {
        for (Iterator iter = group.getOptions().iterator(); iter.hasNext();)
        {
            Option option = (Option) iter.next();
            set(option.getName(), option.getValue(), UserManager.getActiveUser());
        }
    }

    /**
     * Reads userSettings directly without loading it, so some user's settings must already be
     * cached, and they are used whichever user they belong to.
     */
    public void fill(UpdatesPanel panel)
    {
        String enableUpdates = userSettings.getProperty("updates");
        // The box is checked when the key is missing or equals "Y", and unchecked for any other
        // value.
        panel.getEnableUpdates().setSelected((enableUpdates == null) || (enableUpdates.equals("Y")));

        String checkInterval = userSettings.getProperty("updates_interval");
        // Index mapping: missing or non-numeric gives 0; 1 gives 1; any other value below 8,
        // including 0 and negatives, gives 2; 8 to 30 gives 3, so "14" gives 3; 31 and above leave
        // the current selection as it is.
        if (checkInterval == null)
        {
            panel.getCheckInterval().setSelectedIndex(0);
        }
        else
        {
            try
            {
                int interval = Integer.valueOf(checkInterval).intValue();
                if (interval == 1)
                {
                    panel.getCheckInterval().setSelectedIndex(1);
                }
                else
                {
                    if (interval < 8)
                    {
                        panel.getCheckInterval().setSelectedIndex(2);
                    }
                    else
                    {
                        if (interval < 31)
                        {
                            panel.getCheckInterval().setSelectedIndex(3);
                        }
                    }
                }
            }
            catch (NumberFormatException e)
            {
                panel.getCheckInterval().setSelectedIndex(0);
            }
        }
    }

    /**
     * Values come back in the iteration order of the Properties table, not sorted by version
     * number.
     */
    public List getHistory()
    {
        List result = new LinkedList();

        for (Object aHistory : history.keySet())
        {
            String key = (String) aHistory;
            if (key.startsWith("update_ver_"))
            {
                result.add(history.getProperty(key));
            }
        }

        return result;
    }

    /**
     * Returns 0 when there are no update_ver_ keys. For update_ver_12 the suffix "12" parses to
     * 12. A non-numeric suffix throws NumberFormatException, which is not caught here.
     */
    public int getHighestVersionIndex()
    {
        int result = 0;

        for (Object aHistory : history.keySet())
        {
            String key = (String) aHistory;
            if (key.startsWith("update_ver_"))
            {
                String keyNum = key.substring("update_ver_".length(), key.length());
                int keyNumI = Integer.parseInt(keyNum);
                if (result < keyNumI)
                {
                    result = keyNumI;
                }
            }
        }

        return result;
    }

    public void set(String key, String value)
    {
        set(key, value, null);
    }

    /**
     * A null value removes the key. Either way, the changed scope (global or this user) is written
     * to disk right away.
     */
    public void set(String key, String value, User user)
    {
        if (user == null)
        {
            if (value == null)
            {
                settings.remove(key);
            }
            else
            {
                settings.setProperty(key, value);
            }
        }
        else
        {
            // Another user's cached settings are replaced, so changes to them must already have
            // been stored, and set does that on every call.
            if (!hasUserSettingsOf(user))
            {
                loadUserSettings(user);
            }

            if (value == null)
            {
                userSettings.remove(key);
            }
            else
            {
                userSettings.setProperty(key, value);
            }
        }

        store(user);
    }

    /**
     * The key is stored exactly as given. Only keys shaped like update_ver_<number> show up in
     * getHistory and getHighestVersionIndex.
     */
    public void addVersion(String key, String value)
    {
        history.setProperty(key, value);

        storeHistory();
    }

    public String get(String key)
    {
        return get(key, null);
    }

    /**
     * A lookup for a user other than the cached one reads that user's file first, so calls that
     * alternate between users reload each time.
     */
    public String get(String key, User user)
    {
        if (user == null)
        {
            return settings.getProperty(key);
        }
        else
        {
            if (!hasUserSettingsOf(user))
            {
                loadUserSettings(user);
            }
            return userSettings.getProperty(key);
        }
    }

    /**
     * Removing a missing key still rewrites the file.
     */
    public void remove(String key, User user)
    {
        if (user == null)
        {
            settings.remove(key);
        }
        else
        {
            if (!hasUserSettingsOf(user))
            {
                loadUserSettings(user);
            }
            userSettings.remove(key);
        }

        store(user);
    }

    public void remove(String key)
    {
        remove(key, null);
    }
}
