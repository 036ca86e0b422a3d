/*
 * Parses version 8 book imports by extending the version 9 handler. It adds three things:
 * properties elements become ThingyMetadata of the thingy on top of the model stack, owner
 * elements under the book or metadata are reported as poorly formed, and numeric key elements
 * register the current page, idea or thingy with the mapper. Registration runs before the
 * inherited mapping for each element's text. The handlers for versions 7, 8 and 9 form a chain,
 * each overriding getVersion and createMapper.
 */
package sb.exim;

import java.util.EmptyStackException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import sb.model.Idea;
import sb.model.Page;
import sb.model.Selnovik;
import sb.model.Thingy;
import sb.model.ThingyMetadata;

/**
 * Import handler for version 8.
 */
public class BookImportHandler8 extends BookImportHandler9
{

    private ImportMapper8 getMapper8() {
        // Casts without checking, so it relies on mapper holding an ImportMapper8 instance.
        return (ImportMapper8) mapper;
    }

    protected ImportMapper createMapper()
    {
        return new ImportMapper8();
    }

    public int getVersion()
    {
        return 8;
    }

    protected boolean isPoorlyFormedOwnerElementId(String name)
    {
        // An empty stack yields false instead of throwing.
        if (name.equals("owner") && !modelObjectStack.isEmpty())
        {
            Object currentObject = modelObjectStack.peek();
            return currentObject instanceof Selnovik
                    || currentObject instanceof ThingyMetadata;
        }
        return false;
    }

    // properties elements become metadata of the current thingy
    protected Object createModelObject(String qName, Attributes attrs) throws SAXException
    {
        if (qName.equals("properties"))
        {
            // Requires the top of the stack to be a Thingy; any other object throws
            // ClassCastException.
            return new ThingyMetadata((Thingy)modelObjectStack.peek());
        }
        return super.createModelObject(qName, attrs);

    }

    protected void mapToModelObject(String qName, String bufferStr)
    {
        // Empty text registers nothing, but the inherited mapping still runs for every element.
        if (bufferStr.length() > 0)
        {
            registerKey(qName, bufferStr);
        }
        super.mapToModelObject(qName, bufferStr);
    }

    protected void registerKey(String qName, String bufferStr) {
        Object currentModelObject;
        try
        {
            currentModelObject = this.modelObjectStack.peek();
        }
        catch (EmptyStackException ese)
        {
            // An empty stack becomes a RuntimeException whose message joins name and text, for
            // example page_key3.
            throw new RuntimeException(qName + bufferStr, ese);
        }

        if (qName.equals("content_object_key"))
        {
            if (currentModelObject instanceof Thingy)
            {
                Thingy thingy = (Thingy) currentModelObject;
                // content_object_key and thingy_key register the thingy the same way; text that is
                // not an integer throws NumberFormatException.
                getMapper8().registerSefThingy(Integer.parseInt(bufferStr), thingy);
            }
        }
        if (qName.equals("idea_key"))
        {
            if (currentModelObject instanceof Idea )
            {
                Idea idea = (Idea) currentModelObject;
                getMapper8().registerSefIdea(idea, Integer.parseInt(bufferStr));
            }
        }
        if (qName.equals("thingy_key"))
        {
            if (currentModelObject instanceof Thingy)
            {
                Thingy thingy = (Thingy) currentModelObject;
                getMapper8().registerSefThingy(Integer.parseInt(bufferStr), thingy);
            }
        }
        if (qName.equals("page_key"))
        {
            if (currentModelObject instanceof Page)
            {
                Page page = (Page) currentModelObject;
                int integer = Integer.parseInt(bufferStr);
                getMapper8().registerSefPageByKey(page, integer);
            }
        }
    }


}
