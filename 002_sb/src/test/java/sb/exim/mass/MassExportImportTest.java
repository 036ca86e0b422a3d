package sb.exim.mass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sb.dao.DaoManager;
import sb.exim.LegacyDatabaseHandler;
import sb.model.ImageThingy;
import sb.model.Key;
import sb.model.Page;
import sb.model.Selnovik;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.util.InterruptListener;
import sb.util.ProgressListener;
import sb.util.Streams;
import sb.util.bundle.LocaleBundle;

/**
 * Moving a library: another installation (its own JVM and database, see
 * {@link MassExportSource}) exports its two books and its key with
 * <code>LegacyDatabaseHandler -export</code>; this new, empty database takes
 * them in with <code>LegacyDatabaseHandler -import</code>, which builds the
 * database of a fresh home.
 */
public class MassExportImportTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static File sefFile;
    private static File keyFile;
    private static File sefCopy;
    private static Properties codes = new Properties();

    @BeforeClass
    public static void exportAndImport() throws Exception {
        File dir = folder.newFolder("moving");
        sefFile = new File(dir, "all.sef");
        keyFile = new File(dir, "keys.sbk");
        File codesFile = new File(dir, "codes.properties");
        File log = new File(dir, "export.log");
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder source = new ProcessBuilder(java, "-Djava.awt.headless=true", "-cp",
                System.getProperty("java.class.path"), MassExportSource.class.getName(),
                sefFile.getPath(), codesFile.getPath());
        source.redirectErrorStream(true);
        source.redirectOutput(log);
        assertEquals("export failed, see " + log, 0, source.start().waitFor());
        assertTrue("no export, see " + log, sefFile.exists() && keyFile.exists());
        InputStream in = new FileInputStream(codesFile);
        codes.load(in);
        in.close();
        sefCopy = new File(folder.newFolder("copy"), "all.sef");
        copy(sefFile, sefCopy);

        // a fresh home: the import builds the database it fills
        System.setProperty("selnovik.db.path", new File(folder.newFolder("home"), "14/data").getPath());
        // the tool logs to the console only; the other tests of this JVM keep their appenders
        List<Appender> appenders = Collections.list(Logger.getRootLogger().getAllAppenders());
        LegacyDatabaseHandler.main(new String[] {"-import", "-file", sefFile.getPath(), "-lib", dir.getPath()});
        Logger.getRootLogger().removeAllAppenders();
        for (Appender appender : appenders) {
            Logger.getRootLogger().addAppender(appender);
        }
    }

    @Test
    public void booksAndKeyArriveAndTheFilesAreRemoved() {
        for (int i = 0; i < MassExportSource.TITLES.length; i++) {
            String title = MassExportSource.TITLES[i];
            DaoManager.startTransaction();
            Selnovik book = DaoManager.getBookDao().findByBookCodeInitialized(codes.getProperty("book" + i));
            DaoManager.commitTransaction();
            assertNotNull(title, book);
            assertEquals(title, book.getTitle());
            List<Page> pages = book.getContent().getPages();
            assertEquals(codes.getProperty("pages" + i), String.valueOf(pages.size()));
            List<Thingy> thingies = new ArrayList<Thingy>(pages.get(0).getThingies());
            assertEquals(2, thingies.size());
            for (Thingy thingy : thingies) {
                if (thingy instanceof TextThingy) {
                    assertEquals(MassExportSource.text(title), ((TextThingy) thingy).getDataAsString());
                } else {
                    assertArrayEquals(MassExportSource.PICTURE, ((ImageThingy) thingy).getData());
                }
            }
        }
        DaoManager.startTransaction();
        Key key = DaoManager.getKeyDao().findBySignature(codes.getProperty("key"));
        assertNotNull("key not imported", key);
        assertEquals("Ann", key.getUser().getFirstName());
        DaoManager.commitTransaction();
        assertFalse("SEF kept after a successful import", sefFile.exists());
        assertFalse("keys.sbk kept", keyFile.exists());
    }

    @Test
    public void booksAlreadyInTheLibraryAreReplaced() throws IOException {
        String code = codes.getProperty("book0");
        DaoManager.startTransaction();
        Selnovik book = DaoManager.getBookDao().findByBookCode(code);
        book.getBookMetadata().setTitle("Changed here");
        DaoManager.getBookDao().makePersistent(book);
        DaoManager.commitTransaction();

        final List<String> errors = new ArrayList<String>();
        MassImportTask task = new MassImportTask(sefCopy, null, new ProgressListener() {
            public void addInterruptListener(InterruptListener listener) {
            }

            public void removeInterruptListener(InterruptListener listener) {
            }

            public void started() {
            }

            public void progress(String message) {
            }

            public void error(String message) {
                errors.add(message);
            }

            public void finished(boolean canceled) {
            }
        });
        assertEquals(2, task.getTaskLength());
        task.run();
        assertEquals(new ArrayList<String>(), errors);

        DaoManager.startTransaction();
        int copies = 0;
        for (Selnovik b : DaoManager.getBookDao().findAll()) {
            if (b.getBookCode().equals(code)) {
                copies++;
                assertEquals(MassExportSource.TITLES[0], b.getTitle());
            }
        }
        DaoManager.commitTransaction();
        assertEquals(1, copies);
    }

    @Test
    public void aBookWhoseImportFailsStaysInTheLibraryAndTheFileIsKept() throws IOException {
        String code = codes.getProperty("book1");
        File broken = new File(folder.newFolder("broken"), "all.sef");
        ZipFile in = new ZipFile(sefCopy);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(broken));
        for (ZipEntry entry : Collections.list(in.entries())) {
            if (!entry.getName().equals(code + ".xml")) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                Streams.io(in.getInputStream(entry), out);
                out.closeEntry();
            }
        }
        out.close();
        in.close();

        new MassImportTask(broken, null, null).run();

        DaoManager.startTransaction();
        assertNotNull("the library's copy is lost", DaoManager.getBookDao().findByBookCode(code));
        DaoManager.commitTransaction();
        assertTrue("the file of a failed import is deleted", broken.exists());
    }

    @Test
    public void importOfAFileThatIsNotAnExportEndsWithAMessage() throws IOException {
        File text = new File(folder.newFolder("text"), "x.sef");
        OutputStream out = new FileOutputStream(text);
        out.write("not an export file".getBytes("UTF-8"));
        out.close();
        MassExportPanel panel = new MassExportPanel();
        panel.tfFileName.setText(text.getPath());
        panel.btnImport.doClick();
        assertFalse("still busy", panel.isInProgress);
        assertEquals(LocaleBundle.getText("sb.exim.mass.MassExportPanel.btnStart"), panel.btnStart.getText());
        assertTrue(panel.messages.getText(), panel.messages.getText().contains("zip"));
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        try {
            Streams.io(in, out);
        } finally {
            in.close();
            out.close();
        }
    }
}
