/*
 * Persists a user's named collection of book metadata as a library row, linked to its books
 * through the library_book join table. Books are added to and removed from the in-memory set, and
 * persist and merge cascade through it, so new metadata is saved along with the library. Equality
 * uses title and owner and leaves out the generated id, so a library compares the same before and
 * after it gets an id.
 */
package sb.model;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotEmpty;
import org.hibernate.validator.NotNull;

@Entity
@Table(name = "library")
public class Library {
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "library_id", nullable = false)
    private Integer id;

    @Column(name = "title", nullable = false)
    @NotEmpty
    private String title;

    /**
     * Cascades only persist and merge, so deleting a library or taking a book out of this set does
     * not delete the book metadata itself.
     */
    @ManyToMany(cascade = {CascadeType.PERSIST, CascadeType.MERGE})
    @JoinTable(name = "library_book",
        joinColumns = @JoinColumn(name = "library_key"),
        inverseJoinColumns = @JoinColumn(name = "book_metadata_key"))
    private Set<BookMetadata> books = new HashSet<BookMetadata>();

    /**
     * Stored through the custom EnumUserType, which its parameter tells which enum class to map.
     */
    @Column(name = "type", nullable = false)
    @Type(type = "sb.dao.EnumUserType",
        parameters = {@Parameter(name = "enumClassName", value = "sb.model.LibraryType")})
    @NotNull
    private LibraryType type;

    @NotNull
    @ManyToOne
    @JoinColumn(name = "owner_user_id", nullable = false)
    private User owner;

    Library() {
    }

    /**
     * The type is left null here, so setType has to be called before saving to meet NotNull and
     * the not-null column.
     */
    public Library(User owner, String title) {
        this.title = title;
        this.owner = owner;
    }

    public Integer getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Returns the set the entity holds rather than a copy, so changes made through it are what
     * gets persisted.
     */
    public Set<BookMetadata> getBooks() {
        return this.books;
    }

    public void addBook(BookMetadata bookMetadata) {
        // The set ignores a book equal to one it already holds.
        this.books.add(bookMetadata);
    }

    public void removeBook(BookMetadata bookMetadata) {
        this.books.remove(bookMetadata);
    }

    public LibraryType getType() {
        return this.type;
    }

    public void setType(LibraryType type) {
        this.type = type;
    }

    public User getOwner() {
        return this.owner;
    }

    @Override
    public String toString() {
        // Leaves out books and owner, so printing never touches the many-to-many set, which JPA
        // loads lazily by default.
        return new ToStringBuilder(this).append("library Id", getId()).append(
            "title", getTitle()).toString();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Library)) return false;

        Library castOther = (Library) other;

        return new EqualsBuilder().append(this.getTitle(),
            castOther.getTitle()).append(this.getOwner(),
            castOther.getOwner()).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(this.getTitle()).append(
            this.getOwner()).toHashCode();
    }
}
