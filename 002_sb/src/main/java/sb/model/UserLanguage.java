/*
 * Links a user to one LanguageInfo entry as a persisted entity. Equality and hashing use the user
 * and language pair rather than the generated key, so records compare the same before and after
 * they are saved.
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
import org.hibernate.validator.NotNull;

/**
 * 
 * Represents a user's native language used for sorting.
 * 
 */
@Entity
@Table(name = "user_language")
public class UserLanguage {

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "user_language_id")
    private Integer userLanguageKey;

    /**
     * Because insertable and updatable are false, this mapping never writes user_key, so some
     * other mapping on the same column must fill it in.
     */
    @ManyToOne
    @JoinColumn(name = "user_key", nullable = false, insertable = false, updatable = false)
    @NotNull
    private User user;

    @ManyToOne
    @JoinColumn(name = "language_info_key")
    @NotNull
    private LanguageInfo languageInfo;

    /**
     * JPA needs a no-argument constructor to build loaded instances, and making it package-private
     * keeps callers on the two-argument constructor.
     */
    UserLanguage() {
    }

    public UserLanguage(User user, LanguageInfo languageInfo) {
        this.user = user;
        this.languageInfo = languageInfo;
    }

    public Integer getUserLanguageKey() {
        return userLanguageKey;
    }

    public User getUser() {
        return user;
    }

    public LanguageInfo getLanguageInfo() {
        return languageInfo;
    }

    /**
     * A null argument fails the instanceof test and returns false.
     */
    public boolean equals(Object o) {
        if (!(o instanceof UserLanguage)) {
            return false;
        }
        UserLanguage userLanguage = (UserLanguage) o;
        return new EqualsBuilder().append(getUser(), userLanguage.getUser())
                .append(getLanguageInfo(), userLanguage.getLanguageInfo()).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder().append(getUser()).append(getLanguageInfo()).toHashCode();
    }
}
