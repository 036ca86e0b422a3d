/*
 * Common view of a surface component: its position, size, border and colors, plus the Surface it
 * sits on.
 */
package sb.editor.comp;

import java.awt.Color;

import javax.swing.border.Border;

import sb.ui.surface.Surface;

public interface SurfaceComponent
{
    int getX();

    int getY();

    int getWidth();

    int getHeight();

    void setSize(int w, int h);

    Border getBorder();

    void setBackground(Color color);

    Color getBackground();

    void setForeground(Color color);

    Color getForeground();

    public Surface getSurface();
}
