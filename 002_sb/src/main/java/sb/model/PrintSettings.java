package sb.model;

/**
 * Definition for print settings
 * 
 */
public class PrintSettings {

	protected String printerName;
	protected boolean isManualDuplex = true; // defaults to true
	protected boolean isAutomaticDuplex = true; // defaults to true
	protected int printWhat;
	protected boolean isIncludeCovers = true; // when set to true, will print
	// front and back covers by default for a book print
	protected int numberOfCopies;
	protected int pageRange;
	protected boolean isBookDefautSettings = true; // defaults to true
	protected Paper paper;
	protected int binding;

	/**
	 * Get the name of the chosen printer to print to
	 * 
	 * @return Value of the default printer in string format
	 */
	public String getPrinterName() {
		return printerName;
	}

	/**
	 * Set the name of the printer to print to
	 * 
	 * @param printerName
	 *            Printer name string to assign to the print settings
	 */
	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	/**
	 * Determine if manual duplexing is enabled
	 * 
	 * @return Boolean that indicates the value of the flag for manual duplexing
	 */
	public boolean isManualDuplex() {
		return isManualDuplex;
	}

	/**
	 * Determine if automatic duplexing is enabled
	 * 
	 * @return A boolean that indicates the value of the flag for automatic
	 *         duplexing
	 */
	public boolean isAutomaticDuplex() {
		return isAutomaticDuplex;
	}

	/**
	 * Set the value of the flag for manual duplexing
	 * 
	 * @param isManualDuplex
	 *            The value to assign to the flag for manual duplexing
	 */
	public void setManualDuplex(boolean isManualDuplex) {
		this.isManualDuplex = isManualDuplex;
	}

	/**
	 * Set the value of the flag for automatic duplexing
	 * 
	 * @param isAutomaticDuplex
	 *            The value to assign to the flag for automatic duplexing
	 */
	public void setAutomaticDuplex(boolean isAutomaticDuplex) {
		this.isAutomaticDuplex = isAutomaticDuplex;
	}

	/**
	 * Get the page type or type of object to print
	 * 
	 * @return Value of what page to print
	 */
	public int getPrintWhat() {
		return printWhat;
	}

	/**
	 * Set the value for the page type or type of object to print
	 * 
	 * @param printWhat
	 *            Value to assign to set which page/set of pages to print
	 */
	public void setPrintWhat(int printWhat) {
		this.printWhat = printWhat;
	}

	/**
	 * Determine if covers should be included
	 * 
	 * @return Boolean flag that indicates if covers should be included
	 */
	public boolean isIncludeCovers() {
		return isIncludeCovers;
	}

	/**
	 * Set the boolean value that indicates if the cover pages should be
	 * included
	 * 
	 * @param isIncludeCovers
	 *            Boolean value to assign to determine if cover pages should be
	 *            included
	 */
	public void setIncludeCovers(boolean isIncludeCovers) {
		this.isIncludeCovers = isIncludeCovers;
	}

	/**
	 * Get the number of copies to print
	 * 
	 * @return Integer value that specifies the number of copies to print
	 */
	public int getNumberOfCopies() {
		return numberOfCopies;
	}

	/**
	 * Set the integer number of copies to print
	 * 
	 * @param numberOfCopies
	 *            An integer value to assign to the number of copies
	 */
	public void setNumberOfCopies(int numberOfCopies) {
		this.numberOfCopies = numberOfCopies;
	}

	/**
	 * Get the page range needed to be printed
	 * 
	 * @return Integer value of the page range setting
	 */
	public int getPageRange() {
		return pageRange;
	}

	/**
	 * Set the page range setting
	 * 
	 * @param pageRange
	 *            Integer value to assign to the page range to print
	 */
	public void setPageRange(int pageRange) {
		this.pageRange = pageRange;
	}

	/**
	 * Determine if the book default setting should be used
	 * 
	 * @return A boolean value to indicate if the book default should be used as
	 *         the print setting
	 */
	public boolean isBookDefautSettings() {
		return isBookDefautSettings;
	}

	/**
	 * Set the default book settings
	 * 
	 * @param isBookDefautSettings
	 *            Booleon value of the book default settings
	 */
	public void setBookDefautSettings(boolean isBookDefautSettings) {
		this.isBookDefautSettings = isBookDefautSettings;
	}

	/**
	 * Get the paper size to print on
	 * 
	 * @return The variable representing the paper print size
	 */
	public Paper getPaper() {
		return paper;
	}

	/**
	 * Set the paper size to print on
	 * 
	 * @param paper
	 *            The variable which represents the paper size to assign when
	 *            printing
	 */
	public void setPaper(Paper paper) {
		this.paper = paper;
	}

	/**
	 * Get the binding setting for printing
	 * 
	 * @return The binding flag value
	 */
	public int getBinding() {
		return binding;
	}

	/**
	 * Set the binding setting for printing
	 * 
	 * @param binding
	 *            The binding flag value
	 */
	public void setBinding(int binding) {
		this.binding = binding;
	}

}
