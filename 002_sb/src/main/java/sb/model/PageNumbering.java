package sb.model;

import sb.util.PageNumberType;
import sb.util.bundle.LocaleBundle;

/**
 * Definition for a page number conversion
 * 
 */
public class PageNumbering {

	public final static String PAGE_TYPE_FC = LocaleBundle.loadText("sb.Publisher.FrontCoverAbbr");
	public final static String PAGE_TYPE_IFC = LocaleBundle.loadText("sb.Publisher.InsideFrontCoverAbbr");
	public final static String PAGE_TYPE_IBC = LocaleBundle.loadText("sb.Publisher.InsideBackCoverAbbr");
	public final static String PAGE_TYPE_BC = LocaleBundle.loadText("sb.Publisher.BackCoverAbbr");

	private static int ROMAN_NUMBERS[] = { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };
	private static String ROMAN_LETTERS[] = { "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I" };	
	static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		
	/**
	 * Get the appropriate page number label to display
	 * 
	 * @param type	Type of page
	 * @param pageNum	Index number of the page
	 * @param pnType	Type of numbering for sequential pages  
	 * @return	Formatted page number
	 */
	public static String getPageNumberByType(PageType type, int pageNum, PageNumberType pnType) {
		String pn;		
		if (type.equals(PageType.FRONT_COVER)) {
			
			pn = PAGE_TYPE_FC;
		
		} else if (type.equals(PageType.INSIDE_FRONT_COVER)) {
			
			pn = PAGE_TYPE_IFC;
		
		} else if (type.equals(PageType.INSIDE_BACK_COVER)) {
			
			pn = PAGE_TYPE_IBC;
		
		} else if (type.equals(PageType.BACK_COVER)) {
			
			pn = PAGE_TYPE_BC;
		
		} else if (pnType.equals(PageNumberType.roman)) {
		
			pn = convertToRoman(pageNum);
		
		} else if (pnType.equals(PageNumberType.alphanumeric)) {
		
			pn = convertToAlphanumeric(pageNum);
		
		} else {
		
			pn = Integer.toString(pageNum);
		
		}
		return pn;
	}	

	/**
	 * Convert an index number to an alphanumeric character
	 * 
	 * @param number	Index number to convert
	 * @return Formatted alphanumeric string
	 */
	public static String convertToAlphanumeric(int number) {
		StringBuffer result = new StringBuffer();
		int n = number - 1;
		char c = LETTERS.charAt((number - 1) % LETTERS.length());
		n = n / LETTERS.length();
		for ( int i = 0; i < n; i++) {
			result.append(c);
		}
		result.insert(0, LETTERS.charAt((number - 1) % LETTERS.length()));
		return result.toString();
	}
	
	/**
	 * Convert an index number to a roman numeral
	 * 
	 * @param n Index number to convert
	 * @return Formatted roman numeral string
	 */
	public static String convertToRoman(int n) {
		int number = n;
		StringBuffer result = new StringBuffer();
		if (n < 1) number = 1;
		if (n > 3999) number = 3999;
		for (int i = 0; i < ROMAN_NUMBERS.length; i++) {
			while (number >= ROMAN_NUMBERS[i]) {
				result.append(ROMAN_LETTERS[i]);
				number -= ROMAN_NUMBERS[i];
			}
		}
		return result.toString();
	}
}
