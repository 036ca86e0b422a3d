/*
 * Stand-in for install4j's com.install4j.api.context.ProgressInterface (install4j API, not served by any
 * registry): the progress screen of the installer or uninstaller.
 */
package com.install4j.api.context;

public interface ProgressInterface
{
    void setStatusMessage(String message);

    void setDetailMessage(String message);

    void setIndeterminateProgress(boolean indeterminate);
}
