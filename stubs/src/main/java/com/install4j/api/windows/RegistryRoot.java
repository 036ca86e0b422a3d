/*
 * Stand-in for install4j's com.install4j.api.windows.RegistryRoot (install4j API, not served by any registry):
 * a root key of the Windows registry.
 */
package com.install4j.api.windows;

public enum RegistryRoot
{
    HKEY_LOCAL_MACHINE
}
