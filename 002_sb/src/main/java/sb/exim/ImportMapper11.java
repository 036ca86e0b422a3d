/*
 * Builds the book model from an older XML format while a SAX-style parser walks the file. create
 * turns each element name into a model object and wires it into the current selnovik: pages,
 * thingies, ideas, repeat patterns, keywords and weblinks. The map overloads then apply each child
 * element's text to that object. Pages are indexed by page_id as they are created, so thingies and
 * ideas find their page through that index; a page must therefore be read before anything that
 * names it. After the whole file is read, addIdeaLinks places link ideas onto content-type pages,
 * and attach does nothing because parents are set during creation and mapping.
 */
package sb.exim;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import sb.model.Booklet;
import sb.model.BookletType;
import sb.model.GraphicsThingy;
import sb.model.GroupThingy;
import sb.model.Idea;
import sb.model.ImageThingy;
import sb.model.Keyword;
import sb.model.MediaThingy;
import sb.model.Page;
import sb.model.PageType;
import sb.model.RepeatType;
import sb.model.Selnovik;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.model.ThingyMetadata;
import sb.model.ThingyRepeatPattern;
import sb.model.Weblink;
import sb.util.IdGen;

public class ImportMapper11 extends ImportMapper12 {
    
    /**
     * Stays null unless a max_generations value arrives and the book's software build passes
     * bookSupportsMaximumGeneration.
     */
    private Integer maxGenerations;
    
    /*
     * Maps pageCode to Page
     */
    protected Map<String, Page> pagesByPageCode = new HashMap<String, Page>();

    /*
     * Maps ideaCode to list of pages in study guide with that idea
     */
    protected Map<String, List<Page>> ideaStudyGuidePageMap =
            new HashMap<String, List<Page>>();
    
    @Override
    public void reset() {
        // The parent state is reset first; then the page-code index is cleared so pages from an
        // earlier import can no longer be found by code.
        super.reset();
        pagesByPageCode.clear();
    }

    /**
     * Returns null for a code that no page has been created with since the last reset.
     */
    public Page getPageByPageCode(String id) {
        return pagesByPageCode.get(id);
    }
    
    @Override
    protected List<String> initModelClassNames() {
        // Starts from the parent's list of element names and swaps each generic name for this
        // format's split names, so that, for example, content_page and studyguide_page create
        // objects and plain page no longer does.
        List<String> names = super.initModelClassNames();
        // objects with renamed tag names
        names.add("studyguide");
        names.add("content");
        names.remove("booklet");

        names.add("content_thingy_repeat_pattern");
        names.add("studyguide_thingy_repeat_pattern");
        names.remove("thingy_repeat_pattern");
        
        names.add("content_page");
        names.add("studyguide_page");
        names.remove("page");

        names.add("text_thingy");
        names.add("media_thingy");
        names.add("image_thingy");
        names.add("group_thingy");
        names.add("graphics_thingy");
        names.remove("thingy");
        return names;
    }

    /**
     * Picks the content-type page with the lowest page number; a tie keeps the earlier page. With
     * pages numbered 5, 2 and 7, where page 2 is not content-type, the result is page 5. A null
     * list, or a list with no content-type page, gives null.
     */
    private static Page getFirstPage(
            List<Page> pageList) {
        if (pageList == null) {
            return null;
        }
        Page firstPage = null;
        for (Page page : pageList) {
            if (page.getPageType().isContentTypePage() &&
                    (firstPage == null || page.getPageNumber() < firstPage.getPageNumber())) {
                firstPage = page;
            }
        }
        return firstPage;
    }

    /***************** Object Factory Methods */
    
    /**
     * Creates objects using the same version parameter that each associated
     * mapping method has.
     */
    @Override
    public Object create(String qName, Attributes attrs) throws SAXException {

        // The book element must come first: later branches dereference selnovik. The study guide
        // is attached right away, so studyguide pages and patterns always have a booklet to join.
        if (qName.equals("book")) {
            selnovik = createBook(attrs);
            selnovik.setStudyGuide(new Booklet(selnovik, BookletType.SG));
            return selnovik;

        // booklets
        } else if (qName.equals("studyguide")) {
            // The returned booklet is not stored on selnovik; studyguide pages and patterns go to
            // the one created with the book.
            return new Booklet(selnovik, BookletType.SG);

        // repeat patterns
        } else if (qName.equals("content_thingy_repeat_pattern")) {
            // Needs the content element to have been read already, or getContent has nothing to
            // add the pattern to.
            ThingyRepeatPattern pattern = createRepeatPattern(attrs);
            selnovik.getContent().addRepeatPattern(pattern);
            return pattern;
            
        } else if (qName.equals("studyguide_thingy_repeat_pattern")) {
            ThingyRepeatPattern pattern = createRepeatPattern(attrs);
            selnovik.getStudyGuide().addRepeatPattern(pattern);
            return pattern;
            
        // Content booklet is read after the studyguide has already been created.
        } else if (qName.equals("content")) {
            // Any earlier content booklet is replaced. Content pages, content patterns and getIdea
            // all depend on this booklet.
            Booklet content = new Booklet(selnovik, BookletType.BOOK);
            selnovik.setContent(content);
            return content;

        // thingies            
        } else if (qName.equals("text_thingy")) {
            // Each thingy kind is built from thingy_id and registered under its page item code. It
            // is then added to the page named by page_id when that attribute is present.
            Thingy thingy = 
                new TextThingy(attrs.getValue("thingy_id"));
            registerThingy(thingy.getPageItemCode(), thingy,
                    attrs.getValue("page_id"));
            return thingy;
            
        } else if (qName.equals("media_thingy")) { 
            Thingy thingy = new MediaThingy(attrs.getValue("thingy_id"));
            registerThingy(thingy.getPageItemCode(), thingy,
                    attrs.getValue("page_id"));
            return thingy;
            
        } else if (qName.equals("graphics_thingy")) { 
            Thingy thingy = new GraphicsThingy(attrs.getValue("thingy_id"));
            registerThingy(thingy.getPageItemCode(), thingy,
                    attrs.getValue("page_id"));
            return thingy;
            
        } else if (qName.equals("image_thingy")) { 
            Thingy thingy = new ImageThingy(attrs.getValue("thingy_id"));
            registerThingy(thingy.getPageItemCode(), thingy,
                        attrs.getValue("page_id"));
                return thingy;
         
        } else if (qName.equals("group_thingy")) { 
            Thingy thingy = new GroupThingy(attrs.getValue("thingy_id"));
            registerThingy(thingy.getPageItemCode(), thingy,
                    attrs.getValue("page_id"));
            return thingy;

        // pages            
        } else if (qName.equals("studyguide_page")) {
            // The page is added to its booklet here so that the later page_type_name and
            // page_number mapping can reach the booklet through getBooklet to re-sort it.
            Page page = createPage(qName, attrs);
            selnovik.getStudyGuide().addPage(page, false);
            return page;
            
        } else if (qName.equals("content_page")) {
            Page page = createPage(qName, attrs);
            selnovik.getContent().addPage(page, false);
            return page;
            
        } else if (qName.equals("keyword")) {
            // The parent class builds the keyword or weblink; this version also adds it to the
            // book.
            Keyword keyword = (Keyword) super.create(qName, attrs);
            selnovik.addKeyword(keyword);
            return keyword;

        } else if (qName.equals("weblink")) {
            Weblink weblink = (Weblink) super.create(qName, attrs);
            selnovik.addWeblink(weblink);
            return weblink;
        }

        // Any other element name is handled by the parent mapper.
        return super.create(qName, attrs);
    }

    /***************** Tag mapping methods */

    @Override
    public void map(Selnovik targetSelnovik, String key, String value) {
        // Both owner and owner_hash_id set the owner hash. The value is dropped when the book has
        // no metadata yet.
        if (key.equals("owner") || key.equals("owner_hash_id")) {
            if (targetSelnovik.getBookMetadata() != null) {
                targetSelnovik.getBookMetadata().setOwnerHashId(value);
            }
        } else if (key.equals("max_generations")) {
            // The value is parsed only when the build check passes; non-numeric text throws
            // NumberFormatException.
            if (bookSupportsMaximumGeneration()) {
                this.maxGenerations = Integer.valueOf(value);
            }
        } else {
            super.map(targetSelnovik, key, value);
        }
    }
    
    /**
     * Reads the build number in parentheses from the book's software
     * version; only builds from 15985 on carry a usable maximum generation.
     * @return could a maximum generation count be reasonably read from it?
     */
    protected boolean bookSupportsMaximumGeneration() {
        // Book metadata must exist here. For a version such as "x (16000)", the text between the
        // parentheses, "16000", parses and is at least 15985, so the result is true; "(15984)"
        // gives false. Without both parentheses the result is false, and non-numeric text between
        // them is rethrown as a RuntimeException.
        String version = selnovik.getBookMetadata().getSoftwareVersion();
        if (version != null) {
            int b = version.indexOf("(");
            int e = version.indexOf(")");
            if (b > -1 && e > -1) {
                String build = version.substring(b + 1, e);
                try {
                    int number = Integer.parseInt(build);
                    if (number < 15985) {
                        return false;
                    } else {
                        return true;
                    }
                    
                } catch (NumberFormatException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }
        return false;
    }

    @Override
    public void map(Page page, String key, String value) {
        // The value is trimmed first. The booklet is re-sorted after each change, because both
        // page type and page number affect page order.
        String trimmedValue = value.trim();
        if (key.equals("page_type_name")) {
            PageType pageType = 
                convertMatterPageType(PageType.getByName(trimmedValue));
            page.setPageType(pageType);
            page.getBooklet().sortPages();
        } else if (key.equals("page_number")) {
            page.setPageNumber(Integer.parseInt(trimmedValue));
            page.getBooklet().sortPages();
        } else {
            super.map(page, key, value);
        }
    }
    
    /**
     * Front and back matter become ordinary content pages; every other type passes through
     * unchanged.
     */
    private static PageType convertMatterPageType(PageType pageType) {
        if (pageType.equals(PageType.FRONT_MATTER) || 
                pageType.equals(PageType.BACK_MATTER)) {
            return PageType.CONTENT_PAGE;
        }
        return pageType;
    }

    /***************** Object creation methods */

    protected Page createPage(String qName, Attributes attrs) 
            throws SAXException {
        // A repeated page_id replaces the earlier page in the index, so later lookups find the
        // newer page.
        String pageCode = attrs.getValue("page_id");
        Page page = new Page(pageCode);
        // note that we can reference pages by code here
        pagesByPageCode.put(pageCode, page);
        return page;
    }

    @Override
    protected ThingyMetadata createThingyMetadata(Attributes attrs) {
        // The thingy named by thingy_id must already have been created and registered.
        Thingy thingy = getThingyById(attrs.getValue("thingy_id"));
        return new ThingyMetadata(thingy);
    }
    
    @Override
    public void registerThingy(String id, Thingy thingy, String pageId) {
        // When pageId is given, that page must already exist in the index, because its result is
        // used without a null check.
        thingiesByCode.put(id, thingy);
        if (pageId != null) {
            Page page = getPageByPageCode(pageId);
            page.addThingy(thingy);
        }
    }

    /**
     * Builds a page that is not added to any booklet and files it under its idea code, so that
     * addIdeaLinks can pick a page later.
     */
    protected Page createStudyguidePage(Attributes attrs) {
        String ideaCode = attrs.getValue("idea_id");
        String pageCode = attrs.getValue("page_id");

        // This sort-of page is kept in memory IOT keep this data around
        // until used later to build Idea links
        Page page = new Page(pageCode);
        addPageToIdeaStudyGuidePageMap(ideaCode, page);
        return page;
    }

    
    @Override
    protected Idea createIdea(Attributes attrs, Booklet content) {
        // The idea id doubles as the prime page item code, unless parent_idea_id overrides it
        // later. The page named by page_id must already have been read.
        String pageItemCode = attrs.getValue("idea_id");
        Idea ret = new Idea(pageItemCode);
        // in old version prime page item code is the same as page item code
        ret.setPrimePageItemCode(pageItemCode);
        
        String pageCode = attrs.getValue("page_id");
        Page page = getPageByPageCode(pageCode);
        page.addIdea(ret);
        return ret;
    }
    
    @Override
    protected ThingyRepeatPattern createRepeatPattern(Attributes attrs) {
        // Wraps the thingy named by thingy_id, so that thingy must have been read before the
        // pattern.
        Thingy thingy = getThingyById(attrs.getValue("thingy_id"));
        return new ThingyRepeatPattern(thingy);
    }
    
    private void addPageToIdeaStudyGuidePageMap(String ideaCode,
            Page studyguidePage) {
        // Creates the list for an idea code on its first use. Repeated pages are kept, not merged.
        List<Page> pageList = ideaStudyGuidePageMap.get(ideaCode);
        if (pageList == null) {
            pageList = new LinkedList<Page>();
            ideaStudyGuidePageMap.put(ideaCode, pageList);
        }
        pageList.add(studyguidePage);
    }

    @Override
    public void attach(String name, Object current, Object parent) {
        // no attaching necessary in this version
    }
    
    /**
     * This method adds Idea links to the study guide.  It must be called
     * after all objects have been read from the XML file.
     */
    void addIdeaLinks() {
        // for each idea link, we create an Idea (which forms a link) on
        // the studyguide
        for (String ideaCode : ideaStudyGuidePageMap.keySet()) {
            // Idea codes missing from the content booklet are skipped, as are those with no
            // content-type page. For an idea whose pages are numbered 3 and 1, a new link idea
            // with a fresh id, referencing the original, is placed at (0, 0) on page 1.
            Idea idea = getIdea(ideaCode);
            if (idea == null) {
                continue;
            }
            List<Page> pageList = 
                ideaStudyGuidePageMap.get(idea.getPageItemCode());
            Page firstPage = getFirstPage(pageList);
            if (firstPage == null) {
                continue;
            }
            Idea ideaLink = new Idea(IdGen.idea(), idea);
            ideaLink.setX(0f);
            ideaLink.setY(0f);
            firstPage.addIdea(ideaLink);
        }
    }

    /**
     * Scans the content booklet's ideas in order and returns the first one with a matching code.
     */
    private Idea getIdea(String ideaCode) {
        for (Idea idea : selnovik.getContent().getIdeas()) {
            if (idea.getPageItemCode().equals(ideaCode)) {
                return idea;
            }
        }
        return null;
    }
    
    @Override
    public Thingy map(Thingy thingy, String key, String value) {
        // A parent thingy is kept as the prime page item code. A group parent must already be
        // registered as a GroupThingy; otherwise the cast or the call fails. Captions are dropped.
        if (key.equals("parent_thingy_id")) {
            // the parent association is stored in
            // Thingy.primePageItemCode
            thingy.setPrimePageItemCode(value);
            
        } else if (key.equals("group_thingy_id")) {
            GroupThingy groupParent = (GroupThingy) getThingyById(value);
            groupParent.addGroupMember(thingy);

        } else if (key.equals("caption")) {
            // ignored here
            
        } else {
            return super.map(thingy, key, value);
        }
        return thingy;
    }
    
    @Override
    public TextThingy map(TextThingy textThingy, String key, String value) {
        if (key.equals("link_parent_id")) {
            // The parent code is stored in the inherited thingyParentCodesByCode map, keyed by the
            // thingy, instead of being resolved now.
            thingyParentCodesByCode.put(textThingy, value);
            return textThingy;
        }
        return super.map(textThingy, key, value);
    }

    @Override
    public Idea map(Idea idea, String key, String value) {
        String trimmedValue = value.trim();
        // content_idea is dropped. A trimmed parent_idea_id overrides the prime code that
        // createIdea set from the idea's own id.
        if (key.equals("content_idea")) {
            // ignored
            
        } else if (key.equals("parent_idea_id")) {
            // in old version prime page item code is always the
            // idea referenced nearest outside
            idea.setPrimePageItemCode(trimmedValue);
            
        } else {
            return super.map(idea, key, value);
        }
        return idea;
    }
    
    @Override
    protected String getBookCodeLabel() {
        // Names the attribute that carries the book code in this format.
        return "book_id";
    }

    @Override
    public void map(ThingyRepeatPattern thingyRepeatPattern, String key,
            String value) {
        // Maps B to ALL, O to ODD and E to EVEN. The value is not trimmed, so a lowercase letter
        // or surrounding spaces reach the exception.
        if (key.equals("even_odd_both")) {
            thingyRepeatPattern.setRepeatType(convertLegacyRepeatType(value));
        } else {
            super.map(thingyRepeatPattern, key, value);
        }
    }
    
    private RepeatType convertLegacyRepeatType(String legacyType) {
        if (legacyType.equals("B")) {
            return RepeatType.ALL;
        } else if (legacyType.equals("O")) {
            return RepeatType.ODD;
        } else if (legacyType.equals("E")) {
            return RepeatType.EVEN;
        }
        throw new IllegalArgumentException("unknown repeat type:" + legacyType);
    }
    
    @Override
    public void map(Booklet content, String key, String value) {
        String trimmedValue = value.trim();
        // The motif is copied to the study guide when one exists. The listed keys that follow are
        // dropped without effect.
        if (key.equals("motif")) {
            content.setMotif(trimmedValue);
            // in earlier versions of the file, the studyguide did not have 
            // a motif
            if (selnovik.getStudyGuide() != null) {
                selnovik.getStudyGuide().setMotif(trimmedValue);
            }
        } else if (key.equals("include_studyguide") ||
                key.equals("print_color_keyword") ||
                key.equals("print_color_keyword_") ||
                key.equals("print_color_weblink") ||
                key.equals("css") ||
                key.equals("cover_type")) {
            // ignored
        } else {
            super.map(content, key, value);
        }
    }
    
    @Override
    public void map(ThingyMetadata thingyMetadata, String qName, String bufferStr) {
        // Title text is dropped; every other key goes to the parent mapper.
        if (!qName.equals("title")) {
            super.map(thingyMetadata, qName, bufferStr);
        }
    }

    /**
     * @return the maxGenerations
     */
    public Integer getMaxGenerations() {
        // Returns null unless a qualifying max_generations value was mapped.
        return maxGenerations;
    }
}
