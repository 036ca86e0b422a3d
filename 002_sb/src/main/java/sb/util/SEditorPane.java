/*
 * Extends the Swing editor pane with text statistics, zoom-aware repainting, font scaling and two
 * keyboard behaviours. countAll and the count methods store their results in fields that the
 * getters read back, so the getters only reflect the last count. setText rebuilds an SBDocument
 * through the editor kit and carries the fixed section sizes of the root LinkedBlockView over to
 * the new view tree. A shared key listener turns Shift+Enter into a line break, and
 * processKeyBinding swallows the backspace character that follows Ctrl+H.
 */
package sb.util;

import java.awt.ComponentOrientation;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.Reader;
import java.io.StringReader;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Locale;

import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.Utilities;

import sb.kit.XMLStyledDocument;
import sb.ui.text.view.LinkedBlockView;
import sb.util.bundle.LocaleBundle;

@SuppressWarnings("serial")
public class SEditorPane extends JEditorPane {
	
	/**
	 * Word separators for getWordCount; apostrophe and hyphen are included, so "don't" counts as
	 * two words.
	 */
	public static final char[] BREAK_CHARS = new char[] {' ', '\n', '\t', ',', '.', ';', ':', '"', '\'', '-'};
	
	private int wordCount;
	private int lineCount;
	private int paraCount;
	private int charCount;
	private int spaceCount;
	private int charCountWithoutSpaces;
	private double zoom = 1.0d;
	private boolean replaceInvoked;
	
	 /**
	  * One static listener instance is shared by every pane. Shift+Enter on an XMLStyledDocument
	  * calls insertLineBreak at the caret position.
	  */
	 protected static KeyAdapter lineBreakListener  = new KeyAdapter() {
         @Override
	    public void keyTyped(KeyEvent e) {   	    	
	    	if (e.getSource()instanceof SEditorPane) {	    		
	    		SEditorPane pane = (SEditorPane)e.getSource();
	    		if (e.isShiftDown() && e.getKeyChar() == '\n' && pane.getDocument() instanceof XMLStyledDocument) { 	        		
	        		XMLStyledDocument doc =  (XMLStyledDocument)pane.getDocument();        		
	        		try {
						doc.insertLineBreak(pane.getCaretPosition());
						pane.setCaretPosition(pane.getCaretPosition());
					} 
	        		catch(BadLocationException ex) {
	        			ExceptionHandler.handle(ex);
					}
	        	}
	        }
	    }
	};
	
	public SEditorPane() {
	   this(null, null);
	}
	
	
	/**
	 * When the locale is null, localize is skipped entirely, so id is ignored as well.
	 */
	public SEditorPane(Locale local, String id) {
		if (local!=null)
		    localize(local, id);		
		this.addKeyListener(lineBreakListener);		
	}
	
	public void localize(Locale local, String id) {
		// A null id keeps the current text, but the orientation is still applied.
		if (id != null) {
			String initialText = LocaleBundle.loadText(id);
			setText(initialText);
		}
		ComponentOrientation ce = ComponentOrientation.getOrientation( local );
	    this.setComponentOrientation(ce);
	}
	
	public void countAll() {
		countChars(); countWords(); countLines(); countParagraphs();
	}
	
	public int getWordCount() {
		return wordCount;
	}
	
	public int getLineCount() {
		return lineCount;
	}	
	
	public int getSpaceCount() {
		return spaceCount;
	}
	
	public int getCharCount() {
		return charCount;
	}
	public int getCharCountwithoutSpaces() {
		return charCountWithoutSpaces;
	}
	
	/**
	 * Counts every character except '\n'; any other whitespace, such as tabs, counts both as a
	 * character and as a space. For example, "a b\nc" gives charCount 4, spaceCount 1 and
	 * charCountWithoutSpaces 3. On an exception the partial count is returned.
	 */
	public int countChars() {
		charCount = 0;
		spaceCount = 0;
		try {
			int len = this.getDocument().getLength();
			if (len==0)
				return 0;
			StringCharacterIterator sci = new StringCharacterIterator (getDocument().getText(0, len));
			char ch = sci.current();	
			while (ch != CharacterIterator.DONE) {
				// line breaks are not counted
				if (ch != '\n') {
					if (Character.isWhitespace(ch))
						spaceCount ++;
					charCount++;
				}
				sci.next();
				ch = sci.current();
			}
		  charCountWithoutSpaces = charCount - spaceCount;
		} 
		catch (Exception ex)
		  {
			  return charCount;
		  }
		return charCount;
	}

	
	public int countWords() {
		// Delegates to the static getWordCount over the whole text; on failure it returns 0 and
		// wordCount keeps its old value.
		int len = getDocument().getLength();
		try {
			String text =  getDocument().getText(0, len);
			wordCount = getWordCount(text);
			return wordCount;		
		} 
		catch(BadLocationException ex) {
			ExceptionHandler.handle(ex);
		}
		return 0;
	}

	
	/**
	 * Counts visual rows rather than newline characters, because Utilities.getRowEnd works from
	 * the pane's layout, so a wrapped paragraph yields several lines.
	 */
	public int countLines() {
		int len = getDocument().getLength();

		lineCount = 0;
		int offset = 0;
		try{
			while (offset < len) {
				int end = Utilities.getRowEnd(this, offset);
				if(end < 0) {
					break;
				}
				lineCount++;
				// Steps past the row end, capped at len so the loop ends on the last row.
				offset = Math.min(end + 1, len);
			}
		} 
		catch(BadLocationException ex) {
			ExceptionHandler.handle(ex);
		}
		return lineCount;
	}
	
	/**
	 * Provides the paragraph number of the text component
	 * @return the paragraph count
	 */
	public int countParagraphs() {
		int len = getDocument().getLength();
		paraCount = 0;
		int offset = 0;
		// Jumps from each paragraph element to its end offset; any exception returns the
		// paragraphs counted so far.
		while (offset < len) {
			try {
			    Element elem = Utilities.getParagraphElement(this, offset);			    
			    offset = elem.getEndOffset();
			    ++paraCount;
		    }	
		    catch(Exception ex) {
			  return paraCount;
		    }
		}
		return paraCount;
	}
	
	public static boolean isBreakChar(char ch) {		
		for (int i = 0; i < BREAK_CHARS.length; i++) {
			if (BREAK_CHARS[i]== ch) return true;
		}
		return false;
	}

   public static int getWordCount(String text) {
		// All-blank text returns 0 before any charAt call.
		if (text.trim().length()== 0) return 0;
		int wordCount = 0;
		int len = text.length();
		String subWord = "";
		int start;
		start = 0;
		// Skips leading separators; text made only of separators, such as "...", returns 0.
		while (isBreakChar(text.charAt(start))) {
			if (++start >= len)
				return 0;
		}
		// A word is counted when a separator ends a non-empty run. For "Hi, there.", the ',' ends
		// "Hi" (1) and the '.' ends "there" (2).
		for (int j = start; j < len; j++) {
			char c = text.charAt(j);
			if (isBreakChar(text.charAt(j))) {				
					if (subWord.length() > 0) {
						subWord = "";					
						wordCount ++;
					}
				} else subWord += c;
		}
		// Counts a final word that no separator closes.
		if (subWord.length() != 0) wordCount++;

		return wordCount;
	}
   
   public double getZoom() {
	   return zoom; 
   }
   
   public void setZoom(double zoom) {
	   this.zoom = zoom;
   }

   @Override
   public void setText(String t) {
	    try {
	      // Reads the text into a fresh SBDocument through the kit. This expects the root view's
	      // first child to be a LinkedBlockView.
	      if (this.getDocument() instanceof SBDocument) {
	    	  LinkedBlockView bv = (LinkedBlockView) this.getUI().getRootView(this).getView(0);
	    	  float[] widths = bv.getFixedWidths();
	    	  float[] heights = bv.getFixedHeights();
	    	  SBDocument doc = new SBDocument();
	    	  if (t != null && t.length() > 0) {
		      Reader r = new StringReader(t);		
		      EditorKit kit = getEditorKit();      
		      kit.read(r, doc, 0);
	    	  }
		      this.setDocument(doc);
	    	  // The new document creates a new view tree, so the saved section widths and heights
	    	  // are applied to the new block view.
	    	  if (widths != null) {
	    		  bv = (LinkedBlockView) this.getUI().getRootView(this).getView(0);
	    		  bv.initSections(widths, heights);
	    	  }
	      }
	      else 
	        super.setText(t);
	    }
	    catch (Exception ex) {
	    	// Content that starts with <html> is reported as the old HTML-based format instead of
	    	// printing the original exception.
	    	if (t.trim().startsWith("<html>"))
	    	   new BadLocationException("Incorrect content format! The content is old HTML based text.", 0).printStackTrace();
	    	else ex.printStackTrace();	    	
	    }
   }
   
   @Override
   public void repaint(long tm, int x, int y, int width, int height) {
	   // The scale is zoom times DPI over 72. With zoom 1 and DPI 96 it is about 1.33, so width
	   // 100 at x 0 repaints a width of 133.
	   double scale = getZoom();
	   scale *= FontConverter.DPI;
	   scale /= 72.0;
	   
	   // Above 1 the extent is enlarged, below 1 only the origin is scaled, and at exactly 1 the
	   // request passes through unchanged.
	   if (scale > 1.0f) 
		    super.repaint(tm,x,y,(int)(scale * (width+x)),(int)(scale * (height+y)));
		else if (scale < 1.0f)
		    super.repaint(tm, (int)(x * scale) ,(int)(y * scale),width + x,height + y);
		else
		    super.repaint(tm, x,y,width,height);
   }
   
   public void scaleContent(float scaleFactor) {
	      StyledDocument doc = (StyledDocument) this.getDocument();

	      Element elem = doc.getCharacterElement(0);
	      // Walks the character runs in order, converting each font size to real size, scaling it
	      // and converting it back.
	      while (elem.getStartOffset() < doc.getLength()) {	         
	         int fontSize = StyleConstants.getFontSize(elem.getAttributes());
	         fontSize = FontConverter.getRealSizeForJavaSize(fontSize);
	         fontSize = FontConverter.getJavaSizeForRealSize(getScaledFontSize(fontSize, scaleFactor));	         
	         SimpleAttributeSet textAttrs = new SimpleAttributeSet(
	                  elem.getAttributes());
	         StyleConstants.setFontSize(textAttrs, fontSize);
	         // The length is capped at the document length, and the loop stops once a run reaches
	         // past the end, which covers the trailing element.
	         doc.setCharacterAttributes(elem.getStartOffset(), Math.min(elem.getEndOffset(), doc.getLength()) - elem.getStartOffset(), textAttrs, true);
	         if (elem.getEndOffset() > doc.getLength())
	        	 break;
	         elem = doc.getCharacterElement(elem.getEndOffset());
	      }
   }
   
   protected static int getScaledFontSize(int fontSize, float scaleFactor) {
	   // For example, 12 at 1.5 gives 18, and 11 at 1.5 gives 16.5, which rounds to 17.
	   return Math.round((float)fontSize *  scaleFactor);
   }
   
   @Override
   protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition,
           boolean pressed) {
	   // Ctrl+H sets a flag so that the backspace character it produces can be recognised on the
	   // following event.
	   if (e.getKeyCode() == KeyEvent.VK_H && e.isControlDown())
		   replaceInvoked = true;  	  
	   // A typed '\b' after Ctrl+H is consumed by returning true, so no text is deleted, and the
	   // flag is cleared.
	   if (e.getKeyCode() == KeyEvent.VK_UNDEFINED &&
			   e.getKeyChar() == '\b' && replaceInvoked) {
		   replaceInvoked = false;
		   return true;
	   }
	   return super.processKeyBinding(ks, e, condition, pressed);
   }
}
