/*
 * Persistent book aggregate: an ordered list of booklets (content at index 0, an optional study
 * guide at index 1), keyword and weblink sets, fonts and a single BookMetadata. Mutators route
 * through checkDirty or setDirty, which mark the metadata dirty and fire a "dirty" property
 * change. Events whose names start with keyword, weblink or idea reach the ExtraContentObserver
 * registered in the constructor, which marks the glossary, appendix or contents as stale.
 * createCopy builds a new book from copied metadata and clones both booklets. It then calls
 * restoreLinks to re-point text thingy and study links by prime page item code, and finally copies
 * keywords and weblinks onto the copy.
 */
package sb.model;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.IndexColumn;
import org.hibernate.annotations.Where;
import org.hibernate.validator.Length;
import org.hibernate.validator.NotEmpty;
import org.hibernate.validator.NotNull;
import org.hibernate.validator.Range;

import sb.util.Font;
import sb.util.IdGen;

/**
 * Transient fields are not persisted; their initializers run again whenever the persistence
 * provider builds an instance through the no-arg constructor.
 */
@Entity
@Table(name = "book")
public class Selnovik {

    /************************ Static fields *****************************/
    public static final int BACK_COVER_VISIBLE = 2;
    public static final int CONTENT_PAGES_VISIBLE = 1;
    public static final int FRONT_COVER_VISIBLE = 0;
    public static final BookPositionalComparator PositionalComparator = new BookPositionalComparator();

    /***************************** Instance fields *******************************/
    @Transient
    private boolean dirtyChecking = true;
    /**
     * Built with this book, so updateTextItemsTocGeneration can work on this book's text items.
     */
    @Transient
    private TextItemUpdater textItemUpdater = new TextItemUpdater(this);
    @Transient
    private PrintSettings printSettings;
    /**
     * Starts as a rectangle at 0,0 with zero size; getUseableArea hands out this live instance,
     * and getNewTextThingy copies its bounds into each new thingy.
     */
    @Transient
    private Rectangle2D.Double useablearea = new Rectangle2D.Double();
    /**
     * Registered as a property change listener by the constructor, so it sees every event fired
     * through changeSupport.
     */
    @Transient
    protected ExtraContentObserver extraContentObserver = new ExtraContentObserver();
    /**
     * The change support instance that can be used to notify interested parties of changes in the model.
     **/
    @Transient
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    /**
     * A collection of listeners that are interested in the addition of new ideas or changes to existing ones.
     */
    @Transient
    private Collection<IdeaListener> ideaListeners = new LinkedList<IdeaListener>();
    /**
     * Set only by titleUpdated(); nothing in this class clears it again.
     */
    @Transient
    private boolean titleUpdated;
    /**
     * Assigned by the persistence provider on save, so it stays null for an unsaved book or a
     * fresh copy; toString reports it as "bookKey".
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "book_id")
    private Long id;
    /**
     * Defaults to the legacy value of ObjectPermission.PUBLIC, and the validator limits it to 1
     * through 4.
     */
    @Column(name = "usage_permission_id", length = 10)
    @NotNull
    @Range(min = 1, max = 4)
    private int usagePermissionId = ObjectPermission.PUBLIC.getLegacyValue();
    @Column(name = "scale_printing")
    @NotNull
    private boolean scalePrinting;
    @Column(name = "restrict_setup")
    @NotNull
    private boolean restrictSetup;
    @Column(name = "default_font")
    @Length(min = 1, max = 255)
    private String defaultFont;
    /**
     * Position in the list is persisted in booklet_position, and position carries meaning:
     * getContent reads index 0 and getStudyGuide reads index 1. Orphaned booklets are deleted.
     */
    @OneToMany(cascade = CascadeType.ALL)
    @JoinColumn(name = "book_id", nullable = false)
    @IndexColumn(name = "booklet_position")
    @Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    @NotEmpty
    private List<Booklet> booklets = new ArrayList<Booklet>(2);

    /**
     * Unique join column, so no two books share one metadata row; equals and hashCode depend only
     * on this field.
     */
    @ManyToOne(optional = false, cascade = javax.persistence.CascadeType.PERSIST)
    @Cascade({org.hibernate.annotations.CascadeType.SAVE_UPDATE, org.hibernate.annotations.CascadeType.LOCK})
    @JoinColumn(name = "book_metadata_id", unique = true)
    @NotNull
    private BookMetadata bookMetadata;
    @OneToMany(mappedBy = "selnovik", targetEntity = TextItem.class, cascade = javax.persistence.CascadeType.ALL)
    @Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    @Where(clause = "textitem_type = 'keyword'")
    private Set<Keyword> keywords;
    @OneToMany(mappedBy = "selnovik", targetEntity = TextItem.class, cascade = javax.persistence.CascadeType.ALL)
    @Where(clause = "textitem_type = 'weblink'")
    @Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    private Set<Weblink> weblinks;
    @OneToMany(mappedBy = "selnovik", cascade = javax.persistence.CascadeType.ALL)
    @Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    private Set<BookFont> bookFonts;

    /**
     * With null metadata, setDirty marks nothing until the persistence provider fills in
     * bookMetadata.
     */
    Selnovik() {
        this(null);
    }

    /**
     * Every new book starts with one content booklet and no study guide, and its observer is
     * already listening.
     */
    public Selnovik(BookMetadata bookMetadata) {
        this.bookMetadata = bookMetadata;
        this.keywords = new HashSet<Keyword>();
        this.weblinks = new HashSet<Weblink>();
        this.bookFonts = new HashSet<BookFont>();
        // Creates slot 0 so that the following set call has a position to replace; setContent
        // depends on that slot existing.
        booklets.add(null);
        booklets.set(0, new Booklet(this, BookletType.BOOK));
        addPropertyChangeListener(extraContentObserver);
    }

    public Long getId() {
        return id;
    }

    public boolean isScalePrinting() {
        return scalePrinting;
    }

    public void setScalePrinting(boolean scalePrinting) {
        // The old and new values are compared before assignment, so setting the same value leaves
        // the dirty flag alone.
        checkDirty(this.scalePrinting, scalePrinting);
        this.scalePrinting = scalePrinting;
    }

    public boolean isRestrictSetup() {
        return restrictSetup;
    }

    public void setRestrictSetup(boolean restrictSetup) {
        checkDirty(this.restrictSetup, restrictSetup);
        this.restrictSetup = restrictSetup;
    }

    public String getDefaultFont() {
        return defaultFont;
    }

    public void setDefaultFont(String defaultFont) {
        checkDirty(this.defaultFont, defaultFont);
        this.defaultFont = defaultFont;
    }

    public Booklet getContent() {
        return booklets.get(0);
    }

    /**
     * Replaces slot 0 rather than adding, so the study guide at index 1 keeps its position.
     */
    public void setContent(Booklet content) {
        checkDirty(getContent(), content);
        booklets.set(0, content);
    }

    public BookMetadata getBookMetadata() {
        return bookMetadata;
    }

    /**
     * A pattern may be registered in either booklet, so it is removed from both; the study guide
     * is skipped when absent.
     */
    public void removeThingyRepeatPattern(ThingyRepeatPattern pattern) {
        getContent().removeRepeatPattern(pattern);
        if (getStudyGuide() != null) {
            getStudyGuide().removeRepeatPattern(pattern);
        }
    }

    /**
     * Read-only views, so callers must go through addKeyword, removeKeyword and the like, which
     * also set the dirty flag.
     */
    public Set<Keyword> getKeywords() {
        return Collections.unmodifiableSet(keywords);
    }

    public Set<Weblink> getWeblinks() {
        return Collections.unmodifiableSet(weblinks);
    }

    /**
     * Returns the backing set itself, so changes made through it do not pass through checkDirty.
     */
    public Set<BookFont> getBookFonts() {
        return bookFonts;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("bookKey", getId())
                .append("scalePrinting", isScalePrinting())
                .append("restrictSetup", isRestrictSetup())
                .append("defaultFont", getDefaultFont())
                .toString();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Selnovik)) {
            return false;
        }
        Selnovik castOther = (Selnovik) other;
        // EqualsBuilder treats two null metadata references as equal, so two books that both lack
        // metadata compare equal.
        return new EqualsBuilder().append(getBookMetadata(), castOther.getBookMetadata())
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(getBookMetadata()).toHashCode();
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        getChangeSupport().addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        getChangeSupport().removePropertyChangeListener(l);
    }

    /**
     * Each call takes a fresh id from IdGen, copies this book's security properties and narrows
     * the useable-area doubles to floats for the thingy's bounds.
     */
    public TextThingy getNewTextThingy(SelnovikUser user) {
        TextThingy thingy = new TextThingy(IdGen.thingy());
        thingy.copySecurityProperties(this);
        thingy.setBackgroundColor(Color.white);
        thingy.setOwner(user);
        thingy.setWidth((float) useablearea.width);
        thingy.setX((float) useablearea.x);
        thingy.setY((float) useablearea.y);
        thingy.setHeight((float) useablearea.height);
        return thingy;
    }

    /**
     * Read from the prime metadata rather than this book's own metadata, so every version built
     * from the same prime shares the value.
     */
    public String getShellId() {
        return getBookMetadata().getPrimeBookMetadata().getBookCode();
    }

    public void setTitle(String title) {
        getBookMetadata().setTitle(title);
    }

    public String getBookCode() {
        return getBookMetadata().getBookCode();
    }

    /**
     * checkDirty runs before the add because afterwards contains would report true and the book
     * would never be marked. Returns false when an equal font was already present.
     */
    public boolean addFont(BookFont bookFont) {
        checkDirty(bookFont);
        return bookFonts.add(bookFont);
    }

    /**
     * Always anchored at 0,0 with the page size from the metadata layout; for example a 612 by 792
     * page gives Rectangle2D.Float(0, 0, 612, 792).
     */
    public Rectangle2D.Float getActualArea() {
        double paperwidth = getBookMetadata().getLayout().getBookPage().getWidth();
        double paperheight = getBookMetadata().getLayout().getBookPage().getHeight();
        return new Rectangle2D.Float(0f, 0f, (float) paperwidth, (float) paperheight);
    }

    public boolean addBookFont(String fontName) {
        BookFont bookFont = new BookFont(this, fontName);
        return addFont(bookFont);
    }

    public Rectangle2D.Double getUseableArea() {
        return useablearea;
    }

    public ExtraContentObserver getExtraContentObserver() {
        return extraContentObserver;
    }

    /**
     * This just returns the content booklet motif name. If you want the study guide, use book.getStudyGuide().getMotif() instead.
     *
     * @return content motifname
     */
    public String getMotifName() {
        String contentMotif = getContent().getMotif();
        return contentMotif;
    }

    /**
     * Sets the motif on both the study guide and content. Don't use this one when you want them to be different.
     */
    public void setMotifName(String motifName) {
        getContent().setMotif(motifName);
        if (getStudyGuide() != null) {
            getStudyGuide().setMotif(motifName);
        }
    }

    /**
     * Covers both booklets, including repeating thingies, and resets each thingy's data.
     */
    public void clearBookDataFromCache() {
        for (Thingy thingy : getAllThingiesAndRepeatingThingies()) {
            ThingyData thingyData = thingy.getThingyData();
            thingyData.reset();
        }
    }

    public PrintSettings getPrintSettings() {
        return printSettings;
    }

    public void setPrintSettings(PrintSettings printSettings) {
        this.printSettings = printSettings;
    }

    public Selnovik getClone() {
        return createCopy();
    }

    /**
     * checkTextItemBook rejects an item that belongs to another book; the book is marked dirty
     * even when the set already held an equal weblink.
     */
    public void addWeblink(Weblink weblink) {
        checkTextItemBook(weblink);
        weblinks.add(weblink);
        setDirty();
    }

    private void checkTextItemBook(TextItem textitem) {
        // An item whose book is still null passes, so unattached items can be added.
        if (textitem.getBook() != null && !textitem.getBook().equals(this)) {
            throw new IllegalArgumentException("textitem already added to a different book");
        }
    }

    public void addKeyword(Keyword keyword) {
        checkTextItemBook(keyword);
        keywords.add(keyword);
        setDirty();
    }

    public void removeKeyword(Keyword keyword) {
        keywords.remove(keyword);
        setDirty();
    }

    /**
     * Looks the keyword up by trimmed, case-insensitive name; when none matches, null is removed,
     * which leaves the set unchanged. A null argument throws NullPointerException from trim.
     */
    public void removeKeyword(String keyword) {
        removeKeyword(getKeywordByName(keyword));
        setDirty();
    }

    /**
     * Looks the weblink up by its text, not by its name, and without trimming.
     */
    public void removeWeblink(String weblink) {
        removeWeblink(getWeblinkByText(weblink));
        setDirty();
    }

    public void removeWeblink(Weblink weblink) {
        weblinks.remove(weblink);
        setDirty();
    }

    /**
     * Anything that is not a Weblink is cast to Keyword, so any other TextItem subtype throws
     * ClassCastException.
     */
    public void removeTextItem(TextItem textItem) {
        if (textItem instanceof Weblink) {
            removeWeblink((Weblink) textItem);
        } else {
            removeKeyword((Keyword) textItem);
        }
    }

    public void replaceWeblink(Weblink weblink) {
        // Removing first matters because HashSet.add keeps an equal element already present; this
        // way the passed instance replaces the stored one. The "weblinkChanged" event then marks
        // the appendix stale.
        weblinks.remove(weblink);
        weblinks.add(weblink);
        getChangeSupport().firePropertyChange("weblinkChanged", null, weblink);
        setDirty();
    }

    public void replaceKeyword(Keyword keyword) {
        // Same remove-then-add swap as replaceWeblink; "keywordChanged" marks the glossary stale.
        keywords.remove(keyword);
        keywords.add(keyword);
        getChangeSupport().firePropertyChange("keywordChanged", null, keyword);
        setDirty();
    }

    /**
     * Each copy is bound to the clone and added through addWeblink, so the ownership check runs
     * and the clone is marked dirty.
     */
    protected void cloneWeblinks(Selnovik selnovikClone) {
        for (Weblink wl : weblinks) {
            Weblink wlClone = wl.createCopy(selnovikClone);
            selnovikClone.addWeblink(wlClone);
        }
    }

    /**
     * Mirrors cloneWeblinks for keywords; the argument is the clone, not this book's parent.
     */
    protected void cloneKeywords(Selnovik parentSelnovik) {
        for (Keyword kw : keywords) {
            Keyword kwClone = kw.createCopy(parentSelnovik);
            parentSelnovik.addKeyword(kwClone);
        }
    }

    /**
     * Updates text item positions
     *
     * @param tocPages - number of added toc pages
     */
    public void updateTextItemsTocGeneration(int tocPages) {
        textItemUpdater.updateTextItemsTocGeneration(tocPages);
    }

    public void keywordsChanged() {
        // PropertyChangeSupport fires even though old and new are both null, because it suppresses
        // only equal non-null values; the name starts with "keyword", so the glossary is marked
        // stale.
        getChangeSupport().firePropertyChange("keywordAdded", null, null);
    }

    public void weblinksChanged() {
        getChangeSupport().firePropertyChange("weblinkAdded", null, null);
    }

    /**
     * Returns the book metadata title.
     *
     * @return - book metadata title.
     */
    public String getTitle() {
        return getBookMetadata().getTitle();
    }

    public boolean isPrimeVersion() {
        return getBookMetadata().isPrimeVersion();
    }

    public void refreshPageNumbers() {
        getContent().renumberContentTypePages();
    }

    /**
     * Determines whether the indicated word is a keyword
     *
     * @param word word to check if it is a keyword
     * @return boolean - whether it is a keyword or not.
     */
    public boolean isKeyword(String word) {
        return word != null && isTextItem(keywords, word);
    }

    /**
     * Only the argument is trimmed, and both name and text match ignoring case; for example " Cell
     * " matches a keyword whose name or text is "cell".
     */
    private static boolean isTextItem(Collection<? extends TextItem> textitems, String word) {
        for (TextItem textItem : textitems) {
            if (textItem.getName() != null && textItem.getName().equalsIgnoreCase(word.trim())
                    || (textItem.getText() != null && textItem.getText().equalsIgnoreCase(word.trim()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines whether the indicated word is a weblink
     *
     * @param word word to check if it is a weblink
     * @return boolean - whether it is a weblink or not.
     */
    public boolean isWeblink(String word) {
        if (word == null) {
            return false;
        }
        return isTextItem(weblinks, word);
    }

    public boolean isPublished() {
        return getBookMetadata().getPublishedDate() != null;
    }

    /**
     * True only for an unpublished book with a parent; once a published date is set it returns
     * false.
     */
    public boolean isDerivativeVersion() {
        if (!isPublished() && getBookMetadata().getParentBookMetadata() != null) {
            return true;
        }
        return false;
    }

    /**
     * Gets a weblink with the text provided, if it exists in the book
     *
     * @return weblink with the text defined, else null if there is no such weblink.
     */
    public Weblink getWeblinkByText(String text) {
        // Delegates to getTextItemByText, which compares without trimming.
        return (Weblink) getTextItemByText(text, weblinks);
    }

    /**
     * Gets a weblink of name provided, if it exists in the book
     *
     * @param weblinkName - name of weblink to be retrieved.
     * @return weblink of name defined, else null if there is no such weblink.
     */
    public Weblink getWeblinkByName(String weblinkName) {
        for (Weblink weblink : weblinks) {
            // Unlike getKeywordByName, the argument is not trimmed; a weblink with a null name
            // throws NullPointerException here.
            if (weblink.getName().equalsIgnoreCase(weblinkName)) {
                return weblink;
            }
        }
        return null;
    }

    /**
     * Gets a keyword of name provided, if it exists in the book
     *
     * @param name - name of keyword to be retrieved.
     * @return keyword of name defined, else null if there is no such keyword.
     */
    public Keyword getKeywordByName(String name) {
        for (Keyword keyword : keywords) {
            // Trims the argument only, so stored names with surrounding spaces never match.
            if (keyword.getName().equalsIgnoreCase(name.trim())) {
                return keyword;
            }
        }
        return null;
    }

    /**
     * Gets a keyword with the text provided, if it exists in the book
     *
     * @param text - text of the keyword to be retrieved.
     * @return keyword with the text defined, else null if there is no such keyword
     */
    public Keyword getKeywordByText(String text) {
        return (Keyword) getTextItemByText(text, keywords);
    }

    /**
     * Returns the first case-insensitive text match in the set's iteration order, which is
     * unspecified when several match; every stored item's text must be non-null.
     */
    private static TextItem getTextItemByText(String text, Collection<? extends TextItem> textitems) {
        for (TextItem textitem : textitems) {
            if (textitem.getText().equalsIgnoreCase(text)) {
                return textitem;
            }
        }
        return null;
    }

    public void titleUpdated() {
        this.titleUpdated = true;
    }

    public boolean isTitleUpdated() {
        return titleUpdated;
    }

    private Set<ThingyRepeatPattern> getAllRepeatPatterns() {
        // Copied into a new set so that adding the study guide's patterns leaves the content
        // booklet's own set untouched; duplicates collapse.
        Set<ThingyRepeatPattern> patterns = new HashSet<ThingyRepeatPattern>(getContent().getThingyRepeatPatterns());
        if (getStudyGuide() != null) {
            patterns.addAll(getStudyGuide().getThingyRepeatPatterns());
        }
        return patterns;
    }

    public Set<Thingy> getAllRepeatingThingies() {
        Set<Thingy> repeatingThingies = new HashSet<Thingy>();
        // One thingy per pattern; several patterns that point to one thingy yield it once.
        for (ThingyRepeatPattern thingyRepeatPattern : getAllRepeatPatterns()) {
            repeatingThingies.add(thingyRepeatPattern.getThingy());
        }
        return repeatingThingies;
    }

    /**
     * Goes through setDirty(false), which still fires the "dirty" event with old false and new
     * true.
     */
    public void setClean() {
        setDirty(false);
    }

    /**
     * With null metadata nothing is marked and no event fires. The event name "dirty" matches none
     * of the observer's prefixes.
     */
    private void setDirty(boolean dirty) {
        if (bookMetadata != null) {
            bookMetadata.setDirty(dirty);
            changeSupport.firePropertyChange("dirty", false, true);
        }
    }

    public Set<Thingy> getAllThingies() {
        Set<Thingy> allThingies = new HashSet<Thingy>();
        if (getContent() != null) {
            allThingies.addAll(getContent().getAllThingies());
        }
        if (getStudyGuide() != null) {
            allThingies.addAll(getStudyGuide().getAllThingies());
        }
        return allThingies;
    }

    /**
     * Unlike getAllThingies, this also adds each booklet's repeating thingies; the set removes
     * overlaps.
     */
    public Set<Thingy> getAllThingiesAndRepeatingThingies() {
        Set<Thingy> allThingies = new HashSet<Thingy>();
        if (getContent() != null) {
            allThingies.addAll(getContent().getRepeatingThingies());
            allThingies.addAll(getContent().getAllThingies());
        }
        if (getStudyGuide() != null) {
            allThingies.addAll(getStudyGuide().getRepeatingThingies());
            allThingies.addAll(getStudyGuide().getAllThingies());
        }
        return allThingies;
    }

    public Set<TextThingy> getAllTextThingiesAndRepeatingTextThingies() {
        Set<TextThingy> allThingies = new HashSet<TextThingy>();
        if (getContent() != null) {
            allThingies.addAll(getContent().getAllTextThingiesAndRepeatingTextThingies());
        }
        if (getStudyGuide() != null) {
            allThingies.addAll(getStudyGuide().getAllTextThingiesAndRepeatingTextThingies());
        }
        return allThingies;
    }

    protected void setDirty() {
        setDirty(true);
    }

    public Booklet getStudyGuide() {
        // Null when the list has only the content slot, and also null when slot 1 was set to null
        // by setStudyGuide.
        return booklets.size() > 1 ? booklets.get(1) : null;
    }

    /**
     * Order matters: the scalar setters run checkDirty on the copy and may mark its metadata
     * dirty. Both booklet clones must be in place before restoreLinks, which indexes the copy's
     * thingies and ideas. Keywords and weblinks are copied last.
     */
    public Selnovik createCopy() {
        BookMetadata copyBm = getBookMetadata().createCopy();
        Selnovik result = new Selnovik(copyBm);

        result.setDefaultFont(getDefaultFont());
        result.setRestrictSetup(isRestrictSetup());
        result.setScalePrinting(isScalePrinting());
        Booklet contentClone = getContent().getClone(result);
        result.setContent(contentClone);
        if (getStudyGuide() != null) {
            Booklet sgClone = getStudyGuide().getClone(result);
            result.setStudyGuide(sgClone);
        }

        // Restore all links from original to clone!
        result.restoreLinks(this);

        // Copy the weblinks and keywords of this book into the clone
        cloneKeywords(result);
        cloneWeblinks(result);

        return result;
    }

    public Thingy stopRepeatingThingy(Thingy thingy, Page page) {
        if (!thingy.isRepeating()) {
            throw new IllegalArgumentException("Thingy not repeating");
        }
        // The clone is taken before any pattern is detached, so whatever pattern it carries is
        // also removed from the booklets and then cleared.
        Thingy thingyClone = thingy.getClone();
        removeThingyRepeatPattern(thingy.getThingyRepeatPattern());
        thingy.setThingyRepeatPattern(null);
        removeThingyRepeatPattern(thingyClone.getThingyRepeatPattern());
        thingyClone.setThingyRepeatPattern(null);
        // The returned clone lives on the given page as an ordinary thingy; the original thingy
        // stays, now with no repeat pattern.
        page.addThingy(thingyClone);

        return thingyClone;
    }

    /**
     * Inserts slot 1 only when it is missing, so the list never grows beyond two entries here;
     * dirty is set without any comparison.
     */
    public void setStudyGuide(Booklet studyGuide) {
        if (booklets.size() < 2) {
            booklets.add(1, null);
        }
        booklets.set(1, studyGuide);
        setDirty();
    }

    /**
     * The stored string is the XML form written by setFont, so the two round-trip through Font;
     * with no default font this returns null.
     */
    public Font getFont() {
        if (getDefaultFont() != null) {
            return new Font(getDefaultFont());
        }
        return null;
    }

    public void setFont(Font defaultFont) {
        setDefaultFont(defaultFont.toXml());
    }

    /**
     * Reads the flag from metadata, so it needs bookMetadata to be non-null.
     */
    public boolean isDirty() {
        return bookMetadata.isDirty();
    }

    public TextItemUpdater getTextItemHandler() {
        return textItemUpdater;
    }


    protected PropertyChangeSupport getChangeSupport() {
        return changeSupport;
    }

    protected void setChangeSupport(PropertyChangeSupport changeSupport) {
        this.changeSupport = changeSupport;
    }

    protected Collection<IdeaListener> getIdeaListeners() {
        return ideaListeners;
    }

    /**
     * Adds new items to book. If textItem equals existing keyword or weblink in book, then it will not be added to this list.
     */
    public void addTextItems(Collection<TextItem> textItems) {
        // An item is skipped when its name already matches a keyword or weblink by name or text. A
        // keyword that collides with an existing weblink is therefore dropped, and each added item
        // is a copy bound to this book.
        if (textItems == null || textItems.isEmpty()) {
            return;
        }
        for (TextItem textItem : textItems) {
            if (textItem instanceof Keyword) {
                if (!isKeyword(textItem.getName()) && !isWeblink(textItem.getName())) {
                    addKeyword(((Keyword) textItem).createCopy(this));
                }
            } else if (textItem instanceof Weblink) {
                if (!isKeyword(textItem.getName()) && !isWeblink(textItem.getName())) {
                    addWeblink(((Weblink) textItem).createCopy(this));
                }
            }
        }
        if (textItems.size() > 0) {
            // Both events fire once per call whenever the collection is non-empty, even if every
            // item was skipped.
            keywordsChanged();
            weblinksChanged();
        }
    }

    /**
     * @return the dirtyChecking
     */
    public boolean isDirtyChecking() {
        return dirtyChecking;
    }

    /**
     * @param dirtyChecking the dirtyChecking to set
     */
    public void setDirtyChecking(boolean dirtyChecking) {
        // When false, every checkDirty overload returns early, but methods that call setDirty
        // directly, such as addKeyword or setStudyGuide, still mark the book.
        this.dirtyChecking = dirtyChecking;
    }

    /**
     * Checks that the prime source page_item_code in the book matches the codes in the selected pageItem
     */
    public boolean findPrimeCode(PageItem pageItem) {
        // Ideas are searched only in the content booklet, while other page items are checked
        // against thingies, including repeating ones, in both booklets.
        if (pageItem instanceof Idea) {
            for (Idea idea : getContent().getIdeas()) {
                if (idea.getPrimePageItemCode().equals(pageItem.getPrimePageItemCode())) {
                    return true;
                }
            }
        } else {
            for (Thingy thingy : getAllThingiesAndRepeatingThingies()) {
                if (thingy.getPrimePageItemCode().equals(pageItem.getPrimePageItemCode())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tracks whether the appendix, glossary and contents are up to date with keyword, weblink and idea changes.
     */
    public static class ExtraContentObserver implements PropertyChangeListener {

        /**
         * All three flags start true; propertyChange only ever clears them, and only the setters
         * set them back.
         */
        private boolean appendixUpToDate = true;
        private boolean glossaryUpToDate = true;
        private boolean contentsUpToDate = true;

        public boolean isAppendixUpToDate() {
            return appendixUpToDate;
        }

        public void setAppendixUpToDate(boolean appendixUpToDate) {
            this.appendixUpToDate = appendixUpToDate;
        }

        public boolean isContentsUpToDate() {
            return contentsUpToDate;
        }

        public void setContentsUpToDate(boolean contentsUpToDate) {
            this.contentsUpToDate = contentsUpToDate;
        }

        public boolean isGlossaryUpToDate() {
            return glossaryUpToDate;
        }

        public void setGlossaryUpToDate(boolean glossaryUpToDate) {
            this.glossaryUpToDate = glossaryUpToDate;
        }

        public void propertyChange(PropertyChangeEvent evt) {
            // Matched by prefix, so "keywordAdded" and "keywordChanged" both mark the glossary
            // stale; names like "dirty" change nothing.
            if (evt.getPropertyName().startsWith("keyword")) {
                setGlossaryUpToDate(false);
            } else if (evt.getPropertyName().startsWith("weblink")) {
                setAppendixUpToDate(false);
            } else if (evt.getPropertyName().startsWith("idea")) {
                setContentsUpToDate(false);
            }
        }
    }

    public boolean isLegacy() {
        return getBookMetadata().isLegacy();
    }

    protected void checkDirty(BookFont font) {
        if (!dirtyChecking) {
            return;
        }
        // Marks dirty only for a font not yet in the set; addFont relies on this check running
        // before its add.
        if (!bookFonts.contains(font)) {
            setDirty();
        }
    }

    protected void checkDirty(float o1, float o2) {
        if (!dirtyChecking) {
            return;
        }
        // Marks dirty when Dirty.isDirty reports a change between the old and new value; the
        // Object and boolean overloads below follow the same pattern.
        if (Dirty.isDirty(o1, o2)) {
            setDirty();
        }
    }

    protected void checkDirty(Object o1, Object o2) {
        if (!dirtyChecking) {
            return;
        }
        if (Dirty.isDirty(o1, o2)) {
            setDirty();
        }
    }

    protected void checkDirty(boolean o1, boolean o2) {
        if (!dirtyChecking) {
            return;
        }
        if (Dirty.isDirty(o1, o2)) {
            setDirty();
        }
    }

    /**
     * @param ideaListener The ideaListener to add
     **/
    public void addIdeaListener(IdeaListener ideaListener) {
        // Kept in a LinkedList, so adding the same listener twice stores it twice.
        ideaListeners.add(ideaListener);
    }

    /**
     * @param ideaListener The ideaListener to remove
     **/
    public void removeIdeaListener(IdeaListener ideaListener) {
        ideaListeners.remove(ideaListener);
    }

    /**
     * Delegates to book metadata to stamp it with the given user.
     *
     * @param user User performing the change
     */
    public void stamp(User user) {
        getBookMetadata().stamp(user);
    }

    /**
     * Restores the text thingy parent/child links and the study links of the original book onto the matching items of this copy.
     */
    private void restoreLinks(Selnovik origBook) {
        // Both maps are keyed by prime page item code, so an item in the copy is paired with the
        // original that has the same code. A missing original makes getStudyLink throw
        // NullPointerException.
        Map<String, PageItem> origItems = createItemMapByPrimeItemCode(origBook);
        Map<String, PageItem> cloneItems = createItemMapByPrimeItemCode(this);

        for (PageItem cloneItem : cloneItems.values()) {
            String primeItemCode = cloneItem.getPrimePageItemCode();
            PageItem origItem = origItems.get(primeItemCode);
            if (cloneItem instanceof TextThingy) {
                TextThingy castClone = (TextThingy) cloneItem;
                // Assumes the original with the same code is also a TextThingy; a type mismatch
                // throws ClassCastException.
                TextThingy castOrig = (TextThingy) origItem;
                // Each link target is looked up in the clone map, so it points into the copy; a
                // target with no counterpart there becomes null.
                castClone.setLinkParent((TextThingy) getCloneLink(castOrig.getLinkParent(), cloneItems));
                castClone.setLinkChild((TextThingy) getCloneLink(castOrig.getLinkChild(), cloneItems));
            }
            cloneItem.setStudyLink(getCloneLink(origItem.getStudyLink(), cloneItems));
        }

    }

    /**
     * Takes thingies from getAllThingies plus ideas from both booklets; when several items share a
     * code, the last one put wins.
     */
    private static Map<String, PageItem> createItemMapByPrimeItemCode(Selnovik book) {
        Map<String, PageItem> map = new HashMap<String, PageItem>();
        List<PageItem> origItems = new ArrayList<PageItem>();
        origItems.addAll(book.getAllThingies());
        origItems.addAll(book.getContent().getIdeas());
        if (book.getStudyGuide() != null) {
            origItems.addAll(book.getStudyGuide().getIdeas());
        }
        for (PageItem item : origItems) {
            map.put(item.getPrimePageItemCode(), item);
        }
        return map;
    }

    private static PageItem getCloneLink(PageItem origLink, Map<String, PageItem> cloneItemsByPrimePageItemCode) {
        // A null link stays null; otherwise the copy's item with the same prime code is returned,
        // or null when there is none.
        if (origLink != null) {
            return cloneItemsByPrimePageItemCode.get(origLink.getPrimePageItemCode());
        } else {
            return null;
        }
    }

    /**
     * Sets the backing path on the data of every thingy, including repeating ones, in both
     * booklets.
     */
    public void setSefName(String sefName) {
        for (Thingy th : getAllThingiesAndRepeatingThingies()) {
            th.getThingyData().setBackingSefPath(sefName);
        }
    }
}
