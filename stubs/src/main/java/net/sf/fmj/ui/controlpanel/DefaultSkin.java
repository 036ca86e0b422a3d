/*
 * Stand-in for FMJ's net.sf.fmj.ui.controlpanel.DefaultSkin (not in the served org.jitsi:fmj).
 * It has no icons of its own: a button without an icon shows its text instead.
 */
package net.sf.fmj.ui.controlpanel;

import javax.swing.ImageIcon;

public class DefaultSkin implements Skin
{
    /**
     * All four icons are null here, so each button shows its text; FMJ's own skin supplies images.
     */
    public ImageIcon getPlayIcon()
    {
        return null;
    }

    public ImageIcon getPauseIcon()
    {
        return null;
    }

    public ImageIcon getMuteOnIcon()
    {
        return null;
    }

    public ImageIcon getMuteOffIcon()
    {
        return null;
    }
}
