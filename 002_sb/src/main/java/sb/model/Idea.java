/*
 * Persistent page item that stands for an idea on a page, whose equality, hashing and ordering
 * rest on its page item code rather than its database id. It keeps a two-way study link to another
 * idea, flags for table of contents and anchoring, and a vertical position whose changes are sent
 * to registered property change listeners. Cloning copies the layout and text fields under a fresh
 * identifier from IdGen, without the study link. Helpers walk the booklet's pages to collect text
 * boxes whose parent idea is this one, and find the next idea in positional order.
 */
package sb.model;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

import sb.util.IdGen;

@Entity
@Table(name = "idea")
public class Idea extends DefaultPageItem implements PageItem, Comparable<Idea> {

    public static final String FMI = "FMI";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "idea_id")
    private Long id;

    @OneToOne
    @JoinColumn(name = "study_link_id")
    private Idea studyLink;

    @Column(name = "show_in_toc", nullable = false)
    private boolean showInToc;

    @Column(name = "anchored", nullable = false)
    private boolean anchored;

    /**
     * Transient so it is not persisted; field initializers run before any constructor body, so the
     * setY call in the constructor can already fire events.
     */
    @Transient
    private PropertyChangeSupport changesupport = new PropertyChangeSupport(this);

    /**
     * No-argument constructor for JPA; it leaves the identifier null.
     */
    Idea() {
        this(null);
    }

    public Idea(String identifier) {
        this(identifier, null);
    }

    /**
     * Both pageItemCode and the prime code start as the identifier; a non-null linked idea is also
     * linked back to this one through setStudyLink.
     */
    public Idea(String identifier, Idea linkedIdea) {
        pageItemCode = identifier;
        setPrimePageItemCode(identifier);
        setName("Idea");
        setShowInToc(false);
        setAnchored(false);
        setY(0.0f);
        setHeight(1.0f);
        setStudyLink(linkedIdea);
    }

    public Long getId() {
        return id;
    }

    public boolean isShowInToc() {
        return showInToc;
    }

    public void setShowInToc(boolean showInToc) {
        checkDirty(this.showInToc, showInToc);
        this.showInToc = showInToc;
    }

    public boolean isAnchored() {
        return anchored;
    }

    public void setAnchored(boolean anchored) {
        checkDirty(this.anchored, anchored);
        this.anchored = anchored;
    }

    @Override
    public void setY(float y) {
        // Float.compare orders -0.0f below 0.0f, so -0.0f is rejected along with every negative
        // value.
        if (Float.compare(y, 0.0f) < 0) {
            throw new IllegalArgumentException(Float.toString(y));
        }
        super.setY(y);
        // With an old value of null, PropertyChangeSupport never sees old and new as equal, so
        // every call notifies listeners even when y is unchanged.
        changesupport.firePropertyChange("ideaPosition", null, this);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changesupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changesupport.removePropertyChangeListener(l);
    }

    /**
     * The copy gets a fresh code from IdGen.idea() but keeps the source's prime code; the study
     * link is not copied, so the clone starts unlinked.
     */
    public Idea getClone() {
        Idea clone = new Idea(IdGen.idea());
        clone.setPrimePageItemCode(getPrimePageItemCode());
        clone.setShowInToc(isShowInToc());
        clone.setAnchored(isAnchored());
        clone.setY(getY());
        clone.setName(getName());
        clone.setDescription(getDescription());
        clone.setPage(getPage());
        return clone;
    }

    public Idea getClone(String identifier) {
        Idea clone = getClone();
        // Only pageItemCode is replaced here; the prime code stays the one copied from the source.
        clone.pageItemCode = identifier;
        return clone;
    }

    //Gets the text boxes whose parent idea is this idea, from this idea's page up to the next later page that holds ideas.
    public List<TextThingy> getTextboxesUnderIdea() {
        List<TextThingy> results = new ArrayList<TextThingy>();

        Page iPage = getPage();
        if (iPage != null) {

            // Get list of all the book's pages
            Booklet content = getPage().getBooklet();
            List<Page> contentPages = content.getPages();

            // Position of this idea's page within the booklet
            int startPageNumber = contentPages.indexOf(iPage);
            // indexOf gives -1 when the page is not in the booklet's page list, and then an empty
            // list is returned.
            if (startPageNumber < 0) {
                return results;
            }

            // Starting from the page of our source idea.. 
            for (int i = startPageNumber; i < contentPages.size(); i++) {
                Page page = contentPages.get(i);

                // Ideas on this page, sorted by position
                List<Idea> sortedIdeas = new ArrayList<Idea>(page.getIdeas());
                Collections.sort(sortedIdeas, Idea.POSITIONAL_COMPARATOR);

                for (Thingy thingy : page.getThingies()) {
                    if (thingy instanceof TextThingy) {
                        // Text thingy is the descendent of this idea
                        if (this.equals(getPage().getBooklet().getParentIdea(thingy))) {
                            results.add((TextThingy) thingy);
                        }
                    }
                }

                // Stop after a later page that holds ideas of its own
                if (sortedIdeas.size() > 0 && i > startPageNumber) {
                    return results;
                }
            }
        }
        return results;
    }

    /**
     * Returns null when currIdea is null, is not in the set, or is last after sorting with
     * Selnovik.PositionalComparator.
     */
    public static Idea getNextIdea(Set<Idea> ideas, Idea currIdea) {
        List<Idea> sortedList = new ArrayList<Idea>(ideas);
        Idea result = null;

        if (currIdea != null) {
            Collections.sort(sortedList, Selnovik.PositionalComparator);

            int index = sortedList.indexOf(currIdea);
            if (index > -1 && index + 1 < ideas.size()) {
                result = sortedList.get(index + 1);
            }
        }

        return result;
    }

    @Override
    public int getBorderWidth() {
        return 0;
    }

    public Color getForegroundColor() {
        return null;
    }

    public Color getBackgroundColor() {
        return null;
    }

    public float getPageX() {
        Booklet content = getBook().getContent();
        int index = content.getPages().indexOf(getPage());
        // Even page indexes get the inside margin and odd ones the outside margin, e.g. index 0
        // gives inside and 1 outside; a page missing from the list gives -1, and -1 % 2 is -1, so
        // it gets the outside margin.
        return (index % 2 == 0) ? content.getInsideMargin() : content.getOutsideMargin();
    }

    @Override
    public float getPageWidth() {
        // Page width minus both margins, e.g. width 8.5 with margins 1.0 and 0.75 gives 6.75.
        float marginSum = getBook().getContent().getOutsideMargin() + getBook().getContent().getInsideMargin();
        return getPage().getWidth() - marginSum;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Idea)) {
            return false;
        }
        Idea castOther = (Idea) other;
        // Ideas with the same pageItemCode are equal even with different ids; hashCode uses the
        // same field, so the two stay consistent.
        return new EqualsBuilder().append(getPageItemCode(), castOther.getPageItemCode()).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(getPageItemCode()).toHashCode();
    }

    public int compareTo(Idea o) {
        // Ordering ignores case while equals does not, so the codes "a1" and "A1" compare as 0 yet
        // are unequal.
        return getPageItemCode().compareToIgnoreCase(o.getPageItemCode());
    }

    @Override
    public String toString() {
        return getName();
    }

    public PageItem getStudyLink() {
        return studyLink;
    }

    /**
     * Linking a to b also sets b to a; the recursion stops because b then sees a already pointing
     * at it. Passing null clears only this side, and a PageItem that is not an Idea fails the cast
     * with ClassCastException after checkDirty has run.
     */
    public void setStudyLink(PageItem studyLink) {
        checkDirty(this.studyLink, studyLink);
        this.studyLink = (Idea) studyLink;
        if (studyLink != null && studyLink.getStudyLink() != this) {
            studyLink.setStudyLink(this);
        }
    }
}
