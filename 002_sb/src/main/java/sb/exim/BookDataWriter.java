/*
 * Serializes a book model to XML through a SAX transformer handler and writes the bytes to a
 * caller's stream, passing them through KeyManager.encrypt first unless the book's access level is
 * full or the caller skips encryption. writeBook drives the process: it opens a bookexport root
 * and descends through book, booklets, pages, thingies, ideas, keywords and weblinks, each level
 * emitting its own start element, children and end element. Every element start reads the shared
 * atts object, so each writer clears it and adds its attributes right before starting its element.
 * While writing thingies it also collects each thingy's data hash into a set that callers can read
 * once writeBook returns.
 */
package sb.exim;

import com.selnovik.key.KeyManager;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import sb.model.BookMetadata;
import sb.model.Booklet;
import sb.model.GraphicsThingy;
import sb.model.GroupThingy;
import sb.model.Idea;
import sb.model.ImageThingy;
import sb.model.Keyword;
import sb.model.MediaThingy;
import sb.model.ObjectPermission;
import sb.model.Page;
import sb.model.Selnovik;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.model.ThingyMetadata;
import sb.model.ThingyRepeatPattern;
import sb.model.Weblink;
import sb.util.ProgressIndicator;
import sb.util.RevisionHandler;

/**
 * This class writes out a book as XML to an output stream, encrypting the
 * content unless the book has full access or encryption is skipped.
 */
class BookDataWriter {
    /**
     * Format version written as the version attribute of the bookexport root.
     */
    public static final int BOOK_VERSION = 12;


    /**
     * Attribute buffer shared by every element start; whatever it holds when startElement runs is
     * attached to that element, which is why writers clear it first and nested calls rebuild it.
     */
    public AttributesImpl atts = new AttributesImpl();
    public final Selnovik selnovik;
    /**
     * Optional progress sink; when it is null, display does nothing.
     */
    public ProgressIndicator indicator;
    /**
     * Created fresh by each writeBook call; every private writer emits through it, so they only
     * work during writeBook.
     */
    public TransformerHandler xmlout;
    /**
     * Chooses the source of each thingy's data hash: the stored hash when true, the thingy data's
     * current hash when false.
     */
    private boolean isSaved = true;

    /**
     * A Set for remembering the hash values of the thingy data written out.
     */
    private Set<String> thingyDataHashValues = new HashSet<>();


    /**
     * The isSaved flag fixes for this writer's lifetime which hash source addThingyDataHashValue
     * reads.
     */
    BookDataWriter(Selnovik selnovik, boolean isSaved) {
        this.selnovik = selnovik;
        this.isSaved = isSaved;
    }

    /**
     * Defaults to reading stored hashes.
     */
    BookDataWriter(Selnovik selnovik) {
        this(selnovik, true);
    }


    /**
     * Returns the live field, which writeBook fills; it may contain null when a thingy had no
     * hash.
     */
    public Set<String> getThingyDataHashValues() {
        return this.thingyDataHashValues;
    }

    /**
     * Return the number of tasks contained within this class.
     */
    public static int getTaskLength()
    {
        // Matches the two display calls writeBook makes, once before and once after writing, so a
        // progress bar sized with this value reaches its end.
        return 2;
    }

    public void setIndicator(ProgressIndicator t)
    {
        this.indicator = t;
    }

    /**
     * Each call both sets the text, prefixed with the book title, and advances the indicator by
     * one step.
     */
    public void display(String s)
    {
        if (indicator != null)
        {
            indicator.setText(selnovik.getTitle() + " - " + s);
            indicator.increment();
        }
    }

    /**
     * Builds the whole document in memory before touching outMain, so nothing is written to
     * outMain if serialization fails. SAX and IO failures are wrapped in EximException, and in
     * that case the closing display call is skipped.
     */
    public void writeBook(OutputStream outMain, boolean skipEncryption) {
        display("");
        try {
            // construct a doc with the data
            SAXTransformerFactory tf = (SAXTransformerFactory)
                    TransformerFactory.newInstance();

            try {
                // A handler built with no stylesheet performs an identity transform, so the SAX
                // events are copied straight to the result stream.
                xmlout = tf.newTransformerHandler();
            } catch (TransformerConfigurationException e) {
                throw new EximException(e);
            }

            Transformer transformer = xmlout.getTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING,"UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT,"no");
            // Adds a DOCTYPE declaration with this system identifier to the output.
            transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "http://www.selnovik.com/selnovik/sef-12.dtd");

            // The document is buffered here because encryption needs the complete byte array.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StreamResult streamResult = new StreamResult(out);

            xmlout.setResult(streamResult);
            xmlout.startDocument();

            // write out the data
            atts.clear();
            // Root attributes are added after the clear and before startElement so they land on
            // bookexport only.
            addAttribute("version",Integer.toString(BOOK_VERSION));
            addAttribute("generator","Selnovik "+ sb.Selnovik.VERSION_AND_BUILD);
            addAttribute("build ",RevisionHandler.getRevision());
            startElement("bookexport");
            addBook();
            endElement("bookexport");
            xmlout.endDocument();

            // Only valid after endDocument, which flushes the serializer into the buffer.
            byte[] contentBytes = out.toByteArray();
            BookMetadata bm = selnovik.getBookMetadata();
            // Plain XML is written when the book has full access or the caller passes
            // skipEncryption; only a book without full access and with skipEncryption false
            // reaches the encryption call.
            if(!bm.getAccessLevel().isBookFull() && !skipEncryption) {
                KeyManager.encrypt(contentBytes);
            }

            // Writes the contentBytes array, after the encryption call when that branch ran.
            outMain.write(contentBytes);
        } catch (SAXException ste) {
            throw new EximException(ste);
        } catch (IOException ioe) {
            throw new EximException(ioe);
        }
        display("");

    }

    private void addPages(List<Page> pages) throws SAXException
    {
        // An empty list writes no page_group element at all rather than an empty one.
        if (pages.isEmpty()) return;

        String xmlName = "page_group";
        atts.clear();
        startElement(xmlName);
        // The loop casts each element to Page, matching the declared list type.
        for (Object pgobj : pages)
        {
            Page page = (Page)pgobj;
            addPage(page);
        }
        endElement(xmlName);
    }

    private void addThingyRepeatPatterns(Collection<ThingyRepeatPattern> patterns) throws SAXException {
        if(patterns.isEmpty()) {
            return;
        }
        String xmlName = "thingy_repeat_pattern_group";
        atts.clear();
        startElement(xmlName);
        for (ThingyRepeatPattern thingyRepeatPattern : patterns) {
            addThingyRepeatPattern(thingyRepeatPattern);
        }
        endElement(xmlName);
    }

    /**
     * Wraps a full thingy element inside thingy_repeat_pattern, with the repeat range and type as
     * child elements.
     */
    private void addThingyRepeatPattern(ThingyRepeatPattern thingyRepeatPattern) throws SAXException {
        atts.clear();
        // This attribute must be added before startElement below; addThingy clears atts as its
        // first step.
        addAttribute("thingy_code",thingyRepeatPattern.getThingy().getPageItemCode());
        startElement("thingy_repeat_pattern");
        // The thingy is written in full here, so a thingy that also sits on a page is emitted
        // again and its hash is recorded again.
        addThingy(thingyRepeatPattern.getThingy());
        addElement("repeat_start",thingyRepeatPattern.getRepeatStart());
        addElement("repeat_end",thingyRepeatPattern.getRepeatEnd());
        addElement("even_odd_both",thingyRepeatPattern.getRepeatType());
        endElement("thingy_repeat_pattern");
    }

    private void addAllThingies(Collection<Thingy> thingies) throws SAXException
    {
        // Empty collections produce no thingy_group element.
        if (thingies.isEmpty()) return;

        String xmlName = "thingy_group";
        atts.clear();
        startElement(xmlName);
        // Output is ordered by type (text, media, graphics, group, image), not by collection
        // order. A thingy of none of these types is not written; one whose class matches more than
        // one filter would be written once per match.
        addTextThingies(thingies);
        addMediaThingies(thingies);
        addGraphicsThingies(thingies);
        addGroupThingies(thingies);
        addImageThingies(thingies);
        endElement(xmlName);
    }

    private void addTextThingies(Collection<Thingy> thingies) throws SAXException
    {
        addThingies(getThingiesByClass(thingies, TextThingy.class));
    }

    /**
     * MEDIA thingies
     */
    private void addMediaThingies(Collection<Thingy> thingies) throws SAXException
    {
        addThingies(getThingiesByClass(thingies, MediaThingy.class));
    }

    /**
     * GRAPHICS thingies
     */
    private void addGraphicsThingies(Collection<Thingy> thingies) throws SAXException
    {
        addThingies(getThingiesByClass(thingies, GraphicsThingy.class));
    }

    /**
     * GROUP thingies
     */
    private void addGroupThingies(Collection<Thingy> thingies) throws SAXException
    {
        addThingies(getThingiesByClass(thingies, GroupThingy.class));
    }

    /**
     * IMAGE thingies
     */
    private void addImageThingies(Collection<Thingy> thingies) throws SAXException
    {
        addThingies(getThingiesByClass(thingies, ImageThingy.class));
    }

    private void addThingies(Collection<Thingy> thingies) throws SAXException
    {
        for (Thingy thingy : thingies)
        {
            addThingy(thingy);
        }
    }

    /**
     * Keeps collection order and uses isAssignableFrom, so subclasses of klass are included too.
     */
    private static Collection<Thingy> getThingiesByClass(Collection<Thingy> thingies, Class<? extends Thingy> klass)
    {
        List<Thingy> list = new LinkedList<>();
        for (Thingy thingy : thingies)
        {
            if (klass.isAssignableFrom(thingy.getClass()))
            {
                list.add(thingy);
            }
        }
        return list;
    }

    /**
     * GroupThingy is tested first, so a class that is a subtype of GroupThingy and another listed
     * type is labelled group_thingy. Any unlisted type throws ImportException, which ends the
     * whole write.
     */
    private static String getThingyName(Thingy thingy){
        if(thingy instanceof GroupThingy)
            return "group_thingy";
        else if(thingy instanceof TextThingy)
            return "text_thingy";
        else if(thingy instanceof MediaThingy)
            return "media_thingy";
        else if(thingy instanceof GraphicsThingy)
            return "graphics_thingy";
        else if(thingy instanceof ImageThingy)
            return "image_thingy";
        else
            throw new ImportException("Unknown thingy type: " + thingy);
    }

    private void addThingy(Thingy thingy) throws SAXException
    {
        // Builds the attributes of the thingy element; page_code is present only when the thingy
        // has a page.
        atts.clear();
        addAttribute("thingy_code",thingy.getPageItemCode());
        addAttribute("type", getThingyName(thingy));
        if (thingy.getPage() != null)
        {
            addAttribute("page_code", thingy.getPage().getPageCode());
        }
        // Children follow as separate elements; addElement skips nulls, so absent values leave no
        // element rather than an empty one.
        startElement("thingy");
        addElement("x",thingy.getX());
        addElement("y",thingy.getY());
        addElement("z",thingy.getZ());
        addElement("width",thingy.getWidth());
        addElement("height",thingy.getHeight());
        // The permission is stored as its legacy numeric value.
        addElement("usage_permission_key",thingy.getUsagePermission().getLegacyValue());
        addElement("owner_user_code",thingy.getOwnerUserCode());
        addElement("owner_hash_id",thingy.getOwnerHashCode());
        if (thingy.getLineStyle() != null)
        {
            addElement("line_style",thingy.getLineStyle().getName());
        }
        addElement("foreground_color",convertColor(thingy.getForegroundColor()));
        addElement("background_color",convertColor(thingy.getBackgroundColor()));
        if (thingy.getGroupThingy() != null)
        {
            addElement("group_thingy_code",thingy.getGroupThingy().getPageItemCode());
        }
        addElement("parent_thingy_code",thingy.getPrimePageItemCode());
        addElement("object_name",thingy.getName());
        addElement("description",thingy.getDescription());
        addElement("notes",thingy.getNotes());
        // Runs for every thingy, so the hash set gathers hashes from pages, group members and
        // repeat patterns alike.
        addThingyDataHashValue(thingy);
        if (thingy.getThingyMetadata() != null)
            addThingyMetadata(thingy);
        if (thingy.getStudyLink() != null)
        {
            addElement("study_link_code",thingy.getStudyLink().getPageItemCode());
        }

        // MEDIA thingies
        if (thingy instanceof MediaThingy)
        {
            // Only media thingies get mime_type, written as the primary file extension when a MIME
            // type is set, and media_type as a decimal integer.
            MediaThingy mediaThingy = (MediaThingy)thingy;
            if (mediaThingy.getMimeType() != null)
            {
                addElement("mime_type",mediaThingy.getMimeType().getPrimaryExtension());
            }
            addElement("media_type",Integer.toString(mediaThingy.getMediaType()));
        }

        // TEXT thingies
        if (thingy instanceof TextThingy)
        {
            TextThingy textThingy = (TextThingy)thingy;
            addElement("start_offset",textThingy.getStartOffset());
            addElement("end_offset",textThingy.getEndOffset());
            if (textThingy.getLinkParent() != null)
            {
                addElement("link_parent_code",textThingy.getLinkParent().getPageItemCode());
            }
        }

        // GRAPHICS thingies
        if (thingy instanceof GraphicsThingy)
        {
            GraphicsThingy gThing = (GraphicsThingy)thingy;
            addElement("graphic_type",Integer.toString(gThing.getGraphicType()));
            // The line direction is written only for line graphics.
            if (gThing.isLine())
            {
                addElement("line_direction",Integer.toString(gThing.getLineDirection()));
            }
        }

        // GROUP thingies
        if (thingy instanceof GroupThingy)
        {
            GroupThingy groupThingy = (GroupThingy)thingy;
            // Recurses: members are written as a nested thingy_group inside this thingy element,
            // with the same per-type ordering, before the thingy element is closed.
            addAllThingies(groupThingy.getGroupMembers());
        }

        // IMAGE thingies
        if (thingy instanceof ImageThingy)
        {
            ImageThingy imageThingy = (ImageThingy)thingy;
            addElement("preserve_aspect_ratio",imageThingy.isPreserveAspectRatio() ? "Y" : "N");
        }

        endElement("thingy");
    }

    private static String convertColor(Color color)
    {
        // Null becomes the literal text null; otherwise the packed ARGB int is written in decimal,
        // so opaque red (0xFFFF0000) becomes -65536.
        return color == null ? "null" : String.valueOf(color.getRGB());
    }

    private void addThingyDataHashValue(Thingy thingy) throws SAXException {
        // With isSaved true the stored hash is used; with false the current hash of
        // getThingyData() is used.
        String hash = (isSaved ? thingy.getDataHash() : thingy.getThingyData().getCurrentHash());

        // The hash is recorded before the null check, so a null hash still enters the set while no
        // element is written for it.
        this.thingyDataHashValues.add(hash);

        if (hash == null)
            return;

        atts.clear();

        startElement("data_hashvalue");
        xmlout.characters(hash.toCharArray(),0,hash.length());
        endElement("data_hashvalue");
    }

    private void addThingyMetadata(Thingy thingy) throws SAXException {
        atts.clear();
        addAttribute("thingy_code",thingy.getPageItemCode());
        startElement("thingy_metadata");
        ThingyMetadata thingyMetadata = thingy.getThingyMetadata();
        addElement("copyright_holder",thingyMetadata.getCopyrightHolder());
        addElement("copyright_address",thingyMetadata.getCopyrightAddress());
        addElement("copyright_email",thingyMetadata.getCopyrightEmail());
        addElement("copyright_url",thingyMetadata.getCopyrightUrl());
        addElement("first_publish_year",thingyMetadata.getCopyrightYear());
        addElement("description_of_work",thingyMetadata.getDescriptionOfWork());
        endElement("thingy_metadata");
    }

    /**
     * Reads weblinks straight from the book; none means no weblink_group element.
     */
    private void addWeblinks() throws SAXException {
        String xmlName = "weblink_group";
        Collection<Weblink> weblinks = selnovik.getWeblinks();
        if (weblinks.isEmpty()) return;

        atts.clear();
        startElement(xmlName);
        for (Weblink weblink : weblinks) {
            addWeblink(weblink);
        }
        endElement(xmlName);
    }

    private void addWeblink(Weblink weblink) throws SAXException {
        atts.clear();
        addAttribute("name", weblink.getName());
        startElement("weblink");
        addElement("text", weblink.getText());
        addElement("book_page_numbers",weblink.getBookPageNumbers());
        addElement("studyguide_page_numbers",weblink.getStudyguidePageNumbers());
        addElement("description",weblink.getDescription());
        addElement("url",weblink.getUrl());
        endElement("weblink");
    }


    private void addKeywords() throws SAXException
    {
        String xmlName = "keyword_group";
        Collection<Keyword> keywords = selnovik.getKeywords();
        if (keywords.isEmpty()) return;

        atts.clear();
        startElement(xmlName);
        for (Keyword keyword : keywords)
        {
            insertKeyword(keyword);
        }
        endElement(xmlName);
    }

    private void insertKeyword(Keyword keyword) throws SAXException
    {
        atts.clear();
        addAttribute("name", keyword.getName());
        startElement("keyword");
        addElement("text", keyword.getText());
        addElement("book_page_numbers",keyword.getBookPageNumbers());
        addElement("studyguide_page_numbers",keyword.getStudyguidePageNumbers());
        addElement("description",keyword.getDescription());
        // Booleans throughout the format are written as Y or N.
        addElement("identify_all_occurrences",keyword.isIdentifyAllOccurrences() ? "Y" : "N");
        endElement("keyword");
    }

    /**
     * IDEAS
     */
    private void addIdeas(Set<Idea> ideas) throws SAXException
    {
        if (ideas.isEmpty()) return;

        String xmlName = "idea_group";
        atts.clear();
        startElement(xmlName);
        for (Idea idea : ideas)
        {
            addIdea(idea);
        }
        endElement(xmlName);
    }

    private void addIdea(Idea idea) throws SAXException
    {
        atts.clear();
        addAttribute("idea_code", idea.getPageItemCode());
        // Calls getPage() with no null check, so every idea written here must have a page.
        addAttribute("page_code", idea.getPage().getPageCode());
        startElement("idea");
        addElement("anchored", idea.isAnchored() ? "Y" : "N");
        addElement("description", idea.getDescription());
        addElement("parent_idea_code", idea.getPrimePageItemCode());
        addElement("show_in_toc", idea.isShowInToc() ? "Y" : "N");
        addElement("title", idea.getName());
        addElement("y", idea.getY());
        if (idea.getStudyLink() != null)
        {
            addElement("study_link_code", idea.getStudyLink().getPageItemCode());
        }
        endElement("idea");
    }

    /**
     * A null value omits the element entirely, while an empty string still yields an empty
     * element.
     */
    private void addElement(String name, String value) throws SAXException
    {
        if (value == null)
        {
            return;
        }
        atts.clear();
        addStringElement(name, value);
    }

    /**
     * Does not clear atts itself; callers set up the attributes, empty in the usual case.
     */
    private void addStringElement(String name, String value) throws SAXException
    {
        startElement(name);
        if (value != null)
        {
            xmlout.characters(value.toCharArray(), 0, value.length());
        }
        endElement(name);
    }

    /**
     * Null values are dropped silently, so the attribute is simply absent.
     */
    private void addAttribute(String name, String value)
    {
        if (value == null)
        {
            return;
        }
        atts.addAttribute("", "", name, "CDATA", value);
    }

    /**
     * Converts any non-null value with toString; numbers such as coordinates are written in their
     * default decimal form.
     */
    private void addElement(String name, Object value) throws SAXException
    {
        if (value == null)
        {
            return;
        }

        atts.clear();
        String stringValue = value.toString();
        // If toString returns null, the element is written with a null="null" attribute and no
        // text.
        if (stringValue == null)
        {
            addAttribute("null","null");
        }

        addStringElement(name, stringValue);
    }

    /**
     * Writes booklets first, then book settings, then keywords and weblinks; element order follows
     * these calls.
     */
    private void addBook() throws SAXException
    {
        atts.clear();
        BookMetadata bm = selnovik.getBookMetadata();

        addAttribute("book_code",bm.getBookCode());
        startElement("book");
        addBooklets();
        // The written permission is always the PUBLIC legacy value, not one read from the book.
        addElement("usage_permission_key",Integer.toString(ObjectPermission.PUBLIC.getLegacyValue()));
        addElement("scale_printing",selnovik.isScalePrinting() ? "Y" : "N");
        addElement("restrict_setup",selnovik.isRestrictSetup() ? "Y" : "N");
        addElement("default_font",selnovik.getDefaultFont());
        addKeywords();
        addWeblinks();

        endElement("book");
    }

    private void addBooklets() throws SAXException
    {
        String xmlName = "booklet_group";
        atts.clear();
        startElement(xmlName);
        // The content booklet is always written; the study guide follows only when present, so
        // booklet_group has one or two children.
        addBooklet(selnovik.getContent());
        if (selnovik.getStudyGuide() != null)
        {
            addBooklet(selnovik.getStudyGuide());
        }
        endElement(xmlName);
    }

    private void addBooklet(Booklet booklet) throws SAXException
    {
        atts.clear();
        addAttribute("booklet_type", booklet.getType().toString());
        startElement("booklet");

        addPages(booklet.getPages());
        addThingyRepeatPatterns(booklet.getThingyRepeatPatterns());
        // Pages and repeat patterns come before the layout settings inside each booklet element.
        addElement("metric",booklet.isMetric() ? "Y" : "N");
        // Margins use Float.toString, so 72f is written as 72.0.
        addElement("top_margin",Float.toString(booklet.getTopMargin()));
        addElement("bottom_margin",Float.toString(booklet.getBottomMargin()));
        addElement("inside_margin",Float.toString(booklet.getInsideMargin()));
        addElement("outside_margin",Float.toString(booklet.getOutsideMargin()));
        addElement("enable_common_margin",booklet.isEnableCommonMargin() ? "Y" : "N");
        addElement("include_appendix_page",booklet.isIncludeAppendixPage() ? "Y" : "N");
        addElement("include_glossary_page",booklet.isIncludeGlossaryPage() ? "Y" : "N");
        addElement("include_toc",booklet.isIncludeToc() ? "Y" : "N");
        addElement("motif",booklet.getMotif());
        addElement("page_auto_inserted",booklet.isPageAutoInserted() ? "Y" : "N");

        endElement("booklet");
    }

    private void addPage(Page pg) throws SAXException
    {
        atts.clear();
        addAttribute("page_code", pg.getPageCode());
        addAttribute("page_type_name", pg.getPageType().getName());
        // The page number becomes a decimal string attribute, for example page 3 becomes "3".
        addAttribute("page_number", String.valueOf(pg.getPageNumber()));

        startElement("page");
        addAllThingies(pg.getThingies());
        addIdeas(pg.getIdeas());
        endElement("page");
    }


    private void endElement(String qName) throws SAXException
    {
        xmlout.endElement("","",qName);
    }

    /**
     * Uses no namespace, and the element receives whatever atts holds at this moment.
     */
    private void startElement(String qName) throws SAXException
    {
        xmlout.startElement("","",qName,atts);
    }
}
