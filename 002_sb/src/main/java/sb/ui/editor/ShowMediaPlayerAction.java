package sb.ui.editor;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.text.MessageFormat;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import sb.biz.media.JmfPlayer;
import sb.biz.media.MediaException;
import sb.model.MediaThingy;
import sb.ui.action.SBAction;
import sb.util.bundle.LocaleBundle;
import sb.widget.SDialog;

/**
 * Plays the clip of an audio or video box in a small window hosting a {@link JmfPlayer}. The
 * player is made off the event thread, so that the editor stays usable while the media framework
 * looks for a way to play the clip; if it finds none (no codec), the error the player reports is
 * shown, as it is when there is no sound device to play an audio clip on. Closing the window stops
 * the clip.
 */
public class ShowMediaPlayerAction extends SBAction {

    private static final Logger log = Logger.getLogger(ShowMediaPlayerAction.class);

    private final Editor editor;

    private MediaThingy clip;

    /** The window of the clip playing, null if none. */
    private SDialog window;

    public ShowMediaPlayerAction(Editor editor) {
        this.editor = editor;
        setEnabled(true);
    }

    @Override
    public String getActionKey() {
        return "sb.ui.editor.ShowMediaPlayerAction";
    }

    @Override
    public String getIconKey() {
        return "media-playback-start";
    }

    /**
     * @param clip the media thingy to play next
     */
    public void setClip(MediaThingy clip) {
        this.clip = clip;
    }

    public MediaThingy getClip() {
        return clip;
    }

    /**
     * Plays the clip set: the window of a clip playing is closed first.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        final MediaThingy playing = clip;
        if (playing == null || playing.isEmpty() || playing.getMimeType() == null) {
            return;
        }
        closeWindow();
        if (playing.isAudio() && !isSoundOutputAvailable()) {
            // the media framework would fail in its own thread, where nobody hears of it
            showError(new MediaException(LocaleBundle.getText(getActionKey() + ".noSound")));
            return;
        }
        editor.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Thread maker = new Thread("media player") {
            @Override
            public void run() {
                try {
                    final JmfPlayer player = new JmfPlayer(new ByteArrayInputStream(playing.getData()),
                            playing.getMimeType());
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            showPlayer(player, playing);
                        }
                    });
                } catch (final Throwable t) {
                    log.warn("cannot play the clip " + playing.getPageItemCode(), t);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            showError(t);
                        }
                    });
                }
            }
        };
        maker.setDaemon(true);
        maker.start();
    }

    /**
     * @return true if Java Sound has a line to play sound on
     */
    private static boolean isSoundOutputAvailable() {
        try {
            return AudioSystem.getSourceLineInfo(new Line.Info(SourceDataLine.class)).length > 0;
        } catch (RuntimeException e) {
            log.warn("cannot ask for the sound output", e);
            return false;
        }
    }

    private void showPlayer(final JmfPlayer player, MediaThingy playing) {
        editor.setCursor(Cursor.getDefaultCursor());
        window = new SDialog(editor, getActionKey(), false);
        window.getContentPane().add(player, BorderLayout.CENTER);
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                player.stop();
                player.cleanup();
            }
        });
        window.setDefaultCloseOperation(SDialog.DISPOSE_ON_CLOSE);
        window.pack();
        window.setLocationRelativeTo(editor);
        window.setVisible(true);
        try {
            player.play();
        } catch (RuntimeException ex) {
            log.warn("cannot start the clip " + playing.getPageItemCode(), ex);
            closeWindow();
            showError(ex);
        }
    }

    private void showError(Throwable t) {
        editor.setCursor(Cursor.getDefaultCursor());
        Throwable cause = t;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        String reason = cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName();
        JOptionPane.showMessageDialog(editor,
                MessageFormat.format(LocaleBundle.getText(getActionKey() + ".error"), reason),
                LocaleBundle.getText(getActionKey()), JOptionPane.ERROR_MESSAGE);
    }

    private void closeWindow() {
        if (window != null) {
            window.dispose();
            window = null;
        }
    }
}
