/*
 * Stand-in for install4j's com.install4j.api.context.Context (install4j API, not served by any registry):
 * what installer and uninstaller actions both get from the running installer.
 */
package com.install4j.api.context;

import java.io.File;

public interface Context
{
    File getInstallationDirectory();

    ProgressInterface getProgressInterface();
}
