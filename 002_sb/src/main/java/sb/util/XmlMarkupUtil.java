/*
 * Parses markup strings into SBDocument instances through one shared SBEditorKit, then queries
 * elements carrying a given attribute. Queries can collect those elements, extract their text, or
 * test whether any matches a search string. setText is the common parsing step, and it swallows
 * read errors, so callers may get a partly filled or empty document. writeMarkup goes the other
 * way, serializing a whole document back to a string.
 */
package sb.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;

import org.apache.log4j.Logger;

import sb.biz.BizException;

public class XmlMarkupUtil
{
    /**
     * One kit instance, shared by every static method here for both reading and writing.
     */
    private static final EditorKit kit = new SBEditorKit();

    public static Collection<String> getWordsWithAttribute(String sourceText, String xmlMarkupType)
    {
        Collection<String> result = new LinkedList<String>();
        SBDocument doc = setText(sourceText);

        for (Element element : doc.getElementsWithAttr(xmlMarkupType))
        {
            result.add(getWord(doc, element));
        }

        return result;
    }

    protected static SBDocument setText(String xmlString)
    {
        // A null input is read as empty text, which yields an empty document.
        Reader r = new StringReader(xmlString == null ? "" : xmlString); //$NON-NLS-1$

        SBDocument doc = (SBDocument) kit.createDefaultDocument();

        try
        {
            kit.read(r, doc, 0);
        }
        catch (Exception e)
        {
            // Read failures are only logged at debug level, and whatever was read before the
            // failure is returned.
            Logger.getLogger(XmlMarkupUtil.class).debug("", e);
        }
        return doc;
    }

    public static Collection<Element> getElementsWithAttr(String sourceText, String xmlMarkupType)
    {
        SBDocument doc = setText(sourceText);
        return doc.getElementsWithAttr(xmlMarkupType);
    }

    private static String getWord(SBDocument doc, Element element)
    {
        // Swing end offsets are exclusive, so for start 4 and end 9 the length is 5 and five
        // characters are taken.
        return doc.sbGetText(element.getStartOffset(), element.getEndOffset() - element.getStartOffset());
    }

    public static boolean searchXmlForMarkedText(String xmlMarkupType, String xmlString, String searchText)
    {
        SBDocument doc = XmlMarkupUtil.setText(xmlString);

        for (Element element : doc.getElementsWithAttr(xmlMarkupType))
        {
            String value = doc.sbGetText(element.getStartOffset(), element.getEndOffset() - element.getStartOffset());

            // This is a case-insensitive whole-text match, so "Cat" matches "cat" but not "cats";
            // it returns true at the first match.
            if (value.equalsIgnoreCase(searchText))
            {
                return true;
            }
        }
        return false;
    }

    public static String writeMarkup(SBDocument doc)
    {
        StringWriter sw = new StringWriter();
        int endpos = doc.getLength();

        try
        {
            // Writes the full range, from offset 0 to the document length.
            kit.write(sw, doc, 0, endpos);
        }
        catch (IOException e)
        {
            // Checked I/O and location errors are rethrown unchecked as BizException.
            throw new BizException(e);
        }
        catch (BadLocationException e)
        {
            throw new BizException(e);
        }

        return sw.toString();
    }
}
