/*
 * JPA entity holding a language identifier of at most three characters, stored in a unique,
 * indexed column. Hibernate maps it as immutable, and equality, hashing, ordering and text form
 * all depend on langID alone.
 */
package sb.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;
import org.hibernate.validator.NotEmpty;

/**
 * A Class to hold on to the language code information for i18n. 
 * 
 */
@Entity
@org.hibernate.annotations.Entity(mutable = false)
@Table(name = "language_code")
public class LanguageCode implements Comparable<LanguageCode> {

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "language_code_key", nullable = false)
    private Long   id;

    @Column(name = "lang_id", length = 3, nullable = false, unique = true)
    @Index(name = "idx_lang_id")
    @NotEmpty
    private String langID;

    /**
     * No-argument constructor for JPA; langID stays null until loaded, and hashCode, equals and
     * compareTo would then throw NullPointerException.
     */
    LanguageCode() {
    }

    public LanguageCode(String langID) {
        this.langID = langID;
    }

    public Long getId() {
        return id;
    }

    public String getLangID() {
        return langID;
    }

    /**
     * Lang ID is the unique identifier.
     */
    @Override
    public String toString() {
        return langID;
    }

    @Override
    public int hashCode() {
        // Scaling by 39 keeps the hash a function of langID only, so codes that are equal also
        // hash alike.
        return langID.hashCode() * 39;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LanguageCode)) {
            return false;
        }
        LanguageCode castOther = (LanguageCode) other;
        return getLangID().equals(castOther.getLangID());
    }

    public int compareTo(LanguageCode languageCode) {
        // Case-sensitive String order: "DE" sorts before "de", and "de" before "en".
        return this.getLangID().compareTo(languageCode.getLangID());
    }

}
