/*
 * Accepts only files whose whole name matches the executable name pattern that the constructor
 * picks per platform: an application bundle on Mac, an .exe on Windows, and a bare name elsewhere.
 */
package sb.util;

import java.io.File;
import java.io.FileFilter;

import org.apache.log4j.Logger;

import sb.util.logger.HttpAppender;

public class PublisherExeFilter implements FileFilter {

    protected String regex = "Selnovik.exe";

    public PublisherExeFilter() {
        if (Platform.isMac()) {
            regex = "Selnovik.app";
        } else if (Platform.isWin()) {
            regex = "Selnovik.exe";
        } else {
            regex = "Selnovik";
        }
    }

    public boolean accept(final File pathname) {
        Logger.getLogger(HttpAppender.class).debug("path = " + pathname);
        // String.matches requires the entire name to match, and the dot in the pattern matches any
        // character.
        return pathname.getName().matches(regex);
    }

    public String getRegExp() {
        return regex;
    }
}
