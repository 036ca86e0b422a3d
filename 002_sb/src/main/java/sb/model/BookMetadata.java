/*
 * Describes one book as a persistence entity: each field maps to a column of table
 * "book_metadata", and the topics live in their own table. Books are linked into a version tree
 * through the parent and prime references. A new book is its own prime, and createCopy either
 * keeps the prime of the book it copies or starts a new line when copying a prime. Equality and
 * hashing use only the book code, so two instances loaded separately for the same book compare
 * equal. keyAllows grants access to the owner first, then by the book's access level or a key
 * level, and isEditable asks it for edit rights.
 */
package sb.model;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.CollectionOfElements;
import org.hibernate.annotations.Index;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;

import sb.util.IdGen;

/**
 * The descriptive data of a book (table "book_metadata", its topics in table
 * "topic"). A book is identified by its book code. Versions of a book point to
 * the book they were derived from (parent) and to the first book of the line
 * (prime, or shell); a prime book is its own prime.
 * <p>
 * The access level is the level of use that everyone has; book keys can give
 * more, and the owner may do everything.
 */
@Entity
@Table(name = "book_metadata")
public class BookMetadata {

    /**
     * Column length shared by every free-text column (description, license, license summary,
     * credits, credit text), so they all get the same room in the schema.
     */
    private static final int LONG_TEXT = 100000;

    /**
     * Left to the persistence provider to assign, so it stays null on new instances until they are
     * persisted; equals and hashCode do not use it for that reason.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "book_metadata_id")
    private Long id;

    /**
     * Unique and required, and the only field equals and hashCode compare, so it must be set
     * before an instance goes into a set or map.
     */
    @Column(name = "book_code", nullable = false, unique = true, length = 100)
    @Index(name = "idx_book_code")
    private String bookCode;

    @Column(name = "title")
    @Index(name = "idx_book_title")
    private String title;

    @Column(name = "subtitle")
    private String subtitle;

    @Column(name = "description", length = LONG_TEXT)
    private String description;

    @Column(name = "isbn", length = 50)
    private String isbn;

    @Column(name = "series")
    private String series;

    @Column(name = "collection")
    private String collection;

    /**
     * Topics are loaded together with the book. The list starts empty, so addTopic and createCopy
     * never meet null.
     */
    @CollectionOfElements(fetch = FetchType.EAGER)
    @JoinTable(name = "topic", joinColumns = @JoinColumn(name = "book_metadata_id"))
    @Column(name = "topic", nullable = false)
    private List<String> topics = new ArrayList<String>();

    @ManyToOne
    @JoinColumn(name = "language_info_key")
    private LanguageInfo languageInfo;

    /**
     * Stored through a custom user type in column "paper_type", not a column named after the
     * field.
     */
    @Type(type = "sb.dao.LayoutUserType")
    @Column(name = "paper_type", length = 30)
    private Layout layout;

    /**
     * New books start at BOOK_OWNER. The enum is stored through a generic enum user type that is
     * told its class by the parameter.
     */
    @Column(name = "access_level", length = 30)
    @Type(type = "sb.dao.EnumUserType", parameters = @Parameter(name = "enumClassName", value = "sb.model.Level"))
    private Level accessLevel = Level.BOOK_OWNER;

    @ManyToOne
    @JoinColumn(name = "parent_book_metadata_id")
    private BookMetadata parentBookMetadata;

    /**
     * Self-reference for a prime book; getPrimeBookMetadata also treats null as "this book is its
     * own prime".
     */
    @ManyToOne
    @JoinColumn(name = "prime_book_metadata_id")
    private BookMetadata primeBookMetadata;

    /**
     * A primitive, so a missing value cannot occur; it defaults to false and getResourceEdition
     * skips such books.
     */
    @Column(name = "resource_edition", nullable = false)
    private boolean resourceEdition;

    @Column(name = "copyright_holder")
    private String copyrightHolder;

    @Column(name = "copyright_address")
    private String copyrightAddress;

    @Column(name = "copyright_email")
    private String copyrightEmail;

    @Column(name = "copyright_url")
    private String copyrightUrl;

    @Column(name = "copyright_year", length = 50)
    private String copyrightYear;

    @Column(name = "license", length = LONG_TEXT)
    private String license;

    @Column(name = "license_summary", length = LONG_TEXT)
    private String licenseSummary;

    @Column(name = "license_type")
    private String licenseType;

    @Column(name = "license_url")
    private String licenseUrl;

    @Column(name = "credits", length = LONG_TEXT)
    private String credits;

    @Column(name = "credit_text", length = LONG_TEXT)
    private String creditText;

    @Column(name = "audience_latitude")
    private Float audienceLatitude;

    @Column(name = "audience_longitude")
    private Float audienceLongitude;

    @Column(name = "published_date")
    private Date publishedDate;

    @Column(name = "last_saved_date")
    private Date lastSavedDate;

    @Column(name = "last_saved_by")
    private String lastSavedBy;

    @Column(name = "software_version", length = 100)
    private String softwareVersion;

    @Column(name = "last_edited_software_version", length = 100)
    private String lastEditedSoftwareVersion;

    @Column(name = "creator_user_code")
    private String creatorUserCode;

    @Column(name = "owner_user_code")
    @Index(name = "idx_book_owner")
    private String ownerUserCode;

    /**
     * Written together with ownerUserCode by setOwner, so the two stay consistent when set that
     * way.
     */
    @Column(name = "owner_hash_id")
    private String ownerHashId;

    /** Whether the book has changes that are not saved. */
    @Transient
    private boolean dirty;

    /**
     * No-argument constructor for the persistence provider. It leaves primeBookMetadata null,
     * which getPrimeBookMetadata turns into this.
     */
    BookMetadata() {
    }

    /**
     * Creates the metadata of a new prime book.
     */
    public BookMetadata(String bookCode) {
        this.bookCode = bookCode;
        // Makes the new book the root of its own line, so isPrimeVersion is true for it.
        this.primeBookMetadata = this;
    }

    public Long getId() {
        return id;
    }

    public String getBookCode() {
        return bookCode;
    }

    /**
     * Copies this metadata for a new book (new book code) in the same line of
     * versions. The save stamp is not copied: the copy has not been saved.
     */
    public BookMetadata createCopy() {
        // The copy gets a fresh code from IdGen.book(), so it is never equal to this book even
        // though all other data match.
        BookMetadata copy = new BookMetadata(IdGen.book());
        copy.title = title;
        copy.subtitle = subtitle;
        copy.description = description;
        copy.isbn = isbn;
        copy.series = series;
        copy.collection = collection;
        // Copied into the copy's own list, so adding a topic to one book does not change the
        // other.
        copy.topics.addAll(topics);
        copy.languageInfo = languageInfo;
        copy.layout = layout;
        copy.accessLevel = accessLevel;
        // The copy takes this book's parent, not this book; the two become siblings under the same
        // parent.
        copy.parentBookMetadata = parentBookMetadata;
        // For example, copying prime A gives a copy that is its own prime and starts a new line,
        // while copying B, whose prime is A, gives a copy whose prime is A.
        copy.primeBookMetadata = getPrimeBookMetadata().equals(this) ? copy : getPrimeBookMetadata();
        copy.resourceEdition = resourceEdition;
        copy.copyrightHolder = copyrightHolder;
        copy.copyrightAddress = copyrightAddress;
        copy.copyrightEmail = copyrightEmail;
        copy.copyrightUrl = copyrightUrl;
        copy.copyrightYear = copyrightYear;
        copy.license = license;
        copy.licenseSummary = licenseSummary;
        copy.licenseType = licenseType;
        copy.licenseUrl = licenseUrl;
        copy.credits = credits;
        copy.creditText = creditText;
        copy.audienceLatitude = audienceLatitude;
        copy.audienceLongitude = audienceLongitude;
        copy.publishedDate = publishedDate;
        // Id, dirty flag, lastSavedDate, lastSavedBy and lastEditedSoftwareVersion are not copied,
        // so the copy starts unsaved and clean.
        copy.softwareVersion = softwareVersion;
        copy.creatorUserCode = creatorUserCode;
        copy.ownerUserCode = ownerUserCode;
        copy.ownerHashId = ownerHashId;
        return copy;
    }

    /**
     * Clears what belongs to one edition only and must not pass to a version
     * derived from it: its ISBN, its publication and its save stamp.
     */
    public void clearDerived() {
        // Makes isPublished false and drops the save stamp; everything else, including the place
        // in the version tree, stays.
        isbn = null;
        publishedDate = null;
        lastSavedDate = null;
        lastSavedBy = null;
    }

    /**
     * Records that the user saves the book now.
     */
    public void stamp(User user) {
        // A Timestamp is a Date, so it fits the field; the date is updated even when the user is
        // null.
        lastSavedDate = new Timestamp(System.currentTimeMillis());
        if (user != null) {
            // Null name parts count as empty and the result is trimmed: only a first name gives
            // just that name, and with both parts null the result is empty and the user code is
            // used instead.
            String name = ((user.getFirstName() == null ? "" : user.getFirstName()) + ' '
                    + (user.getLastName() == null ? "" : user.getLastName())).trim();
            lastSavedBy = name.length() > 0 ? name : user.getUserCode();
        }
    }

    /**
     * Whether the user may use the book at the required level, with the best
     * book key level he has for it: the owner may do everything, everyone else
     * what the book's access level or the key allows.
     */
    public boolean keyAllows(SelnovikUser user, Level keyLevel, Level requiredLevel) {
        // The owner check comes first and ignores all levels; a null user or a user with no code
        // never counts as owner.
        if (user != null && user.getUserCode() != null && user.getUserCode().equals(getOwnerUserCode())) {
            return true;
        } else if (requiredLevel == null) {
            // A null required level means nothing is demanded, so anyone passes.
            return true;
        }
        // Either level suffices on its own; a null access level or key level simply does not help.
        return (accessLevel != null && accessLevel.allowsAccessTo(requiredLevel))
                || (keyLevel != null && keyLevel.allowsAccessTo(requiredLevel));
    }

    public boolean isEditable(SelnovikUser user, Level bookKeyLevel) {
        // Editing needs BOOK_EDIT through the same rules as keyAllows, so the owner may always
        // edit.
        return keyAllows(user, bookKeyLevel, Level.BOOK_EDIT);
    }

    public boolean isPublished() {
        return publishedDate != null;
    }

    /**
     * Compares by book code through equals, so a book whose prime is null or is itself counts as
     * prime.
     */
    public boolean isPrimeVersion() {
        return getPrimeBookMetadata().equals(this);
    }

    /**
     * A book made by a version of the program before 2.0 (or that does not say
     * which version made it).
     */
    public boolean isLegacy() {
        if (softwareVersion == null) {
            return true;
        }
        // Counts the leading digits to find the major version number.
        int digits = 0;
        while (digits < softwareVersion.length() && Character.isDigit(softwareVersion.charAt(digits))) {
            digits++;
        }
        // For example, "1.9" reads as 1 and is legacy, "2.0" and "10.1" read as 2 and 10 and are
        // not, and a version starting with a letter has no digits and counts as legacy.
        return digits == 0 || Integer.parseInt(softwareVersion.substring(0, digits)) < 2;
    }

    /**
     * The nearest resource edition of this book's line: the book itself, else
     * its closest ancestor that is one, else the prime book.
     */
    public BookMetadata getResourceEdition() {
        BookMetadata bm = this;
        // Climbs the parent chain from this book up to the root, stopping at the first resource
        // edition.
        while (bm != null) {
            if (bm.isResourceEdition()) {
                return bm;
            }
            bm = bm.getParentBookMetadata();
        }
        // With no resource edition on the path, the prime is returned, which may be this book
        // itself.
        return getPrimeBookMetadata();
    }

    public void setOwner(SelnovikUser owner) {
        // The owner must not be null; the hash is derived from the same user code that is stored.
        this.ownerUserCode = owner.getUserCode();
        this.ownerHashId = SelnovikUser.generateOwnerHash(owner.getUserCode());
    }

    public BookMetadata getPrimeBookMetadata() {
        // Guards instances made by the no-argument constructor or given a null prime, so callers
        // never get null here.
        return primeBookMetadata == null ? this : primeBookMetadata;
    }

    public void setPrimeBookMetadata(BookMetadata primeBookMetadata) {
        this.primeBookMetadata = primeBookMetadata;
    }

    public BookMetadata getParentBookMetadata() {
        return parentBookMetadata;
    }

    public void setParentBookMetadata(BookMetadata parentBookMetadata) {
        this.parentBookMetadata = parentBookMetadata;
    }

    public List<String> getTopics() {
        // Returns the entity's own list, so changes the caller makes to it are changes to the
        // book's topics.
        return topics;
    }

    public void addTopic(String topic) {
        topics.add(topic);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public LanguageInfo getLanguageInfo() {
        return languageInfo;
    }

    public void setLanguageInfo(LanguageInfo languageInfo) {
        this.languageInfo = languageInfo;
    }

    public Layout getLayout() {
        return layout;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }

    public Level getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(Level accessLevel) {
        this.accessLevel = accessLevel;
    }

    public boolean isResourceEdition() {
        return resourceEdition;
    }

    public void setResourceEdition(boolean resourceEdition) {
        this.resourceEdition = resourceEdition;
    }

    public String getCopyrightHolder() {
        return copyrightHolder;
    }

    public void setCopyrightHolder(String copyrightHolder) {
        this.copyrightHolder = copyrightHolder;
    }

    public String getCopyrightAddress() {
        return copyrightAddress;
    }

    public void setCopyrightAddress(String copyrightAddress) {
        this.copyrightAddress = copyrightAddress;
    }

    public String getCopyrightEmail() {
        return copyrightEmail;
    }

    public void setCopyrightEmail(String copyrightEmail) {
        this.copyrightEmail = copyrightEmail;
    }

    public String getCopyrightUrl() {
        return copyrightUrl;
    }

    public void setCopyrightUrl(String copyrightUrl) {
        this.copyrightUrl = copyrightUrl;
    }

    public String getCopyrightYear() {
        return copyrightYear;
    }

    public void setCopyrightYear(String copyrightYear) {
        this.copyrightYear = copyrightYear;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getLicenseSummary() {
        return licenseSummary;
    }

    public void setLicenseSummary(String licenseSummary) {
        this.licenseSummary = licenseSummary;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }

    public void setLicenseUrl(String licenseUrl) {
        this.licenseUrl = licenseUrl;
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public String getCreditText() {
        return creditText;
    }

    public void setCreditText(String creditText) {
        this.creditText = creditText;
    }

    public Float getAudienceLatitude() {
        return audienceLatitude;
    }

    public void setAudienceLatitude(Float audienceLatitude) {
        this.audienceLatitude = audienceLatitude;
    }

    public Float getAudienceLongitude() {
        return audienceLongitude;
    }

    public void setAudienceLongitude(Float audienceLongitude) {
        this.audienceLongitude = audienceLongitude;
    }

    public Date getPublishedDate() {
        return publishedDate;
    }

    public void setPublishedDate(Date publishedDate) {
        this.publishedDate = publishedDate;
    }

    public Date getLastSavedDate() {
        return lastSavedDate;
    }

    public void setLastSavedDate(Timestamp lastSavedDate) {
        this.lastSavedDate = lastSavedDate;
    }

    public String getLastSavedBy() {
        return lastSavedBy;
    }

    public void setLastSavedBy(String lastSavedBy) {
        this.lastSavedBy = lastSavedBy;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getLastEditedSoftwareVersion() {
        return lastEditedSoftwareVersion;
    }

    public void setLastEditedSoftwareVersion(String lastEditedSoftwareVersion) {
        this.lastEditedSoftwareVersion = lastEditedSoftwareVersion;
    }

    public String getCreatorUserCode() {
        return creatorUserCode;
    }

    public void setCreatorUserCode(String creatorUserCode) {
        this.creatorUserCode = creatorUserCode;
    }

    public String getOwnerUserCode() {
        return ownerUserCode;
    }

    public void setOwnerUserCode(String ownerUserCode) {
        this.ownerUserCode = ownerUserCode;
    }

    public String getOwnerHashId() {
        return ownerHashId;
    }

    public void setOwnerHashId(String ownerHashId) {
        this.ownerHashId = ownerHashId;
    }

    /**
     * Not persisted; it always starts false on loaded and copied instances.
     */
    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BookMetadata)) {
            return false;
        }
        String otherCode = ((BookMetadata) other).getBookCode();
        // Two different instances with null book codes are unequal, while hashCode gives both 0,
        // which stays consistent.
        return bookCode != null && bookCode.equals(otherCode);
    }

    @Override
    public int hashCode() {
        return bookCode == null ? 0 : bookCode.hashCode();
    }
}
