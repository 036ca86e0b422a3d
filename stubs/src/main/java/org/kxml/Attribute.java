/*
 * Stand-in for kXML 1's org.kxml.Attribute (kXML 1 is not served by any registry):
 * one attribute of a start tag, as the parser reports it.
 */
package org.kxml;

public class Attribute
{
    private final String name;
    private final String value;

    public Attribute(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
