/*
 * Picks the outline colour for an image box, using the item's foreground if set, black when a
 * visible line style exists, and white only for an empty box with no line. A null choice makes
 * render draw nothing.
 */
package sb.editor.comp.border;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import sb.editor.comp.ImageBox;
import sb.editor.comp.PageItemComponent;
import sb.model.LineStyle;

public class ImageBorder extends StyledSelectBorder {
    public ImageBorder(PageItemComponent pic) {
        super(pic);
    }

    protected Color getBorderColor() {
        PageItemComponent pic = getPageItemComponent();
        Color bColor;
        if(pic.getPageItem().getForegroundColor() == null) {
            if(pic.getLineStyle() == null || pic.getLineStyle().equals(LineStyle.NONE)) {
                bColor = (((ImageBox) pic).isEmpty() ? Color.WHITE : null);
            } else
                bColor = Color.BLACK;
        } else
            bColor = pic.getPageItem().getForegroundColor();
        return bColor;
    }

    @Override
    protected void render(Graphics2D g2d, Rectangle rect) {
        Color lineColor = getBorderColor();
        if(lineColor != null)
            drawBorder(g2d, getLineStyle(), lineColor);
    }
}
