/*
 * Maps one row of the locale table: country and language codes of up to ten characters, a font
 * name and size, and a display name. Only country and language have getters.
 */
package sb.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A user interface locale the users of this installation have chosen, with the
 * font that goes with it. Not {@link java.util.Locale}.
 */
@Entity
@Table(name = "locale")
public class Locale {

    /**
     * Generated by the persistence provider when the row is first saved, so it is null before
     * that.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "locale_id")
    private Long id;

    @Column(name = "country", length = 10)
    private String country;

    /**
     * The only column declared not null; country may be left empty.
     */
    @Column(name = "language", length = 10, nullable = false)
    private String language;

    @Column(name = "font_name")
    private String fontName;

    @Column(name = "font_size")
    private int fontSize;

    @Column(name = "name")
    private String name;

    /**
     * Package-private no-argument constructor for the persistence provider, which sets the fields
     * itself.
     */
    Locale() {
    }

    public Locale(String country, String language, String fontName, int fontSize, String name) {
        this.country = country;
        this.language = language;
        this.fontName = fontName;
        this.fontSize = fontSize;
        this.name = name;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }
}
