/*
 * JPA entity for the book_font table that ties a font name to one Selnovik and is flagged to
 * Hibernate as immutable. The key is generated when the row is saved. Equality and hashing use the
 * font name and owning Selnovik rather than that key, so an unsaved instance matches a stored one
 * with the same values.
 */
package sb.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@Entity
@org.hibernate.annotations.Entity(mutable = false)
@Table(name = "book_font")
public class BookFont {
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "book_font_id")
    private Integer bookFontKey;

    @Column(name = "font_name", nullable = false)
    private String fontName;

    /**
     * Owning book, stored in the non-null book_key column. Only the constructor sets it, so it
     * cannot be changed afterwards.
     */
    @ManyToOne
    @JoinColumn(name = "book_key", nullable = false)
    private Selnovik selnovik;

    /**
     * Used by Hibernate
     */
    BookFont() {
    }

    public BookFont(Selnovik selnovik, String name) {
        this.selnovik = selnovik;
        // Assigns the name through the package-level setter, so construction and later renames
        // inside the package write the field the same way.
        setFontName(name);
    }

    public Integer getBookFontKey() {
        return bookFontKey;
    }

    public String getFontName() {
        return fontName;
    }

    /* package */ void setFontName(String fontName) {
        this.fontName = fontName;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("bookFontKey", getBookFontKey())
                .append("fontName", getFontName())
                .toString();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BookFont)) {
            return false;
        }
        BookFont castOther = (BookFont) other;
        // Uses the same two fields as hashCode; if either method changes its fields, the other
        // must change too or hash-based sets will misbehave.
        return new EqualsBuilder()
                .append(getFontName(), castOther.getFontName())
                .append(selnovik, castOther.selnovik)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(getFontName())
                .append(selnovik)
                .toHashCode();
    }
}
