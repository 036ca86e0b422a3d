/*
 * Persists one user's setting for one column of a table view, made up of width, position and
 * column name, and supplies the fixed list of column identifiers. The identifiers are message
 * keys, and each *_IDX constant is the position of the matching key in COL_IDS, so code can go
 * from a key to an index and back through COL_IDS. A setting is bound to its user and name at
 * construction, and only width and position can change afterwards. Equality and hashing use width,
 * position and name, never the generated id or the user.
 */
package sb.model;

import java.util.Arrays;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.validator.Min;

/**
 * Used to hold the column settings of a table view.
 */
@Entity
@Table(name = "column_setting")
public class ColumnSetting {

  //We use localized values as identifiers for referring to table columns.
  public static final String TITLE = "sb.ui.LibraryBrowser.title";
  public static final String SHELL_TITLE = "sb.ui.LibraryBrowser.shellTitle";
  public static final String LANGUAGE = "sb.ui.LibraryBrowser.language";
  public static final String PAPER_SIZE = "sb.ui.LibraryBrowser.paperSize";
  public static final String TOPIC = "sb.ui.LibraryBrowser.topic";
  public static final String COLLECTION = "sb.ui.LibraryBrowser.collection";
  public static final String SERIES = "sb.ui.LibraryBrowser.series";
  public static final String SHELL_ID = "sb.ui.LibraryBrowser.shellId";
  public static final String PUBLISHED_DATE = "sb.ui.LibraryBrowser.publishedDate";
  public static final String SAVED_DATE = "sb.ui.LibraryBrowser.savedDate";
  public static final String SAVED_BY = "sb.ui.LibraryBrowser.savedBy";
  public static final String COPYRIGHT_HOLDER = "sb.ui.LibraryBrowser.copyrightHolder";
  public static final String ISBN = "sb.ui.LibraryBrowser.isbn";
  public static final String SOFTWARE_VERSION = "sb.ui.LibraryBrowser.softwareVersion";
  public static final String IDENTIFIER = "sb.ui.LibraryBrowser.identifier";
  public static final String PARENT_TITLE = "sb.ui.LibraryBrowser.parentTitle";
  public static final String STATE = "sb.ui.LibraryBrowser.publishedFlag";
  public static final String LICENSE_TYPE = "sb.ui.LibraryBrowser.LicenseType";
  public static final String DRM_LEVEL = "sb.ui.LibraryBrowser.drmLevel";
  public static final String RESOURCE_TITLE = "sb.ui.LibraryBrowser.resourceTitle";
  // ordered indices
  public static final int TITLE_IDX = 0;
  public static final int SHELL_TITLE_IDX = 1;
  public static final int LANGUAGE_IDX = 2;
  public static final int PAPER_SIZE_IDX = 3;
  public static final int TOPIC_IDX = 4;
  public static final int COLLECTION_IDX = 5;
  public static final int SERIES_IDX = 6;
  public static final int SHELL_CODE_IDX = 7;
  public static final int PUBLISHED_DATE_IDX = 8;
  public static final int SAVED_DATE_IDX = 9;
  public static final int SAVED_BY_IDX = 10;
  public static final int COPYRIGHT_HOLDER_IDX = 11;
  public static final int ISBN_IDX = 12;
  public static final int SOFTWARE_VERSION_IDX = 13;
  public static final int BOOK_CODE_IDX = 14;
  public static final int PARENT_TITLE_IDX = 15;
  public static final int STATE_IDX = 16;
  public static final int LICENSE_TYPE_IDX = 17;
  public static final int DRM_IDX = 18;
  public static final int RESOURCE_TITLE_IDX = 19;

  /**
   * Built once when the class loads and shared by every caller; Arrays.asList gives a fixed-size
   * list, so add or remove throws UnsupportedOperationException while set still replaces an entry
   * for everyone.
   */
  public static final List<String> COL_IDS = createColumnIdList();
  @Id
  @GeneratedValue(strategy = GenerationType.AUTO)
  @Column(name = "column_setting_id")
  private Long id;
  @ManyToOne
  @JoinColumn(name = "user_key", nullable = false)
  private SelnovikUser user;
  @Column(name = "width", nullable = false)
  @Min(0)
  private int width;
  @Column(name = "position", nullable = false)
  @Min(0)
  private int position;
  @Column(name = "name", nullable = false)
  private String name;

  /**
   * Package-private no-argument constructor for JPA to instantiate the entity; it leaves user and
   * name null.
   */
  ColumnSetting() {
  }

  /**
   * User and name go through private setters, so outside persistence they can only be set here.
   */
  public ColumnSetting(final SelnovikUser user, final String name) {
    this.setUser(user);
    this.setName(name);
  }

  /**
   * Each call returns a new fixed-size list over a new array, in the order the *_IDX constants
   * expect.
   */
  public static List<String> createColumnIdList() {
    String[] colArray = {
            TITLE,
            SHELL_TITLE,
            LANGUAGE,
            PAPER_SIZE,
            TOPIC,
            COLLECTION,
            SERIES,
            SHELL_ID,
            PUBLISHED_DATE,
            SAVED_DATE,
            SAVED_BY,
            COPYRIGHT_HOLDER,
            ISBN,
            SOFTWARE_VERSION,
            IDENTIFIER,
            PARENT_TITLE,
            STATE,
            LICENSE_TYPE,
            DRM_LEVEL,
            RESOURCE_TITLE};
    return Arrays.asList(colArray);
  }

  public Long getId() {
    return id;
  }

  public SelnovikUser getUser() {
    return user;
  }

  private void setUser(final SelnovikUser user) {
    this.user = user;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(final int width) {
    this.width = width;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(final int position) {
    this.position = position;
  }

  public String getName() {
    return name;
  }

  private void setName(final String name) {
    this.name = name;
  }

  /**
   * The id and user are left out, so settings of two different users with the same name, width and
   * position are equal; an exact class match is required, so a subclass instance never equals a
   * ColumnSetting.
   */
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ColumnSetting that = (ColumnSetting) o;

    if (position != that.position) return false;
    if (width != that.width) return false;
    if (name != null ? !name.equals(that.name) : that.name != null) return false;

    return true;
  }

  /**
   * Uses the same three fields as equals, so equal settings hash alike; a null name contributes 0.
   */
  public int hashCode() {
    int result;
    result = width;
    result = 31 * result + position;
    result = 31 * result + (name == null ? 0 : name.hashCode());
    return result;
  }

  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("ColumnSetting");
    sb.append("{name='").append(name).append('\'');
    sb.append(", position=").append(position);
    sb.append(", width=").append(width);
    sb.append('}');
    return sb.toString();
  }
}
