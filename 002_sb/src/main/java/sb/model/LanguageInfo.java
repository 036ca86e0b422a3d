package sb.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.validator.NotEmpty;
import org.hibernate.validator.NotNull;

/**
 * Domain object holding locale for language (country, dialect) support. Language
 * is determined by 'LanguageCode' instance and dialect is a mandatory 'String' value.
 * Example:
 * <ul>
 *  <li> LanguageCode: 'EN', Dialect: 'British English'
 * </ul>
 */
@Entity
@org.hibernate.annotations.Entity(mutable = false)
@Table(name = "language_info", uniqueConstraints={
    @UniqueConstraint(columnNames={"country_key", "language_code_key", "dialect"})})
public class LanguageInfo
{
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "language_info_key", nullable = false)
    private Long id;

    /* default length is 255 characters; not null */
    @NotEmpty
    @Column(name = "dialect", nullable = false)
    private String dialect;

    @NotNull
    @ManyToOne
    @Cascade(CascadeType.LOCK)
    @JoinColumn(name = "language_code_key", nullable = false)
    private LanguageCode languageCode;

    @NotNull
    @ManyToOne
    @JoinColumn(name = "country_key", nullable = false)
    private Country country;

    public LanguageInfo()
    {
    }

    public LanguageInfo(LanguageCode languageCode, Country country, String dialect)
    {
        setLanguageCode(languageCode);
        setCountry(country);
        setDialect(dialect);
    }

    /**
     * Create LanguageInfo from LanguageIndex.
     */
    public LanguageInfo(LanguageIndex index)
    {
        this(index.getLanguageCode(), index.getCountry(), index.getName());
    }

    /**
     * @return Id of this LanguageInfo
     */
    public Long getId()
    {
        return this.id;
    }

    /**
     * @return Returns the dialect.
     */
    public String getDialect()
    {
        return this.dialect;
    }

    /**
     * @param dialect The dialect to set.
     */
    public void setDialect(String dialect)
    {
        this.dialect = dialect;
    }

    /**
     * @return Returns the languageCode.
     */
    public LanguageCode getLanguageCode()
    {
        return this.languageCode;
    }

    /**
     * @param languageCode The languageCode to set.
     */
    public void setLanguageCode(LanguageCode languageCode)
    {
        this.languageCode = languageCode;
    }

    /**
     * @return Returns the country.
     */
    public Country getCountry()
    {
        return this.country;
    }

    /**
     * @param country The country to set.
     */
    public void setCountry(Country country)
    {
        this.country = country;
    }

    @Override
    public String toString()
    {
        return this.dialect;
    }

    public String getDisplayName()
    {
        StringBuffer value = new StringBuffer();
        if (languageCode != null)
        {
            value.append(languageCode.getLangID());
        }
        if (dialect != null)
        {
            value.insert(0, " [");
            value.insert(0, dialect);
            value.append(']');
        }
        return value.toString();
    }

    @Override
    public int hashCode()
    {
        // use the languageCode and dialect, for which values are mandatory
        return languageCode.hashCode() * dialect.hashCode();
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }
        if (!(other instanceof LanguageInfo))
        {
            return false;
        }
        LanguageInfo castOther = (LanguageInfo) other;
        return this.getLanguageCode().equals(castOther.getLanguageCode())
                && this.getDialect().equals(castOther.getDialect())
                && this.getCountry().equals(castOther.getCountry());
    }
}
