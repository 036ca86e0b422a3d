package sb.model;

/**
 * Decides whether a setter changed a value: floats through Float.compare, booleans directly, and
 * objects through null-safe equals, so null to null is unchanged.
 */
public class Dirty {

  protected static boolean isDirty(float f1, float f2) {
    return Float.compare(f1, f2) != 0;
  }

  protected static boolean isDirty(Object o1, Object o2) {
    return !nullEquals(o1, o2);
  }

  protected static boolean isDirty(boolean o1, boolean o2) {
    return o1 != o2;
  }

  private static boolean nullEquals(Object o1, Object o2) {
    return o1 == null ? o2 == null : o1.equals(o2);
  }

}
