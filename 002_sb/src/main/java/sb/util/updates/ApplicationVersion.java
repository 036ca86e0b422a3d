/*
 * Holds one release's major version, build number, date, description and version label, and orders
 * releases by build number, then by date. Equality and hashing rest on the numeric fields and the
 * date, while the version string appears only in toString.
 */
package sb.util.updates;

import java.util.Date;

public class ApplicationVersion implements Comparable<ApplicationVersion> {
  
  // Data Members ----------------------------------------------------------------------------------
  
  protected int majorVersion;  
  protected int buildNumber;
  protected Date date;
  protected String description;
  protected String version;
  
  // Accessing Methods -----------------------------------------------------------------------------
  
  public Date getDate() {
    return date;
  }
  
  public void setDate(Date date) {
    this.date = date;
  }
  
  public int getMajorVersion() {
    return majorVersion;
  }
  
  public void setMajorVersion(int version) {
    this.majorVersion = version;
  }
  
  public int getBuildNumber() {
    return buildNumber;
  }
  
  public void setBuildNumber(int version) {
    this.buildNumber = version;
  }
  
  public String getDescription() {
    return description;
  }
  
  public void setDescription(String description) {
    this.description = description;
  }
  
  public String getVersion() {
    return version;
  }
  
  public void setVersion(String version) {
    this.version = version;
  }
  
  // Object Implementation -------------------------------------------------------------------------
  
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The getClass check means a subclass instance never equals a base-class instance, even with
    // identical fields.
    if (o == null || getClass() != o.getClass()) return false;
    
    ApplicationVersion that = (ApplicationVersion) o;
    
    if (majorVersion != that.majorVersion) return false;
    if (buildNumber != that.buildNumber) return false;
    // True when both dates are null or both dates are equal.
    return !(date == null ? that.date != null : !date.equals(that.date));
  }
  
  @Override
  public int hashCode() {
    // Hash uses only buildNumber and date; objects that are equal share both, so the hash stays
    // consistent even though majorVersion is left out.
    int result = buildNumber;
    result = 31 * result + (date == null ? 0 : date.hashCode());
    return result;
  }
  
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // The hash code is printed in base 16, so 255 appears as ff.
    builder.append("ApplicationVersion@").append(Integer.toString(hashCode(), 16));
    builder.append("{version=").append(version);
    builder.append('}');
    return builder.toString();
  }
  
  // Comparable Implementation ---------------------------------------------------------------------
  
  public int compareTo(ApplicationVersion o) {
    // A null argument sorts below this instance.
    if (o == null) return 1;
    if (o.buildNumber < buildNumber) return 1;
    if (o.buildNumber > buildNumber) return -1;
    // Build numbers tie here, so the date decides, and this date must be non-null; majorVersion
    // never enters the order.
    return date.compareTo(o.date);
  }
}
