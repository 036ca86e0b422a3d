package sb.util;

import java.io.File;
import java.io.FileFilter;

public class JVMErrorFilter implements FileFilter {

    /**
     * Filter file names starting with "hs_err_pid".
     */
    public boolean accept(File pathname) {
        return pathname.isFile() && pathname.getName().startsWith("hs_err_pid");
    }
}
