/*
 * Base for media boxes that are drawn as an image. Each box paints the subclass's empty or normal
 * icon, stretched to the box's full size, and uses a MediaSelectBorder for selection. One click
 * listener is created lazily and kept in a static field, so every box shares the same double-click
 * handling. Boxes whose thingy belongs to a group thingy get no listener at all.
 */
package sb.editor.comp;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;

import sb.editor.comp.border.MediaSelectBorder;
import sb.model.MediaThingy;
import sb.ui.editor.Editor;
import sb.widget.WidgetManager;

public abstract class MultimediaComponentBox extends ThingyComponentImpl
{
    /**
     * Shared by all instances; it keeps the Editor from the first call to getListener that found
     * it null.
     */
    protected static MediaClipMouseListener listener;

    protected MultimediaComponentBox(Editor editor, MediaThingy thingy)
    {
        super(editor, thingy);
        listener = getListener(editor);
        // Grouped media are not given the click listener, so they do not react to double clicks on
        // their own.
        if (thingy.getGroupThingy()==null)
            addMouseListener(listener);

        MediaSelectBorder mediaSelectBorder = new MediaSelectBorder(this);
        setBorder(mediaSelectBorder);

        setOpaque(false);
        WidgetManager.localize(this);
    }

    public static MediaClipMouseListener getListener(Editor editor)
    {
        if (listener == null)
        {
            listener = new MediaClipMouseListener(editor);
        }
        return listener;
    }

    public void paintComponent(Graphics graphics)
    {
        setBounds(getX(), getY(), getWidth(), getHeight());

        Graphics2D g2 = (Graphics2D) graphics;
                g2.setRenderingHint(
                       RenderingHints.KEY_ANTIALIASING,
                       RenderingHints.VALUE_ANTIALIAS_ON);
        
                    g2.setRenderingHint(
                       RenderingHints.KEY_RENDERING,
                       RenderingHints.VALUE_RENDER_QUALITY);
                    
        super.paintComponent(graphics);
        // The icon is stretched to the current width and height, so a wide box draws a wide icon.
        graphics.drawImage(getIcon().getImage(), 0, 0, getWidth(), getHeight(), this);
    }

    /**
     * Left empty, so no border or fill is drawn under the icon.
     */
    protected void drawBordersAndFill(Graphics g)
    {
    }

    public ImageIcon getIcon(){
        // An empty thingy shows the placeholder icon, any other thingy the normal one.
        return (getThingy().isEmpty() ? getEmptyIcon() : getNormalIcon());
    }

    public MediaThingy getMediaThingy()
    {
        return (MediaThingy) getThingy();
    }

    public abstract ImageIcon getEmptyIcon();

    public abstract ImageIcon getNormalIcon();

}
