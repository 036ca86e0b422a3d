package sb.model;

import java.util.Comparator;

/**
 * Implements a sort by y then x location
 * 
 */
public class PageItemPositionalComparator implements Comparator<PageItem> {

   public int compare(PageItem obj1, PageItem obj2) {
      // positional checks
      float y1 = obj1.getY();
      float y2 = obj2.getY();
      if (y1 < y2) {
         return -1;
      } else if (y1 > y2) {
         return 1;
      }
      float x1, x2;
      if (obj1 instanceof Idea) {
         // ideas are listed in order of location
         x1 = 0;
      } else {
         x1 = obj1.getX();
      }
      if (obj2 instanceof Idea) {
         // ideas are listed in order of location
         x2 = 0;
      } else {
         x2 = obj2.getX();
      }
      if (x1 < x2) {
         return -1;
      } else if (x1 > x2) {
         return 1;
      }
      return 0;
   }
}
