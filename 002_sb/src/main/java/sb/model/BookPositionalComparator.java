/*
 * Orders PageItems by where they sit in a booklet: first by page index, then by y, then by x. A
 * Thingy inside a group is placed by its outermost group, so a group's members sort together. An
 * item in a repeat pattern, or in a group that belongs to one, counts as being on the first page
 * that the pattern's page collection yields. Comparing items from two different booklets throws an
 * exception. Items with no booklet tie on page and are ordered by coordinates alone.
 */
package sb.model;

import java.util.Comparator;

/**
  * Compares 2 PageItems
  */
  public class BookPositionalComparator implements Comparator<PageItem> {
    /**
     * Each key is consulted only on a tie of the one before. For example, items on the same page
     * at y 10 and y 20 order by y whatever their x values. Members of one group share the top
     * group's coordinates, so they compare as 0.
     */
    public int compare(final PageItem pageItem1, final PageItem pageItem2) {
        int pageCompare = comparePages(pageItem1, pageItem2);
        if (pageCompare != 0) {
            return pageCompare;
        }
        // Compare y's and return if different
        int yCompare = compareY(pageItem1, pageItem2);
        if (yCompare != 0) {
            return yCompare;
        }

        // Finally compare x's
        return compareX(pageItem1, pageItem2);
    }

    /**
     * A grouped Thingy takes the top group's x instead of its own, so its offset inside the group
     * never affects the order.
     */
    private static int compareX(final PageItem pageItem1, final PageItem pageItem2) {
        final float x1;
        if (pageItem1 instanceof Thingy &&
                (((Thingy) pageItem1).getGroupThingy() != null))
        {
            x1 = ((Thingy) pageItem1).getTopGroupThingy().getX();
        }
        else
        {
            x1 = pageItem1.getX();
        }
        final float x2;
        if (pageItem2 instanceof Thingy &&
                (((Thingy) pageItem2).getGroupThingy() != null))
        {
            x2 = ((Thingy) pageItem2).getTopGroupThingy().getX();
        }
        else
        {
            x2 = pageItem2.getX();
        }
        // Float.compare orders NaN above every number and -0.0 below 0.0, so the order stays
        // total.
        return Float.compare(x1, x2);
    }

    private static int compareY(final PageItem pageItem1, final PageItem pageItem2) {
        final float y1;
        if (pageItem1 instanceof Thingy &&
                (((Thingy) pageItem1).getGroupThingy() != null))
        {
            y1 = ((Thingy) pageItem1).getTopGroupThingy().getY();
        }
        else
        {
            y1 = pageItem1.getY();
        }
        final float y2;
        if (pageItem2 instanceof Thingy &&
                (((Thingy) pageItem2).getGroupThingy() != null))
        {
            y2 = ((Thingy) pageItem2).getTopGroupThingy().getY();
        }
        else
        {
            y2 = pageItem2.getY();
        }
        return Float.compare(y1, y2);
    }

    private int comparePages(PageItem pageItem1, PageItem pageItem2) {
        final Booklet content1 = getContent(pageItem1);
        final Booklet content2 = getContent(pageItem2);

        // Runs before the null check, so one item with a booklet and one without also throws.
        if (!isSameContent(content1, content2)) {
            throw new IllegalArgumentException("Cannot compare content from 2 different books");
        }

        // Special case if neither of the content items are part of a book
        if (content1 == null && content2 == null) {
            return 0;
        }

        final Page page1 = getPage(pageItem1);
        final Page page2 = getPage(pageItem2);

        // indexOf gives -1 for a page missing from the list. Such an item sorts before every page:
        // -1 against 0 returns -1.
        final int index1 = content1.getPages().indexOf(page1);
        final int index2 = content2.getPages().indexOf(page2);
        if (index1 < index2) {
            return -1;
        } else if (index1 > index2) {
            return 1;
        }
        return 0;
    }

    /**
     * Both null counts as the same content. Otherwise equals decides, which avoids calling a
     * method on null.
     */
    private static boolean isSameContent(final Booklet content1, final Booklet content2) {
        return (content1 == null && content2 == null) ||
                (content1 != null && content1.equals(content2));
    }

    /**
     * Checks group membership before the item's own repeat pattern. A grouped Thingy resolves
     * through its top group even if it also has a pattern. Must stay consistent with getPage.
     */
    protected static Booklet getContent(PageItem pageItem) {
        final Booklet content;
        if (pageItem instanceof Thingy){
            final Thingy thingy = (Thingy) pageItem;
            if (thingy.getGroupThingy() != null) {
                // element is part of group
                final GroupThingy group = thingy.getTopGroupThingy();
                final ThingyRepeatPattern pattern = group.getThingyRepeatPattern();
                if (pattern == null) {
                    // group is normal
                    content = group.getPage().getBooklet();
                }
                else {
                    // group belongs to RP
                    content = pattern.getBooklet();
                }
            }
            else if (thingy.getThingyRepeatPattern() != null) {
                // Element belongs to RP
                content = thingy.getThingyRepeatPattern().getBooklet();
            }
            else {
                // Element is normal
                content = thingy.getPage().getBooklet();
            }
        }
        else {
            // pageItem is not a thingy -- items cannot be part of a group or RP
            content = pageItem.getPage().getBooklet();
        }
        return content;
    }

    protected Page getPage(PageItem pageItem) {
        final Page page;
        if (pageItem instanceof Thingy){
            final Thingy thingy = (Thingy) pageItem;
            if (thingy.getGroupThingy() != null) {
                // element is part of group
                final GroupThingy group = thingy.getTopGroupThingy();
                final ThingyRepeatPattern pattern = group.getThingyRepeatPattern();
                if (pattern == null) {
                    // group is normal
                    page = group.getPage();
                }
                else {
                    // group belongs to RP
                    page = pattern.getPages().iterator().next();
                }
            }
            else if (thingy.getThingyRepeatPattern() != null) {
                // Element belongs to RP
                page = thingy.getThingyRepeatPattern().getPages().iterator().next();
            }
            else {
                // Element is normal
                page = thingy.getPage();
            }
        }
        else {
            // pageItem is not a thingy -- items cannot be part of a group or RP
            page = pageItem.getPage();
        }
        return page;
    }

    /**
     * Follows getGroupThingy links up to the outermost group and returns that group's page. Unlike
     * getPage, it does not check for a repeat pattern.
     */
    protected static Page getPageForGroup(Thingy thingy) {
        Thingy groupThingy = thingy;
        while (groupThingy.getGroupThingy() != null) {
            groupThingy = groupThingy.getGroupThingy();
        }

        return groupThingy.getPage();
    }
}
