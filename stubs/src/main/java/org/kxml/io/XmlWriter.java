/*
 * Stand-in for kXML 1's org.kxml.io.XmlWriter (kXML 1 is not served by any registry).
 * Writes XML to a Writer: a start tag stays open for attributes until content or its end
 * tag follows; text and attribute values are escaped, writeRaw writes as given.
 */
package org.kxml.io;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedList;

public class XmlWriter
{
    private final Writer out;
    private final LinkedList<String> openTags = new LinkedList<String>();
    private boolean pending;

    public XmlWriter(Writer out)
    {
        this.out = out;
    }

    public void startTag(String name) throws IOException
    {
        closePending();
        out.write('<');
        out.write(name);
        openTags.addFirst(name);
        pending = true;
    }

    public void attribute(String name, String value) throws IOException
    {
        if (!pending)
            throw new IllegalStateException("attribute outside a start tag: " + name);
        out.write(' ');
        out.write(name);
        out.write("=\"");
        escape(value, true);
        out.write('"');
    }

    public void endTag() throws IOException
    {
        String name = openTags.removeFirst();
        if (pending) {
            out.write("/>");
            pending = false;
        }
        else {
            out.write("</");
            out.write(name);
            out.write('>');
        }
    }

    public void write(String text) throws IOException
    {
        closePending();
        escape(text, false);
    }

    public void writeRaw(String text) throws IOException
    {
        closePending();
        out.write(text);
    }

    public void flush() throws IOException
    {
        closePending();
        out.flush();
    }

    private void closePending() throws IOException
    {
        if (pending) {
            out.write('>');
            pending = false;
        }
    }

    private void escape(String s, boolean attribute) throws IOException
    {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': out.write("&lt;"); break;
                case '>': out.write("&gt;"); break;
                case '&': out.write("&amp;"); break;
                case '"':
                    if (attribute) out.write("&quot;"); else out.write(c);
                    break;
                default:
                    if (attribute && (c == '\n' || c == '\r' || c == '\t'))
                        out.write("&#" + (int) c + ";");
                    else
                        out.write(c);
            }
        }
    }
}
