/*
 * Checks how LoadMetadataTask treats its input files. A file whose bytes are not a zip archive,
 * and a zip that holds no book, are both refused with an ImportException whose message is the file
 * name followed by a localized text, and no import items are left. expand replaces a folder with
 * its SEF files. The static rethrow flag is switched on before each test and off after it, so the
 * test can catch the refusal itself.
 */
package sb.ui.exim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sb.exim.ImportException;
import sb.util.bundle.LocaleBundle;

/**
 * Files that are not SEF files are refused with the import's own messages, and
 * folders are expanded into their SEF files.
 */
public class LoadMetadataTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void rethrow() {
        LoadMetadataTask.setRethrowExceptions(true);
    }

    @After
    public void reset() {
        // The flag is static, so it is reset here to keep it from carrying over into other tests.
        LoadMetadataTask.setRethrowExceptions(false);
    }

    @Test
    public void fileThatIsNoArchiveIsReportedAsCorrupt() throws IOException {
        File notSef = folder.newFile("letter.sef");
        FileOutputStream out = new FileOutputStream(notSef);
        out.write("Dear reader, this is no book.".getBytes("UTF-8"));
        out.close();

        // Plain text is not a zip, so the corrupt-file message is expected, not the invalid-file
        // one.
        assertRefused(notSef, "sb.task.ImportTask.corruptFile");
    }

    @Test
    public void archiveWithoutBooksIsReportedAsInvalid() throws IOException {
        File zip = folder.newFile("photos.sef");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("photo.jpg"));
        out.write(new byte[] {1, 2, 3});
        out.close();

        // The archive opens, but it holds only an image and no book, so the invalid-file message
        // is expected.
        assertRefused(zip, "sb.task.ImportTask.InvalidFile");
    }

    @Test
    public void foldersAreExpandedIntoTheirSefFiles() throws IOException {
        File dir = folder.newFolder("books");
        File b = new File(dir, "b.sef");
        File a = new File(dir, "a.SEF");
        // createNewFile returns false if the file already exists, so this checks that all three
        // files were made.
        assertTrue(b.createNewFile() && a.createNewFile() && new File(dir, "notes.txt").createNewFile());
        File single = folder.newFile("single.sef");

        List<File> files = LoadMetadataTask.expand(Arrays.asList(dir, single));

        // The folder's place in the list is taken by a.SEF and b.sef, sorted by name, with the
        // suffix matched regardless of case. notes.txt is dropped, and single.sef follows in its
        // given order.
        assertEquals(Arrays.asList(a, b, single), files);
    }

    private static void assertRefused(File file, String messageKey) {
        LoadMetadataTask task = new LoadMetadataTask(null, null, Collections.singletonList(file));
        try {
            task.run();
            fail("no error for " + file);
        } catch (ImportException e) {
            // The expected message is the file name, a space, a line break, then the localized
            // text.
            assertEquals(file.getName() + " \n" + LocaleBundle.loadText(messageKey), e.getMessage());
        }
        assertTrue(task.getImportItems().isEmpty());
    }
}
