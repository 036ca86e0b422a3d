/*
 * Placeholder until its job, book import and export (issue 6), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.exim;

import java.util.*;

public class ImportItem {
    private static final String JOB = "book import and export (issue 6)";
    public ImportItem() {
        throw new UnsupportedOperationException(JOB);
    }
    public java.io.File file;
    public Integer fileVersion;
    public String identifier;
    public sb.model.LanguageInfo languageInfo;
    public sb.model.Layout layout;
    public String shellTitle;
    public String title;
}
