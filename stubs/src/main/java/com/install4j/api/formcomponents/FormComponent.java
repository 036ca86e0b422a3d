/*
 * Stand-in for install4j's com.install4j.api.formcomponents.FormComponent (install4j API, not served by any
 * registry): one component of an installer screen (a check box, a text pane...).
 */
package com.install4j.api.formcomponents;

public interface FormComponent
{
    void setVisible(boolean visible);
}
