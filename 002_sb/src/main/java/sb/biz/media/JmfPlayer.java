package sb.biz.media;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.PackageManager;
import javax.media.Player;
import javax.media.Time;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import net.sf.fmj.ui.controlpanel.DefaultSkin;
import net.sf.fmj.ui.controlpanel.Skin;
import net.sf.fmj.ui.controlpanel.SwingLookControlPanel;
import net.sf.fmj.ui.controlpanelfactory.ControlPanelFactorySingleton;
import net.sf.fmj.ui.controlpanelfactory.SwingLookControlPanelFactory;
import net.sf.fmj.utility.FmjStartup;

import org.apache.log4j.Logger;

import sb.model.MimeType;
import sb.util.Platform;
import sb.util.bundle.LocaleBundle;

/**
 * A media player using the interfaces provided by the 
 * Java Media Framework.
 */
public class JmfPlayer extends JPanel implements ControllerListener {
	private static boolean initialized;
	private static final String SCHEME = "file";
	private static final String HOST = "/";
	private static final String PREFIX = "sb-media";
	private static final String QT_PREFIX = "net.sf.fmj.qt";
	
	private Player player;
	private File file;
	private final MimeType type;
	private boolean tmpfile;
	
	/**
	 * Static method used to setup the JMF environment.
	 */
	private static void initJmf() {
		FmjStartup.init();
		Platform.loadPlatformHooks();
        ControlPanelFactorySingleton.setInstance(new SwingLookControlPanelFactory());
		
		try {
			updateRegistry();
		}
		catch (Throwable t) {
			throw new MediaException(t);
		}		
		
		initialized = true;
	}

	public JmfPlayer(InputStream stream, MimeType type) {
		this.file = writeToTempFile(stream, type);
		this.tmpfile = true;
		this.type = type;
		init();
	}
	
	/**
	 * Constructs a JmfPlayer for the given media file.
	 * 
	 * @param file
	 * @param type The media type of the file.
	 */
	public JmfPlayer(File file, MimeType type) {
		this.file = file;
		this.type = type;
		this.tmpfile = false;
		init();
	}
	
	private void init() {
		if (!initialized) { initJmf(); }
		
		buildPlayer();
	}
	
	private void buildPlayer() {
		// Create the player
		try {
			URL url;
			if (Platform.isMac()) {
				url = new URL(SCHEME, HOST, file.getAbsolutePath());				
			}
			else {
				url = new URL(SCHEME, null, file.getAbsolutePath());
			}
			MediaLocator locator = new MediaLocator(url);
			player = Manager.createRealizedPlayer(locator);
		}
		catch (Throwable t) {
			Logger.getRootLogger().warn("error realizing player", t);
			throw new MediaException(t);
		}
		
		// Build the container panel
		setLayout(new BorderLayout());
		
        Skin skin = new DefaultSkin() {
        	public ImageIcon getPlayIcon(){
        		return LocaleBundle.getImageIcon("media-playback-start");
        	}
        	public ImageIcon getPauseIcon(){
        		return LocaleBundle.getImageIcon("media-playback-pause");
        	}
        	public ImageIcon getMuteOnIcon(){
        		return LocaleBundle.getImageIcon("audio-volume-muted");
        	}
        	public ImageIcon getMuteOffIcon(){
        		return LocaleBundle.getImageIcon("audio-volume-medium");
        	}
        };
        
        int flags = 4033;
		SwingLookControlPanel controls = new SwingLookControlPanel(4033, skin, player);

		// Add the controls to the interface
		if (type.isVideo()) {
			Component visual = player.getVisualComponent(); 
			if (visual != null) add(player.getVisualComponent(), BorderLayout.CENTER);
			add(controls, BorderLayout.SOUTH);			
		}
		else {
			add(controls, BorderLayout.CENTER);
		}		
		
		// Add this panel as a listener
		player.addControllerListener(this);
	}
	
	public void play() { player.start(); }
	
	public void stop() { player.stop(); }
	
	public void cleanup() {
		if (tmpfile) file.delete();
	}
	
	public void controllerUpdate(ControllerEvent e) {
		if (e instanceof EndOfMediaEvent) {
	        player.setMediaTime(new Time(0));
	    }
    }
	
	/**
	 * Takes the media as found in database and writes it to a temp file.
	 * 
	 * @param is
	 * @param type
	 * @return the temp file
	 */
	public static File writeToTempFile(InputStream is, MimeType type) {
		try {
			File tmpFile = File.createTempFile(PREFIX, '.' + type.getPrimaryExtension());
			
			FileOutputStream fout = new FileOutputStream(tmpFile);
			BufferedOutputStream bout = new BufferedOutputStream(fout);
			BufferedInputStream bin = new BufferedInputStream(is);
			
			byte[] buff = new byte[8192];
			int len;
			while ((len = bin.read(buff)) > -1) {
				bout.write(buff, 0, len);
			}
			
			bin.close();
			bout.close();
			
			return tmpFile;
		}
		catch (Throwable t) {
			throw new MediaException(t);			
		}
	}
	
	/**
	 * Checks if the file provided can be played using the JMF library.
	 * 
	 * @param checkFile The file to be checked.
	 * @param isAudio Is the file an audio or video type?
	 * @return true if the audio/video format is supported by the JMF library,
	 *         false otherwise.
	 */
	public static boolean isValidFile(File checkFile, boolean isAudio) {
		
		if (isAudio) {
			return MimeType.isSupportedAudio(checkFile);
		}
		else {
			return MimeType.isSupportedVideo(checkFile);
		}
		
	}
	
	/**
	 * <p>
	 * Update Content Prefix list. This allows JMF to load all required codecs.
	 * </p>
	 */
	public static void updateRegistry() throws Exception {
		// Only apply the Quick Time prefix on Mac or Windows
		if (Platform.isMac() || Platform.isWin()) {		
			Vector<String> content = PackageManager.getContentPrefixList();
			boolean changed = addPrefix(QT_PREFIX, content);
			if (changed) {
				PackageManager.setContentPrefixList(content);
				PackageManager.commitContentPrefixList();
			}
		}

		// Only apply the Quick Time prefix on Mac or Windows
		if (Platform.isMac() || Platform.isWin()) {	
			Vector<String> protocol = PackageManager.getProtocolPrefixList();
			boolean changed = addPrefix(QT_PREFIX, protocol);
			if (changed) {
				PackageManager.setProtocolPrefixList(protocol);
				PackageManager.commitProtocolPrefixList();
			}
		}
	}
	
	/**
	 * Adds the passed in prefix into the list.  The prefix is always added as the
	 * first entry in the list.
	 * 
	 * @param prefix The prefix String to be added.
	 * @param prefixes The list of prefixes to add to.
	 * @return true if the prefix list was changed.
	 */
	private static boolean addPrefix(String prefix, List<String> prefixes)
	{
		if (prefixes.indexOf(prefix) != 0) {
			prefixes.remove(prefix);
		}
		if (!prefixes.contains(prefix))
		{
			prefixes.add(0, prefix);
			return true;
		}
		return false;
	}
	
}
