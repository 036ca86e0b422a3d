/*
 * Stand-in for install4j's com.install4j.api.actions.InstallAction (install4j API, not served by any registry):
 * an action of the installer; the installer calls init, then install.
 */
package com.install4j.api.actions;

import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

public interface InstallAction
{
    void init(Context context);

    /** @return false if the installation must not go on */
    boolean install(InstallerContext context) throws UserCanceledException;
}
