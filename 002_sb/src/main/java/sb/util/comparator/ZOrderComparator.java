package sb.util.comparator;

import java.awt.Component;
import java.util.Comparator;

import sb.editor.comp.ThingyComponent;
import sb.model.PageItem;
import sb.model.Thingy;

/**
 * Provides comparators that sort items by their Z order.
 */
public class ZOrderComparator {

    /**
     * Lazy init.
     */
    private static Comparator<PageItem> pageItemSorder;

    /**
     * Lazy init.
     */
    private static Comparator<Component> componentSorter;

    /**
     * Not instantiable.
     */
    private ZOrderComparator() {
    }

    /**
     * Returns comparator for sorting {@link PageItem}.
     *
     * @return a page item sorter
     */
    public static Comparator<PageItem> getPageItemSorder() {
        if (pageItemSorder == null) {
            pageItemSorder = new PageItemSorder();
        }
        return pageItemSorder;
    }

    /**
     * Returns comparator for sorting {@link ThingyComponent} by Z order.
     *
     * @return a component sorter
     */
    public static Comparator<Component> getComponentSorter() {
        if (componentSorter == null) {
            componentSorter = new ComponentSorter();
        }
        return componentSorter;
    }

    /**
     * Comparator for {@link PageItem}s.
     */
    private static class PageItemSorder implements Comparator<PageItem> {
        public int compare(final PageItem obj1, final PageItem obj2) {
            int z1 = 0;
            int z2 = 0;
            if (obj1 instanceof Thingy) {
                z1 = ((Thingy) obj1).getZ();
            }
            if (obj2 instanceof Thingy) {
                z2 = ((Thingy) obj2).getZ();
            }
            if (z1 < z2) {
                return -1;
            }
            if (z1 > z2) {
                return 1;
            }
            return 0;

        }
    }

    /**
     * Comparator for {@link ThingyComponent}s.
     */
    private static class ComponentSorter implements Comparator<Component> {
        public int compare(final Component obj1, final Component obj2) {
            int z1 = 0;
            int z2 = 0;
            if (obj1 instanceof ThingyComponent) {
                z1 = ((ThingyComponent) obj1).getThingy().getZ();
            }
            if (obj2 instanceof ThingyComponent) {
                z2 = ((ThingyComponent) obj2).getThingy().getZ();
            }
            if (z1 < z2) {
                return -1;
            }
            if (z1 > z2) {
                return 1;
            }
            return 0;

        }
    }
}
