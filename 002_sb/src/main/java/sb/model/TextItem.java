/*
 * Persists a named piece of text that belongs to a Selnovik, in one table shared by all
 * subclasses, and tracks which content and study guide pages mark that text. Subclasses supply
 * searchPages. refreshPages scans the book's booklets and keeps the matching pages in two
 * transient, position-sorted sets. It renders each set as a comma-separated page number string,
 * and those strings are what gets stored. Setters go through checkDirty, so a changed value flags
 * the owning Selnovik as dirty when it has dirty checking on.
 */
package sb.model;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.hibernate.validator.Length;
import org.hibernate.validator.NotEmpty;
import org.hibernate.validator.NotNull;

import sb.util.PageNumberType;
import sb.util.XmlMarkupUtil;

/**
 * A named text item of a selnovik whose occurrences are tracked on the content
 * and study guide pages.
 */
@Entity
@Table(name = "textitem")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "textitem_type")
@DiscriminatorValue(value = "textitem")
public abstract class TextItem implements Comparable<TextItem>, Comparator<TextItem>, CuttableItem {

    /**
     * Not stored, so this set holds only the pages added by addPage or the refresh methods during
     * this object's life; bookPageNumbers is its stored form. The positional comparator keeps
     * pages in book order, which is the order getPageString lists them in.
     */
    @Transient
    private Set<Page> contentPages = new TreeSet<Page>(Page.POSITIONAL_COMPARATOR);

    @Transient
    private Set<Page> studyguidePages = new TreeSet<Page>(Page.POSITIONAL_COMPARATOR);

    @Column(name = "identify_all_occurrences")
    @NotNull
    protected boolean identifyAllOccurrences;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "textitem_id")
    protected Long id;

    @Column(name = "book_page_numbers", length = 10000)
    @Length(min = 0, max = 10000)
    private String bookPageNumbers;

    @Column(name = "studyguide_page_numbers", length = 10000)
    @Length(min = 0, max = 10000)
    private String studyguidePageNumbers;

    @Column(name = "text")
    @Length(min = 1, max = 10000)
    private String text;

    @Column(name = "name", nullable = false)
    @NotEmpty
    @Length(min = 1, max = 255)
    protected String name;

    @Column(name = "description")
    @Length(min = 1, max = 1024)
    private String description;

    @ManyToOne(optional = false)
    @JoinColumn(name = "book_id", nullable = false)
    @NotNull
    protected Selnovik selnovik;

    /**
     * Sets only the id; the copy constructor calls it and then fills in the other fields.
     */
    protected TextItem(final Long id) {
        this.id = id;
    }

    /** Create text item with valid selnovik and name */
    protected TextItem(final Selnovik selnovik, final String name) {
        this.selnovik = selnovik;
        this.name = name;
    }

    /**
     * Creates a new text item as a clone of the given one {@code original} and
     * explicitly sets the given name {@code name}.
     * 
     * @param name
     *            the new name of the text item. If null, then the name of the
     *            original object is used.
     */
    protected TextItem(final TextItem original, final String name) {
        // The page sets are not copied, so the clone starts with empty sets and isReferenced
        // returns false until pages are added.
        this(original.id);
        this.selnovik = original.selnovik;
        this.bookPageNumbers = original.bookPageNumbers;
        this.text = original.text;
        this.name = name != null ? name : original.name;
        this.description = original.description;
    }

    public Long getId() {
        return this.id;
    }

    public String getBookPageNumbers() {
        return this.bookPageNumbers;
    }

    public void setBookPageNumbers(final String bookPageNumbers) {
        // Runs before the assignment because it compares the old value with the new one, and the
        // old value is gone once the field is overwritten.
        checkDirty(this.bookPageNumbers, bookPageNumbers);
        this.bookPageNumbers = bookPageNumbers;
    }

    public String getStudyguidePageNumbers() {
        return this.studyguidePageNumbers;
    }

    public void setStudyguidePageNumbers(final String studyguidePageNumbers) {
        checkDirty(this.studyguidePageNumbers, studyguidePageNumbers);
        this.studyguidePageNumbers = studyguidePageNumbers;
    }

    public String getText() {
        return this.text;
    }

    public void setText(final String text) {
        checkDirty(this.text, text);
        this.text = text;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        checkDirty(this.description, description);
        this.description = description;
    }

    public Selnovik getBook() {
        return selnovik;
    }

    protected void setContentPages(final Set<Page> pages) {
        // Copies the pages into a fresh position-sorted set, so neither the caller's set nor its
        // order is kept; the page string is rewritten without going through checkDirty.
        contentPages = inPositionalOrder(pages);
        bookPageNumbers = getPageString(contentPages);
    }

    public Collection<Page> getContentPages() {
        return contentPages;
    }

    public Collection<Page> getStudyguidePages() {
        return studyguidePages;
    }

    protected void setStudyguidePages(final Set<Page> pages) {
        studyguidePages = inPositionalOrder(pages);
        studyguidePageNumbers = getPageString(studyguidePages);
    }

    /**
     * Returns null for null input; any other input is copied into a new TreeSet, so the result is
     * in positional order whatever kind of set was passed in.
     */
    private static Set<Page> inPositionalOrder(final Set<Page> pages) {
        if (pages == null) {
            return null;
        }
        Set<Page> sorted = new TreeSet<Page>(Page.POSITIONAL_COMPARATOR);
        sorted.addAll(pages);
        return sorted;
    }

    /**
     * Records the given page as referencing this text item, as a content or
     * study guide page depending on its booklet type.
     */
    public void addPage(final Page page) {
        // Pages from a BOOK booklet count as content; pages from any other booklet type go to the
        // study guide set, and only that set's string is recomputed.
        if (page.getBooklet().getType() == BookletType.BOOK) {
            contentPages.add(page);
            bookPageNumbers = getPageString(contentPages);
        } else {
            studyguidePages.add(page);
            studyguidePageNumbers = getPageString(studyguidePages);
        }
    }

    public boolean isReferenced() {
        // Looks only at the transient sets, not at the stored page strings.
        return !studyguidePages.isEmpty() || !contentPages.isEmpty();
    }

    public void refreshPages() {
        refreshContentPages();
        // Skips the study guide scan when the book has no study guide, because
        // searchStudyguidePages would call getPages on it; the study guide set then keeps its
        // earlier contents.
        if (selnovik.getStudyGuide() != null)
            refreshStudyguidePages();
    }

    public void refreshContentPages() {
        // Clearing and refilling keeps the same TreeSet instance and its comparator, so a
        // collection already returned by getContentPages shows the new pages.
        contentPages.clear();
        contentPages.addAll(searchContentPages());
        bookPageNumbers = getPageString(contentPages);
    }

    public void refreshStudyguidePages() {
        studyguidePages.clear();
        studyguidePages.addAll(searchStudyguidePages());
        studyguidePageNumbers = getPageString(studyguidePages);
    }

    protected Set<Page> searchContentPages() {
        return (Set<Page>) searchPages(selnovik.getContent().getPages());
    }

    protected Set<Page> searchStudyguidePages() {
        return (Set<Page>) searchPages(selnovik.getStudyGuide().getPages());
    }

    /**
     * Hook for subclasses that picks which of the given pages mention this item; the two-argument
     * overload below offers a ready search by markup type.
     */
    protected abstract Set<? extends Page> searchPages(List<? extends Page> pages);

    /**
     * For each page, a page is added once any of its filtered text items contains this item's text
     * marked with xmlMarkupType; break skips that page's remaining items. The result is an
     * unordered HashSet, which callers copy into the positional sets.
     */
    protected Set<? extends Page> searchPages(final List<? extends Page> pages, final String xmlMarkupType) {
        final Set<Page> results = new HashSet<Page>();
        for (final Page page : pages) {
            // The text items and repeating text items are merged into one set, which drops
            // duplicates, and linked objects are filtered out before the search.
            final Set<PageItem> thingies = new HashSet<PageItem>(page.getAllTextThingiesAndRepeatingTextThingies());
            TextThingy.filterLinkedObjects(thingies);
            for (final PageItem thingy : thingies) {
                if (XmlMarkupUtil.searchXmlForMarkedText(xmlMarkupType, ((TextThingy) thingy).getDataAsString(), text)) {
                    results.add(page);
                    break;
                }
            }
        }
        return results;
    }

    /**
     * @param pages
     *            collection of Pages in <em>display</em> order.
     */
    private static String getPageString(final Collection<? extends Page> pages) {
        // Each page number is written in arabic form via PageNumbering. For example, pages
        // numbered 3, 4 and 7 give "3, 4, 7". An empty collection gives null instead of an empty
        // string, so the stored column is cleared.
        StringBuffer buffer = new StringBuffer();
        boolean addComma = false;
        for (Page page : pages) {
            if (addComma)
                buffer.append(SEPARATOR);
            else
                addComma = true;
            buffer.append(PageNumbering.getPageNumberByType(page.getPageType(), page.getPageNumber(),
                    PageNumberType.arabic));
        }
        return (buffer.length() == 0 ? null : buffer.toString());
    }

    /**
     * Natural ordering is case-insensitive, alphabetical order of the item
     * name.
     */
    public int compareTo(final TextItem obj) {
        // The ordering ignores case, but equals is case-sensitive and also compares selnovik. So
        // "Rose" and "rose" compare as 0 yet are not equal, and a sorted set using this ordering
        // keeps only one of them.
        return name.compareToIgnoreCase(obj.name);
    }

    public int compare(final TextItem obj1, final TextItem obj2) {
        // Same case-insensitive name rule as compareTo, so a TextItem instance can also serve as a
        // Comparator.
        return obj1.name.compareToIgnoreCase(obj2.name);
    }

    @Override
    public boolean equals(final Object other) {

        if (this == other) {
            return true;
        }

        if (!(other instanceof TextItem)) {
            return false;
        }

        if (other == null) {
            return false;
        }

        final TextItem castOther = (TextItem) other;
        // Two items with the same name in the same selnovik are equal whatever their id, text or
        // pages; hashCode uses the same two fields so equal items hash alike.
        return name.equals(castOther.name) && selnovik.equals(castOther.selnovik);
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(name).append(selnovik).toHashCode();

    }

    protected static final String SEPARATOR = ", ";

    /**
     * Marks the owning selnovik dirty only when it exists, has dirty checking on, and
     * Dirty.isDirty reports a difference between the old value o1 and the new value o2.
     */
    protected void checkDirty(final Object o1, final Object o2) {
        Selnovik tmpbook = getBook();
        if (tmpbook != null && tmpbook.isDirtyChecking()) {
            if (Dirty.isDirty(o1, o2))
                tmpbook.setDirty();
        }
    }

    /**
     * Copies the page strings, text and description; name, selnovik, id, identifyAllOccurrences
     * and the page sets of the target are left unchanged, and the direct field writes bypass
     * checkDirty.
     */
    public void copyTo(final TextItem target) {
        target.bookPageNumbers = this.bookPageNumbers;
        target.studyguidePageNumbers = this.studyguidePageNumbers;
        target.text = this.text;
        target.description = this.description;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("id", id).append("bookPageNumbers", bookPageNumbers)
                .append("studyguidePageNumbers", studyguidePageNumbers).append("text", text).append("name", name)
                .append("description", description).toString();
    }

    /**
     * The boolean version of checkDirty, with the same three conditions.
     */
    protected void checkDirty(final boolean o1, final boolean o2) {
        Selnovik tmpbook = getBook();
        if (tmpbook != null && tmpbook.isDirtyChecking()) {
            if (Dirty.isDirty(o1, o2))
                tmpbook.setDirty();
        }
    }

}
