package sb.ui.login;

/**
 * Hands the files named on the command line (.sbk key files and .sef books)
 * from the start of the program, where they are read, to the key import and
 * the library browser, which take them once the user is known.
 */
public class LimitDialog {

    private static volatile String[] filesToImport;

    private LimitDialog() {
    }

    /**
     * @return the files still to import, or <code>null</code>
     */
    public static String[] getFilesToImport() {
        return filesToImport;
    }

    /**
     * @param files the files to import, or <code>null</code> once taken
     */
    public static void setFilesToImport(String[] files) {
        filesToImport = files;
    }
}
