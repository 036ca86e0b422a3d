/*
 * Opens a SEF archive and indexes every entry by name once, in the constructor. Book codes come
 * from entries whose names end in ".rdf", with that suffix removed. Lookups after construction use
 * the in-memory map, and close releases the archive.
 */
package sb.exim;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SefIndex {
    private final ZipFile zipFile;
    private List<String> bookCodes;
    /**
     * Entry name to entry, filled once and returned as is by getZipEntries.
     */
    private final Map<String, ZipEntry> zipEntries;

    public SefIndex(File sefFile) {
        try {
            zipFile = new ZipFile(sefFile);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Must run before readBookCodes, which reads this map.
        zipEntries = readZipEntries();
        bookCodes = readBookCodes();
    }

    public ZipEntry getZipEntry(String name) {
        return zipEntries.get(name);
    }

    public List<String> getBookCodes() {
        return bookCodes;
    }

    public Map<String, ZipEntry> getZipEntries() {
        return zipEntries;
    }

    private Map<String, ZipEntry> readZipEntries() {
        Map<String, ZipEntry> entries = new HashMap<String, ZipEntry>();
        Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
        while (enumeration.hasMoreElements()) {
            ZipEntry entry = enumeration.nextElement();
            entries.put(entry.getName(), entry);
        }
        return entries;
    }

    private static String parseBookCode(String string) {
        // Example: "abc.rdf" gives "abc".
        return string.replaceAll(".rdf", "");
    }

    /**
     * Their order follows HashMap iteration and is unspecified.
     */
    private List<String> readBookCodes() throws ImportException {
        List<String> ret = new ArrayList<String>();
        for (ZipEntry zipEntry : zipEntries.values()) {
            String filename = zipEntry.getName();
            if (filename.endsWith(".rdf")) {
                ret.add(parseBookCode(filename));
            }
        }
        return ret;
    }

    public void close() {
        try {
            zipFile.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
