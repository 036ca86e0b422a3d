package sb.model;

import java.util.Comparator;

/**
 * Definition for a page type
 * 
 */
public enum PageType {
	
	FRONT_COVER("Front Cover", 1), INSIDE_FRONT_COVER("Inside Front Cover", 2), 
	FRONT_MATTER("Front Matter", 3), CONTENT_PAGE("Content Page", 4), APPENDIX("Appendix", 5), GLOSSARY("Glossary", 6),  
	BACK_MATTER("Back Matter", 7), INSIDE_BACK_COVER("Inside Back Cover", 8), BACK_COVER("Back Cover", 9), TOC("TOC", 10);
	
	public static final Comparator<PageType> PAGE_TYPE_COMPARATOR = new PageTypeComparator();

	private String name;
	private int displayOrder;
	
	
	private PageType(String name, int displayOrder) {
		this.name = name;
		this.displayOrder = displayOrder;
	}

	public String toString() {
		return name;
	}
	
	/**
	 * Get the name for the page type
	 * @return
	 */
	public String getName() {
		return name;
	}
	
	/** lookup a page type based on name **/
	public static PageType getByName(String _name) {
		// early escape
		for (PageType pageType : PageType.values()) {
			if (pageType.getName().equals(_name)) {
				return pageType;
			}
		}
		return null;
	}
	
	/**
	 * Determine if the page type is a content page
	 * 
	 * @return	A true/false value
	 */
	public boolean isContent() {
		return (this == CONTENT_PAGE || this == APPENDIX || this == GLOSSARY);
	}
	
	public boolean isContentTypePage() {
		return (this == CONTENT_PAGE);
	}
	
	/**
	 * Determine if the page type is a cover page
	 * 
	 * @return	A true/false value
	 */
	public boolean isCover() {
		return (this == FRONT_COVER || this == INSIDE_FRONT_COVER || this == INSIDE_BACK_COVER || this == BACK_COVER);
	}
		
	public boolean isFront() {
		return (this.equals(FRONT_COVER) || this == INSIDE_FRONT_COVER); 
	}
	
	public boolean isBack() {
		return (this == BACK_COVER || this == INSIDE_BACK_COVER); 
	}
	
	/**
	 * Determine if the page type is a front or back cover page
	 * 
	 * @return	A true/false value
	 */
	public boolean isOutsideCover() {
		return (this == BACK_COVER || this == FRONT_COVER); 
	}
	
	public boolean isInsideCover() {
		return (this == INSIDE_FRONT_COVER || this == INSIDE_BACK_COVER); 
	}
	
	/**
	 * Gets the default order to be applied when listing these types of pages
	 * @return
	 */
	public int getDisplayOrder() {
		return displayOrder;
	}
}
