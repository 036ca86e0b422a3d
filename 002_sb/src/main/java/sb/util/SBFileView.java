package sb.util;

import java.io.File;

import javax.swing.filechooser.FileView;

import sb.util.bundle.LocaleBundle;

/**
 * File view of the import/export file choosers: names the Selnovik file
 * types (book export files .sef, book key files .sbk).
 */
public class SBFileView extends FileView {

    public static final String SEF = "sef";

    public static final String SBK = "sbk";

    /**
     * Returns the extension of the file name, lower case, without the dot;
     * an empty string if the name has none.
     */
    public static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase();
    }

    @Override
    public String getTypeDescription(File file) {
        if (file.isDirectory()) {
            return null;
        }
        String extension = getExtension(file);
        if (SEF.equals(extension)) {
            return LocaleBundle.getText("sb.util.SBFileView.sef");
        }
        if (SBK.equals(extension)) {
            return LocaleBundle.getText("sb.util.SBFileView.sbk");
        }
        return null;
    }
}
