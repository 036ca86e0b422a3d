package sb.model;

/**
 * Marker interface that designates objects that can be cut/pasted.
 */
public interface CuttableItem {
}
