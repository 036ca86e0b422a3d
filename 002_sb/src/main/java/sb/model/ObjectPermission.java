package sb.model;

/**
 * Permissions that can be applied to a page's content.
 *
 */
public enum ObjectPermission {
    /**
     * Cannot create derivative work.
     */
    NO_DERIVATIVE(2),
    /**
     * Cannot selectively finish this page/object
     */
    CANNOT_OMIT(4),
    /**
     * Public
     */
    PUBLIC(1);
    private final int legacyValue;

    ObjectPermission(int legacyValue) {
        this.legacyValue = legacyValue;
    }

    public static ObjectPermission getByLegacyValue(int legacyValue) {
        for (ObjectPermission perm : values()) {
            if (perm.getLegacyValue() == legacyValue) {
                return perm;
            }
        }
        return null;
    }

    public boolean isCannotOmit() {
        return this == CANNOT_OMIT;
    }

    public boolean isPublic() {
        return this == PUBLIC;
    }

    public boolean isNoDerivative() {
        return this == NO_DERIVATIVE;
    }

    public int getLegacyValue() {
        return legacyValue;
    }
}
