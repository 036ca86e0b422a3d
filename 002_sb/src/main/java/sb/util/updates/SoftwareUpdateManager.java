package sb.util.updates;

import com.ice.tar.TarArchive;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.GZIPInputStream;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import sb.LockChecker;
import sb.Selnovik;
import sb.ShutdownHooker;
import sb.biz.UserManager;
import sb.task.ant.Unpack200Task;
import sb.ui.editor.updates.ConfirmDownloadPanel;
import sb.ui.editor.updates.UpdatesPanel;
import sb.util.Platform;
import sb.util.SettingsLoader;
import sb.util.SelnovikConstants;
import sb.util.bundle.LocaleBundle;
import sb.widget.WidgetManager;

import org.apache.commons.compress.java.util.jar.Pack200;
import org.apache.commons.compress.utils.IOUtils;

public class SoftwareUpdateManager {

	private static final String DOWNLOADED = "/downloaded";
	private static final String ACCESS_MESSAGE = "Access is denied";
	private static final String PERMISSION_MESSAGE = "Permission denied";

	/**
	 * Backslashes become slashes so the "/downloaded" search in moveFile also works on Windows
	 * paths.
	 */
	private static final String	DIR_INSTALL	= System.getProperty("user.dir").replaceAll("\\\\", "/");
	public static final String	DIR_UPDATES	= DIR_INSTALL + "/updates";
	protected static final String DIR_DOWNLOADED = DIR_UPDATES + "/downloaded";
	private static final File FILES_TO_DELETE = new File(DIR_INSTALL + "/updates/files_to_delete.txt");

	// after the folders: configuring log4j reaches SettingsLoader, which reads DIR_UPDATES
	public static final Logger LOGGER = Logger.getLogger("SoftwareUpdate");

	protected static final File DIR_FONTS = getFontsInstallDir();
	
	/**
	 * These name JDK internals of the system class loader. Where they don't exist, the lookups
	 * throw and findJar returns null.
	 */
	private static final String CLASS_NAME_JAR_LOADER = "sun.misc.URLClassPath$JarLoader";
	private static final String FIELD_NAME_JAR = "jar";
	private static final String FIELD_NAME_UCP = "ucp";
	private static final String FIELD_NAME_LMAP = "lmap";

	private static final String SUFFIX_MB = " MB";
	private static final String SUFFIX_KB = " KB";
	private static final String SUFFIX_BYTES = " Bytes";
	
	public static final String PREFIX_JRE_PATH = "/jre";

	public static final String SUFFIX_JRES_PATH = "jres";
	
	public static final String FILTER_JRE = "jre";
	public static final String FILTER_LIB = "lib";
	public static final String FILTER_HELP = "help";
	public static final String FILTER_LANGUAGES = "languages";
	public static final String FILTER_FONTS = "fonts";
	public static final String FILTER_DB = "database";
	
	public static final String VERSIONING_PROPERTIES = "versioning.properties";
	public static final String RESPONSE_REMOVE_FILES = "remove_files";
	public static final String PREFIX_CONFIRM = "confirm=";
	public static final String PREFIX_VERSION = "version=";
	public static final String PREFIX_DATE = "date=";
	public static final String PREFIX_DESCRIPTION = "description=";
	public static final String SEPARATOR = ";";
	public static final String PARTS_SEPARATOR = "\\|";

	/** float format suiteble to rounding value to 3 decimal places */
	protected static final NumberFormat formater = NumberFormat.getNumberInstance();
	/**
	 * One unpacker instance is shared by every unpack call.
	 */
	protected static final Pack200.Unpacker unpacker = Pack200.newUnpacker();

	protected static final ThreadGroup updateGroup = new ThreadGroup("Updates");
	protected static int updatesCounter = 0;
	
	public static boolean standalone = false;

	static {
		// Values are rounded to at most 3 fraction digits, e.g. 1.23456 shows as 1.235.
		formater.setMaximumFractionDigits(3);
	}

	/**
	 * Shows for user question about downloading files to computer.
	 * @param evt {@link UpdateEvent} with value in format
	 * <pre>
	 * confirm=${downloadSize};${version};${parts}
	 * </pre>
	 * @param parent parent component
	 * @return size of the selected parts to download
	 */
	public static long requestUserPermission(final UpdateEvent evt, final Component parent) {
		final UpdateSoftwareThread thread = (UpdateSoftwareThread) evt.getSource();
		String[] values = ((String) evt.getValue()).split(SEPARATOR);
		// values[0] is "confirm=" plus the size in bytes. For example, "confirm=1572864" is shown
		// as "1.5 MB".
		String sizeValue = values[0].substring(PREFIX_CONFIRM.length(), values[0].length());
		String size = formatValue(Long.parseLong(sizeValue));
		String versionValue = values[1];
		String partsValue = values[2];		

		ConfirmDownloadPanel pnlMessage = new ConfirmDownloadPanel(parent, versionValue, size, partsValue);

		String title = LocaleBundle.loadText("sb.util.updates.UpdateSoftwareThread.NotifyTitle");

		String[] options = {LocaleBundle.loadText("sb.util.updates.UpdateSoftwareThread.StartUpdate"),
							LocaleBundle.loadText("sb.util.updates.UpdateSoftwareThread.DontUpdate")};

		int result = JOptionPane.showOptionDialog(parent, pnlMessage, title, JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
		// OK_OPTION is 0, the index of "StartUpdate". Choosing the second option or closing the
		// dialog (CLOSED_OPTION, -1) cancels.
		if (result != JOptionPane.OK_OPTION) {
			thread.cancelUpdate();
		}

		// check do user allow update Database
		if (thread.isRunning() && partsValue.contains(SoftwareUpdateManager.FILTER_DB)) {
			options = new String[]{LocaleBundle.loadText("sb.util.updates.UpdateSoftwareThread.UpdateAnyway"),
								LocaleBundle.loadText("sb.util.updates.UpdateSoftwareThread.CancelUpdate")};
			String message = LocaleBundle.loadText("sb.util.updates.UpdateSoftwareThread.DatabaseWarn");
			result = JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
			if (result != JOptionPane.OK_OPTION) {
				thread.cancelUpdate();
			}
		}
		
		// The filter is set even after a cancel.
		thread.setFilter(pnlMessage.getFilter());
		
		// check do user want to ask about updates at start
		if (pnlMessage.isDontCheckAtStart()) {
			// isUpdateEnabled treats only a missing value or "Y" as enabled, so "N" turns the
			// check off.
			SettingsLoader.loader.set("updates"
					, "N"
					, UserManager.getActiveUser());
		}
		
		return pnlMessage.calculateDownloadSize();
	}

	/**
	 * Complete updating application.
	 * Must be called at start to complete updating process
	 */
	public static void completeUpdate() {
		try {
			// Orphans are registered for deletion at exit, and their open jars are closed, before
			// new files are moved in.
			clearOrphaned();
			
			File updatesRoot = new File(DIR_DOWNLOADED);
			if (updatesRoot.exists()) {
				LOGGER.info("Downloaded root = " + updatesRoot.getAbsolutePath());
				
				completeUpdate(updatesRoot);
			}
		} catch (Exception e) {
			LOGGER.error("", e);
		}
	}

	/**
	 * Move files from dir to install dir.
	 * @param parent dir
	 * @return true if all files successful moved
	 * @throws IOException if we fail to manipulate files
	 */
	protected static boolean completeUpdate(final File parent) throws IOException {
		boolean success = true;
		if (parent == null || !parent.exists()) {
			return success; // nothing to do
		}
		File[] files = parent.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					if (!completeUpdate(file)) {
						success = false;
					}
				} else if (parent.getName().endsWith(SUFFIX_JRES_PATH)) {
					// JRE archives are installed instead of moved
					if (!installJRE(file)) {
						success = false;
					}
				} else if (file.getName().equals("Database.zip")) {
					// Database must be handled separately
					if (moveFile(file)) {
						clearOldDatabase();
					} else {
						success = false;
					}
				} else if (!moveFile(file)) {
					success = false;
				}
			}
		}
		// The directory stays while anything in it could not be moved, so leftovers are retried at
		// the next start.
		files = parent.listFiles();
		if (files == null || files.length == 0) {
			// if parent directory is empty - remove it
			parent.delete();
		}
		return success;
	}

	/**
	 * Remove old database
	 */
	protected static void clearOldDatabase() {
		File db = Platform.getDatabasePath();
		try {
			wipeDirectory(db);
		} catch (IOException e) {
			LOGGER.info("Filed to delete old database");
		}
	}

	/**
	 * Install JRE into application directory.
	 * @param file is gzipped tar archive of the JRE
	 * @return true if installation was successful
	 */
	protected static boolean installJRE(final File file) {
		LOGGER.info("Installing jre " + file.getName());
		boolean success = false;
		InputStream stream = null;
		try {
			stream = new GZIPInputStream(new FileInputStream(file));
			TarArchive archive = new TarArchive(stream);
			
			File destDirectory = new File(DIR_INSTALL + PREFIX_JRE_PATH);
			// The old jre folder is emptied first so no files of the previous JRE stay mixed with
			// the new one.
			wipeDirectory(destDirectory);
			destDirectory.mkdirs();

			LOGGER.info("Untar...");
			archive.extractContents(destDirectory);

			LOGGER.info("Unpack...");
			Unpack200Task unpacker = new Unpack200Task();
			unpacker.setDir(destDirectory.getAbsolutePath());
			// Unpacks the pack200 files found in the extracted JRE.
			unpacker.execute();
			success = true;
			LOGGER.info("Successfully installed");
		} catch (Exception e) {
			LOGGER.error("", e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					LOGGER.error("", e);
				}
			}
			// The archive is deleted even when installation fails, so a broken JRE archive is not
			// retried.
			file.delete();
		}
		return success;
	}

	/**
	 * Move file from download dir into application directory
	 * @param source downloaded file
	 * @return true if file successful moved
	 * @throws IOException if file unavailable
	 */
	public static boolean moveFile(final File source) throws IOException {
		
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		FileChannel channelIn = null;
		FileChannel channelOut = null;
		boolean copied = false;
		try {
			String path = source.getAbsolutePath().replaceAll("\\\\", "/");
			// Keeps what follows the first "/downloaded", with its leading slash. Example:
			// <install>/updates/downloaded/lib/x.jar gives <install>//lib/x.jar, and File
			// collapses the double slash.
			path = path.substring(path.indexOf(DOWNLOADED) + DOWNLOADED.length());
			path = DIR_INSTALL + '/' + path;

			File target = new File(path);
			// Font files go flat into the platform font folder, keeping only the file name. A path
			// that also contains "jre" anywhere, ignoring case, is copied under the install dir
			// instead, so JRE fonts stay with the JRE.
			if (path.toLowerCase().contains(FILTER_FONTS) && !path.toLowerCase().contains(FILTER_JRE)) {
				// fonts must be handled separately
				target = new File(DIR_FONTS, target.getName());
				if (!target.getParentFile().exists()) {
					target.getParentFile().mkdirs();
				}
			} else if (!target.getParentFile().exists()) {
				target.getParentFile().mkdirs();
			}

			// Jars arrive pack200'd and gzipped. unpack replaces the source in place with the
			// plain jar before it is copied. If unpacking fails, the source is kept and false is
			// returned, so the next start tries again.
			if (isUnpackNeeded(source) && !unpack(source)) {
				return false;
			}
			
			outputStream = new FileOutputStream(target);
			channelOut = outputStream.getChannel();
			
			inputStream = new FileInputStream(source);
			channelIn = inputStream.getChannel();

			channelIn.transferTo(0, source.length(), channelOut);
			LOGGER.info("moved " + target.getAbsolutePath());
			copied = true;
		} catch (Exception e) {
			if (e.getMessage().contains(ACCESS_MESSAGE)) {
				LOGGER.info("Can't move \"" + source.getName() + "\" because of security permissions");
			} else {
				LOGGER.info("failed to move " + source.getAbsolutePath());
			}
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
			inputStream = null;
			if (outputStream != null) {
				outputStream.close();
			}
			outputStream = null;
			if (channelIn != null) {
				channelIn.close();
			}
			channelIn = null;
			if (channelOut != null) {
				channelOut.close();
			}
			channelOut = null;
		}
		if (copied) {
			// The source is deleted only after a full copy, so a failed move leaves it in the
			// download tree for the next completeUpdate.
			source.delete();
		}
		return copied;
	}

	/**
	 * Remove already downloaded update files.
	 */
	public static void wipeDownloaded() {
		try {
			File updatesRoot = new File(DIR_DOWNLOADED);
			if (updatesRoot.exists()) {
				LOGGER.info("Downloaded root = " + updatesRoot.getAbsolutePath());
				wipeDirectory(updatesRoot);
			}
		} catch (Exception e) {
			LOGGER.error("", e);
		}
	}

	/**
	 * Delete selected directory and all it subdirs.
	 * @param parent directory to delete
	 */
	protected static void wipeDirectory(final File parent) throws IOException {
		if (parent == null || !parent.exists()) {
			return; // nothing to do
		}
		File[] files = parent.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					wipeDirectory(file);
				} else {
					file.delete();
				}
			}
		}
		// Files that could not be deleted are left in place without any error, and then their
		// directory stays too.
		files = parent.listFiles();
		if (files == null || files.length == 0) {
			// if parent directory is empty - remove it
			parent.delete();
		}
	}

	/**
	 * Defines does the file must be unpacked to be installed. Under Windows we
	 * don't have ability to overwrite opened file. So if file opened - we can
	 * overwrite it. To do this we have to unpack it in additional temporary file
	 * and then replace original file.
	 * At this moment we unpack any file with ".jar" extension.
	 * @param source is file that must be checked for unpacking
	 * @return true if the file has ".jar" extension
	 */
	protected static boolean isUnpackNeeded(final File source) {
		return source.getName().endsWith(".jar");
	}

	/**
	 * Finds the jar opened by the system class loader whose URL ends with the file name.
	 * @param file file to look for
	 * @return opened jar or null if none was found
	 */
	public static JarFile findJar(final File file) {
		try {
			Map jarsMap = getJarsMap();
			Field jarField = getJarField();
			if (jarsMap == null || jarField == null) {
				return null;
			}
			for (Iterator iterator = jarsMap.keySet().iterator(); iterator.hasNext();) {
				Object key = iterator.next();
				URL url = (URL) key;
				String surl = url.toExternalForm();
				String fileName = file.getName();
				// A URL matches when its text ends with the file name. The first match in the
				// map's iteration order is returned.
				if (surl.endsWith(fileName)) {
					Object loaderObj = jarsMap.get(key);
					return (JarFile) jarField.get(loaderObj);
				}
			}
		} catch (Exception e) {
			LOGGER.debug("", e);
		}
		return null;
	}

	public static Field getJarField() throws ClassNotFoundException, NoSuchFieldException {
		Class jarLoaderClazz = Class.forName(CLASS_NAME_JAR_LOADER);
		Field jarField = jarLoaderClazz.getDeclaredField(FIELD_NAME_JAR);
		jarField.setAccessible(true);
		return jarField;
	}

	public static Map getJarsMap() throws NoSuchFieldException, IllegalAccessException {
		// Throws ClassCastException when the system class loader is not a URLClassLoader; findJar
		// catches it and returns null.
		URLClassLoader cl = (URLClassLoader)ClassLoader.getSystemClassLoader();
		Field ucpField = URLClassLoader.class.getDeclaredField(FIELD_NAME_UCP);
		ucpField.setAccessible(true);
		Object ucp = ucpField.get(cl);

		Field lmapField = ucp.getClass().getDeclaredField(FIELD_NAME_LMAP);
		lmapField.setAccessible(true);
		Map lmap = (Map) lmapField.get(ucp);
		return lmap;
	}

	/**
	 * Formats value in bytes to MB, KB or Bytes rounded to 3 digits
	 * after decimal point.
	 * @param value in bytes
	 * @return formated size with unit suffix
	 */
	public static String formatValue(final long value) {
		String newValue;
		// Thresholds are strict. 1048576 bytes shows as 1024 KB (grouped per locale), 1024 bytes
		// as "1024 Bytes", and 1572864 as "1.5 MB".
		if (value > 0x100000) {
			newValue = formater.format((float) value / (float) 0x100000) + SUFFIX_MB;
		} else if (value > 0x400) {
			newValue = formater.format((float) value / (float) 0x400) + SUFFIX_KB;
		} else {
			newValue = value + SUFFIX_BYTES;
		}
		return newValue;
	}

	/**
	 * Cancel all threads
	 */
	public static void interuptAllUpdaters() {
		// Every thread in updateGroup must be an UpdateSoftwareThread, since enumerate into this
		// array type throws ArrayStoreException for any other thread. activeCount is only an
		// estimate.
		UpdateSoftwareThread[] threads = new UpdateSoftwareThread[updateGroup.activeCount()];
		updateGroup.enumerate(threads);
		if (threads.length > 0) {
			LOGGER.info("update threads = " + threads.length);
			for (UpdateSoftwareThread thread: threads) {
				synchronized (thread.semaphore) {
					thread.cancelUpdate();
					// we must to clear listeners to avoid next updates event receiving
					// (this will be after standard confirm dialog will closed
					// we must receive only next update event)
					thread.clearListeners();
					// Wakes the thread waiting on its semaphore so it sees the cancel.
					thread.semaphore.notify();
				}
			}
		}
		// ThreadGroup.destroy throws IllegalThreadStateException while any thread of the group is
		// still alive. A destroyed group takes no new threads.
		updateGroup.destroy();
	}

	/**
	 * Find thread that holds "download" timer
	 * @return thread that holds "download" timer
	 */
	public static UpdateSoftwareThread getUpdateNowThread() {
		UpdateSoftwareThread[] threads = new UpdateSoftwareThread[updateGroup.activeCount()];
		updateGroup.enumerate(threads);
		for (UpdateSoftwareThread thread: threads) {
			if (thread.isUpdateNow()) {
				return thread;
			}
		}
		return null;
	}
	
	/**
	 * Replaces files_to_delete.txt with the lines read, in ascending order. The reader is not
	 * closed here.
	 */
	protected static void gatherOrphaned(final BufferedReader reader) throws IOException {
		List<String> orphanedFiles = new LinkedList<String>();
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			orphanedFiles.add(line);
		}
		// should sort to allow deletind dirs in right order
		// (from deeper paths to less deeper)
		Collections.sort(orphanedFiles);
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new FileWriter(FILES_TO_DELETE));
			for (String currLine : orphanedFiles) {
				writer.println(currLine);
			}
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * Clear all orphaned files. Orphaned files are files that are "normal"
	 * during application run but can't be deleted at time or upgrading process.
	 * @throws IOException if something goes wrong
	 */
	public static void clearOrphaned() throws IOException {
		if (!FILES_TO_DELETE.exists()) {
			return; // nothing to do
		}
		List<String> orphanedFiles = new LinkedList<String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(FILES_TO_DELETE));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				orphanedFiles.add(line);
			}
			// should sort to allow deletind dirs in right order
			// (from deeper paths to less deeper)
			Collections.sort(orphanedFiles);
			for (String currLine : orphanedFiles) {
				File target = new File(currLine);
				if (target.getName().endsWith(".jar")) {
					if (Platform.isWin()) {
						// On Windows an open jar can't be deleted, so the JarFile the system class
						// loader holds for it is closed first. Elsewhere the jar stays open.
						JarFile jar = findJar(target);
						if (jar != null) {
							jar.close();
						}
					}
				} else if (currLine.toLowerCase().startsWith(FILTER_FONTS)) {
					continue;
				}

				// deleteOnExit removes entries in reverse order of registration, so after the
				// ascending sort a directory listed before its contents is deleted after them.
				// Nothing is removed until the JVM exits.
				target.deleteOnExit();
				LOGGER.info(target + " - deleted");
			}
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					LOGGER.error("", e);
				}
			}
		}
	}
	
	public static void checkOrphanedFiles() {
		if (!FILES_TO_DELETE.exists()) {
			return; // nothing to do
		}
		List<String> orphanedFiles = new LinkedList<String>();
		BufferedReader reader = null;
		PrintWriter writer = null;
		try {
			reader = new BufferedReader(new FileReader(FILES_TO_DELETE));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				File target = new File(line);
				String name = line.toLowerCase();
				if (target.exists() && (!name.contains(FILTER_FONTS) || name.contains(FILTER_JRE))) {
					orphanedFiles.add(line);
				}
			}
			// should sort to allow deletind dirs in right order
			// (from deeper paths to less deeper)
			Collections.sort(orphanedFiles);
			// The whole file has already been read, so reopening it for writing only drops old
			// content. Kept are entries that still exist and are not font files outside a jre
			// path.
			writer = new PrintWriter(FILES_TO_DELETE);
			for (String currLine : orphanedFiles) {
				LOGGER.error("orphaned = " + currLine);
				writer.println(currLine);
			}
			if (orphanedFiles.isEmpty()) {
				// With nothing left, the list file itself is removed at exit.
				FILES_TO_DELETE.deleteOnExit();
			}
		} catch (FileNotFoundException e) {
			if (e.getMessage().contains(ACCESS_MESSAGE)
					|| e.getMessage().contains(PERMISSION_MESSAGE)) {
				LOGGER.warn("Unable to clear files_to_delete.txt");
			} else {
				LOGGER.error("", e);
			}
		} catch (IOException e) {
			LOGGER.error("", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					LOGGER.error("", e);
				}
			}
			if (writer != null) {
				writer.close();
			}
		}
	}
	
	/**
	 * Get the place where we need to install new Fonts.
	 * @return fonts directory of the current platform
	 */
	protected static File getFontsInstallDir() {
		if (Platform.isWin()) {
			return new File(System.getenv().get("SystemRoot") + "/Fonts");
		} else if (Platform.isMac()) {
			return new File("/Library/Fonts");
		} else if (Platform.isUnix()) {
			return new File("/usr/share/fonts/selnovik");
		} else {
			return new File("");
		}
	}
	
	public static void updateVersion(final String version) {
		int index = SettingsLoader.loader.getHighestVersionIndex();
		// For example, if the highest index is 3, the version is stored under "update_ver_4".
		SettingsLoader.loader.addVersion("update_ver_" + (index + 1), version);
	}
	
	
	/**
	 * Check opportunity to complete update routine.
	 * If the install directory is not writable, the user gets a dialog
	 * with instructions how to finish updating by hand.
	 * 
	 * @param evt event from update thread with all required information:
	 *        <strong>version</strong> - version that must be selected.
	 * @param parent is component that will be parent for that dialog
	 * @return true if we have permissions.
	 */
	public static boolean checkWritePermissions(final UpdateEvent evt, final Component parent) {
		boolean permited = false;
		// Write access is probed by creating test.file in the install dir. The file is removed
		// only if it could be opened.
		File target = new File(DIR_INSTALL, "test.file");
		FileWriter writer = null;
		try {
			writer = new FileWriter(target);
			writer.write(1);
			permited = true;
		} catch (Exception e) {
			// values[1] is the version from the "confirm=size;version;parts" value.
			String[] values = ((String) evt.getValue()).split(SoftwareUpdateManager.SEPARATOR);
			String versionValue = values[1];
			
			JPanel pnlMessage = WidgetManager.getPanel();
			pnlMessage.setLayout(new BorderLayout(5, 5));
			
			JLabel lblHandCopy = WidgetManager.getLabel();
			pnlMessage.add(lblHandCopy);
			String text = LocaleBundle.getText("sb.util.updates.SoftwareUpdateManager.HandCopy");
			// The second placeholder stays empty unless a platform text below replaces it.
			lblHandCopy.setText(MessageFormat.format(text, versionValue, ""));
			
			if (Platform.isUnix()) {
				String addition = LocaleBundle.getText("sb.util.updates.SoftwareUpdateManager.HandCopyLinux");
				lblHandCopy.setText(MessageFormat.format(text, versionValue, addition));
				
				JTextField txtCommand = WidgetManager.getTextField();
				txtCommand.setText("sudo \"Selnovik Updater\"");
				txtCommand.setEditable(false);
				txtCommand.setBorder(null);
				txtCommand.setFont(txtCommand.getFont().deriveFont(Font.BOLD));
				txtCommand.setBackground(lblHandCopy.getBackground());
				pnlMessage.add(txtCommand, BorderLayout.SOUTH);
			} else if (Platform.isWin()) {
				String addition = LocaleBundle.getText("sb.util.updates.SoftwareUpdateManager.HandCopyVista");
				lblHandCopy.setText(MessageFormat.format(text, versionValue, addition));
			}
			
			String title = LocaleBundle.getText("sb.util.updates.SoftwareUpdateManager.CompleteUpdateTitle");
			String ok = LocaleBundle.getText("btn.Default.Ok");
			JOptionPane pane = new JOptionPane(pnlMessage,
					JOptionPane.ERROR_MESSAGE, JOptionPane.YES_NO_OPTION, null,
					new Object[] {ok}, ok);
			JDialog dialog = pane.createDialog(parent, title);
			dialog.setLocationRelativeTo(null);
			// The dialog is modal, so this returns only after the user closes it.
			dialog.setVisible(true);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					LOGGER.warn("", e);
				}
				target.delete();
			}
		}
		return permited;
	}

	/**
	 * parse from input stream, close input stream after parsing is complete. 
	 * @param inputStream versioning data
	 * @return versions wrapper
	 */
	protected static ApplicationVersion getVersionInfo(final InputStream inputStream) {
		ApplicationVersion result = new ApplicationVersion();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String currLine = reader.readLine();
			for (; currLine != null; currLine = reader.readLine()) {
				if (currLine.startsWith(PREFIX_VERSION)) {			
					String versionValue = currLine.substring(PREFIX_VERSION.length(), currLine.length());
					String[] parts = versionValue.split("-");

					result.version = versionValue;
					// Expects "version=<first>-<build>". "2.1-345" gives major 2 and build 345; a
					// first part not starting with "2" gives major 1. A value without "-" or with
					// a non-numeric build throws an unchecked exception that is not caught here.
					result.majorVersion = parts[0].startsWith("2") ? 2 : 1;
					
					result.buildNumber = Integer.parseInt(parts[1]);
				} else if (currLine.startsWith(PREFIX_DATE)) {
					String date = currLine.substring(PREFIX_DATE.length(), currLine.length());
					try {
						result.date = SelnovikConstants.ISO8601TZ.parse(date);
					} catch (ParseException e) {
						LOGGER.error("", e);
					}
				} else {
					break; // stop at the first line that is neither version nor date
				}
			}
		} catch (IOException e) {
			LOGGER.error("", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					LOGGER.error("", e);
				}
			}
		}
		return result;
	}

	protected static InputStream getVersioningFile() throws IOException {
		File versioning = new File(SoftwareUpdateManager.DIR_UPDATES, VERSIONING_PROPERTIES);
		ApplicationVersion extractedVersion = null;
		ApplicationVersion packedVersion = null;
		if (versioning.exists()) {
			FileInputStream extractedResource = null;
			try {
				extractedResource = new FileInputStream(versioning);
				extractedVersion = getVersionInfo(extractedResource);
			} finally {
				if (extractedResource != null) {
					extractedResource.close();
				}
			}
		}
		InputStream packedResource = null;
		try {
			packedResource = ClassLoader.getSystemResourceAsStream(VERSIONING_PROPERTIES);
			packedVersion = getVersionInfo(packedResource);
		} finally {
			if (packedResource != null) {
				packedResource.close();
			}
		}
		LOGGER.info("packed version: " + packedVersion);
		LOGGER.info("extracted version: " + extractedVersion);
		// The copy bundled on the class path wins when it is newer than the one extracted into the
		// updates folder, and it overwrites that file.
		if (packedVersion.compareTo(extractedVersion) > 0) {
			packedResource = ClassLoader.getSystemResourceAsStream(VERSIONING_PROPERTIES);
			if (packedResource == null) {
				throw new FileNotFoundException("no " + VERSIONING_PROPERTIES + " file found");
			}
			OutputStream writer = null;
			try {
				if (!versioning.getParentFile().exists()) {
					versioning.getParentFile().mkdirs();
				}
				writer = new FileOutputStream(versioning);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = packedResource.read(buffer)) != -1) {
					writer.write(buffer, 0, len);
				}
			} catch (FileNotFoundException fnfe) {
				LOGGER.warn(fnfe.getMessage());
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int len;
				while ((len = packedResource.read(buffer)) != -1) {
					byteStream.write(buffer, 0, len);
				}
				return new ByteArrayInputStream(byteStream.toByteArray());
			} finally {
				if (writer != null) {
					writer.close();
				}
				packedResource.close();
			}
		}
		// The caller must close the returned stream.
		return new FileInputStream(versioning);
	}
	
	public static boolean isUpdateEnabled() {
		String value = SettingsLoader.loader.get("updates"
				, UserManager.getActiveUser());
		return value == null || value.equals("Y");
	}


	/**
	 * Writes the versioning file in ISO-8859-1 encoding.
	 * 
	 * @param reader is input stream
	 * @return contains short information about update process - stored to show it on update panel
	 * @throws IOException if induced
	 */
	static String putVersioningFile(BufferedReader reader) throws IOException {
		File versioning = new File(DIR_UPDATES, VERSIONING_PROPERTIES);
		Writer writer = null;
		String result = "";
		try {
			writer = new OutputStreamWriter(new FileOutputStream(versioning), "ISO-8859-1");
			// Input must start with the version=, date= and description= lines, in that order. A
			// missing line makes readLine return null, and the write throws.
			String version = reader.readLine();
			writer.write(version);
			writer.write('\n');
			version = version.substring(PREFIX_VERSION.length(), version.length());
			
			String date = reader.readLine();
			writer.write(date);
			writer.write('\n');
			date = date.substring(PREFIX_DATE.length(), date.length());
			
			String description = reader.readLine();
			writer.write(description);
			writer.write('\n');
			description = description.substring(PREFIX_DESCRIPTION.length(), description.length());
			
			// For example, "2.1-345;<date>;<description text>", which is stored for the update
			// panel.
			result = version + SEPARATOR + date + SEPARATOR + description;
			
			String line = reader.readLine();
			// Lines after the header are copied until the "remove_files" marker. The marker is
			// consumed but not written, and lines after it stay in the reader for the caller.
			while (line != null && !line.equals(RESPONSE_REMOVE_FILES)) {
				writer.write(line);
				writer.write('\n');
				line = reader.readLine();
			}
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
		return result;
	}

	private static boolean unpack(final File source) {
		File newFile = new File(source.getAbsolutePath() + ".unpack");
		boolean unpacked = false;
		JarOutputStream outStream = null;
		InputStream inStream = null;
		try {
			LOGGER.info("unpacking " + source.getName());
			// Input
			inStream = new BufferedInputStream(new GZIPInputStream(new FileInputStream(source)));
			// Output
			outStream = new JarOutputStream(new FileOutputStream(newFile));
			// The whole gzip stream is read into memory before unpacking, so memory use grows with
			// the jar size.
			unpacker.unpack(new ByteArrayInputStream(IOUtils.toByteArray(inStream)), outStream);
			unpacked = true;
		} catch (IOException e) {
			LOGGER.error("", e);
		} finally {
			try {
				if (outStream != null) {
					outStream.close();
				}
				if (inStream != null) {
					inStream.close();
				}
				// The plain jar is written next to the source as "<name>.unpack" and takes the
				// source's name only after the source is deleted.
				if (unpacked && source.delete()) {
					newFile.renameTo(source);
				}
			} catch (IOException e) {
				LOGGER.warn(e.getMessage());
			}
		}
		return unpacked;
	}

    /**
     * The updater quits while the application holds its instance lock, since the application's
     * files are in use.
     */
    private static void exitIfRunning() {
        if (LockChecker.isInstanceRunning()) {
            String title = LocaleBundle.getText("sb.util.updates.SoftwareUpdateManager.CloseSelnovik");
            String message = LocaleBundle.getText("sb.util.updates.SoftwareUpdateManager.SelnovikAlreadyRunning");
            JOptionPane.showMessageDialog(null, message, title, JOptionPane.WARNING_MESSAGE);
            System.exit(0);
        }
    }

	/**
	 * This method is call if updater run standalone
	 * @param args not used
     */
	public static void main(final String[] args) {
		standalone = true;
		Selnovik.enableLogging();
        Platform.loadPlatformHooks();
        exitIfRunning();
        checkOrphanedFiles();
        
		final UpdatesPanel pnlUpdates = new UpdatesPanel(standalone);
		pnlUpdates.init();
		String title = LocaleBundle.getText("sb.util.updates.SoftwareUpdateManager.CompleteUpdateTitle");

		JOptionPane optionsPane = new JOptionPane(pnlUpdates,
				JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null,
				new Object[] {pnlUpdates.getUpdateButton()}, pnlUpdates.getUpdateButton());

		JFrame frame = new JFrame(title);
		frame.setResizable(false);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		frame.setContentPane(optionsPane);
		frame.getRootPane().setDefaultButton(pnlUpdates.getUpdateButton());

		frame.setIconImage(LocaleBundle.getImageIcon("new_media_small").getImage());
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
            	// finish installing downloaded files before exit
    			SoftwareUpdateManager.completeUpdate();
                new ShutdownHooker().run();
            }
        });

		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
