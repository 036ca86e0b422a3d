/*
 * Stand-in for FMJ's net.sf.fmj.ui.controlpanel.Skin (the control-panel UI is not in the
 * served org.jitsi:fmj): the icons a SwingLookControlPanel shows on its buttons.
 */
package net.sf.fmj.ui.controlpanel;

import javax.swing.ImageIcon;

public interface Skin
{
    ImageIcon getPlayIcon();

    ImageIcon getPauseIcon();

    ImageIcon getMuteOnIcon();

    ImageIcon getMuteOffIcon();
}
