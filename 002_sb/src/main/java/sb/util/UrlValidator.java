package sb.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Use to check for valid URL patterns. */
public class UrlValidator
{
    private static final String HTTP = "http";  //$NON-NLS-1$
    private static final String FTP = "ftp";  //$NON-NLS-1$
    private static final String MAILTO = "mailto";  //$NON-NLS-1$
    private static final String HTTP_PREF = "http://"; //$NON-NLS-1$

    protected static final String URL_PATTERN =
            "(mailto:)?(ftp[s]?://)?(http[s]?://)?[\\p{Alnum}\\p{L}-_]*+[\\.\\@][\\p{Alnum}\\p{L}\\.\\p{Punct}]+"; //$NON-NLS-1$
    protected static final Pattern pattern = Pattern.compile(URL_PATTERN);

    /**
     * Validates if given string is proper URL.
     *
     * @param aUrl given string
     * @return true if given string is a valid URL
     */
    public static boolean isValid(String aUrl)
    {
        //let's consider empty url is valid
        if (aUrl != null && aUrl.trim().length() != 0)
        {
            String trimmed = aUrl.trim();
            Matcher m = pattern.matcher(trimmed);

            return m.matches();
        }
        return true;
    }

    /**
     * Fixes the given <code>URL</code>, if that URL does not start with any "http", "ftp" or "mailto" then it will be
     * considered plain and "http://" will be prepended to it.
     *
     * @param aUrl <code>URL</code> to fix.
     * @return fixed URL.
     */
    public static String handleURL(String aUrl)
    {
        String target = aUrl.trim();
        if (!target.startsWith(HTTP) && !target.startsWith(FTP) && !target.startsWith(MAILTO))
        {
            target = HTTP_PREF + target;
        }
        return target;
    }
}
