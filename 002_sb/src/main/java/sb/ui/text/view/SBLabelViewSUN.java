package sb.ui.text.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.LabelView;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.TabExpander;
import javax.swing.text.View;

import sb.editor.comp.ShapeRenderer;
import sb.model.LineStyle;
import sb.util.SBEditorKit;

public class SBLabelViewSUN extends LabelView
{
	private SBEditorKit parentKit = null; 

    public SBLabelViewSUN(Element elem, SBEditorKit kit) 
    {
        super(elem);
	parentKit = kit;
	}

	public void paint(Graphics g, Shape allocation) 
	{
		   if (parentKit == null) 
		   {
			super.paint(g, allocation);
		   } else if ( (getStartOffset() >= parentKit.getTextStartOffset() ) && (getEndOffset() <= parentKit.getTextEndOffset()) )
		   {
		   			// actually, this LabelView is painted within doc start offset and end offset
			super.paint(g, allocation);
		   }

		   try
		   {
			   // here we don't paint any underline if it is l/s att break (i.e. new line) 
			   String s = this.getDocument().getText(this.getStartOffset(), this.getEndOffset()-this.getStartOffset());
			   if(s.equals("\n"))
			   {
				   return;
			   }
		   } catch (BadLocationException ex)
		   {
		   	throw new RuntimeException(ex);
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
			   if (StyleConstants.getFontSize(getElement().getAttributes()) >= 16)
				   shift++;
			   g.drawLine(r.x, centerY - shift, r.x + r.width, centerY - shift);
			   g.drawLine(r.x, centerY + shift, r.x + r.width, centerY + shift);
		   }
	}

	public float getPreferredSpan(int axis)
	{
		// views before the text start take no space
		if ((parentKit != null) && (parentKit.getTextStartOffset() > getStartOffset()))
		{
			return 0;	
		}
		float span = super.getPreferredSpan(axis);
		LineStyle ls = (LineStyle) this.getElement().getAttributes().getAttribute("UnderlineLineStyle");
		if ( (axis == View.Y_AXIS) && (ls != null) && (ls.getSize() > 1)) {
			span += ls.getSize();
		}
		
		try 
		{
				if ( axis == View.X_AXIS) {
					   Element el = this.getElement();
					   String text = this.getDocument().getText(el.getStartOffset(), el.getEndOffset()-el.getStartOffset());
					   if (text.equals("\n")) {
						  return 0;
					   }
				}

		} 
		catch (BadLocationException ex) 
		{
			throw new RuntimeException(ex);
		}
	        return span;

	}

	public float getMinimumSpan(int axis) 
	{
		// views before the text start take no space
		if ((parentKit != null) && (parentKit.getTextStartOffset() > getStartOffset()))
		{
			return 0;
		}
		return super.getMinimumSpan(axis);
	}

	public float getMaximumSpan(int axis) 
	{
		// views before the text start take no space
		if ((parentKit != null) && (parentKit.getTextStartOffset() > getStartOffset()))
		{
			return 0;
		}
		return super.getMaximumSpan(axis);
	}

	// in order to make the mouse cursor work nice to set the 
	// caret position by mouse click this method has been overridden
	public int viewToModel(float x, float y, Shape allocation, Position.Bias[] biasReturn)
	{
           if(getEndOffset() - getStartOffset() == 1)
           {
    		   return getStartOffset();
    	   }

    	   return super.viewToModel(x, y, allocation, biasReturn);
	}
	
	public Shape modelToView(int pos, Shape allocation, Position.Bias bias)
	                         throws BadLocationException
	{

		Shape s = super.modelToView(pos, allocation, bias);
		// turn off all modelToView's that are not in doc
		if ((parentKit != null) && (	((pos < parentKit.getTextStartOffset()) || (pos > parentKit.getTextEndOffset()))   ))
		{
			s = new Rectangle(0, 0, 0, 0);	
		}
	   return s;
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
			int y1 = (int) (rect.y + rect.height - (style.getSize() / 2f));
			int y2 = y1;
			
			// take care a special cases for multi point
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
		if ((parentKit == null) || (this.getEndOffset() > parentKit.getTextStartOffset()))
		{
			return super.getTabbedSpan(x, expander);
		} else
		{
			return 0;
		}
	}
	
	public int getBreakWeight(int axis, float pos, float len) 
	{
     int start = getStartOffset();
	 int length = getGlyphPainter().getBoundedPosition(this, start, pos, len) - start;
	    try 
	    {
		    String text = getElement().getDocument().getText(start, length);
		    if(	text.indexOf('\r') >= 0)
				return (ForcedBreakWeight);
	    } 
	    catch (Exception ex) 
	    {
	    	throw new RuntimeException(ex);
	    }
	 return(super.getBreakWeight(axis, pos, len));    
   }
}
