/*
 * Lays out and paints a fixed piece of text for a Swing GlyphView as one cached GlyphVector,
 * shifting glyphs by kerning pairs from a PDF font registered under the same name and style.
 * initGlyphVector builds the vector once and caches it in glyphs. Span, caret position, hit
 * testing and painting all measure against glyph x positions in that vector, treating offsets from
 * the view start as glyph indices. setText drops the cache when the text changes. The isLTR flag,
 * separate from the Bidi direction used for layout, decides how modelToView and viewToModel mirror
 * offsets.
 */
package sb.ui.text;

import com.lowagie.text.pdf.BaseFont;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.Bidi;

import javax.swing.text.BadLocationException;
import javax.swing.text.GlyphView;
import javax.swing.text.Position;
import javax.swing.text.TabExpander;

import org.apache.log4j.Logger;

import sb.biz.font.FontRegistrar;

/**
 * TODO: 
 * use logger, set rendering hints
 */

public class GlyphPainterWithKerning extends GlyphView.GlyphPainter {

    /**
     * Null means initGlyphVector must build the layout again.
     */
    protected GlyphVector glyphs;
    protected String text;
    protected Font font;
    /**
     * Set by sync from the view's font; the height, ascent and descent getters answer from
     * lmetrics instead.
     */
    protected FontMetrics metrics;
    /**
     * Line metrics of the whole text, made with the same render context as the glyphs.
     */
    protected LineMetrics lmetrics;
    /**
     * A fractional-metrics context seen while painting is stored here, so later layouts that have
     * no Graphics reuse it.
     */
    protected FontRenderContext fractionalFRC;

    // TODO: obtain via client properties
    protected boolean isLTR = true;
    
    protected static Logger logger = Logger.getLogger(GlyphPainterWithKerning.class);
    
    /**
     * Lays out at once without a Graphics, so it uses the default screen transform with fractional
     * metrics on.
     */
    public GlyphPainterWithKerning(String elementText, Font elementFont) {
        text = elementText;
        font = elementFont;

        initGlyphVector(null);
    }

    @Override
    public javax.swing.text.GlyphView.GlyphPainter getPainter(GlyphView v,
                                                              int p0, int p1) {
        return null;
    }

    /**
     * Returns the absolute distance between the glyph positions at the two offsets, so either
     * order works. Example: positions 0 and 18.5 for offsets 0 and 3 give 18.5. An empty range or
     * a missing vector gives 0.
     */
    @Override
    public float getSpan(GlyphView v, int p0, int p1, TabExpander e, float x) {
        
        // Returns immediately when the vector is already cached.
        initGlyphVector(null);

        int offs0 = p0 - v.getStartOffset();
        int offs1 = p1 - v.getStartOffset();

        if (glyphs == null || p0 == p1) {
            return 0.0f;
        } else {
            // getGlyphPosition accepts numGlyphs itself as the position after the last glyph, so
            // clamping to it keeps the index valid.
            if (offs1 > glyphs.getNumGlyphs()) {
                offs1 = glyphs.getNumGlyphs();
            }

            // TODO: we should handle case when text is from end of towards beginning 
            float x0 = (float) glyphs.getGlyphPosition(offs0).getX();
            float x1 = (float) glyphs.getGlyphPosition(offs1).getX();

            return x1 > x0 ? x1-x0 : x0-x1;
        }
    }

    /**
     * Height, ascent and descent all call sync first, then read the line metrics computed at
     * layout time.
     */
    @Override
    public float getHeight(GlyphView v) {
        sync(v);
        return lmetrics.getHeight();
    }

    @Override
    public float getAscent(GlyphView v) {
        sync(v);
        return lmetrics.getAscent();
    }

    @Override
    public float getDescent(GlyphView v) {
        sync(v);
        return lmetrics.getDescent();
    }

    /**
     * Draws only through Graphics2D, at the allocation's x and at its top plus the ascent, which
     * is the baseline. A range covering the whole view is drawn outright. Otherwise drawing is
     * clipped to the shape modelToView gives for p0..p1, and the old clip is restored so later
     * painting is not clipped.
     */
    @Override
    public void paint(GlyphView v, Graphics g, Shape a, int p0, int p1) {

        // If nothing is cached yet, the first call with a Graphics builds the layout with that
        // device's render context.
        initGlyphVector(g);
        
        // convert to 2D if possible
        if (g instanceof Graphics2D) {
            Rectangle2D alloc = a.getBounds2D();
            final Graphics2D g2d = (Graphics2D) g;
            final float y = (float) alloc.getY() +
                    getAscent(v);
            final float x = (float) alloc.getX();

            try {
                if (p0 <= v.getStartOffset() && p1 >= v.getEndOffset()) {
                    g2d.drawGlyphVector(glyphs, x, y);
                } else {
                    
                    try {
                        Shape s = v.modelToView(p0, Position.Bias.Forward, p1,
                                Position.Bias.Backward, a);
                        final Shape savedClip = g.getClip();
                        g2d.clip(s);
                        g2d.drawGlyphVector(glyphs, x, y);
                        g.setClip(savedClip);

                    } catch (BadLocationException e) {
                    }
                }
            } catch (Exception e) {
                System.out.println("x=" + x + " y=" + y + " glyphs=" + glyphs.getNumGlyphs());
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a zero-width rectangle, as tall as the allocation, at the caret x. Offset 0 sits at
     * the left edge, or at the right edge when isLTR is false. Other offsets use the allocation x
     * plus the glyph position. Example: allocation x=10 and glyph position 14.2 for offset 2 give
     * x=24.2.
     */
    @Override
    public Shape modelToView(GlyphView v, int pos, Position.Bias bias, Shape a)
            throws BadLocationException {

        int offs = pos - v.getStartOffset();
        Rectangle2D alloc = a.getBounds2D();

        // TODO: handle RTL
        if (glyphs != null) {
            if (offs == 0) {
                if (isLTR()) {
                    alloc.setRect(alloc.getX(), alloc.getY(), 0.0f,
                            alloc.getHeight());
                } else {
                    alloc.setRect(alloc.getX()+alloc.getWidth(), alloc.getY(), 0.0f,
                            alloc.getHeight());
                }
                
                return alloc;
            } else {
                
                // Counts from the other end: with 5 glyphs, offset 2 becomes 3.
                if (!isLTR()) {
                    offs = glyphs.getNumGlyphs() - offs;
                }
                
                if (offs > glyphs.getNumGlyphs()) {
                    offs = glyphs.getNumGlyphs();
                }

                Point2D point = glyphs.getGlyphPosition(offs);
                float advance = 0;

                double px=point.getX();
                
                alloc.setRect(alloc.getX() + px + advance, alloc.getY(), 0.0f,
                        alloc.getHeight());

                return alloc;
            }
        } else {
            return alloc;
        }
    }

    /**
     * A click at or left of the allocation maps to the view start. Otherwise, from index 1, it
     * finds the first glyph position at or right of the click, relative to the allocation. That
     * boundary wins if the click is within half of glyph i's logical width of it, else the
     * previous one; right-to-left mirrors the index. Example: positions 0, 8, 16, click at 14,
     * glyph 2 width 8: 4 > 2 gives start+2. A click past every position returns the view end.
     */
    @Override
    public int viewToModel(GlyphView v, float x, float y, Shape a,
                           Position.Bias[] biasReturn) {

        // 1. find the position
        // 2. return pos value

        int startOffset = v.getStartOffset();
        int endOffset = v.getEndOffset();
        int resOffset = endOffset;
        float corrX = x - (float) (a.getBounds2D().getX());
        float lastX = (float) a.getBounds2D().getX();
             
        if (x <= lastX) {
            return startOffset;
        } else {
             int glyphNum=0;
            
             for (int i=1;i<glyphs.getNumGlyphs();i++) {
                 Point2D pos = glyphs.getGlyphPosition(i);
                 Rectangle2D r = glyphs.getGlyphLogicalBounds(i).getBounds2D();
                 
                 if (corrX <= pos.getX()) {
                     if (r.getWidth()/2 > (pos.getX()-corrX)) {
                         if (isLTR()) {
                             resOffset = startOffset + i;
                         } else {
                             resOffset = startOffset + (glyphs.getNumGlyphs()-i);
                         }
                     } else {
                         if (isLTR()) {
                             resOffset = startOffset + i - 1;
                         } else {
                             resOffset = startOffset + (glyphs.getNumGlyphs()-i + 1);
                         }
                     }

                    break;
                 }

                 lastX=(float) pos.getX();
             }
        }

        biasReturn[0] = Position.Bias.Forward;
        return resOffset;
    }

    /**
     * Returns how far from p0 the text fits in len: the offset before the first glyph whose
     * position exceeds p0's by more than len, or the view end if all fit. The glyph count is
     * capped at the view length. Example: positions 0, 6, 12, 18 and len 13 stop at index 3,
     * returning start+2.
     */
    @Override
    public int getBoundedPosition(GlyphView v, int p0, float x, float len) {

        sync(v);

        int pos = p0 - v.getStartOffset();
        int num = glyphs.getNumGlyphs();
        num = Math.min(num, v.getEndOffset() - v.getStartOffset());
        int res = v.getEndOffset();

        double x0 = (pos < num) ? glyphs.getGlyphPosition(pos).getX() : 0;

        for (int i = pos; i < num; i++) {
            Point2D p = glyphs.getGlyphPosition(i);
            if (p.getX() - x0 > len) {
                res = v.getStartOffset() + i - 1;
                break;
            }
        }

        return res;
    }

    /**
     * Does nothing while glyphs is set. It uses the Graphics' own context when that has fractional
     * metrics, remembering it, or else the Graphics transform with fractional metrics forced on.
     * Without a Graphics it uses the remembered context, or the default screen transform. Layout
     * is right-to-left when Bidi finds the text not wholly left-to-right. Any exception is
     * printed, and fields keep whatever was set before it.
     */
    protected void initGlyphVector(Graphics g) {
        try {
            if (glyphs != null) {
                return;
            }

            // Antialiasing is requested only above 12 points; 12 itself stays off.
            boolean isAntialiased = (font.getSize() > 12);

            FontRenderContext frc = null;
            if (g != null) {
                Graphics2D g2d = (Graphics2D) g;
                frc = g2d.getFontRenderContext();
                
                if (frc.usesFractionalMetrics()) {
                    fractionalFRC = frc;
                } else {
                    frc = new FontRenderContext(frc.getTransform(),
                            isAntialiased, true);
                }
            } else {
                frc = fractionalFRC;

                if (frc == null) {
                    AffineTransform xf = GraphicsEnvironment.getLocalGraphicsEnvironment()
                            .getDefaultScreenDevice().getDefaultConfiguration()
                            .getDefaultTransform();

                    frc = new FontRenderContext(xf, isAntialiased, true);
                }
            }

            lmetrics = font.getLineMetrics(text.toCharArray(), 0,
                    text.toCharArray().length, frc);
            // Extra spacing in thousandths of the font size; at zero only kerning moves glyphs.
            double charSpacing = 0;
            int flag=0;
            // The default left-to-right direction applies when the text has no strong directional
            // character.
            Bidi b=new Bidi(this.text,Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
            
            if (!b.isLeftToRight()) {
                flag = Font.LAYOUT_RIGHT_TO_LEFT;
            }
            
            this.glyphs = font.layoutGlyphVector(frc, text.toCharArray(), 0,
                    text.length(), flag);

            BaseFont kernedFont = FontRegistrar.getKernedFontForFont(font.getName(), font.getStyle());

            // Without kern pairs, the unmodified layout from layoutGlyphVector is kept.
            if ((kernedFont == null) || (!kernedFont.hasKernPairs())) {
                if (kernedFont == null) logger.warn("temporary - kerned font is null");
                else if (!kernedFont.hasKernPairs()) {logger.warn("temporary - kerned font doesn't have kerned pair for letters");}

                return;
            }

        	// Kerning values are thousandths of the font size: a pair value of -80 at 12 points
        	// moves the following glyphs 0.96 left.
        	double fontSize=(double)font.getSize2D();
        	int i = 0;

            double x = 0;
            int num=glyphs.getNumGlyphs();
        	// Places each glyph at the running x, then adds its advance and the kerning between
        	// character i and character i+1. The last glyph gets no kern. Pairing glyph i with
        	// character i assumes one glyph per character.
        	for (i = 0; i < num; i++) {
                Point2D pos = glyphs.getGlyphPosition(i);
                GlyphMetrics gm = glyphs.getGlyphMetrics(i);
                pos.setLocation(x, pos.getY());
                glyphs.setGlyphPosition(i, pos);
                x += gm.getAdvance();
                if (i<num-1) {
                    double kerning = kernedFont.getKerning((char) text.charAt(i), (char) text.charAt(i+1));
                    x += charSpacing*.001*fontSize + kerning * .001 * fontSize;
                }
        	}

        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

    /**
     * Fetches new metrics when none exist or the view's font differs. It uses the container's
     * toolkit, or the default toolkit when the view has no container.
     */
    void sync(GlyphView v) {
        Font f = v.getFont();

        if (metrics == null || !f.equals(metrics.getFont())) {
            // fetch a new FontMetrics
            Component c = v.getContainer();

            Toolkit kit;
            if (c != null) {
                kit = c.getToolkit();
            } else {
                kit = Toolkit.getDefaultToolkit();
            }

            metrics = kit.getFontMetrics(f);
        }
    }

    public String getText() {
        return text;
    }

    /**
     * Drops the cache only when the text really differs, then rebuilds if needed; a null argument
     * throws from equals.
     */
    public void setText(String text) {
        if (!text.equals(this.text)) {
            this.text = text;
            glyphs = null;
        }

        initGlyphVector(null);
    }

    /**
     * Places glyphs from last to first: the last glyph gets x=0 and each earlier one follows at
     * the summed advances, reversing visual order without kerning.
     */
    protected static void reorderToRTL(GlyphVector gv) {
		int num = gv.getNumGlyphs();
        double x = 0;
        
        for (int i = 0; i < num; i++) {
            Point2D pos = gv.getGlyphPosition(num-i-1);
            GlyphMetrics gm = gv.getGlyphMetrics(num-i-1);
            pos.setLocation(x, pos.getY());
            gv.setGlyphPosition(num-i-1, pos);
            x += gm.getAdvance();
        }
    }

    public boolean isLTR() {
        return isLTR;
    }

    public void setLTR(boolean rtl) {
        isLTR = rtl;
    }
}
