/*
 * Stand-in for install4j's com.install4j.api.windows.WinRegistry (install4j API, not served by any registry).
 * install4j writes the Windows registry through its native library; the stand-in has none, so it only logs
 * the value it was asked to write and reports that nothing was written.
 */
package com.install4j.api.windows;

public class WinRegistry
{
    /** @return false: the stand-in writes no registry */
    public static boolean setValue(RegistryRoot root, String keyName, String valueName, Object value)
    {
        System.err.println("[WinRegistry stand-in] not written: " + root + "\\" + keyName + " " + valueName + " = " + value);
        return false;
    }
}
