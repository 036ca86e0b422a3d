/*
 * Read-only country entity keyed by a generated id, with a unique two-letter code and a display
 * name. Identity in equals and hashCode rests on the country code alone, while sorting and
 * toString use the name.
 */
package sb.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.hibernate.annotations.Index;
import org.hibernate.validator.NotEmpty;

/**
 * A country, identified by its two-letter country code.
 */
@Entity
@org.hibernate.annotations.Entity(mutable = false)
@Table(name = "country")
public class Country implements Comparable<Country> {

  @Id
  @GeneratedValue(strategy = GenerationType.AUTO)
  @Column(name = "country_key", nullable = false)
  private Long id;

  @Column(name = "country_id", length = 2, nullable = false, unique = true)
  @Index(name = "idx_country_id")
  @NotEmpty
  private String countryCode;

  @Column(name = "name", length = 50, nullable = false)
  @Index(name = "idx_country_name")
  @NotEmpty
  private String name;

  Country() {
  }

  public Country(final String countryCode, final String name) {
    this.countryCode = countryCode;
    this.name = name;
  }

  public Long getId() {
    return id;
  }

  public String getCountryCode() {
    return countryCode;
  }

  public String getName() {
    return name;
  }

  public String toString() {
    return name;
  }

  /**
   * A country whose code is null equals nothing, while two countries with the same code are equal
   * whatever their names.
   */
  public boolean equals(final Object o) {
    if (o == null) return false;

    final Country country = (Country) o;
    if (country.getCountryCode() == null) return false;
    return new EqualsBuilder()
      .append(getCountryCode(), country.getCountryCode())
      .isEquals();
  }

  public int hashCode() {
    return new HashCodeBuilder()
      .append(getCountryCode()).toHashCode();
  }

  /**
   * Sorts by name, so two countries with different codes but the same name compare as 0 even
   * though equals says they differ.
   */
  public int compareTo(final Country country) {
    return getName().compareTo(country.getName());
  }
}
