/*
 * Stand-in for install4j's com.install4j.api.context.UserCanceledException (install4j API, not served by any
 * registry): the user cancelled the installation.
 */
package com.install4j.api.context;

public class UserCanceledException extends Exception
{
}
