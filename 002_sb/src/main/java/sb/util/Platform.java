/*
 * Detects the host operating system once and uses it to choose per-platform data directories, the
 * Swing look and feel and fonts to avoid. The detected kind is cached in a static field that
 * starts at 0, outside MAC..NIX, so the first isMac, isWin or isUnix call runs detection and later
 * calls reuse the result. Database locations combine the application data directory with a
 * schema-version subdirectory, and a system property can override the database path.
 */
package sb.util;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

public class Platform {

    private static int platform;

    public static final int MAC = 1;
    public static final int WIN = 2;
    public static final int NIX = 3;

    /**
     * Checks in order: a present mrj.version property means Mac, an os.name starting with 'Win' in
     * any case means Windows, and anything else counts as Unix.
     */
    private static void evaluatePlatform() {
        if (System.getProperty("mrj.version") != null) {
            platform = MAC;
        } else if (System.getProperty("os.name").substring(0, 3)
                .equalsIgnoreCase("Win")) {
            platform = WIN;
        } else {
            platform = NIX;
        }
    }

    public static boolean isMac() {
        if (platform < MAC || platform > NIX) {
            evaluatePlatform();
        }
        return platform == MAC;
    }

    public static boolean isWin() {
        if (platform < MAC || platform > NIX) {
            evaluatePlatform();
        }
        return platform == WIN;
    }

    public static boolean isUnix() {
        if (platform < MAC || platform > NIX) {
            evaluatePlatform();
        }

        return platform == NIX;
    }

    /**
     * Returns the base application data directory, which differs per platform
     * and ends in the directory 'Selnovik' ('.selnovik' on Unix).
     */
    public static File getApplicationDataDir() {
        if (isWin()) {
            return new File(System.getProperty("user.home") + File.separator + "Application Data" + File.separator
                    + "Selnovik");
        } else if (isMac()) {
            return new File(System.getProperty("user.home") + File.separator + "Library" + File.separator
                    + "Application Support" + File.separator + "Selnovik");
        } else {
            return new File(System.getProperty("user.home") + File.separator + ".selnovik");
        }
    }

    /**
     * Returns application data dir specific for schemaversion.
     */

    public static File getInstalledDBDir(int schemaVersion) {
        return new File(getApplicationDataDir() + File.separator + schemaVersion);
    }

    /**
     * From version 11 on the db is stored in the 'data' dir of the version folder.
     */
    public static File getInstalledDBPath(final int version) {
        File dbDir = getInstalledDBDir(version);
        // Example: version 14 gives <dataDir>/14/data, while version 10 gives <dataDir>/10 with no
        // 'data' subfolder.
        if (version >= 11) {
            return new File(dbDir + File.separator + "data");
        } else {
            return dbDir;
        }
    }

    public static File getInstalledDBPath() {
        return getInstalledDBPath(14);
    }

    /**
     * Components created before this call keep their old look and feel. Checked reflection and
     * look-and-feel failures are rethrown as RuntimeException.
     */
    public static void loadPlatformHooks() {
        try {
            if (Platform.isMac()) {
                MacInitializer.init();
            } else if (Platform.isUnix()) {
                String version = System.getProperty("java.version");
                // The Unix choice depends on the Java version string: 1.4 gets GTK, 1.5 gets Metal
                // with the Ocean theme, and later versions get the system default.
                if (version.startsWith("1.4")) {
                    UIManager
                            .setLookAndFeel("com.sun.java.swing.plaf.gtk.GTKLookAndFeel");
                } else if (version.startsWith("1.5")) {
                    // The theme is loaded by name and installed before the Metal look and feel is
                    // set, so the new look and feel starts with that theme.
                    Class oceanThemeClass = Class
                            .forName("javax.swing.plaf.metal.OceanTheme");
                    MetalTheme ocean = (MetalTheme) oceanThemeClass.newInstance();
                    MetalLookAndFeel.setCurrentTheme(ocean);
                    UIManager.setLookAndFeel(new MetalLookAndFeel());
                } else {
                    UIManager.setLookAndFeel(UIManager
                            .getSystemLookAndFeelClassName());
                }

                // Applies whenever the branch above ended on GTK, including through the system
                // default.
                if (UIManager.getLookAndFeel().getClass().getName().equals("com.sun.java.swing.plaf.gtk.GTKLookAndFeel")) {
                    UIManager.put("Slider.paintValue", Boolean.FALSE);
                }
            } else {
                UIManager.setLookAndFeel(UIManager
                        .getSystemLookAndFeelClassName());
            }
            System.out.println("Active L&F: "
                    + UIManager.getLookAndFeel().getName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedLookAndFeelException e) {
            throw new RuntimeException(e);
        }
    }

    public static File getDatabasePath() {
        String path = getDatabasePathVmArg();
        // The property wins when set; otherwise the installed version-14 location is used.
        return path == null ? getInstalledDBPath(14) : new File(path);
    }

    public static String getDatabasePathVmArg() {
        return System.getProperty("selnovik.db.path");
    }

    public static int findHighestExistingDbVersion(int currentVersion) {
        int fromVersion = currentVersion;
        // Example: with only directory 12 present, a call with 14 checks 14 and 13 and returns 12.
        // With none present it counts down to 0 and returns 0 whether or not that directory
        // exists.
        while (!getInstalledDBDir(fromVersion).exists() && fromVersion > 0) {
            --fromVersion;
        }
        return fromVersion;
    }

    public static List<String> getBadFontFamilyNames() {
        // Builds a new list on each call, empty except on Unix.
        List<String> bad = new LinkedList<String>();
        if (Platform.isUnix()) {
            bad.add("aakar");
            bad.add("Rekha");
        }
        return bad;
    }
}
