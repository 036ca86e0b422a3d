/*
 * Maps font family and style pairs to TrueType or OpenType file paths and builds iText BaseFont
 * objects from those files. The static initializer first reads a serialized map from the
 * application data directory. It then scans the JRE font folder and the platform font folders: a
 * fixed list on Mac, and otherwise a recursive walk of the Unix or Windows roots. New files are
 * added, entries whose files were not seen in the scan are dropped, and the map is saved only if
 * it changed. BaseFonts are cached by file path, and "Lucida Sans" plain is built once during
 * initialization.
 */
package sb.biz.font;

import com.lowagie.text.pdf.BaseFont;

import java.awt.Font;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.freehep.graphicsio.font.truetype.TTFFile;
import org.freehep.graphicsio.font.truetype.TTFOS_2Table;

import sb.util.Platform;
import sb.util.SoftHashMap;

public class FontRegistrar {

	/**
	 * Keys are family plus style, and values are canonical file paths; loadMap can replace the
	 * whole map, so the field is not final.
	 */
	private static Map<FontToFileEntry, String> fontToFileMap = new HashMap<FontToFileEntry, String>();
	/**
	 * Filled lazily by getKernedFontForFont, keyed by the same file path strings stored in
	 * fontToFileMap.
	 */
	private static final Map<String, BaseFont> kernedFontToFileMap = new SoftHashMap(6);

	/**
	 * Canonical paths found on disk in this run; checkForDeletedFonts keeps only map entries
	 * listed here, so every scan must finish before it runs.
	 */
	private static final List<String> goodFontList = new LinkedList<String>();

	static {
		try {
			List<String> fontDirList = new LinkedList<String>();
			// Loading must come first, so the scan can skip files already mapped and only real
			// changes trigger a save.
			loadMap();
			if (Platform.isMac()) {
				handleMacFonts(fontDirList);
			} else {
				handleFonts(fontDirList);
			}

			if (buildFontToFileMap(fontDirList)) {
				saveMap();
			}

			getKernedFontForFont("Lucida Sans", Font.PLAIN);
		} catch (Exception e) {
			// Failures are only logged; the class still loads with whatever map it has built so
			// far.
			Logger.getLogger(FontRegistrar.class).error("", e);
		}
	}

	private static void handleFonts(List<String> fontDirList) {
		// Java 7 and later have no FontManager.getFontPath: the platform's font folders and their sub-folders
		String home = System.getProperty("user.home");
		String[] roots = Platform.isUnix() ? new String[] { "/usr/share/fonts", "/usr/local/share/fonts",
				home + "/.fonts", home + "/.local/share/fonts" } : new String[] { System.getenv("WINDIR") + "\\Fonts" };
		for (String root : roots) {
			addFontDirs(fontDirList, new File(root));
		}
	}

	/**
	 * A directory is added only when listFiles succeeds, so missing or unreadable roots add
	 * nothing. Each parent is added before its sub-folders, depth first.
	 */
	private static void addFontDirs(List<String> fontDirList, File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			fontDirList.add(convertToDir(dir.getPath()));
			for (File child : children) {
				if (child.isDirectory()) {
					addFontDirs(fontDirList, child);
				}
			}
		}
	}

	/**
	 * For example "/usr/share/fonts" becomes "/usr/share/fonts/", while a path already ending in
	 * the separator is returned unchanged.
	 */
	private static String convertToDir(String pathToFontsDir) {
		if (!pathToFontsDir.endsWith(File.separator)) {
			return pathToFontsDir + File.separator;
		}
		return pathToFontsDir;
	}

	private static void handleMacFonts(List<String> fontDirList) {
		final String libraryFontsPath = File.separator + "Library" + File.separator + "Fonts"
				+ File.separator;
		fontDirList.add(File.separator + "Users" + File.separator + System.getProperty("user.name")
				+ libraryFontsPath);
		fontDirList.add(libraryFontsPath);
		fontDirList.add(File.separator + "Network" + libraryFontsPath);
		fontDirList.add(File.separator + "System" + libraryFontsPath);
	}

	/**
	 * The JRE folder is scanned first, so its file wins when a later folder has the same family
	 * and style. On Mac a failing folder only logs a warning; elsewhere the failure ends the whole
	 * initialization.
	 */
	private static boolean buildFontToFileMap(List<String> pathToFontsDir) {
		String jreFontPath = System.getProperty("java.home") + File.separator + "lib"
				+ File.separator + "fonts" + File.separator;

		boolean updateFonts = mapFontsFromDirectory(jreFontPath);

		for (String path : pathToFontsDir) {
			try {
				// The OR keeps the flag true once any folder changed the map, yet every folder is
				// still scanned.
				updateFonts |= mapFontsFromDirectory(path);
			} catch (Exception e1) {
				if (Platform.isMac()) {
					Logger.getRootLogger().warn(e1.getMessage());
				} else {
					throw new RuntimeException(e1);
				}
			}
		}
		updateFonts |= checkForDeletedFonts();
		return updateFonts;
	}

	private static boolean checkForDeletedFonts() {
		// retainAll on the values view removes each map entry whose path was not seen, and returns
		// true if it removed any.
		return getFontToFileMap().values().retainAll(goodFontList);
	}

	private static void saveMap() {
		String dataDir = Platform.getApplicationDataDir().getAbsolutePath();
		try {
			Logger.getLogger(FontRegistrar.class).debug(
					"Font map file path='" + dataDir + File.separator + "fonts.map" + "'");
			// If the data directory is missing, the map is not saved and no error is raised.
			if (new File(dataDir).exists()) {
				FileOutputStream out = new FileOutputStream(dataDir + File.separator
						+ "fonts.map");
				try {
					ObjectOutputStream s = new ObjectOutputStream(out);

					try {
						s.writeObject(getFontToFileMap());
						s.flush();
					} finally {
						closeOutputStream(s);
					}

				} finally {
					closeOutputStream(out);
				}
			}
		} catch (Exception ex) {
			Logger.getLogger(FontRegistrar.class).error("", ex);
			throw new RuntimeException("Exception serializing fontmap", ex);
		}
	}

	private static void loadMap() {
		String dataDir = Platform.getApplicationDataDir().getAbsolutePath();
		try {
			// A missing file is ignored silently. Any other read error is logged, and the map
			// stays as it was, since the assignment never runs.
			FileInputStream in = new FileInputStream(dataDir + File.separator + "fonts.map");
			try {
				ObjectInputStream s = new ObjectInputStream(in);
				try {
					fontToFileMap = (Map) s.readObject();
				} finally {
					closeStream(s);
				}
			} catch (Exception e) {
				Logger.getLogger(FontRegistrar.class).warn("Ignoring unreadable font map", e);
			} finally {
				closeStream(in);
			}
		} catch (FileNotFoundException e) {
		}
	}

	private static void closeStream(InputStream s) {
		try {
			s.close();
		} catch (IOException e) {
			Logger.getRootLogger().warn(e);
		}
	}

	private static void closeOutputStream(OutputStream s) {
		try {
			s.close();
		} catch (IOException e) {
			Logger.getRootLogger().warn(e);
		}
	}

	private static boolean mapFontsFromDirectory(String pathToFontsDir) {
		File fontDir = new File(pathToFontsDir);
		// The extension test ignores case, so "Arial.TTF" is accepted.
		File[] files = fontDir.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return pathname.getName().toLowerCase().endsWith(".ttf")
						|| pathname.getName().toLowerCase().endsWith(".otf");
			}
		});

		if (files == null) {
			return false;
		}

		List<File> ttfFiles = Arrays.asList(files);
		boolean updated = false;

		for (File fontFile : ttfFiles) {
			InputStream fontStream;
			try {
				fontStream = new FileInputStream(fontFile);
			} catch (FileNotFoundException e) {
				Logger.getRootLogger().warn("Bad Font: " + fontFile);
				continue;
			}
			try {
				String fullPathName = fontFile.getCanonicalPath();
				// Paths already mapped are only marked as present and are not parsed again.
				if (getFontToFileMap().containsValue(fullPathName)) {
					getGoodFontList().add(fullPathName);
					continue;
				}
				Font testFont = Font.createFont(Font.TRUETYPE_FONT, fontStream);
				String family = testFont.getFamily();
				int style = computeStyle(fullPathName);
				if (style == -1) {
					continue;
				}
				FontToFileEntry ee = new FontToFileEntry(family, style);
				// The first file found for a family and style pair keeps the slot; later
				// duplicates are skipped.
				if (getFontToFileMap().containsKey(ee)) {
					continue;
				}
				getFontToFileMap().put(ee, fullPathName);
				getGoodFontList().add(fullPathName);
				updated = true;
			} catch (Exception e) {

				// A file that fails to parse is logged and skipped, and the scan goes on.
				Logger.getRootLogger().error("Bad Font: " + fontFile);
			} finally {
				closeStream(fontStream);
			}
		}
		return updated;
	}

	/**
	 * Returns a value with Font.BOLD (1) and Font.ITALIC (2) bits. A weight class of 600 or 700
	 * adds 1, and panose[7] of 9 or more adds 2, so weight 700 with panose[7] of 9 gives 3, bold
	 * italic. A missing OS/2 table throws a NullPointerException and gives -1, and the caller then
	 * skips the file.
	 */
	private static int computeStyle(String testFontPath) throws FileNotFoundException, IOException {
		TTFFile ttf = new TTFFile(testFontPath);
		// Determine style
		int style = -1;
		if (ttf != null) {
			style = 0;
			try {
				TTFOS_2Table os2Table = (TTFOS_2Table) ttf.getTable("OS/2");
				if (os2Table.usWeightClass == 700 || os2Table.usWeightClass == 600) {
					style++;
				}
				if (os2Table.panose[7] >= 9) {
					style += 2;
				}
			} catch (NullPointerException npe) {
				return -1;
			}
		}
		return style;
	}

	private static String getFileNameForFont(String familyName, int style) {
		FontToFileEntry entry = new FontToFileEntry(familyName, style);
		String fileName = (String) getFontToFileMap().get(entry);
		// For example, a request for BOLD with only a plain file mapped returns the plain file;
		// null means neither is mapped.
		if (fileName == null && style != Font.PLAIN) {
			// fall back to the plain version of the font
			entry = new FontToFileEntry(familyName, Font.PLAIN);
			fileName = (String) getFontToFileMap().get(entry);
		}
		return fileName;
	}

	/**
	 * Returns null if no file is mapped or iText fails to build the font. Failures are not cached,
	 * so the next call tries again. Fonts use CP1252 and are not embedded.
	 */
	public static BaseFont getKernedFontForFont(String familyName, int style) {
		String fileName = getFileNameForFont(familyName, style);
		BaseFont kernedFont = (BaseFont) kernedFontToFileMap.get(fileName);
		if (kernedFont == null && fileName != null) {
			try {
				kernedFont = BaseFont.createFont(fileName, BaseFont.CP1252, false);
			} catch (Exception ex) {
				kernedFont = null;
			}
			if (kernedFont != null) {
				kernedFontToFileMap.put(fileName, kernedFont);
			}
		}
		return kernedFont;
	}

	public static void dumpRegisteredFonts(PrintStream out) {
		for (Map.Entry<FontToFileEntry, String> e : getFontToFileMap().entrySet()) {
			String key = e.getKey().toString();
			String value = e.getValue();
			out.println(key + ", " + value);
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public static List<String> getGoodFontList() {
		return goodFontList;
	}

	/**
	 * Returns the live map: changes made by callers affect lookups and what saveMap writes.
	 */
	public static Map<FontToFileEntry, String> getFontToFileMap() {
		return fontToFileMap;
	}

}
