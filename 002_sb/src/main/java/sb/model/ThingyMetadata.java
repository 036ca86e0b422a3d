package sb.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.hibernate.validator.Email;
import org.hibernate.validator.Length;

/**
 * A class to hold metadata of a thingy
 */
@Entity
@Table(name = "thingy_metadata")
public class ThingyMetadata {
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "thingy_metadata_id")
    private Long id;

    /**
     * The annotations sit on the fields, so JPA uses field access: values loaded from the database
     * are written straight into the fields and are not trimmed by the setters.
     */
    @Column(name = "copyright_address")
    @Length(min = 1, max = 500)
    private String copyrightAddress;

    @Column(name = "copyright_email")
    @Email
    @Length(min = 3)
    private String copyrightEmail;

    @Column(name = "copyright_url")
    @Length(min = 1, max = 255)
    private String copyrightUrl;

    @Column(name = "copyright_year")
    @Length(min = 1, max = 20)
    private String copyrightYear;

    @Column(name = "description_of_work")
    @Length(min = 1, max = 255)
    private String descriptionOfWork;

    @Column(name = "copyright_holder")
    @Length(min = 1, max = 255)
    private String copyrightHolder;

    /**
     * This is the inverse side of the link, so the foreign key is held by Thingy's thingyMetadata
     * mapping, and changing only this field does not change the stored link.
     */
    @OneToOne(mappedBy = "thingyMetadata")
    private Thingy thingy;

    public ThingyMetadata() {
    }

    /**
     * Links both sides at once so the pair is consistent from the start; passing null throws a
     * NullPointerException when setThingyMetadata is called.
     */
    public ThingyMetadata(final Thingy thingy) {
        this.thingy = thingy;
        thingy.setThingyMetadata(this);
    }

    public Long getId() {
        return id;
    }

    /**
     * Does nothing when there is no thingy, when the thingy has no book, or when that book has
     * dirty checking off; otherwise it calls setDirty only when Dirty.isDirty returns true for the
     * old and new values.
     */
    private void checkDirty(Object o1, Object o2) {
        if (thingy == null) {
            return;
        }
        Selnovik selnovik = thingy.getBook();
        if (selnovik == null) {
            return;
        }
        if (selnovik.isDirtyChecking()) {
            if (Dirty.isDirty(o1, o2)) {
                selnovik.setDirty();
            }
        }
    }

    public String getCopyrightAddress() {
        return copyrightAddress;
    }

    public void setCopyrightAddress(final String copyrightAddress) {
        final String s = trim(copyrightAddress);
        // The check must run before the assignment, because once the field is overwritten the old
        // value can no longer be compared.
        checkDirty(this.copyrightAddress, s);
        this.copyrightAddress = s;
    }

    public String getCopyrightEmail() {
        return copyrightEmail;
    }

    public void setCopyrightEmail(final String copyrightEmail) {
        final String s = trim(copyrightEmail);
        checkDirty(this.copyrightEmail, s);
        this.copyrightEmail = s;
    }

    public String getCopyrightUrl() {
        return copyrightUrl;
    }

    public void setCopyrightUrl(final String copyrightUrl) {
        final String s = trim(copyrightUrl);
        checkDirty(this.copyrightUrl, s);
        this.copyrightUrl = s;
    }

    public String getCopyrightYear() {
        return copyrightYear;
    }

    public void setCopyrightYear(final String copyrightYear) {
        final String s = trim(copyrightYear);
        checkDirty(this.copyrightYear, s);
        this.copyrightYear = s;
    }

    public String getDescriptionOfWork() {
        return descriptionOfWork;
    }

    public void setDescriptionOfWork(final String descriptionOfWork) {
        final String s = trim(descriptionOfWork);
        checkDirty(this.descriptionOfWork, s);
        this.descriptionOfWork = s;
    }

    public String getCopyrightHolder() {
        return copyrightHolder;
    }

    public void setCopyrightHolder(final String copyrightHolder) {
        final String s = trim(copyrightHolder);
        checkDirty(this.copyrightHolder, s);
        this.copyrightHolder = s;
    }

    public Thingy getThingy() {
        return thingy;
    }

    // do NOT provide an assessor for the thingy id!

    public void setThingy(Thingy thingy) {
        // Unlike the constructor, this sets only this side and does not call back into Thingy.
        this.thingy = thingy;
    }

    public String toString() {
        return new ToStringBuilder(this)
                .append("copyrightAddress", getCopyrightAddress())
                .append("copyrightEmail", getCopyrightEmail())
                .append("copyrightUrl", getCopyrightUrl())
                .append("firstPublishYear", getCopyrightYear())
                .append("descriptionOfWork", getDescriptionOfWork())
                .append("copyrightHolder", getCopyrightHolder())
                .toString();
    }

    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ThingyMetadata)) {
            return false;
        }
        final ThingyMetadata castOther = (ThingyMetadata) other;
        return new EqualsBuilder()
                .append(getThingy(), castOther.getThingy())
                .isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder()
                .append(getThingy())
                .toHashCode();
    }

    /**
     * The null and length checks are needed because values loaded through field access skip the
     * trim step and may be empty strings.
     */
    public boolean isCopyrightInfoEmpty() {
        if (getCopyrightHolder() != null && getCopyrightHolder().length() > 0) {
            return false;
        }
        if (getCopyrightAddress() != null && getCopyrightAddress().length() > 0) {
            return false;
        }
        if (getCopyrightEmail() != null && getCopyrightEmail().length() > 0) {
           return false;
        }
        if (getCopyrightUrl() != null && getCopyrightUrl().length() > 0) {
            return false;
        }
        if (getCopyrightYear() != null && getCopyrightYear().length() > 0) {
            return false;
        }
        if (getDescriptionOfWork() != null && getDescriptionOfWork().length() > 0) {
            return false;
        }
        return true;
    }

    /**
     * Create a new ThingyMetadata that is a copy of this one.
     * 
     * @param parentThingy
     *            the thingy to associate with the new object
     * @return the new object
     */
    public ThingyMetadata createCopy(final Thingy parentThingy) {
        // Because the copy goes through the setters, every value is trimmed again, and each change
        // can mark the book of parentThingy dirty.
        final ThingyMetadata result = new ThingyMetadata(parentThingy);
        result.setCopyrightAddress(getCopyrightAddress());
        result.setCopyrightEmail(getCopyrightEmail());
        result.setCopyrightHolder(getCopyrightHolder());
        result.setCopyrightUrl(getCopyrightUrl());
        result.setDescriptionOfWork(getDescriptionOfWork());
        result.setCopyrightYear(getCopyrightYear());
        return result;
    }

    /**
     * Each null goes through its setter, so clearing a field that held a value can mark the book
     * dirty.
     */
    public void clear() {
        setCopyrightAddress(null);
        setCopyrightEmail(null);
        setCopyrightHolder(null);
        setCopyrightUrl(null);
        setDescriptionOfWork(null);
        setCopyrightYear(null);
    }

    /**
     * Five fields are copied from the book metadata, and descriptionOfWork keeps its current
     * value; a null bm throws a NullPointerException.
     */
    public void setCopyrightToBook(BookMetadata bm) {
        setCopyrightAddress(bm.getCopyrightAddress());
        setCopyrightEmail(bm.getCopyrightEmail());
        setCopyrightHolder(bm.getCopyrightHolder());
        setCopyrightUrl(bm.getCopyrightUrl());
        setCopyrightYear(bm.getCopyrightYear());
    }
    
    /**
     * For example, "  2009 " becomes "2009", while "   " becomes null, which keeps empty strings
     * out of the fields the setters write.
     */
    private String trim(final String str) {
        if (str == null) {
            return null;
        }
        String result = str.trim();
        if (result.length() == 0) {
            result = null;
        }
        return result;
    }
}
