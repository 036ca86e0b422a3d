/*
 * Stand-in for install4j's com.install4j.api.context.UninstallerContext (install4j API, not served by any
 * registry): the running uninstaller, as uninstaller actions see it.
 */
package com.install4j.api.context;

public interface UninstallerContext extends Context
{
}
