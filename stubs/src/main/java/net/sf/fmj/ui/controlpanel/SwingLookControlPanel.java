/*
 * Stand-in for FMJ's net.sf.fmj.ui.controlpanel.SwingLookControlPanel (not in the served
 * org.jitsi:fmj): a Swing panel with a play/pause button and a mute button for a JMF player,
 * drawn with the icons of the given skin.
 */
package net.sf.fmj.ui.controlpanel;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.GainControl;
import javax.media.Player;
import javax.media.StartEvent;
import javax.media.StopEvent;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SwingLookControlPanel extends JPanel implements ControllerListener
{
    private final Skin skin;
    private final Player player;
    private final JButton playButton = new JButton();
    private final JButton muteButton = new JButton();

    public SwingLookControlPanel(int flags, Skin skin, Player player)
    {
        super(new FlowLayout(FlowLayout.LEFT));
        this.skin = skin;
        this.player = player;
        add(playButton);
        playButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (isPlaying())
                    SwingLookControlPanel.this.player.stop();
                else
                    SwingLookControlPanel.this.player.start();
            }
        });
        final GainControl gain = player.getGainControl();
        if (gain != null) {
            add(muteButton);
            muteButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    gain.setMute(!gain.getMute());
                    updateButtons();
                }
            });
        }
        player.addControllerListener(this);
        updateButtons();
    }

    public void controllerUpdate(ControllerEvent event)
    {
        if (event instanceof StartEvent || event instanceof StopEvent) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateButtons();
                }
            });
        }
    }

    private boolean isPlaying()
    {
        return player.getState() == Player.Started;
    }

    private void updateButtons()
    {
        if (isPlaying())
            setLook(playButton, skin.getPauseIcon(), "Pause");
        else
            setLook(playButton, skin.getPlayIcon(), "Play");
        GainControl gain = player.getGainControl();
        if (gain != null) {
            if (gain.getMute())
                setLook(muteButton, skin.getMuteOnIcon(), "Sound on");
            else
                setLook(muteButton, skin.getMuteOffIcon(), "Mute");
        }
    }

    private static void setLook(JButton button, ImageIcon icon, String text)
    {
        button.setIcon(icon);
        button.setText(icon == null ? text : null);
        button.setToolTipText(text);
    }
}
