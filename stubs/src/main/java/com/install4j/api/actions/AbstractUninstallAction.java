/*
 * Stand-in for install4j's com.install4j.api.actions.AbstractUninstallAction (install4j API, not served by any
 * registry): base class of the uninstaller's custom actions.
 */
package com.install4j.api.actions;

import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;

public abstract class AbstractUninstallAction
{
    /** @return false if the uninstallation must not go on */
    public abstract boolean uninstall(UninstallerContext context) throws UserCanceledException;
}
