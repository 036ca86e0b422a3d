/*
 * Persists a read-only name for one language code and country pair as a row of language_index, and
 * that row must be unique per language code, country and name. Hibernate treats the entity as
 * immutable, so the three fields are set once through the public constructor and are only read
 * afterwards. Equality and hashing use those same three fields, while sorting uses the name alone.
 */
package sb.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.hibernate.annotations.Index;
import org.hibernate.validator.NotEmpty;
import org.hibernate.validator.NotNull;

/**
 * Immutable domain model object holding a name for a specific language
 * and country. Each entry must match a specific Language and country.
 */
@Entity
@org.hibernate.annotations.Entity(mutable = false)
@Table(name = "language_index", uniqueConstraints={
    @UniqueConstraint(columnNames={"language_code_key", "country_key", "name"})})
public class LanguageIndex implements Comparable<LanguageIndex>
{
    // Generated key, left out of equals and hashCode so an entry compares the same before and
    // after it is saved.
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "language_key")
    private Long id;

    @NotNull
    @ManyToOne
    @JoinColumn(name = "language_code_key", nullable = false)
    private LanguageCode languageCode;

    @NotNull
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "country_key", nullable = false)
    private Country country;

    /* length is 50 characters */
    @NotEmpty
    @Column(name = "name", length = 50, nullable = false)
    @Index(name = "idx_language_name")
    private String name;

    // No-argument constructor for JPA, which fills the fields itself when it loads a row.
    LanguageIndex()
    {
    }

    public LanguageIndex(LanguageCode langCode, Country country, String name)
    {
        this.languageCode = langCode;
        this.country = country;
        this.name = name;
    }

    /**
     * @return Id of this LanguageIndex
     */
    public Long getId()
    {
        return id;
    }

    /**
     * @return Returns the languageCode.
     */
    public LanguageCode getLanguageCode()
    {
        return this.languageCode;
    }

    /**
     * @return Returns the country.
     */
    public Country getCountry()
    {
        return this.country;
    }

    /**
     * @return Returns the name.
     */
    public String getName()
    {
        return this.name;
    }

    // Gives only the name, so an entry shows as its plain text.
    @Override
    public String toString()
    {
        return this.name;
    }

    @Override
    public int hashCode()
    {
        // use only immutable attributes
        return new HashCodeBuilder().append(languageCode).append(country).append(
                name).toHashCode();
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }
        if (!(other instanceof LanguageIndex))
        {
            return false;
        }
        LanguageIndex castOther = (LanguageIndex) other;
        // Compares country, language code and name, the same fields hashCode combines, so equal
        // entries always hash alike.
        return this.getCountry().equals(castOther.getCountry())
                && this.getLanguageCode().equals(castOther.getLanguageCode())
                && this.getName().equals(castOther.getName());
    }

    /**
     * Compare LanguageIndex by 'name' value.
     */
    public int compareTo(LanguageIndex index)
    {
        // Looks only at the name, so two entries for different countries that share a name sort as
        // equal even though equals says they differ.
        return this.getName().compareTo(index.getName());
    }
}
