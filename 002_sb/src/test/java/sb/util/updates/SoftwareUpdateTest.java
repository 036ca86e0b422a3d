/*
 * Runs the updater end to end. setUp lays out an install folder holding two old jars, and an offer
 * folder holding a version file, a removal list, a help page and a packed jar, which an
 * UpdateServer serves once runUpdate starts it. runUpdate points url.updates in a settings copy at
 * that server and launches Run in a child JVM. There one UpdateSoftwareThread check calls
 * SoftwareUpdateManager.completeUpdate and updateVersion on COMPLETED, and exits 1 on ERROR or
 * NO_SERVER. Each test then inspects the install folder after a full update, a packed jar cut
 * short, or an installed version equal to the offer.
 */
package sb.util.updates;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.jar.JarFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.selnovik.standin.UpdateServer;

import sb.util.updates.UpdateEvent.EventType;

/**
 * An update against the update-server stand-in, run as the program runs it:
 * in a JVM of its own whose working folder is the install folder.
 */
public class SoftwareUpdateTest {

    /**
     * The path is relative to both offer and install, and only the offer has it at first, so
     * finding it under install shows that the update copied parts.
     */
    private static final String HELP_PAGE = "help/en/Selnovik_Help.htm";
    private static final String DATE = "2026-09-01T12:00:00+0000";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * This is the child JVM's working folder, so relative paths such as
     * updates/versioning.properties are checked here.
     */
    private File install;
    private File offer;
    private UpdateServer server;

    @Before
    public void setUp() throws IOException {
        // TemporaryFolder gives each test fresh folders, and newFolder throws if a name is already
        // taken. Because runUpdate makes settings and home, it can run only once per test.
        install = tmp.newFolder("install");
        offer = tmp.newFolder("offer");
        // extra.jar starts as plain text, not a zip; the first test needs it turned into a jar,
        // and the second needs it kept.
        write(new File(install, "lib/extra.jar"), "old jar".getBytes("UTF-8"));
        write(new File(install, "lib/obsolete.jar"), "obsolete".getBytes("UTF-8"));

        write(new File(offer, UpdateServer.VERSIONING),
                ("version=2.1-2\ndate=" + DATE + "\ndescription=Test update\n").getBytes("UTF-8"));
        write(new File(offer, UpdateServer.REMOVE_FILES), "lib/obsolete.jar\n".getBytes("UTF-8"));
        write(new File(offer, HELP_PAGE), "<html>new help</html>".getBytes("UTF-8"));
        // a jar holding Hello.class, packed with Pack200 and gzip'd as the server sends jars
        write(new File(offer, "lib/extra.jar"), read(getClass().getResourceAsStream("extra.jar.pack.gz")));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void updateInstallsThePartsAndRecordsTheVersion() throws Exception {
        // 0 means Run saw no ERROR or NO_SERVER event; for any other code runUpdate has already
        // printed the child's output.
        assertEquals(0, runUpdate());

        assertEquals("<html>new help</html>", new String(read(new File(install, HELP_PAGE)), "UTF-8"));
        // JarFile throws on a file that is not a zip, so opening it already shows that "old jar"
        // was replaced. The entry check shows that the jar was unpacked, not copied still packed.
        JarFile jar = new JarFile(new File(install, "lib/extra.jar"));
        try {
            assertNotNull("the packed jar is unpacked in place", jar.getEntry("Hello.class"));
        } finally {
            jar.close();
        }
        assertFalse("the obsolete file is removed", new File(install, "lib/obsolete.jar").exists());
        assertFalse(new File(install, "updates/downloaded").exists());

        Properties versioning = load(new File(install, "updates/versioning.properties"), false);
        assertEquals("2.1-2", versioning.getProperty("version"));
        assertEquals(DATE, versioning.getProperty("date"));
        // The history is an XML properties file whose first entry, update_ver_1, holds version,
        // date and description joined by semicolons.
        Properties history = load(new File(install, "updates/updates.history"), true);
        assertEquals("2.1-2;" + DATE + ";Test update", history.getProperty("update_ver_1"));
    }

    @Test
    public void aPackedJarCutShortLeavesTheInstalledJar() throws Exception {
        byte[] packed = read(new File(offer, "lib/extra.jar"));
        // Keeping only the first half of the packed bytes ends the gzip stream early, so unpacking
        // this part fails.
        write(new File(offer, "lib/extra.jar"), Arrays.copyOf(packed, packed.length / 2));

        assertEquals(0, runUpdate());

        // The run still exits 0, the old jar survives, and the help page from the same offer is
        // installed, so one bad part does not stop the others.
        assertEquals("old jar", new String(read(new File(install, "lib/extra.jar")), "UTF-8"));
        assertEquals("<html>new help</html>", new String(read(new File(install, HELP_PAGE)), "UTF-8"));
    }

    @Test
    public void upToDateChangesNothing() throws Exception {
        // This has the same version and date as the offer but another description. The test
        // expects nothing to be touched, down to this file's bytes.
        byte[] versioning = ("version=2.1-2\ndate=" + DATE + "\ndescription=Installed\n").getBytes("UTF-8");
        write(new File(install, "updates/versioning.properties"), versioning);

        assertEquals(0, runUpdate());

        assertArrayEquals(versioning, read(new File(install, "updates/versioning.properties")));
        assertEquals("old jar", new String(read(new File(install, "lib/extra.jar")), "UTF-8"));
        assertTrue(new File(install, "lib/obsolete.jar").exists());
        assertFalse(new File(install, HELP_PAGE).exists());
        assertFalse(new File(install, "updates/updates.history").exists());
        assertFalse(new File(install, "updates/downloaded").exists());
    }

    /**
     * Starts the server and runs {@link Run} in the install folder, with the
     * settings pointing url.updates at the server.
     * @return the exit code of the run
     */
    private int runUpdate() throws Exception {
        server = new UpdateServer(0, offer);
        server.start();
        Properties urls = new Properties();
        InputStream in = getClass().getResourceAsStream("/selnovik-settings.properties");
        try {
            urls.load(in);
        } finally {
            in.close();
        }
        urls.setProperty("url.updates", "http://localhost:" + server.getPort() + "/updates");
        // The settings folder goes first on the child's class path below, so a resource lookup of
        // selnovik-settings.properties finds this copy before the one on the test class path.
        File settings = tmp.newFolder("settings");
        OutputStream out = new FileOutputStream(new File(settings, "selnovik-settings.properties"));
        try {
            urls.store(out, null);
        } finally {
            out.close();
        }

        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Headless keeps the child from opening windows, and a fresh user.home keeps it out of the
        // real user's home folder.
        ProcessBuilder builder = new ProcessBuilder(java, "-Djava.awt.headless=true",
                "-Duser.home=" + tmp.newFolder("home").getAbsolutePath(),
                "-cp", settings.getAbsolutePath() + File.pathSeparator + System.getProperty("java.class.path"),
                Run.class.getName());
        builder.directory(install);
        // Merging stderr into stdout lets one read drain both, so the child cannot block on a full
        // error pipe.
        builder.redirectErrorStream(true);
        Process process = builder.start();
        // The output is read to end of stream before waitFor; waiting first could hang once the
        // child fills the pipe.
        String output = new String(read(process.getInputStream()), "UTF-8");
        int exit = process.waitFor();
        if (exit != 0) {
            System.out.println(output);
        }
        return exit;
    }

    /**
     * One update check as the program makes it at start, the user taking
     * every part offered; exits with 1 if the check failed.
     */
    public static class Run {
        public static void main(String[] args) throws InterruptedException {
            // This is a one-element array because the anonymous listener cannot assign a local;
            // join below makes its write visible to this thread.
            final boolean[] failed = new boolean[1];
            UpdateSoftwareThread thread = new UpdateSoftwareThread(10000);
            thread.setUpdateNow(true);
            thread.addListener(new UpdateListener() {
                public void updated(UpdateEvent event) {
                    if (event.getType() == EventType.COMPLETED) {
                        // On COMPLETED the event value is the version string that updateVersion
                        // records.
                        SoftwareUpdateManager.completeUpdate();
                        SoftwareUpdateManager.updateVersion((String) event.getValue());
                    } else if (event.getType() == EventType.ERROR || event.getType() == EventType.NO_SERVER) {
                        System.out.println(event.getType() + ": " + event.getValue());
                        failed[0] = true;
                    }
                }
            });
            thread.start();
            thread.join();
            System.exit(failed[0] ? 1 : 0);
        }
    }

    private static Properties load(File file, boolean xml) throws IOException {
        Properties properties = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            if (xml) {
                properties.loadFromXML(in);
            } else {
                properties.load(in);
            }
        } finally {
            in.close();
        }
        return properties;
    }

    private static void write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static byte[] read(File file) throws IOException {
        return read(new FileInputStream(file));
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
