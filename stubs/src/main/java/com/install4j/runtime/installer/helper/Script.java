/*
 * Stand-in for install4j's runtime class com.install4j.runtime.installer.helper.Script (not part of any served
 * artifact): base class of the I4jScript_Internal_N classes that the install4j compiler makes from the scripts
 * and conditions of an installer project. A condition gets {InstallerContext, InstallAction} and returns a
 * Boolean; a form component's init script gets {Context, FormComponent, FormEnvironment, Swing component}.
 */
package com.install4j.runtime.installer.helper;

public abstract class Script
{
    protected abstract Object evaluate(Object[] args) throws Exception;

    /** Runs the script with the arguments install4j would pass it. */
    public Object run(Object... args) throws Exception
    {
        return evaluate(args);
    }
}
