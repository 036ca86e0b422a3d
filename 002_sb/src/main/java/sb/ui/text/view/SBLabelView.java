package sb.ui.text.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.GlyphView;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LabelView;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.TabExpander;
import javax.swing.text.View;

import org.apache.log4j.Logger;

import sb.editor.comp.ChainEditorPane;
import sb.editor.comp.ShapeRenderer;
import sb.model.LineStyle;
import sb.ui.print.PrintSurface;
import sb.ui.text.GlyphPainterWithKerning;
import sb.util.ExceptionHandler;

public class SBLabelView extends LabelView
{
	/**
	 * Characters after which a line may be broken. A hyphen-minus is included.
	 */
	static final char [] DASH_CHARS = { '-', '\u2012', '\u2013', '\u2014', '\u2015',
											'\u2053' };
	protected GlyphPainterWithKerning painter;
	int labelX;
    
    public SBLabelView(Element elem)
    {
        super(elem);
	}

	public void paint(Graphics g, Shape allocation) 
	{
		   paintFixed(g, allocation);
		   
		   try
		   {
			   // here we don't paint any underline if it is l/s att break (i.e. new line) 
			   String s = this.getDocument().getText(this.getStartOffset(), this.getEndOffset()-this.getStartOffset());
			   // The newline check only skips the custom underline and double strike. paintFixed
			   // has already painted glyphs, highlights and the standard underline.
			   if(s.equals("\n"))
				   return;
		   }
		   catch (BadLocationException ex)
		   {
				ExceptionHandler.handle(ex);
		   }
		   
		   LineStyle ls = (LineStyle) this.getElement().getAttributes().getAttribute("UnderlineLineStyle");
		   if ((ls != null) && (! ls.equals(LineStyle.NONE))) {
			   
			   Color col = (Color)
					   		this.getElement().getAttributes().getAttribute("UnderlineLineColor");
			   if (col == null)
			   {
				   col = Color.black;
			   }
			   
			   drawUnderline(g, allocation.getBounds(), col, ls);
		   }
		   
		   // double strike through
		   Boolean doubleStrike = (Boolean)
		                          this.getElement().getAttributes().getAttribute("DoubleStrikeThrough");
		   if ((doubleStrike != null) && (doubleStrike))
		   {
			   Rectangle r = allocation.getBounds();
			   int centerY = r.y + (r.height / 2);
			   int shift = 1;
			   // Lines sit shift pixels above and below the centre: 1 below size 16, otherwise 2.
			   // At size 16 and a centre at y=10, they are drawn at 8 and 12.
			   if (StyleConstants.getFontSize(getElement().getAttributes()) >= 16)
				   shift++;
			   g.drawLine(r.x, centerY - shift, r.x + r.width, centerY - shift);
			   g.drawLine(r.x, centerY + shift, r.x + r.width, centerY + shift);
		   }
	}

	// just like GlyphView.paint except the wl/sk are always black
	public void paintFixed(Graphics g, Shape a)
	{
        int p0 = getStartOffset();
        int p1 = getEndOffset();

        Rectangle alloc = (a instanceof Rectangle) ? (Rectangle)a :
                          a.getBounds();
		Color bg = getBackground();
        Color fg = getForeground();

		if (bg != null) {
		    g.setColor(bg);
		    // The fill starts one pixel below the top and is one pixel shorter, leaving the top
		    // row unpainted.
		    g.fillRect(alloc.x, alloc.y + 1, alloc.width, alloc.height - 1);
		}

        g.setColor(fg);
        checkPainter();
        GlyphPainter painter = getGlyphPainter();
        painter.paint(this, g, a, p0, p1);

        // paint strikethrough and underline as necessary
        paintHighlights(g, a);
        boolean underline = isUnderline();
        boolean strike = isStrikeThrough();

		if(underline || strike)
		{	
			int x0 = alloc.x;
			int p = getStartOffset();
			if (p != p0) 
				x0 += (int) painter.getSpan(this, p, p0, getTabExpander(), x0);
		
			int x1 = alloc.x + alloc.width;
			x1 = Math.min(x1, alloc.x + alloc.width);
			int y = alloc.y + alloc.height
					- (int) painter.getDescent(this);
			int yTmp = y;
			
			// bold underlining is currently switched off
			boolean bold = false;
			if(bold)
			{
				Graphics2D g2 = (Graphics2D)g;
				g2.setStroke(new BasicStroke (2.0f));
			}
			if (underline) 
			{
				if (bold) {
					yTmp++;
				} // if bold
				
				g.drawLine(x0, yTmp, x1, yTmp);
			}

		if (strike) 
		{
		    // The strike line is measured up from the underline position by 30% of the ascent.
		    // With an ascent of 20, it sits round(6.0)=6 pixels higher.
		    yTmp = yTmp - Math.round(painter.getAscent(this) * .30f);
			g.drawLine(x0, yTmp, x1, yTmp);
		}
	}
    }
	
    // paints the highlighted part of the text in the selection foreground color
    protected void paintHighlights(Graphics g, Shape a) {
    Color oldColor = g.getColor();
    Component c = getContainer();
    int p0 = getStartOffset();
    int p1 = getEndOffset();
    Color fg = getForeground();
    GlyphPainter painter = getGlyphPainter();
    JTextComponent tc = (JTextComponent) c;
    if (tc == null) {
        return;
    }
    Color selFG = tc.getSelectedTextColor();
    // if foreground and selected (hilite) foreground are the same
    // then try darker foreground and fall back to brighter
    if (selFG == null || selFG.equals(fg)) {
		selFG = fg.darker();
		if (selFG.equals(fg))
			selFG = fg.brighter();
	}
	// if the highlighter is null, or foreground color and hilite
	// foreground color are the same, do nothing
	if ( (tc.getHighlighter() != null) && 
		(selFG != null) && (!selFG.equals(fg)) )
	{
		Highlighter.Highlight[] hilites = tc.getHighlighter().getHighlights();
        if (hilites.length != 0) {
		int hCount = hilites.length;
		for (int i = 0; i < hCount ; i++) {
			Highlighter.Highlight hilite = hilites[i];
			int hilite_start = hilite.getStartOffset();
			int hilite_end = hilite.getEndOffset();
			if((hilite_start <= p1) && (hilite_end >= p0)) {
				// A fully covered view repaints its whole range and stops at the first such
				// highlight.
				if((hilite_start <= p0) && (hilite_end >= p1)) {
					// we are completely highlighted
					if (c instanceof JTextComponent) {
						Highlighter hh = tc.getHighlighter();
						if ((hh instanceof LayeredHighlighter)
							&& (tc.getCaret() != null)) {
							((LayeredHighlighter)hh).paintLayeredHighlights
								(g, p0, p1, a, tc, this);
						}
					}
					g.setColor(selFG);
					painter.paint(this, g, a, p0, p1);
					break;
				} else {
					// we are only partially highlighted - assuming multiple
					// highlights are not allowed to intersect, there should
					// be only one subset of this range involved here
					hilite_start = Math.max(p0, hilite_start);
					hilite_end = Math.min(p1, hilite_end);
					if (c instanceof JTextComponent) {
						Highlighter hh = tc.getHighlighter();
						if ((hh instanceof LayeredHighlighter)
							&& (tc.getCaret() != null)) {
						((LayeredHighlighter)hh).paintLayeredHighlights
								(g, p0, p1, a, tc, this);
						}
					}
					g.setColor(selFG);
					painter.paint(this, g, a, hilite_start, hilite_end);
				}
			}
		}
	}
	}
    // The caller's colour is restored on every path that reaches the highlight loop.
    g.setColor(oldColor);
    }
	
    // On a print surface, wl/sk text is painted black
    public Color getForeground()
    {
        // Only views carrying "sbkw" or "sbwl" are affected. Others always use the inherited
        // colour.
        if ( (this.getAttributes().getAttribute("sbkw") == null) &&
             (this.getAttributes().getAttribute("sbwl") == null) )
        {
            return(super.getForeground());
        }
        else if (isParentPrintSurface())
        {
            return(Color.BLACK);
        }
        else
        {
            return super.getForeground();
        }
    }

	public boolean isUnderline() {
		// Same rule as getForeground. On a print surface these views lose their standard
		// underline.
		if ( (this.getAttributes().getAttribute("sbkw") == null) &&
			 (this.getAttributes().getAttribute("sbwl") == null) )
		{
			return(super.isUnderline());
		}
		else if (isParentPrintSurface())
		{
			return false;
		}
		else
		{
			return super.isUnderline();
		}
	}

	protected boolean isParentPrintSurface()
	{
        // parent (or an ancestor) -- does not have to be immediate parent
		Component c = this.getContainer();

		// a good measure to say we are on a print surface if the first
		// container of the view is an editor pane fooling around to fit
		// layout of the shapes -- needs to print black
		if(c instanceof ChainEditorPane)
		{
			ChainEditorPane edit = (ChainEditorPane)c;
			return (edit.isPrintable());
		}

		// container not an editor pane, crawl through ancestors
		for (; c != null; c = c.getParent())
        {
            if (c instanceof PrintSurface)
            {
                return(true);
            }
        }

		// not a print surface
        return(false);
	}

	public float getPreferredSpan(int axis)
	{  
		// a view at the very end of the document, not starting its paragraph, is one unit high
		if((getStartOffset() > 0 )&& (getStartOffset() == this.getDocument().getLength() ) 
			&& (axis == View.Y_AXIS) 
			&& (this.getElement().getParentElement().getStartOffset() != this.getStartOffset()) ) { 
			return (float)1;
		}
		float span = super.getPreferredSpan(axis);
		// add extra height for thick underline styles
		LineStyle ls = (LineStyle) this.getElement().getAttributes().getAttribute("UnderlineLineStyle");
		// Thick underline styles add their full size to the height so the stroke drawn by
		// drawUnderline stays inside the allocation.
		if ( (axis == View.Y_AXIS) && (ls != null) && (ls.getSize() > 1)) {
			span += ls.getSize();
		}
		
		try 
		{
				if ( axis == View.X_AXIS) {
			   		Element el = this.getElement();
				    // This uses the whole element's offsets, not the view's, so it checks whether
				    // the element is only a newline. Such a view takes no width.
				    String text = this.getDocument().getText(el.getStartOffset(), el.getEndOffset()-el.getStartOffset());
		        	if (text.equals("\n")) 
	    	          	return 0;
				}

		} 
		catch (BadLocationException ex) 
		{
			Logger.getLogger(getClass()).error("", ex);
		}
	    return span;

	}

	// in order to make the mouse cursor work nice to set the 
	// caret position by mouse click this method has been overridden
	public int viewToModel(float x, float y, Shape allocation, Position.Bias[] biasReturn)
	{
        try 
        {
        	int realx = Math.round(x);
			String text = this.getDocument().getText(this.getStartOffset(), this.getEndOffset()-this.getStartOffset());
            
            

        	// Single-character views other than a tab map every point to their start offset. A
        	// single tab, or a failed text read, falls through to the default mapping with the
        	// unrounded x.
        	if(getEndOffset() - getStartOffset() != 1)
        	{
	            int res = super.viewToModel(realx, y, allocation, biasReturn); 

	    	    // A hit at the end offset of text ending in a newline is pulled back by one, so
	    	    // the caret lands before the newline, not after it.
	    	    if ((res == getEndOffset()) && (  text.charAt(text.length()-1) == '\n'   )) {
    		    	res--;
    	    	}
	           return res;
            }
         	else 
            {
       	    	if (! "\t".equals(text) )
            	{
	    	    	return getStartOffset();
	    		}
		    }
      	}
      	catch (BadLocationException ex)
        {
    		Logger.getLogger(getClass()).error("", ex);
        }
        return super.viewToModel(x, y, allocation, biasReturn);
	}
	
	// draw wl/sk with LineStyle
	protected static void drawUnderline(Graphics g, Rectangle rect, Color color, LineStyle style)
	{
	   		g.setColor(color);
	   
	        // draw wl/sk
	        Stroke oldStroke = ((Graphics2D)g).getStroke();
			((Graphics2D)g).setStroke(ShapeRenderer.getStroke(style.getSize(), 1, false));			
			int x1 = rect.x;
			int x2 = x1 + rect.width ;
			// The stroke is centred half its width above the bottom edge, so it ends at the
			// allocation's bottom. With y=0, height=20 and size 3, y1=round(18.5)=19.
			int y1 = Math.round(rect.y + rect.height - (style.getSize() / 2f));
			int y2 = y1;
			
			// take care a special cases for multi point and long dash
			if( style.equals(LineStyle.THREE_POINT_MULTI) ) {
				BasicStroke stroke = new BasicStroke (1f);
				((Graphics2D)g).setStroke(stroke);
				g.drawLine(x1, y1 - 2, x2, y2 - 2);
				g.drawLine(x1, y1 + 2, x2, y2 + 2);
			
			} else if( style.equals(LineStyle.FOUR_AND_QUARTER_MULTI_UP) ) {
				BasicStroke stroke = new BasicStroke (2.5f);
				((Graphics2D)g).setStroke(stroke);
				g.drawLine(x1, y1 - 2, x2, y2 - 2);
				stroke = new BasicStroke (1f);
				((Graphics2D)g).setStroke(stroke);
				g.drawLine(x1, y1 + 1, x2, y2 + 1);
			
			} else if( style.equals(LineStyle.FOUR_AND_QUARTER_MULTI_DOWN) ) {
				BasicStroke stroke = new BasicStroke (1f);
				((Graphics2D)g).setStroke(stroke);
				g.drawLine(x1, y1 - 2, x2, y2 - 2);
				stroke = new BasicStroke (2.5f);
				((Graphics2D)g).setStroke(stroke);
				g.drawLine(x1, y1 + 1, x2, y2 + 1);
			
			} else if( style.equals(LineStyle.SIX_POINT_MULTI) ) {
				BasicStroke stroke = new BasicStroke (1f);
				((Graphics2D)g).setStroke(stroke);
				g.drawLine(x1, y1 - 3, x2, y2 - 3);
				g.drawLine(x1, y1 + 3, x2, y2 + 3);
				stroke = new BasicStroke (2f);
				((Graphics2D)g).setStroke(stroke);
				g.drawLine(x1, y1 , x2, y2 );
			
			} else if( style.equals(LineStyle.DASHED_ONE_POINT) ) {
				BasicStroke stroke = new BasicStroke (1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[] {1, 1}, 0);
				((Graphics2D)g).setStroke(stroke);
				g.drawLine(x1, y1, x2, y2);
			
			} else {
				g.drawLine(x1, y1, x2, y2);        
			}
			// restore old stroke
			((Graphics2D)g).setStroke(oldStroke);
	}
	
    /**
     * Determines the desired span when using the given tab expansion
     * implementation.
     *
     * @param x the position the view would be located based on
     *   the span it has already used for rendering
     * @param expander how to expand tabs
     * @return the desired span
     * @see TabExpander
     */
	public float getTabbedSpan(float x, TabExpander expander)
	{
		return super.getTabbedSpan(x, expander);
	}

	public float getCharWidth() {

	 // Width of one hyphen in this view's font.
	 return Toolkit.getDefaultToolkit().getFontMetrics(getFont()).stringWidth("-");
	}
	
	public int getBreakWeight(int axis, float pos, float len) {
     int start = getStartOffset();
     // a carriage return forces a break; without a glyph painter
     // (e.g. an empty Paragraph) the default weight is used
     if(getGlyphPainter() != null) 
     {
		// A carriage return anywhere in the part that fits forces a break there.
		int length = getGlyphPainter().getBoundedPosition(this, start, pos, len) - start;
	    try 
	    {
		    String text = getElement().getDocument().getText(start, length);
		    if(	text.indexOf('\r') >= 0)
				return (ForcedBreakWeight);
	    } 
	    catch (Exception ex) 
	    {
			Logger.getLogger(getClass()).error("", ex);
	    }
	}	
  return(super.getBreakWeight(axis, pos, len));    
   }
   
   protected void checkPainter()
   {
        try {
		int start = getStartOffset();
		int len = getEndOffset() - start;
    	String text = getElement().getDocument().getText(start, len);
				        
        // An editor-supplied kerning painter is kept and only given the current text. Otherwise a
        // new kerning painter is created on every call.
        if (getGlyphPainter() instanceof GlyphPainterWithKerning) {
        // a kernable painter has been passed to the view
        // and therefore the calling editor is kernable-aware
        // hence use the karnable painter
    		painter = (GlyphPainterWithKerning) getGlyphPainter();
			painter.setText(text);
			setGlyphPainter(painter);
        } else {
            // the editor did not supply a kerning painter; tabs keep the
            // default painter, other text gets a kerning one
      	    if (text.equals("\t")) {
      	    	super.checkPainter();
      	    } else {
        	    painter = new GlyphPainterWithKerning(text, getFont());
		    	setGlyphPainter(painter);
		    }
		    
		}
        }
        catch (BadLocationException ex) {
		// this should not have happened!!!
		super.checkPainter();
		return;
		}
    }

	public View breakView(int axis, int p0, float pos, float len) {
        if(axis == View.X_AXIS) {
            checkPainter();
            int p1 = getGlyphPainter().getBoundedPosition(this, p0, pos, len);
            int breakSpot = getBreakSpot(p0, p1); 
            p1 = (breakSpot == -1)?p1:breakSpot;

            // A break covering the whole view returns this view instead of a fragment.
            if(p0 == getStartOffset() && p1 == getEndOffset()) {
                return this;
            }
            GlyphView v = (GlyphView) createFragment(p0, p1);
            return v;
        }
        return this;
    }
    
    // return a position between p0 and p1 to break the label 
    // use white space & dash
    private int getBreakSpot(int p0, int p1) {
		return getBreakSpotUseWhitespace(p0, p1);
    }
  

    /**
     * Offsets returned are just after the whitespace or dash, so the dash stays on the current
     * line. Example: p0=10, p1=15 and a space at offset 15 gives 16. Returns -1 when nothing
     * qualifies, and breakView then keeps p1.
     */
    private int getBreakSpotUseWhitespace(int p0, int p1) {

	try {
		if(p1 < getEndOffset()) {
			// Reads one character past p1, so whitespace at p1 itself can end the line. A dash at
			// p1 is skipped below, because breaking after it would need one more character than
			// fits.
			String s = getDocument().getText(p0, p1-p0+1);
			// moving backward from the end of the string
			// to find a white space, when found return
	    	for(int i = s.length()-1; i >= 0; i--) {
	    		char ch = s.charAt(i);
				if(Character.isWhitespace(ch)) {
					return(i+1+p0);
				}
				// a dash counts only if it is not at the end of the string
				else if((i < (s.length()-1)) && isDash(ch)) {
					return(i+1+p0);
				}
			} // ends for
			return(-1);
		} else { 
			// When p1 is the view's end there is no character past it, so the range stops at p1
			// and a dash in the last position also counts.
			String s = getDocument().getText(p0, p1-p0);
			// p1 is at the end of the string so p1-1 can be whitespace
			// moving backward from the end of the string to find a white space, and return
	    	for(int i = s.length()-1; i >= 0; i--) {
	    		char ch = s.charAt(i);
				if(Character.isWhitespace(ch)) 
					return(i+1+p0);
				else if(isDash(ch)) 
					return(i+1+p0);					
					
			} // ends for
			return(-1);
		} // ends else

	} catch (BadLocationException ex) {
    	Logger.getLogger(getClass()).error("", ex);
    	return(-1);
    }
  }

  public static boolean isDash(char c) {
  for (int i = 0; i < DASH_CHARS.length; i++) {
    if (c == DASH_CHARS[i]){
		return true;
	}
  }
  return(false);
  }
}
