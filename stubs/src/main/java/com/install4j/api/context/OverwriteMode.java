/*
 * Stand-in for install4j's com.install4j.api.context.OverwriteMode (install4j API, not served by any registry):
 * whether installFile replaces a file that is already there.
 */
package com.install4j.api.context;

public enum OverwriteMode
{
    ALWAYS,
    NEVER
}
