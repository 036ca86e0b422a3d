/*
 * Models one page of a booklet. A page owns a set of placed thingies and a position-sorted set of
 * ideas, and reaches the enclosing book through its booklet to mark it dirty and notify idea
 * listeners. Repeating thingies are not stored on the page; they are derived on request from the
 * booklet's repeat patterns whose page range and odd/even rule cover this page number. Cloning
 * builds a page with a new code, then copies number, type, booklet, thingies and ideas in that
 * order.
 */
package sb.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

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
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.Min;
import org.hibernate.validator.NotEmpty;
import org.hibernate.validator.NotNull;

import sb.util.IdGen;

/**
 * A page represents the most basic level of content.
 * It also serves as a container for other page related content such as text fields and ideas.
 */
@Entity
@Table(name = "page")
public class Page {

    public static final PagePositionalComparator POSITIONAL_COMPARATOR
            = new PagePositionalComparator();

    @Id()
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "page_id")
    private Long id;

    /**
     * With insertable and updatable both false, saving a Page never writes booklet_id from this
     * field; setBooklet changes only the in-memory link.
     */
    @ManyToOne()
    @JoinColumn(name = "booklet_id", nullable = true, updatable = false, insertable = false)
    protected Booklet booklet;

    /**
     * The lowest allowed value is -1. Constructors that take no number use 0.
     */
    @Column(name = "page_number", nullable = false)
    @NotNull
    @Min(-1)
    private int pageNumber;

    @Column(name = "page_type", nullable = false)
    @Type(type = "sb.dao.EnumUserType",
            parameters = {@Parameter(name = "enumClassName", value = "sb.model.PageType")})
    @NotNull
    private PageType pageType;

    /**
     * Acts as the page's key: equals and hashCode compare only this code, and the main constructor
     * rejects null.
     */
    @Column(name = "page_code", nullable = false)
    @NotEmpty
    private String pageCode;

    //
    // Relations
    //

    @OneToMany(mappedBy = "page", cascade = CascadeType.ALL)
    @Cascade(value = org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    private Set<Thingy> thingies;

    /**
     * Sorted by position and cascaded like the thingies; an idea removed from this set becomes an
     * orphan and is deleted.
     */
    @OneToMany(mappedBy = "page", cascade = CascadeType.ALL)
    @Cascade(value = org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    @Sort(type = SortType.COMPARATOR, comparator = BookPositionalComparator.class)
    protected SortedSet<Idea> ideas;

    //
    // Constructors
    //

    protected Page() {
        // for hibernate
    }

    public Page(String pageCode) {
        this(pageCode, PageType.CONTENT_PAGE, 0);
    }

    public Page(String pageCode, PageType pageType) {
        this(pageCode, pageType, 0);
    }

    /**
     * The setters' dirty checks do nothing here because no booklet is attached yet. Both
     * collections are created only in this constructor; the protected no-argument constructor
     * leaves them unset.
     */
    public Page(String pageCode, PageType pagetype, int pagenumber) {
        if (pageCode == null) throw new IllegalArgumentException("identifier cannot be null");
        this.pageCode = pageCode;

        // set page type
        setPageType(pagetype);

        // set page number
        setPageNumber(pagenumber);

        // allocate the page items set
        thingies = new HashSet<>();
        ideas = new TreeSet<>(Selnovik.PositionalComparator);
    }

    //
    // Accessors
    //

    public Long getId() {
        return id;
    }

    @Transient
    public Booklet getBooklet() {
        return booklet;
    }

    @Transient
    public void setBooklet(Booklet booklet) {
        this.booklet = booklet;
    }

    public String getPageCode() {
        return pageCode;
    }

    // Private method to allow checking of dirty state removing the need for extra logic detecting dirty state
    // for each and every mutator method.
    // Page number deals better with int primitives.
    private void checkDirty(int oldValue, int newValue) {
        // Flags the book only when a book is reachable, dirty checking is enabled and Dirty
        // reports a change. A detached page records nothing.
        Selnovik selnovik = getBook();
        if (selnovik != null && selnovik.isDirtyChecking()) {
            if (Dirty.isDirty(oldValue, newValue)) {
                selnovik.setDirty();
            }
            return;
        }
    }

    // Helper method to allow checking of dirty state removing the need for extra logic detecting dirty state
    // for each and every mutator method.
    protected void checkDirty(Object oldValue, Object newValue) {
        // Same rule as the int overload, applied to object values such as the page type.
        Selnovik selnovik = getBook();
        if (selnovik != null && selnovik.isDirtyChecking()) {
            if (Dirty.isDirty(oldValue, newValue)) {
                selnovik.setDirty();
            }
            return;
        }
    }

    // access to pageNumber from domain is deprecated.
    @Deprecated
    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        // Detect change
        checkDirty(this.pageNumber, pageNumber);
        this.pageNumber = pageNumber;
    }

    public PageType getPageType() {
        return pageType;
    }

    @Deprecated //access through the domain object is deprecated
    public void setPageType(PageType pageType) {
        // Detect change
        checkDirty(this.pageType, pageType);
        this.pageType = pageType;
    }

    public Set<Thingy> getThingies() {
        return Collections.unmodifiableSet(thingies);
    }

    /**
     * Steps run in this order: validate the thingy, possibly clear the booklet's auto-inserted
     * flag, shift z-orders while the new thingy is still outside the set, then link it, add it and
     * flag the book.
     */
    public void addThingy(Thingy thingy) {
        // check that the thingy has an identifier
        if (thingy.getPageItemCode() == null) throw new IllegalArgumentException("Thingy has null identifier");

        if (thingy.isRepeating()) {
            throw new IllegalArgumentException("Cannot add repeating thingy to page, unset ThingyRepeatPattern first");
        }
        if (thingy.getGroupThingy() != null) {
            throw new IllegalArgumentException("Cannot add GroupThingy Member to page, unset GroupThingy first");
        }

        // clear the auto inserted flag once content is added to the last content page
        if (getBook() != null && getBook().getContent() != null) {
            Booklet content = getBook().getContent();
            // Clears the flag only when this page's number equals the booklet's count of content
            // pages. For example, with 3 content pages, adding to page number 3 clears it, while
            // page 2 leaves it set.
            if (content.getPageTypeCount(PageType.CONTENT_PAGE) == this.getPageNumber() && content.isPageAutoInserted()) {
                content.setPageAutoInserted(false);
            }
        }

        // Must run before thingies.add; otherwise the new thingy would be compared with itself and
        // would always trigger a shift.
        reorder(thingy);

        // some other stuff
        thingy.setPage(this);

        // add it
        thingies.add(thingy);

        // dirty dirty
        setDirty();
    }

    /**
     * Reorder Z-Space among Thingies given the existence of the thingy parameter
     *
     * @param thingy possible new Thingy not necessarily on page yet, but still to affect ordering
     */
    protected void reorder(Thingy thingy) {
        // Shifts happen only on an exact z collision. With existing z values 1, 2, 3 and a new z
        // of 2, the existing ones become 1, 3, 4 and the new thingy keeps 2. With existing 1, 3
        // and a new z of 2, nothing moves.
        boolean needZShift = false;
        for (Thingy currThingy : thingies) {
            if (currThingy.getZ() == thingy.getZ()) {
                needZShift = true;
                break;
            }
        }
        if (needZShift) {
            for (final Thingy currThingy : thingies) {
                if (currThingy.getZ() >= thingy.getZ()) {
                    currThingy.setZ(currThingy.getZ() + 1);
                }
            }
        }
    }

    /**
     * Returns the thingies on this page sorted by position.
     *
     * @return sorted copy of the thingies
     */
    public List<Thingy> getSortedThingies() {
        // Covers only this page's own thingies; repeating thingies are left out, unlike
        // getAllPageThingiesAndRepeatingThingies.
        List<Thingy> result = new ArrayList<Thingy>(thingies);
        Collections.sort(result, PageItem.POSITIONAL_COMPARATOR);
        return result;
    }

    /**
     * Gets all textThingies on this page + repeating textThingies
     *
     * @return the textThingies on this page
     */
    public Set<TextThingy> getAllTextThingiesAndRepeatingTextThingies() {
        // Because the result is a set, a text thingy reached more than once is kept once. Group
        // thingies are searched through their nested members.
        Set<TextThingy> result = new HashSet<TextThingy>(0);
        Collection<Thingy> allThingies = getAllPageThingiesAndRepeatingThingies();
        for (final Thingy thingy : allThingies) {
            if (thingy instanceof TextThingy) {
                result.add((TextThingy) thingy);
            } else if (thingy instanceof GroupThingy) {   // look for a TextThingy down the tree
                result.addAll(fetchTextThingiesAndRepeatingTextThingies((GroupThingy) thingy));
            }
        }
        return result;
    }

    protected static Set<TextThingy> fetchTextThingiesAndRepeatingTextThingies(GroupThingy groupThingy) {
        Set<TextThingy> result = new HashSet<TextThingy>();
        // Depth-first walk: nested groups recurse and contribute their text thingies to the same
        // result.
        for (final Thingy member : groupThingy.getGroupMembers()) {
            if (member instanceof TextThingy) {
                result.add((TextThingy) member);
            } else if (member instanceof GroupThingy) {
                result.addAll(fetchTextThingiesAndRepeatingTextThingies((GroupThingy) member));
            }
        }
        return result;
    }

    public List<TextThingy> getSortedTextboxThingies() {
        // Copies the set into a list so it can be sorted by position.
        List<TextThingy> result = new ArrayList<TextThingy>(getAllTextThingiesAndRepeatingTextThingies());
        Collections.sort(result, PageItem.POSITIONAL_COMPARATOR);
        return result;
    }

    public Collection<Thingy> getAllPageThingiesAndRepeatingThingies() {
        List<Thingy> result = new LinkedList<Thingy>();
        // Holds the lock on the thingies set while copying and sorting, so code synchronizing on
        // the same set cannot interleave with it.
        synchronized (thingies) {
            result.addAll(thingies);
            result.addAll(getRepeatingThingies());

            // sort
            Collections.sort(result, PageItem.POSITIONAL_COMPARATOR);
        }
        return result;
    }

    /**
     * @param thingy the thingy to remove
     */
    public void removeThingy(Thingy thingy) {
        // fail if we have textboxes that are linked
        if (thingy instanceof TextThingy && ((TextThingy) thingy).isLinked())
            throw new IllegalArgumentException("links must be broken before a thingy can be removed");

        // remove the thingy from the page
        thingies.remove(thingy);

        // set page to dirty
        setDirty();
    }

    // set page to dirty
    private void setDirty() {
        // Does nothing for a detached page. Unlike checkDirty, it flags the book regardless of the
        // dirty-checking switch.
        if (getBook() != null) {
            getBook().setDirty();
        }

    }

    /**
     * The book is flagged only when something was actually removed. Clearing the set also orphans
     * every thingy under the delete-orphan cascade.
     */
    public void clearThingies() {
        // Detect change
        if (!thingies.isEmpty()) setDirty();
        thingies.clear();
    }

    public Set<Thingy> getRepeatingThingies() {
        // Each matching pattern's thingy is collected and has that pattern set on it, so a thingy
        // returned here carries the pattern it was reached through. The set collapses duplicates.
        Set<Thingy> result = new HashSet<Thingy>();
        for (final ThingyRepeatPattern thingyRepeatPattern : getRepeatPatterns()) {
            result.add(thingyRepeatPattern.getThingy());
            thingyRepeatPattern.getThingy().setThingyRepeatPattern(thingyRepeatPattern);
        }
        return result;
    }

    public Selnovik getBook() {
        // Returns null whenever there is no booklet. stopRepeatingThingy and getWidth/getHeight
        // call through the book without a null check, so they need an attached page.
        return (getBooklet() == null) ? null : getBooklet().getSelnoVik();
    }

    /**
     * Converts a repeating thingy into an ordinary one on this page. The clone is made while the
     * original still carries its pattern, the pattern is then removed from the book and cleared on
     * the original, and finally the clone goes through addThingy's checks. The returned clone is
     * placed on the page; the original is not.
     */
    public Thingy stopRepeatingThingy(Thingy thingy) {
        if (!thingy.isRepeating()) {
            throw new IllegalArgumentException("Thingy not repeating");
        }
        Thingy thingyClone = thingy.getClone();
        getBook().removeThingyRepeatPattern(thingy.getThingyRepeatPattern());
        thingy.setThingyRepeatPattern(null);
        addThingy(thingyClone);
        return thingyClone;
    }

    public Set<ThingyRepeatPattern> getRepeatPatterns() {
        Set<ThingyRepeatPattern> result = new HashSet<ThingyRepeatPattern>();
        if (getBooklet() != null) {
            for (final ThingyRepeatPattern thingyRepeatPattern : getBooklet().getThingyRepeatPatterns()) {
                // Both range ends are inclusive. For a pattern covering 2..10 of odd type, page 5
                // is included, page 4 fails the parity test and page 11 is out of range.
                if (getPageNumber() >= thingyRepeatPattern.getRepeatStart() && getPageNumber() <= thingyRepeatPattern.getRepeatEnd()) {
                    if (thingyRepeatPattern.getRepeatType().isAll()) {
                        result.add(thingyRepeatPattern);
                    } else if (thingyRepeatPattern.getRepeatType().isOdd()) {
                        // Java's remainder keeps the sign, so page -1 gives -1 and matches neither
                        // the odd branch nor the even branch.
                        if ((getPageNumber() % 2) > 0) {
                            result.add(thingyRepeatPattern);
                        }
                    } else if (thingyRepeatPattern.getRepeatType().isEven()) {
                        if (getPageNumber() % 2 == 0) {
                            result.add(thingyRepeatPattern);
                        }
                    }
                }
            }
        }

        return result;
    }

    public boolean isEmpty() {
        // A page with thingies or ideas is not empty.
        boolean emptyContent = thingies.size() > 0 ? false : (ideas.size() > 0 ? false : true);

        // The booklet is dereferenced without a check, so calling this on a detached page throws
        // NullPointerException.
        Set<ThingyRepeatPattern> repeatObjects = getBooklet().getThingyRepeatPatterns();

        if (emptyContent) {
            for (ThingyRepeatPattern thingyRepeatPattern : repeatObjects) {
                // Only the inclusive range decides here, whatever the repeat type. A pattern
                // covering 1..3 leaves page 4 empty, while a pattern covering 3..5 does not, even
                // if it is odd-only.
                if (getPageNumber() >= thingyRepeatPattern.getRepeatStart() && getPageNumber() <= thingyRepeatPattern.getRepeatEnd()) {
                    emptyContent = false;
                    break;
                }
            }
        }
        return emptyContent;
    }

    protected void cloneThingies(Page clonePage) {
        // clone thingies
        for (Thingy origThingy : thingies) {
            Thingy cloneThingy = origThingy.getClone();
            // Each clone passes through the target's addThingy, so that method's validation and z
            // reordering apply on the target page.
            clonePage.addThingy(cloneThingy);
        }
    }

    public float getWidth() {
        // Falls back to 36 when there is no booklet. With a booklet, the whole
        // book-metadata-layout chain must be non-null.
        return getBooklet() == null ? 36f : (float) getBook().getBookMetadata().getLayout().getBookPage().getWidth();
    }

    public float getHeight() {
        return getBooklet() == null ? 36f : (float) getBook().getBookMetadata().getLayout().getBookPage().getHeight();
    }

    public String toString() {
        return new ToStringBuilder(this).
                append("pageKey", getId()).
                append("pageNumber", getPageNumber()).
                append("pageType: " + getPageType()).
                toString();
    }

    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Page)) {
            return false;
        }
        Page castOther = (Page) other;
        // Equality rests on pageCode alone, so an unsaved page and its saved form stay equal, and
        // a generated id never shifts the hash code of a page already held in a set.
        return new EqualsBuilder().append(this.getPageCode(), castOther.getPageCode()).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder().append(getPageCode()).toHashCode();
    }

    public Set<Idea> getIdeas() {
        return Collections.unmodifiableSet(ideas);
    }

    public void addIdea(Idea idea) {
        // Only content-type pages accept ideas. The idea is linked, added and flagged dirty before
        // listeners are notified, so listeners see the new state.
        if (!getPageType().isContentTypePage()) throw new ModelException("Ideas can only be added to content pages");
        idea.setPage(this);
        ideas.add(idea);
        setDirty();
        fireIdeasChanged();
    }

    public void removeIdea(Idea idea) {
        // The book is flagged and listeners are notified even when the idea was not in the set.
        ideas.remove(idea);
        setDirty();
        fireIdeasChanged();

    }

    protected void fireIdeasChanged() {
        if (getBook() == null) {
            return;
        }
        // Iterates over a copy of the listener list, so listeners added or removed during a
        // callback do not disturb this loop. Each listener receives the book, not the page.
        List<IdeaListener> listeners = new LinkedList<IdeaListener>(getBook().getIdeaListeners());
        for (IdeaListener ideaListener : listeners) {
            ideaListener.ideasChanged(getBook());
        }
    }

    protected void cloneIdeas(Page clonedPage) {
        for (Idea idea : ideas) {
            Idea ideaClone = idea.getClone();
            // The prime page item code is copied explicitly from the original to the clone. The
            // target must be a content page, or addIdea throws ModelException.
            ideaClone.setPrimePageItemCode(idea.getPrimePageItemCode());
            clonedPage.addIdea(ideaClone);
        }
    }

    protected void copyTo(Page target) {
        // Number and type are set before the ideas are cloned because addIdea checks the target's
        // type. The booklet is set before cloning so the target's addThingy and addIdea can reach
        // the book to mark it dirty and fire listeners.
        target.setPageNumber(this.getPageNumber());
        target.setPageType(this.getPageType());
        target.setBooklet(this.getBooklet());
        cloneThingies(target);
        cloneIdeas(target);
    }

    public Page getClone() {
        // The new code from IdGen keeps the clone unequal to the original, since equality uses the
        // code alone. The type passed here is set again in copyTo.
        Page pageClone = new Page(IdGen.page(), this.getPageType());
        this.copyTo(pageClone);
        return pageClone;
    }

    public boolean isStudyGuidePage() {
        // A detached page returns false instead of throwing; isBookPage below follows the same
        // rule.
        return getBooklet() != null && getBooklet().isStudyGuide();
    }

    public boolean isBookPage() {
        return getBooklet() != null && getBooklet().isBook();
    }
}
