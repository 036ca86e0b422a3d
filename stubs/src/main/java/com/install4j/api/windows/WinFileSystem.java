/*
 * Stand-in for install4j's com.install4j.api.windows.WinFileSystem (install4j API, not served by any registry):
 * Windows folders, here taken from the environment.
 */
package com.install4j.api.windows;

import java.io.File;

public class WinFileSystem
{
    /** %SystemRoot% (or %windir%); C:\Windows, Windows' default, if neither is set. */
    public static File getWindowsDirectory()
    {
        String dir = System.getenv("SystemRoot");
        if (dir == null)
            dir = System.getenv("windir");
        return new File(dir != null ? dir : "C:\\Windows");
    }
}
