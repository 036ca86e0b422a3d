/*
 * Draws a graphics item as a transparent, borderless component with a default size of 2.8 by 2.8.
 * A black foreground and a one-point line style are used in place of null, and the line width is
 * scaled by zoom. Hit testing for moves uses the component's own contains.
 */
package sb.editor.comp;

import java.awt.Color;
import java.awt.Point;

import sb.model.GraphicsThingy;
import sb.model.LineStyle;
import sb.model.Thingy;
import sb.ui.editor.Editor;
import sb.util.FloatDimension;

public class GraphicsBox extends ThingyComponentImpl {
    /**
     * One listener shared by all instances, created by the first constructor call.
     */
    private static PageItemComponentListener listener;

    public GraphicsBox(Editor editor, Thingy thingy) {
        super(editor, thingy);
        this.defaultSize = new FloatDimension(2.8f, 2.8f);

        if (listener == null) {
            listener = new PageItemComponentListener();
        }

        setBorder(null);
        // With no item, the constructor stops after clearing the border, so no listener is added.
        if (thingy == null) {
            return;
        }

        // Items inside a group get no mouse listener of their own.
        if (thingy.getGroupThingy() == null) {
            addMouseListener(listener);
        }
        setBounds(getX(), getY(), getWidth(), getHeight());
    }

    public GraphicsThingy getGraphicsThingy() {
        return (GraphicsThingy)getThingy();
    }

    public Color getForeground() {
        Color fg = super.getForeground();
        return fg != null ? fg : Color.black;
    }

    @Override
    public void setForeground(Color col) {
        Color newColor = col;
        if (newColor == null) {
            newColor = Color.black;
        }
        super.setForeground(newColor);
    }

    public void setLineStyle(sb.model.LineStyle lineStyle) {
        LineStyle newStyle = lineStyle;
        if (newStyle == null) {
            newStyle = LineStyle.ONE_POINT;
        }
        super.setLineStyle(newStyle);
    }

    public boolean isOpaque() {
        return false;
    }

    @Override
    public boolean isMovePoint(Point point) {
        return contains(point);
    }

    /**
     * Example: a style size of 1 at zoom 1.5 gives Math.round(1.5)=2 pixels.
     */
    protected int getLineSize() {
        LineStyle style = getLineStyle() == null ? LineStyle.ONE_POINT : getLineStyle();
        return Math.round(style.getSize() * getZoomFactor());
    }

}
