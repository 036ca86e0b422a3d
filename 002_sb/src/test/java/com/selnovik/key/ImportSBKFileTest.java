/*
 * Tests how KeyManager.importSBKFile reads key files into a test database. A file holding two
 * distinct reader keys, one of them repeated, plus a blank line imports two keys the first time
 * and none the second, and each user is stored once. Files with a line that is not a key, or with
 * a truncated key, throw KeyException and leave neither key nor user stored. Class setup starts
 * the database and switches localization to US; teardown deletes the test users' keys and users in
 * one transaction and restores the JVM default locale.
 */
package com.selnovik.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sb.dao.DaoManager;
import sb.dao.TestDatabase;
import sb.model.Key;
import sb.model.KeyType;
import sb.model.Level;
import sb.model.SelnovikUser;
import sb.model.User;
import sb.util.LocaleManager;

/**
 * Importing .sbk key files: new keys are stored once, with their users;
 * a damaged file is refused as a whole.
 */
public class ImportSBKFileTest {

    private static Locale jvmLocale;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void setUp() throws IOException {
        TestDatabase.init();
        // Saved before the localization is switched so that tearDown can restore it.
        jvmLocale = Locale.getDefault();
        // users are created in the language of the active localization
        LocaleManager.setLocale(Locale.US);
    }

    @AfterClass
    public static void tearDown() {
        DaoManager.startTransaction();
        for (String code : new String[] {"SBKUSER01", "SBKUSER02", "SBKUSER03"}) {
            User user = DaoManager.getUserDao().findByUserCode(code);
            if (user != null) {
                // Each user's keys are removed before the user, because the keys refer to it.
                for (Key key : DaoManager.getKeyDao().findByUser(user)) {
                    DaoManager.getKeyDao().makeTransient(key);
                }
                DaoManager.getUserDao().makeTransient(user);
            }
        }
        DaoManager.commitTransaction();
        Locale.setDefault(jvmLocale);
    }

    /**
     * Builds and signs a reader-level registration key with no target for a fresh user, and
     * returns only the signature text, which is what one line of a .sbk file holds.
     */
    private static String readerKey(String userCode, String firstName) {
        SelnovikUser user = new SelnovikUser(userCode);
        user.setFirstName(firstName);
        user.setLastName("Reader");
        Key key = new Key(KeyType.REGISTRATION, Level.SB_READER, null, user);
        KeyManager.signKey(key);
        return key.getSignature();
    }

    /**
     * Writes each argument as one newline-terminated line into a new file of the temporary folder;
     * an empty argument gives an empty line.
     */
    private File sbk(String... lines) throws IOException {
        File file = folder.newFile();
        FileWriter writer = new FileWriter(file);
        for (String line : lines) {
            writer.write(line + '\n');
        }
        writer.close();
        return file;
    }

    @Test
    public void newKeysAreStoredOnceWithTheirUsers() throws IOException {
        String ann = readerKey("SBKUSER01", "Ann");
        String bob = readerKey("SBKUSER02", "Bob");
        // The first key appears twice and a blank line ends the file, so the first import must
        // yield exactly 2 keys; the second import must yield 0, because both keys are already
        // stored.
        File file = sbk(ann, bob, ann, "");

        assertEquals(2, KeyManager.importSBKFile(file).size());
        assertEquals(0, KeyManager.importSBKFile(file).size());

        DaoManager.startTransaction();
        Key stored = DaoManager.getKeyDao().findBySignature(bob);
        assertNotNull(stored);
        assertEquals("SBKUSER02", stored.getUser().getUserCode());
        assertEquals("Bob", DaoManager.getUserDao().findByUserCode("SBKUSER02").getFirstName());
        // The user owns exactly one key, so the repeated line was not stored a second time.
        assertEquals(1, DaoManager.getKeyDao().findByUser(stored.getUser()).size());
        DaoManager.commitTransaction();
    }

    @Test
    public void damagedFileIsRefusedAndNothingStored() throws IOException {
        String good = readerKey("SBKUSER03", "Cleo");
        // The first file adds a garbage line and the second adds the key's first 40 characters. In
        // both cases the valid first line must not be kept, so an import either stores everything
        // or nothing.
        for (File file : new File[] {sbk(good, "THIS LINE IS NO KEY"), sbk(good, good.substring(0, 40))}) {
            try {
                KeyManager.importSBKFile(file);
                fail("imported " + file);
            } catch (KeyException expected) {
                DaoManager.startTransaction();
                assertNull(DaoManager.getKeyDao().findBySignature(good));
                assertNull(DaoManager.getUserDao().findByUserCode("SBKUSER03"));
                DaoManager.commitTransaction();
            }
        }
    }
}
