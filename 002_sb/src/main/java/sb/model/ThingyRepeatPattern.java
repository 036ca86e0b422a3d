/*
 * Persisted record that places one Thingy on a span of pages in a Booklet, limited to all, even or
 * odd page numbers between a start and an end. getPages resolves that span against the booklet's
 * sorted pages, and isOnPage tests a single number against the same rule. Every setter first hands
 * the old and new value to checkDirty, which marks the booklet's Selnovik dirty when that Selnovik
 * has dirty checking on. With no booklet, changes go unreported. Equality and hash code rest on
 * the Thingy alone.
 */
package sb.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.Min;
import org.hibernate.validator.NotNull;

@Entity
@Table(name = "thingy_repeat_pattern")
public class ThingyRepeatPattern {     
    
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "pattern_id")
    private Long id;   
    
    @Column(name = "even_odd_both", length = 10, nullable = false)
    @Type(type = "sb.dao.EnumUserType", 
            parameters = {@Parameter(name = "enumClassName", value = "sb.model.RepeatType")}) 
    @NotNull
    private RepeatType repeatType;
    
    /**
     * Inclusive first page number of the span; together with repeatEnd it defaults to page 1 only.
     */
    @Column(name = "repeat_start", length = 10, nullable = false)
    @NotNull
    @Min(1)
    private int repeatStart = 1;
    
    @Column(name = "repeat_end", length = 10, nullable = false)
    @NotNull
    @Min(1)
    private int repeatEnd = 1;
        
    @ManyToOne
    @JoinColumn(name = "booklet_id", nullable = false)
    @NotNull
    private Booklet booklet;
    
    /**
     * With CascadeType.ALL, persisting, merging or removing the pattern does the same to its
     * Thingy.
     */
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "thingy_id", nullable = false)
    @NotNull
    private Thingy thingy;

    public ThingyRepeatPattern() {
        // The cast picks the Thingy constructor over the copy constructor, which would otherwise
        // also accept a null argument.
        this((Thingy) null);
    }

    public ThingyRepeatPattern(Thingy thingy) {
        // No booklet is set yet, so getBook returns null and these setter calls never mark
        // anything dirty.
        setRepeatType(RepeatType.ALL);
        setThingy(thingy);
    }

    /** copy constructor */
    public ThingyRepeatPattern(ThingyRepeatPattern pattern) {
        // The booklet is set first so that the following setters report their changes to that
        // booklet's Selnovik. The Thingy reference is reused rather than cloned, so the copy
        // equals the original.
        setBooklet(pattern.getBooklet());
        setRepeatType(pattern.getRepeatType());
        setRepeatEnd(pattern.getRepeatEnd());
        setRepeatStart(pattern.getRepeatStart());
        setThingy(pattern.getThingy());
    }

    public Long getId() {
        return id;
    }

    public Thingy getThingy() {
        return thingy;
    }

    @Deprecated
    public void setThingy(final Thingy thingy) {
        checkDirty(getThingy(), thingy);
        this.thingy = thingy;
    }

    public Selnovik getBook() {
        // Returning null here is what lets checkDirty skip reporting when the pattern is not yet
        // attached.
        return getBooklet() == null ? null : getBooklet().getSelnoVik();
    }
    
    public Booklet getBooklet() {
        return booklet;
    }
    
    void setBooklet(Booklet content) {
        checkDirty(getBooklet(), content);
        this.booklet = content;
    }
           
    public RepeatType getRepeatType() {
        return repeatType;
    }
    
    public void setRepeatType(RepeatType repeatType) {
        // Null is rejected because getPages and isOnPage call methods on the type without checking
        // it.
        if (repeatType == null) {
            throw new IllegalArgumentException("repeatType cannot be null: " + repeatType);
        }
        checkDirty(getRepeatType(), repeatType);
        this.repeatType = repeatType;
    }
        
    public int getRepeatStart() {
        return repeatStart;
    }
    
    public void setRepeatStart(int repeatStart) {
        checkDirty(getRepeatStart(), repeatStart);
        this.repeatStart = repeatStart;
    }
    
    public int getRepeatEnd() {
        return repeatEnd;
    }
    
    public void setRepeatEnd(int repeatEnd) {
        checkDirty(getRepeatEnd(), repeatEnd);
        this.repeatEnd = repeatEnd;
    }
    
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ThingyRepeatPattern)) {
            return false;
        }
        ThingyRepeatPattern castOther = (ThingyRepeatPattern) other;
        // Booklet, range and type play no part, so two patterns on different pages with equal
        // Thingy objects are equal.
        return new EqualsBuilder().append(getThingy(), castOther.getThingy()).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder().append(getThingy()).toHashCode();
    }
    
    public Set<Page> getPages() {
        Set<Page> result = new TreeSet<Page>(Page.POSITIONAL_COMPARATOR);        
        int step = getRepeatType().isAll() ? 1 : 2;
        PageType pageType  = PageType.CONTENT_PAGE;

        // get sorted list
        List<Page> pages = new ArrayList<Page>(getBooklet().getPages());
        // binarySearch below gives valid results only because the list is sorted with the same
        // comparator it searches with.
        Collections.sort(pages, Page.POSITIONAL_COMPARATOR);        
        
        // get the start and end
        int end = Math.min(getRepeatEnd(), pages.size());
        int pageNumber = getRepeatStart();  
        // Moves the start onto the first page of the right parity, e.g. EVEN with start 3 begins
        // at 4, ODD with start 2 begins at 3.
        if ((getRepeatType().isEven() && pageNumber % 2 != 0)
                || (getRepeatType().isOdd() && pageNumber % 2 != 1)) {
            pageNumber++;
        }
        
        do {
            // A probe page carrying only the content page type and the current number is matched
            // against the list. Numbers without a matching page are skipped.
            Page searchPage = new Page();
            searchPage.setPageType(pageType);
            searchPage.setPageNumber(pageNumber);
            
            int index = Collections.binarySearch(pages, searchPage, Page.POSITIONAL_COMPARATOR);
            if (index >= 0) {
                result.add(pages.get(index));
            }
            
            pageNumber += step;
        } while(pageNumber <= end);
        
        return result;
    }
    
    public ThingyRepeatPattern getClone(Booklet parentContent) {
        // The Thingy is deep-copied and linked back to the new pattern. Range and type are set
        // after the booklet, so those changes report to parentContent's Selnovik.
        Thingy clonedThingy = getThingy().getClone();
        final ThingyRepeatPattern patternClone = new ThingyRepeatPattern(clonedThingy);
        clonedThingy.setThingyRepeatPattern(patternClone);
        patternClone.setBooklet(parentContent);
        patternClone.setRepeatStart(getRepeatStart());
        patternClone.setRepeatEnd(getRepeatEnd());
        patternClone.setRepeatType(getRepeatType());
        
        return patternClone;
    }
    
    public boolean isOnPage(int pageNumber) {
        // Both bounds are inclusive, and unlike getPages the end is not limited by the booklet's
        // page count.
        if (pageNumber < getRepeatStart() || pageNumber > getRepeatEnd()) {
            return false;
        }
        
        if (getRepeatType().isAll()) {
            return true;
        } else if (getRepeatType().isEven()) {
            return pageNumber % 2 == 0;            
        } else if (getRepeatType().isOdd()) {
            return pageNumber % 2 == 1;
        } 
        
        // Reached only when the type is none of all, even or odd.
        return false;
    }
    
    protected void checkDirty(Object o1, Object o2) {
        Selnovik selnovik = getBook();
        if (selnovik == null) {
            return;
        }
        if (selnovik.isDirtyChecking()) {
            if (Dirty.isDirty(o1, o2) ) {
                selnovik.setDirty();
            }
        }
    }
    
    /**
     * An int overload lets the numeric setters report changes without boxing their values.
     */
    protected void checkDirty(int o1, int o2) {
        Selnovik selnovik = getBook();
        if (selnovik == null) {
            return;
        }        
        if (selnovik.isDirtyChecking()) {
            if (Dirty.isDirty(o1, o2) ) {
                selnovik.setDirty();
            }
        }
    }
}
