/*
 * Finds the last class-path entry whose path contains the jar name in any case, reads a revision
 * attribute from that jar's main manifest attributes and caches it in a static field. '?' is
 * stored when no entry matches or reading fails. If the attribute is absent the field stays null,
 * and the next call scans again.
 */
package sb.util;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;

/**
 * checks the current jar-file and retrieves revision-number specified on build-time
 */
public class RevisionHandler {

    protected static String revision;

    /**
     * @return the revision extracted from the current selnovik-jar
     */
    public static String getRevision() {
        if (revision == null) {
            String classPath = System.getProperty("java.class.path");
            StringTokenizer tokenizer = new StringTokenizer(classPath, File.pathSeparator);
            String selnovikJar = null;
            while (tokenizer.hasMoreTokens()) {
                String line = tokenizer.nextToken();
                if (line.toLowerCase().indexOf("selnovik.jar") > -1) {
                    selnovikJar = line;
                }
            }

            if (selnovikJar != null) {
                try {
                    JarFile jarFile = new JarFile(selnovikJar);
                    Attributes mainAttributes = jarFile.getManifest().getMainAttributes();
                    revision = mainAttributes.getValue("Subversion-Revision");
                    jarFile.close();
                }
                catch (IOException e) {
                    revision = "?";
                    // The failure is logged at info level, and '?' is returned from then on.
                    Logger.getRootLogger().info(e);
                }
            }
            else {
                revision = "?";
            }
        }
        return revision;
    }
}
