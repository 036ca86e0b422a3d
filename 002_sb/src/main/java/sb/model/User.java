package sb.model;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Index;

/**
 * A person using the program: the identity shared by all kinds of users (table
 * "users", one row per user, the subclass named by a discriminator). A user is
 * identified by its {@link #userCode}.
 */
@Entity
@Table(name = "users")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "user_type")
public abstract class User {

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Column(name = "user_id")
    private Long id;

    /** The user's code (owner ID); set once by the subclass. */
    @Column(name = "user_code", unique = true)
    protected String userCode;

    /**
     * The owner hash of the user code (see SelnovikUser#generateOwnerHash),
     * kept in its own column so users can be found by the owner hash of a book.
     */
    @AccessType("property")
    @Column(name = "hashed_identifier")
    @Index(name = "idx_hashed_identifier")
    private String hashedIdentifier;

    @Column(name = "first_name")
    private String firstName;

    @Column(name = "last_name")
    private String lastName;

    @Column(name = "email")
    private String email;

    @Column(name = "user_password")
    private String userPassword;

    @Column(name = "language", length = 10)
    private String language;

    @Column(name = "country", length = 10)
    private String country;

    public String getUserCode() {
        return userCode;
    }

    public boolean codeEquals(String code) {
        return userCode != null && code != null && userCode.equals(code.trim());
    }

    String getHashedIdentifier() {
        return userCode == null ? null : SelnovikUser.generateOwnerHash(userCode);
    }

    void setHashedIdentifier(String hashedIdentifier) {
        this.hashedIdentifier = hashedIdentifier;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Cuts a list down to the given number of elements, dropping those at its end.
     */
    protected static <T> void trimList(List<T> list, int maxSize) {
        while (list.size() > maxSize) {
            list.remove(list.size() - 1);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof User) || userCode == null) {
            return false;
        }
        return userCode.equals(((User) other).getUserCode());
    }

    @Override
    public int hashCode() {
        return userCode == null ? System.identityHashCode(this) : userCode.hashCode();
    }
}
