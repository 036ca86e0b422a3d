/*
 * Unpacks a zip archive into a directory: each entry is mapped to a file under the directory,
 * checked to stay inside it, then created as a directory or copied from the archive stream. Any
 * I/O failure stops extraction and is rethrown as an IllegalStateException, and files already
 * written stay on disk.
 */
package sb.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts zip archives.
 */
public class Unzip {

    private Unzip() {
    }

    /**
     * Extracts every entry of the archive into the directory (created if
     * needed), keeping the entries' relative paths.
     *
     * @throws IllegalStateException if the archive cannot be read or a file
     *             cannot be written
     */
    public static void unzip(File zip, File dir) {
        try {
            ZipFile zipFile = new ZipFile(zip);
            try {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    File target = new File(dir, entry.getName());
                    // Comparing canonical paths with a trailing separator rejects names such as
                    // "../x" that resolve outside, and also a sibling like "out2" when the
                    // directory is "out".
                    if (!(target.getCanonicalPath() + File.separator).startsWith(dir.getCanonicalPath() + File.separator)) {
                        throw new IOException("Entry " + entry.getName() + " is outside " + dir);
                    }
                    if (entry.isDirectory()) {
                        mkdirs(target);
                    } else {
                        // Parents are made here too, since an archive need not list directory
                        // entries before the files in them.
                        mkdirs(target.getParentFile());
                        InputStream in = zipFile.getInputStream(entry);
                        try {
                            OutputStream out = new FileOutputStream(target);
                            try {
                                // Streams.io closes neither stream, so both are closed in the
                                // finally blocks, output first.
                                Streams.io(in, out);
                            } finally {
                                out.close();
                            }
                        } finally {
                            in.close();
                        }
                    }
                }
            } finally {
                zipFile.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Unable to extract " + zip + " to " + dir, e);
        }
    }

    private static void mkdirs(File dir) throws IOException {
        // mkdirs returns false when the directory already exists, so the isDirectory test comes
        // first to let existing directories pass.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Unable to create " + dir);
        }
    }
}
