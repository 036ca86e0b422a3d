package sb.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This comparator must only be used as a temp to compare a set of PageItems that
 * DO NOT have their set of pages modified while its used.  Internally, this
 * will cache the lookup of RP pages. Comparator can be reused as long as it always
 * uses the same set of pages
 */
public class CachedBookPositionalComparator extends BookPositionalComparator {
    protected Map<ThingyRepeatPattern, Set<? extends Page>> patternPages = new HashMap<ThingyRepeatPattern, Set<? extends Page>>(0);

    public void clearPatternPages() {
        patternPages.clear();
    }

    @Override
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
                    page = fetchPageForPattern(pattern);
                }
            }
            else if (thingy.getThingyRepeatPattern() != null) {
                // Element belongs to RP
                page = fetchPageForPattern(thingy.getThingyRepeatPattern());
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

    protected Page fetchPageForPattern(ThingyRepeatPattern pattern) {
        Set<? extends Page> pages = patternPages.get(pattern);
        if (pages == null) {
            pages = pattern.getPages();
            patternPages.put(pattern, pages);
        }

        return pages.iterator().next();
    }
}
