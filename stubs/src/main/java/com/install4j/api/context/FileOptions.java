/*
 * Stand-in for install4j's com.install4j.api.context.FileOptions (install4j API, not served by any registry):
 * how InstallerContext.installFile treats one file. Overwrites unless told otherwise.
 */
package com.install4j.api.context;

public class FileOptions
{
    private OverwriteMode overwriteMode = OverwriteMode.ALWAYS;

    public OverwriteMode getOverwriteMode()
    {
        return overwriteMode;
    }

    public void setOverwriteMode(OverwriteMode overwriteMode)
    {
        this.overwriteMode = overwriteMode;
    }
}
