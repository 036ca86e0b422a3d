/*
 * Stand-in for install4j's com.install4j.api.context.InstallerContext (install4j API, not served by any
 * registry): the running installer, as installer actions and scripts see it.
 */
package com.install4j.api.context;

import java.io.File;

public interface InstallerContext extends Context
{
    /** An installer variable (a form's check box, or -Vname=value on the command line) read as a boolean. */
    boolean getBooleanVariable(String name);

    /** true when the installer runs without its windows (-q). */
    boolean isUnattended();

    /** A variable fixed when the installer was built; null if it has none of that name. */
    String getCompilerVariable(String name);

    /** Copies source to destination as the options say; true if the file was written. */
    boolean installFile(File source, File destination, FileOptions options) throws UserCanceledException;
}
