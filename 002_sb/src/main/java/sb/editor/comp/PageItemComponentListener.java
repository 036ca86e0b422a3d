/*
 * Mouse listener base that forwards press and release events from a textbox editor pane or a
 * linked panel to the surface that holds it. Subclasses call the static dispatchToSurface for
 * other event kinds as well.
 */
package sb.editor.comp;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import sb.ui.textbox.TextboxEditorPane;

public class PageItemComponentListener extends MouseAdapter
{
    public void mouseReleased(MouseEvent e)
    {
        dispatchToSurface(e);
    }

    /**
     * Events from any other component are dropped. The same event object is passed on, so its
     * coordinates stay relative to the pane.
     */
    public static void dispatchToSurface(MouseEvent e)
    {
        if (e.getComponent() instanceof TextboxEditorPane)
        {
            TextboxEditorPane pane = (TextboxEditorPane) e.getComponent();
            Component surface = (Component) pane.getSurface();
            surface.dispatchEvent(e);
        }
        else if (e.getComponent() instanceof LinkedPanel)
        {
            LinkedPanel pane = (LinkedPanel) e.getComponent();
            Component surface = (Component) pane.getSurface();
            surface.dispatchEvent(e);
        }
    }

    public void mousePressed(MouseEvent e)
    {
        dispatchToSurface(e);
    }

}
