/*
 * Stand-in for install4j's com.install4j.api.formcomponents.FormEnvironment (install4j API, not served by any
 * registry): the screen a form component is on. Handed to form scripts; the Selnovik scripts do not use it.
 */
package com.install4j.api.formcomponents;

public interface FormEnvironment
{
}
