/*
 * Stand-in for install4j's com.install4j.api.actions.AbstractInstallAction (install4j API, not served by any
 * registry): base class of the installer's custom actions.
 */
package com.install4j.api.actions;

import com.install4j.api.context.Context;

public abstract class AbstractInstallAction implements InstallAction
{
    /** Called before install; the base class has nothing to set up. */
    public void init(Context context)
    {
    }
}
