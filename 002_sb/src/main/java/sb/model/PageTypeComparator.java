/*
 * Orders page types ascending by display order, comparing boxed integers.
 */
package sb.model;

import java.util.Comparator;

public class PageTypeComparator implements Comparator<PageType> {

	@Override
	public int compare(PageType o1, PageType o2) {
		return Integer.valueOf(o1.getDisplayOrder()).compareTo(o2.getDisplayOrder());
	}

}
