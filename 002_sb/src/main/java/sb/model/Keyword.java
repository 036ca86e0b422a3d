package sb.model;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue(value = "keyword")
public class Keyword extends TextItem implements Serializable {

    Keyword() {
        this(null, null);
    }

    /**
     * Creates a new Keyword instance with the specified text in the given book.
     * 
     * @param selnovik The book to which this keyword shall belong.
     * @param name The name of this keyword (within the book).
     */
    public Keyword(Selnovik selnovik, String name) {
        super(selnovik, name);
        setText(name);
    }

    /**
     * @return True if this keyword should be identified for all occurrences.
     */
    public boolean isIdentifyAllOccurrences() {
        return identifyAllOccurrences;
    }

    /**
     * Specify whether you want this keyword to highlight all occurances or not
     * in the booklet.
     */
    public void setIdentifyAllOccurrences(boolean identifyAllOccurrences) {
        checkDirty(this.identifyAllOccurrences, identifyAllOccurrences);
        this.identifyAllOccurrences = identifyAllOccurrences;
    }

    /**
     * Returns a copy of this keyword within the new parent.
     * 
     * @param newParent The new parent to which to copy this keyword.
     */
    public Keyword createCopy(Selnovik newParent) {
        Keyword result = new Keyword(newParent, name);
        super.copyTo(result);
        result.setContentPages((Set) getContentPages());
        result.setStudyguidePages((Set) getStudyguidePages());
        result.setIdentifyAllOccurrences(isIdentifyAllOccurrences());
        return result;
    }

    public void copyTo(Keyword target) {
        super.copyTo(target);
        target.setIdentifyAllOccurrences(isIdentifyAllOccurrences());
        target.selnovik = this.selnovik;
    }

    @Override
    protected Set<? extends Page> searchPages(List<? extends Page> pages) {
        return super.searchPages(pages, "sbkw");
    }
}
