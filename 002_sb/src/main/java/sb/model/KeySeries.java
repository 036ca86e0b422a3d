/*
 * Version triple of major, optional minor and series, embedded in the owning entity's table with
 * columns that are not updatable. Equality, hashing and toString all use the three parts, and
 * getFromString parses the dotted text form back.
 */
package sb.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.hibernate.validator.Min;

@Embeddable
public class KeySeries implements Serializable {

    /**
     * Its text form is "2.0.0", which getFromString turns back into an equal value.
     */
    public static final KeySeries DEFAULT     = new KeySeries(2, 0, 0); // 2.0.0

    /**
     * No minor version, so toString renders it as "1.null.0".
     */
    public static final KeySeries SERIES_1_X  = new KeySeries(1, null, 0);

    /**
     * The key major and minor versions
     */
    @Column(name = "major_version", nullable = false, updatable = false)
    @Min(1)
    private int                   majorVersion;

    @Column(name = "minor_version", updatable = false)
    @Min(0)
    private Integer               minorVersion;

    /**
     * The series of keys with the same majorVersion
     */
    @Column(name = "series", nullable = false, updatable = false)
    @Min(0)
    private int                   series;

    /**
     * No-argument constructor for JPA; the fields are filled from the columns on load.
     */
    KeySeries() {
    }

    /**
     * @param majorVersion The major version number, at least 1
     * @param minorVersion The minor version number, may be <code>null</code>
     * @param series The series number within the major and minor version
     */
    public KeySeries(int majorVersion, Integer minorVersion, int series) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.series = series;

        // Assertions run only when enabled with -ea, and only after assignment; otherwise
        // out-of-range values are stored and only the @Min constraints can catch them during
        // validation.
        assert majorVersion > 0;
        assert minorVersion == null || minorVersion >= 0;
        assert series >= 0;
    }

    public int getSeries() {
        return series;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public Integer getMinorVersion() {
        return minorVersion;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(getMajorVersion()).append(getMinorVersion()).append(getSeries()).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // null fails instanceof, so equals(null) is false; EqualsBuilder compares the minor
        // versions null-safely, so two null minors match.
        if (!(obj instanceof KeySeries)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        final KeySeries rhs = (KeySeries) obj;
        return new EqualsBuilder().append(getMajorVersion(), rhs.getMajorVersion()).append(
                getMinorVersion(), rhs.getMinorVersion()).append(getSeries(), rhs.getSeries()).isEquals();
    }

    @Override
    public String toString() {
        return "" + getMajorVersion() + '.' + getMinorVersion() + '.' + getSeries();
    }

    public static KeySeries getFromString(String s) {
        if (s == null) {
            return null;
        }
        String[] comps = s.split("\\.");
        // Needs at least three dot-separated parts: fewer throw ArrayIndexOutOfBoundsException and
        // extra ones are ignored; a "null" minor part, as in "1.null.0", throws
        // NumberFormatException from Integer.parseInt.
        return new KeySeries(Integer.parseInt(comps[0]), Integer.parseInt(comps[1]),
                Integer.parseInt(comps[2]));
    }
}
