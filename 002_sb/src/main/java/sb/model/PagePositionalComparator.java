package sb.model;

import java.util.Comparator;

/**
 * Set the positional arrangement for pages, used
 * by the Booklet to sequentially maintain pages
 * 
 */
public class PagePositionalComparator implements Comparator<Page> {

   public int compare(Page page1, Page page2) {
      if (page1.getPageType().equals(page2.getPageType())) {
         return Integer.valueOf(page1.getPageNumber()).compareTo(Integer.valueOf(page2.getPageNumber()));
      }
      return PageType.PAGE_TYPE_COMPARATOR.compare(page1.getPageType(), page2.getPageType());
   }
}
