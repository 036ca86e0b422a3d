/*
 * Stand-in for kXML 1's org.kxml.parser.ParseEvent (kXML 1 is not served by any registry):
 * one event of the pull parser, with kXML 1's type numbers (see XmlParser).
 */
package org.kxml.parser;

import java.util.List;

import org.kxml.Attribute;

public class ParseEvent
{
    private final int type;
    private final String name;
    private final String text;
    private final List<Attribute> attributes;

    ParseEvent(int type, String name, String text, List<Attribute> attributes)
    {
        this.type = type;
        this.name = name;
        this.text = text;
        this.attributes = attributes;
    }

    public int getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public String getText()
    {
        return text;
    }

    public int getAttributeCount()
    {
        return attributes == null ? 0 : attributes.size();
    }

    public Attribute getAttribute(int index)
    {
        return attributes.get(index);
    }
}
