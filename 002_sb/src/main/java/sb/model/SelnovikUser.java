/*
 * A persistent user that keeps per-user settings: a layout, a tabletop page, a most-recent-first
 * list of book codes (robs), a list of languages, a map of string parameters and a map of column
 * settings per UI column. The constructor fills all of these with defaults, but it leaves the
 * parameter map empty; defaultUserParms (or setParameter) must supply MAX_ROBS before addRob is
 * called. Getters return either copies or unmodifiable views, so changes go through the add,
 * remove, set and clear methods. The static hashing helpers turn an identifier into a SHA digest
 * encoded in Base32, with one identifier mapped to a fixed hash.
 */
package sb.model;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.hibernate.annotations.CollectionOfElements;
import org.hibernate.annotations.Columns;
import org.hibernate.annotations.IndexColumn;
import org.hibernate.annotations.MapKey;
import org.hibernate.annotations.Type;

import sb.util.Base32;
import sb.util.IdGen;

/**
 * A SelnovikUser represents a user of the system. It also has settings (see
 * the user* fields).
 */
@Entity
@DiscriminatorValue("selnovik_user")
public class SelnovikUser extends User {

    /**
     * MAX_LANGS and the *_KEY, MAX_ROBS and DO_NOT_SHOW_AGAIN_FLAGS names are keys into
     * userParameters; defaultUserParms writes ten of them.
     */
    public static final String MAX_LANGS = "NO_OF_LANG";

    public static final String METRIC_KEY = "metric";

    public static final String COMMON_MARGIN_KEY = "common_margin";

    public static final String TOP_MARGIN_KEY = "top_margin";

    public static final String BOTTOM_MARGIN_KEY = "bottom_margin";

    public static final String INSIDE_MARGIN_KEY = "inside_margin";

    public static final String OUTSIDE_MARGIN_KEY = "outside_margin";

    public static final String DEFAULT_NUMBER_OF_PAGES_KEY = "number_of_pages";

    public static final String DO_NOT_SHOW_AGAIN_FLAGS = "do_not_show_again_flags";

    public static final String MAX_ROBS = "NO_OF_ROB";

    public static final String COPYRIGHT_HOLDER_KEY = "copyright_holder";

    public static final String COPYRIGHT_ADDRESS_KEY = "copyright_address";

    public static final String COPYRIGHT_EMAIL_KEY = "copyright_email";

    public static final String COPYRIGHT_URL_KEY = "copyright_url";

    public static final String COPYRIGHT_YEAR_KEY = "copyright_year";

    public static final String PARAM_DEFAULT_MOTIF_NAME = "DEFAULT_MOTIF_NAME";

    public static final String UPDATES_KEY = "updates";

    public static final String UPDATES_INTERVAL_KEY = "updates_interval";

    public static final String UPDATE_VER = "update_ver_";

    public static final String UPDATES_LAST_TIME = "update_last_time";

    public static final String BOOK_PAPER_TYPE = "book_paper_type";

    public static final String BOOK_PPS = "book_pps";

    public static final String BOOK_ORIENTATION = "book_orientation";

    public static final String PAPER_SIZE = "page_size";

    /**
     * getIdentifierHash returns PUBLIC_AUTHOR_HASH for exactly this identifier instead of
     * computing a digest.
     */
    public static final String PUBLIC_AUTHOR_ID = "OWPUBLIC_KEY-PUBLIC_KEY-1";

    public static final String PUBLIC_AUTHOR_HASH = "OHPUBLIC_KEY-PUBLIC_KEY-1";

    /**
     * Stored through the custom Hibernate type sb.dao.LayoutUserType in the single column
     * paper_type, at most 30 characters.
     */
    @Type(type = "sb.dao.LayoutUserType")
    @Columns(columns = @Column(name = "paper_type", length = 30))
    private Layout layout;

    @ManyToOne(cascade = { CascadeType.ALL, CascadeType.REMOVE })
    @JoinColumn(name = "tabletop_page_key")
    private Page tabletopPage;

    /**
     * Element collection in table rob; the idx column persists list order, so index 0 (the latest
     * addRob) survives reloads.
     */
    @CollectionOfElements
    @JoinTable(name = "rob", joinColumns = @JoinColumn(name = "user_key"))
    @IndexColumn(name = "idx")
    @Column(name = "book_id", nullable = false)
    private List<String> robs;

    /**
     * Stored as name/value rows in user_parameter; the value column is declared not null.
     */
    @CollectionOfElements
    @JoinTable(name = "user_parameter", joinColumns = @JoinColumn(name = "user_key"))
    @MapKey(columns = @Column(name = "name"))
    @Column(name = "value", nullable = false)
    private Map<String, String> userParameters;

    /**
     * Keyed by the name column; the constructor creates one entry per ColumnSetting.COL_IDS
     * element through defaultColumns.
     */
    @OneToMany(targetEntity = ColumnSetting.class, cascade = CascadeType.ALL)
    @JoinColumn(name = "user_key", updatable = false)
    @MapKey(columns = { @Column(name = "name") })
    private Map<String, ColumnSetting> columnSettings;

    /**
     * display_position persists list order, and addLanguage inserts at position 0, so the newest
     * language is shown first.
     */
    @OneToMany(cascade = CascadeType.ALL)
    @JoinColumn(name = "user_key", nullable = false)
    @IndexColumn(name = "display_position", nullable = false)
    protected List<UserLanguage> userLanguages;

    public static enum Education {
        PUBLISHED_BOOKS, NOT_OWNED_BOOKS, BOOK_SAVING, FIRST_IDEA_DELETING,
        MUST_USE_OBJECT_UPDATING, LINKS_BREAKAGE, RTF_PASTE, AUTO_UPDATE,
        QT_NOT_FOUND
    }

    /**
     * JPA needs a no-argument constructor; this one sets nothing, so the collections stay null
     * until the persistence provider loads them.
     */
    SelnovikUser() {
    }

    /**
     * Creates a new selnovik user with the given code.
     * {@link #userCode} cannot be changed without bad side-effects, so it is
     * exempted from the usual mappings.
     */
    public SelnovikUser(final String userCode) {
        if (userCode == null) {
            throw new IllegalArgumentException("userCode cannot be null");
        }
        // The order of the steps below matters: columnSettings must hold a map before
        // defaultColumns puts into it. userParameters stays empty, so MAX_ROBS is unset until
        // defaultUserParms runs.
        this.userCode = userCode;

        this.robs = new LinkedList<String>();
        this.userLanguages = new ArrayList<UserLanguage>();
        this.userParameters = new HashMap<String, String>();
        this.setTabletopPage(new Page(IdGen.page()));
        this.setLayout(Layout.LT_P_2);
        this.setColumnSettings(new HashMap<String, ColumnSetting>());
        this.defaultColumns();
    }

    public Layout getLayout() {
        return layout;
    }

    public void setLayout(Layout paperType) {
        this.layout = paperType;
    }

    public Page getTabletopPage() {
        return tabletopPage;
    }

    public void setTabletopPage(final Page tableTopPage) {
        this.tabletopPage = tableTopPage;
    }

    public List<String> getRobs() {
        // Returns a new copy, so changes made by the caller do not reach the stored list; use
        // addRob, removeRob or clearRobs instead.
        return new LinkedList<String>(robs);
    }

    /**
     * Returns an unmodifiable map view. So to set parameters, use
     * {@link #setParameter(String, String)}.
     */
    public Map<String, String> getUserParameters() {
        return Collections.unmodifiableMap(this.userParameters);
    }

    /**
     * Overwrites any existing values for these ten keys and leaves other parameters untouched. All
     * values are strings, and getMaxRobs later parses MAX_ROBS ("10") as an int.
     */
    public void defaultUserParms() {
        setParameter(METRIC_KEY, "N");
        setParameter(COMMON_MARGIN_KEY, "Y");
        setParameter(TOP_MARGIN_KEY, ".75");
        setParameter(INSIDE_MARGIN_KEY, ".75");
        setParameter(OUTSIDE_MARGIN_KEY, ".75");
        setParameter(BOTTOM_MARGIN_KEY, ".50");
        setParameter(DO_NOT_SHOW_AGAIN_FLAGS, "0");
        setParameter(DEFAULT_NUMBER_OF_PAGES_KEY, "4");
        setParameter(MAX_ROBS, "10");
        setParameter(MAX_LANGS, "10");
    }

    public String getParameter(final String key) {
        // Returns null when the key is absent.
        return userParameters.get(key);
    }

    /** Returns an unmodifiable list of the user languages. */
    public List<UserLanguage> getUserLanguages() {
        return Collections.unmodifiableList(this.userLanguages);
    }

    public List<LanguageInfo> getLanguageInfos() {
        // Builds a fresh list in display order, so position 0 holds the most recently added
        // language.
        final List<LanguageInfo> result = new ArrayList<LanguageInfo>();
        for (final UserLanguage userLanguage : this.userLanguages) {
            result.add(userLanguage.getLanguageInfo());
        }
        return result;
    }

    public void addLanguageInfo(final LanguageInfo languageInfo) {
        if (languageInfo == null) {
            throw new IllegalArgumentException("nulls not allowed");
        }
        this.addLanguage(new UserLanguage(this, languageInfo));
    }

    /**
     * Generates the owner hash representation of an owner ID. It begins with
     * the two characters "OH", followed by the identifier hash and the part of
     * the identifier from its first hyphen on, if any.
     * 
     * @param identifier
     *            the owner ID.
     */
    public static String generateOwnerHash(final String identifier) {
        // Example: for "ab-cd" the result is "OH", then the Base32 SHA hash of "ab-cd", then
        // "-cd". With no hyphen only "OH" plus the hash remains. A null identifier fails at
        // indexOf.
        final StringBuffer buf = new StringBuffer();
        buf.append("OH").append(getIdentifierHash(identifier));
        int hyphen = identifier.indexOf("-");
        if (hyphen > -1) {
            buf.append(identifier.substring(hyphen));
        }
        return buf.toString().trim();
    }

    /**
     * Puts the given book code at the front of the rob list, dropping entries
     * beyond the configured maximum.
     * 
     * @param bookCode
     */
    public void addRob(final String bookCode) {
        if (bookCode == null) {
            throw new IllegalArgumentException();
        }
        // Removing an existing copy first keeps codes unique. With robs [a, b, c], addRob("b")
        // gives [a, c] and then [b, a, c].
        int index = robs.indexOf(bookCode);
        if (index > -1) {
            robs.remove(index);
        }
        robs.add(0, bookCode);
        // Requires MAX_ROBS to hold an integer string; if it is unset, Integer.parseInt(null)
        // throws NumberFormatException.
        trimList(robs, getMaxRobs());
    }

    private void addLanguage(final UserLanguage userLanguage) {
        if (userLanguage == null || userLanguage.getLanguageInfo() == null) {
            throw new IllegalArgumentException();
        }
        // Duplicates are detected through UserLanguage equality, and a duplicate is ignored rather
        // than moved to the front.
        if (this.userLanguages.contains(userLanguage)) {
            return;
        }
        this.userLanguages.add(0, userLanguage);
        // the limit is fixed here; the MAX_LANGS parameter is not consulted
        trimList(userLanguages, 10);
    }

    public void removeLanguage(final LanguageInfo language) {
        // Builds a temporary UserLanguage and relies on UserLanguage equality to match the stored
        // entry. Nothing happens if no entry matches.
        this.userLanguages.remove(new UserLanguage(this, language));
    }

    public void clearUserLanguages() {
        this.userLanguages.clear();
    }

    public void removeRob(final String rob) {
        this.robs.remove(rob);
    }

    public void clearUserParameters() {
        this.userParameters.clear();
    }

    public void setParameter(final String key, final String value) {
        // Adds the key or replaces its value. Through getUserParameters this is the only way to
        // add or change a parameter.
        this.userParameters.put(key, value);
    }

    public void clearRobs() {
        this.robs.clear();
    }

    public void removeParameter(final String key) {
        this.userParameters.remove(key);
    }

    private int getMaxRobs() {
        return Integer.parseInt(getParameter(MAX_ROBS));
    }

    public Map<String, ColumnSetting> getColumnSettings() {
        // Returns the live map, unlike the other getters, so callers can change the settings
        // directly.
        return this.columnSettings;
    }

    private void setColumnSettings(final Map<String, ColumnSetting> columnSettings) {
        this.columnSettings = columnSettings;
    }

    private void defaultColumns() {
        // Each column starts with width 0 and a position equal to its index in COL_IDS. Four known
        // column ids then get the fixed widths 250, 250, 150 and 100.
        for (int i = 0; i < ColumnSetting.COL_IDS.size(); i++) {
            final String colId = ColumnSetting.COL_IDS.get(i);
            final ColumnSetting setting = new ColumnSetting(this, colId);
            // The setting is put into the map before it is configured; it is the same object, so
            // the width and position set below still land in the map.
            this.columnSettings.put(colId, setting);
            setting.setWidth(0);
            setting.setPosition(i);
            if (colId.equals("sb.ui.LibraryBrowser.title")
                    || colId.equals("sb.ui.LibraryBrowser.shellTitle")) {
                setting.setWidth(250);
            } else if (colId.equals("sb.ui.LibraryBrowser.paperSize")) {
                setting.setWidth(150);
            } else if (colId.equals("sb.ui.LibraryBrowser.language")) {
                setting.setWidth(100);
            }
        }
    }

    /**
     * Returns the hash value for an arbitrary identifier.
     * 
     * @param identifier
     *            the identifier to hash.
     */
    public static String getIdentifierHash(final String identifier) {
        if (identifier == null) {
            return null;
        }
        // The comparison uses equals, so the identifier must match the constant exactly, including
        // case.
        if (identifier.equals(PUBLIC_AUTHOR_ID)) {
            return PUBLIC_AUTHOR_HASH;
        } else {
            MessageDigest md;
            try {
                // "SHA" is the standard Java name for SHA-1. A missing provider is rethrown as the
                // unchecked ModelException.
                md = MessageDigest.getInstance("SHA");
            } catch (final NoSuchAlgorithmException ex) {
                throw new ModelException(ex);
            }
            // getBytes() uses the platform default charset, so the hash of non-ASCII identifiers
            // depends on that charset.
            md.update(identifier.getBytes());
            return Base32.encode(md.digest()).trim();
        }
    }

    private int getMaxLanguages() {
        // Like getMaxRobs, this throws NumberFormatException when the parameter is absent or not
        // an integer.
        return Integer.parseInt(getParameter(SelnovikUser.MAX_LANGS));
    }

}
