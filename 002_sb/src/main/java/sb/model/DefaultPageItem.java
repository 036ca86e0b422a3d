/*
 * Holds the position, size, name, description and page item codes shared by items placed on a
 * page, mapped as columns of each entity subclass. Each setter in this class hands the old and new
 * value to checkDirty before storing, which marks the owning book dirty when a book is reachable
 * and has dirty checking on. Width and height are capped at 10000, and names and descriptions are
 * stored trimmed, with blank text stored as null.
 */
package sb.model;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.persistence.Column;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import org.hibernate.validator.Length;
import org.hibernate.validator.Min;
import org.hibernate.validator.NotEmpty;

import sb.util.FloatDimension;

/**
 * The base implementation of things that go on a selnovik page, such as
 * ImageThingies or TextThingies.
 */
@MappedSuperclass
public abstract class DefaultPageItem implements PageItem {
  @Column(name = "page_item_code", unique = true, length = 255, nullable = false)
  @NotEmpty
  protected String pageItemCode;

  @Column(name = "description", length = 1000)
  @Length(min = 1, max = 1000)
  private String description;

  @Column(name = "x", length = 24, nullable = false)
  private float x;

  @Column(name = "y", length = 24, nullable = false)
  private float y;

  @Column(name = "object_name", length = 100)
  @Length(min = 1, max = 100)
  private String name;

  @ManyToOne
  @JoinColumn(name = "page_id")
  private Page page;

  @Column(name = "height", length = 24, nullable = false)
  @Min(0)
  private float height;

  @Column(name = "width", length = 24, nullable = false)
  @Min(0)
  private float width;

  @Column(name = "prime_thingy_code", length = 255, nullable = false)
  @Length(min = 1, max = 255)
  private String primeThingyCode;

  public void changeOwner(final SelnovikUser owner) {
  }

  public boolean keyAllows(final SelnovikUser user, final Level keyLevel, final Level requiredLevel) {
    return true;
  }

  public float getX() {
    return x;
  }

  public void setX(float x) {
    checkDirty(this.x, x);
    this.x = x;
  }

  public float getY() {
    return y;
  }

  public void setY(float y) {
    checkDirty(this.y, y);
    this.y = y;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    // The value is trimmed before the comparison, so changing "Cover" to "Cover " counts as no
    // change and leaves the book clean.
    checkDirty(this.name, trim(name));
    this.name = trim(name);
  }

  public Page getPage() {
    return page;
  }

  public void setPage(Page page) {
    checkDirty(this.page, page);
    this.page = page;
  }

  /**
   * Reached through the page; null when the item is on no page.
   */
  public Selnovik getBook() {
    return page == null ? null : page.getBook();
  }

  public Booklet getBooklet() {
    return page == null ? null : page.getBooklet();
  }

  public float getHeight() {
    return height;
  }

  public void setHeight(float height) {
    final double max = 10000;
    if (height > max)
      throw new IllegalArgumentException("Height (" + height + ") larger than maximum: " + max);
    checkDirty(this.height, height);
    this.height = height;
  }

  public float getWidth() {
    return width;
  }

  public void setWidth(float width) {
    final double max = 10000;
    if (width > max)
      throw new IllegalArgumentException("Width (" + width + ") larger than maximum: " + max);
    checkDirty(this.width, width);
    this.width = width;
  }

  public String getPageItemCode() {
    return pageItemCode;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    checkDirty(this.description, trim(description));
    this.description = trim(description);
  }

  /**
   * Returns null for null, empty or whitespace-only text, e.g. "   " becomes null and " a "
   * becomes "a", so blank text is never stored.
   */
  protected String trim(String str) {
    if (str == null) return null;
    String result = str.trim();
    if (result.length() == 0)
      result = null;
    return result;
  }

  public String getPrimePageItemCode() {
    return primeThingyCode;
  }

  public void setPrimePageItemCode(String primeThingyCode) {
    checkDirty(this.primeThingyCode, primeThingyCode);
    this.primeThingyCode = primeThingyCode;
  }

  public PageItem getProxiedObject() {
    //we are the proxiedobject in this case
    return null;
  }

  /**
   * An item is editable when no book is reachable; otherwise the book metadata decides, using the
   * book key level.
   */
  public boolean isEditable(final SelnovikUser user, final Level contentKeyLevel, final Level bookKeyLevel) {
    return getBook() == null 
    		|| getBook().getBookMetadata().isEditable(user, bookKeyLevel);
  }

  /**
   * Plain page items are never restricted.
   */
  public boolean isRestricted(final SelnovikUser currentUser) {
    return false;
  }

  //no border for regular items.
  public int getBorderWidth() {
    return 0;
  }

  /**
   * Dirty marking is skipped when no book is reachable or the book has dirty checking off; the
   * calling setter still stores the new value.
   */
  protected void checkDirty(final Object oldValue,
                            final Object newValue) {
    final Selnovik selnovik = getBook();
    if (selnovik != null && selnovik.isDirtyChecking()) {
      if (Dirty.isDirty(oldValue, newValue)) {
        selnovik.setDirty();
      }
    }
  }

  /**
   * This float overload is also chosen for int arguments by widening; Dirty compares with
   * Float.compare, so 0.0 to -0.0 counts as a change and NaN to NaN does not.
   */
  protected void checkDirty(final float oldValue, final float newValue) {
    final Selnovik selnovik = getBook();
    if ((selnovik != null) && selnovik.isDirtyChecking()) {
      if (Dirty.isDirty(oldValue, newValue)) {
        selnovik.setDirty();
      }
    }
  }

  protected void checkDirty(final boolean oldValue, final boolean newValue) {
    final Selnovik selnovik = getBook();
    if ((selnovik != null) && selnovik.isDirtyChecking()) {
      if (Dirty.isDirty(oldValue, newValue)) {
        selnovik.setDirty();
      }
    }
  }

  public Point2D.Float getLocation() {
    return new Point2D
      .Float(getX(), getY());
  }

  public FloatDimension getSize() {
    return new FloatDimension(getWidth(), getHeight());
  }

  /**
   * Uses the page's width when a page is set, otherwise the page width from the book's layout.
   */
  public float getPageWidth() {
    if (page != null) {
      return page.getWidth();
    } else {
      return (float) getBook().getBookMetadata().getLayout().getBookPage().getWidth();
    }
  }

  /**
   * Returns a new rectangle on each call, so changing it does not move or resize the item.
   */
  public Rectangle2D.Float getBounds() {
    return new Rectangle2D.Float(getX(), getY(), getWidth(), getHeight());
  }

  public float getPageHeight() {
    if (page != null) {
      return page.getHeight();
    } else {
      return (float) getBook().getBookMetadata().getLayout().getBookPage().getHeight();
    }
  }
}
