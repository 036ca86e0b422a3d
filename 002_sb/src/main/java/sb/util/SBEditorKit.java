package sb.util;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.JEditorPane;
import javax.swing.text.Document;
import javax.swing.text.ViewFactory;

import sb.kit.XMLStyledEditorKit;
import sb.ui.text.Factory;

public class SBEditorKit extends XMLStyledEditorKit {

	private boolean scalable;

	private int textStartOffset;
	private int textEndOffset = Integer.MAX_VALUE;

	
	private JEditorPane nextPane;
	
	
	
	private JEditorPane previousPane;

	protected static String defaultFontFamily = "Times New Roman";

	protected Factory defaultFactory;
	protected Cursor linkCursor;

	/**
	 * Document attribute key to get the color of the line for underlined text.
	 */
	public static final String UNDERLINE_LINE_COLOR = "UnderlineLineColor";

	/**
	 * Document attribute key to get line style of underlined text.
	 */
	public static final String UNDERLINE_LINE_STYLE = "UnderlineLineStyle";

	/** Markup elements. */
	public static final String WORD = "word";
	public static final String SBPGNM = "sbpgnm";
	public static final String SBPGREF = "sbpgref";
	
	/** Style keys. */
	public static final String DOUBLE_STRIKETHROUGH = "DoubleStrikeThrough";

	/**
	 * Document attribute key to get the width of default tab stop in point (in
	 * floating point format).
	 */
	public static final String DEFAULT_TABSTOP_WIDTH = "DefaultTabStopWidth";

	public static final Color WEBLINK_COLOR = new Color(0, 0, 0x99);
	
	public static final Color KEYWORD_COLOR = new Color(0, 0x99, 0);
	
	private static final Cursor defaultCursor = 
		Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	
	public SBEditorKit() {
		this(false);
	}

	public SBEditorKit(boolean scalable) {
		this(scalable, 0);
	}

	public SBEditorKit(boolean scalable, int startOffset) {
		this(scalable, startOffset, 3, 3);
	}
	
	public SBEditorKit(boolean scalable, int startOffset, int leftBodyInset, 
			int rightBodyInset) {		
		this(scalable, startOffset, Integer.MAX_VALUE, leftBodyInset, 
				rightBodyInset);
	}
	
	public SBEditorKit(boolean scalable, int startOffset, int endOffset, 
			int leftBodyInset, int rightBodyInset) {		
		this.scalable = scalable;
		defaultFactory = new Factory(scalable, leftBodyInset, rightBodyInset);	
		textStartOffset = startOffset;		
		textEndOffset = endOffset;
	}
	
	@Override
	public Document createDefaultDocument() {
		SBDocument doc = new SBDocument();
		return doc;
	}

	/**
	 * Gets the ViewFactory implementation that is to be used to create
	 * Views that build the View hierarchy for the document to display. 
	 *
	 * @return the ViewFactory.
	 */
	@Override
	public ViewFactory getViewFactory() {
		return defaultFactory;
	}

	/**
	 * Gets the Mouse Cursor.
	 *
	 * @return the mouse cursor.
	 */
	public Cursor getDefaultCursor() {
		if(linkCursor == null) {
			return defaultCursor;
		}
		return linkCursor;
	}

	/**
	 * Gets the hand cursor
	 *
	 * @return the hand cursor
	 */
	public Cursor getLinkCursor() {
		return linkCursor;
	}

	/**
	 * Sets the new hand cursor
	 *
	 */
	public void setLinkCursor(Cursor linkCursor) {
		this.linkCursor = linkCursor;
	}

	public int getTextStartOffset() {
		return textStartOffset;
	}

	public void setTextStartOffset(int textStartOffset) {
		this.textStartOffset = textStartOffset;
	}

	public int getTextEndOffset() {
		return textEndOffset;
	}

	public void setTextEndOffset(int textEndOffset) {
		this.textEndOffset = textEndOffset;
	}
	
	public JEditorPane getNextPane() {
		return nextPane;
	}
	
	public void setNextPane(JEditorPane nextPane) {
		this.nextPane = nextPane;
	}
	
	public JEditorPane getPreviousPane() {
		return previousPane;
	}
	
	public void setPreviousPane(JEditorPane previousPane) {
		this.previousPane = previousPane;
	}
}
