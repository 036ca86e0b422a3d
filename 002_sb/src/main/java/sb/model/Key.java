package sb.model;

import java.util.Calendar;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.hibernate.annotations.Index;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.Min;
import org.hibernate.validator.NotEmpty;
import org.hibernate.validator.NotNull;

import sb.util.DateUtil;

/**
 * Represents a feature activation key, kept simple for easy persistence.
 * <p/>
 * Created from a {@link KeyType}, a {@link Level} and a target code (null
 * means "2.0").
 * <p/>
 * The following properties must be set by the application:
 * <ul>
 * <li>{@link #user}: user for a registration key, null for all others
 * <li>{@link #signature}: an identifying text combining all the key parameters
 * <li>{@link #startDate}: the key only has force starting from this date,
 * trial keys default to the creation date.
 * <li>{@link #endDate}: the key only has force up to this date, null means
 * unlimited, trial keys default to 30 days
 * <li>{@link #series}: allows for version-specific key validation, defaults
 * to 2.0.0
 * </ul>
 * 
 */
@Entity
@org.hibernate.annotations.Entity(mutable = false)
@Table(name = "key")
public class Key {

    public static final String    DEFAULT_TARGET_CODE = "2.0";

    public static final int       DEFAULT_TRIAL_DAYS  = 30;

    @Id
    @Column(name = "key_id")
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long                  id;

    @Column(name = "key_type", nullable = false, updatable = false)
    @Type(type = "sb.dao.EnumUserType", parameters = @Parameter(name = "enumClassName", value = "sb.model.KeyType"))
    @Index(name = "IDX_KEY_TYPE")
    @NotNull
    private KeyType               type;

    @Column(name = "level", nullable = false, updatable = false)
    @Type(type = "sb.dao.EnumUserType", parameters = @Parameter(name = "enumClassName", value = "sb.model.Level"))
    @NotNull
    private Level                 level;

    @Embedded
    @NotNull
    private KeySeries             series              = KeySeries.DEFAULT;

    @Column(name = "target_code", nullable = false, updatable = false)
    @Index(name = "IDX_TARGET_CODE")
    @NotEmpty
    private String                targetCode;

    @Column(name = "depth")
    @Min(-1)
    private int                   depth;

    /**
     * The signature of this key, combining the essential key information.
     */
    @Column(name = "signature", nullable = false, length = 100000)
    @NotEmpty
    private String                signature;

    /**
     * when does the key become valid (null means valid from the start).
     */
    @Column(name = "start_date", updatable = false)
    private Date                  startDate;

    /**
     * when does the key expire (null means infinite validity).
     */
    @Column(name = "end_date", updatable = false)
    private Date                  endDate;

    /**
     * The key in the key table is immutable, therefore creationDate is
     * immutable, too.
     */
    @Column(name = "creation_date", nullable = false, updatable = false)
    @NotNull
    private Date                  creationDate;

    /**
     * Immutable, too, as user is only <> null for registration keys.
     */
    @ManyToOne
    @JoinColumn(name = "user_id", updatable = false)
    @Index(name = "IDX_KEY_USER")
    private User                  user;

    Key() {
    }

    /**
     * Most generic constructor.
     * 
     * @param type required type.
     * @param level required level.
     * @param targetCode target code, if null, this means Selnovik version 2.0.
     *            Defaults are set automatically.
     */
    public Key(KeyType type, Level level, String targetCode) {
        this(type, level, targetCode, null);
    }

    /**
     * @param type
     *            required type.
     * @param level
     *            required level.
     * @param targetCode
     *            target code, if null, this means Selnovik version 2.0 Defaults
     *            are supplied automatically.
     * @param user
     *            The {@link #user} attribute containing the data of the user
     *            keyholder. Must be <code>null</code> if not a registration
     *            key.
     */
    public Key(KeyType type, Level level, String targetCode, User user) {
        this.type = type;
        this.level = level;
        this.targetCode = targetCode;
        this.user = user;

        setDefaults();
    }

    public Long getId() {
        return id;
    }

    public KeyType getType() {
        return type;
    }

    public Level getLevel() {
        return level;
    }

    public String getTargetCode() {
        return targetCode;
    }

    public void setTargetCode(String targetCode) {
        errIfPersisted();
        this.targetCode = targetCode;
    }

    public User getUser() {
        return user;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Sets the key signature which gives this object an identity, after
     * checking the consistency of the other properties.
     * 
     * @param signature
     */
    public void setSignature(String signature) {
        checkKeyType();
        checkLevelType();
        checkTargetCode();
        checkDates();
        this.signature = signature;
    }

    /**
     * @return the first day on which this key is valid, stored without time
     *         of day, or <code>null</code> if the key has no start date.
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * Sets the date when this key becomes effective. The time of day is
     * stripped, so the key is valid from the beginning of the given day.
     * 
     * @param startDate the first day on which this key is valid, or
     *            <code>null</code> for no start date.
     */
    public void setStartDate(Date startDate) {
        errIfPersisted();
        this.startDate = DateUtil.stripTime(startDate);
    }

    /**
     * @return if not <code>null</code>, the date on which the key expires.
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * Sets the date when this key expires. The time of day is stripped.
     * 
     * @param endDate The expiry date, or <code>null</code> for unlimited
     *            validity.
     */
    public void setEndDate(Date endDate) {
        errIfPersisted();
        this.endDate = DateUtil.stripTime(endDate);
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        errIfPersisted();
        this.depth = depth;
    }

    public KeySeries getSeries() {
        return series;
    }

    public void setSeries(KeySeries series) {
        errIfPersisted();
        this.series = series;
    }

    /**
     * @return <code>true</code> if the key is expired now, i.e. the key's end
     *         date is not after the current time.
     */
    public boolean isExpired() {
        return isExpiredOn(new Date(System.currentTimeMillis()));
    }

    /**
     * @param date
     *            The date of check (typically the current date).
     * @return <code>true</code> if the key has an end date that is not after
     *         the given date, or if the given date is <code>null</code>.
     */
    public boolean isExpiredOn(Date date) {
        if (endDate == null) {
            return false;
        }
        return date == null || !endDate.after(date);
    }

    /**
     * @return <code>true</code> if the key has no start date, or its start
     *         date is not after the given date.
     */
    public boolean isStartedOn(Date date) {
        return startDate == null || date != null && !startDate.after(date);
    }

    /**
     * @return <code>true</code> if this key is started and not expired on the
     *         specified date.
     */
    public boolean isActiveOn(Date date) {
        return isStartedOn(date) && !isExpiredOn(date);
    }

    public boolean canSubstituteFor(Key key, Date date) {
        boolean startDateCompatible = isStartedOn(date) || isStartedOn(key.startDate);
        return startDateCompatible && !isExpiredOn(key.endDate) && level.allowsAccessTo(key.level);
    }

    private void errIfPersisted() {
        if (id != null) {
            throw new IllegalArgumentException("Persistent keys are immutable");
        }
    }

    private void setDefaults() {
        if (type == null) {
            throw new IllegalArgumentException("type required");
        }

        defaultCreationDate();
        defaultTargetCode();
        defaultStartDate();
        defaultEndDate();
    }

    private void checkKeyType() {
        if (type == null) {
            throw new IllegalArgumentException("Type cannot be null");
        }
    }

    private void checkTargetCode() {
        if (targetCode == null) {
            throw new IllegalArgumentException("target code required");
        }
    }

    private void checkLevelType() {
        if (type.getLevelType() != level.getLevelType()) {
            throw new IllegalArgumentException("type and level mismatch");
        }
    }

    private void checkDates() {
        // make sure that start and end dates are not reversed
        if (getEndDate() != null && getStartDate() != null && getStartDate().after(getEndDate())) {
            throw new IllegalArgumentException("end date before start date");
        }
    }

    private void defaultEndDate() {
        if (type.isTrial() && getEndDate() == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(getStartDate() == null ? creationDate : getStartDate());
            calendar.add(Calendar.DATE, DEFAULT_TRIAL_DAYS);
            setEndDate(calendar.getTime());
        }
    }

    private void defaultStartDate() {
        if (type.isTrial() && getStartDate() == null) {
            setStartDate(creationDate);
        }
    }

    private void defaultCreationDate() {
        // Strip time differences away
        creationDate = DateUtil.stripTime(new Date(System.currentTimeMillis()));
    }

    private void defaultTargetCode() {
        if (targetCode == null) {
            targetCode = DEFAULT_TARGET_CODE;
        }
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(getSignature()).toHashCode();

    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        Key o = (Key) obj;
        return new EqualsBuilder().append(o.getSignature(), this.getSignature()).isEquals();
    }

    @Override
    public String toString() {
        return "Type: " + type.toString() + " Level: " + level.toString();
    }

}
