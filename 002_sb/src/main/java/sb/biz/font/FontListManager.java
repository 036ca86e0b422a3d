/*
 * Builds the ordered list of font family names for a font chooser from the installed families,
 * which are fetched once and cached. buildFontList puts the book's installed fonts first behind a
 * "-------" marker, then the installed preferred fonts not yet listed, then another marker if any
 * preferred font is installed. After that it adds every installed family and removes the
 * platform's bad names.
 */
package sb.biz.font;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sb.model.BookFont;
import sb.model.Selnovik;
import sb.util.Platform;

public class FontListManager {

	/**
	 * Filled on the first getBaseFontList call and reused on every later call.
	 */
	private static String[] baseFontNameList;

	public static String[] getBaseFontList() {
		if (baseFontNameList == null) {
			baseFontNameList = GraphicsEnvironment.getLocalGraphicsEnvironment()
					.getAvailableFontFamilyNames();
		}
		return baseFontNameList;
	}

	public static List<String> createPreferredFontList(String[] baseFontList) {
		// The result follows this array's order, not the installed order, and keeps only names
		// found in baseFontList.
		final String[] preferredList = new String[] { "Doulos SIL",
				"Ezra SIL", "Ezra SIL SR", "Galatia SIL", "Gentium",
				"GentiumAlt", "JG AfricaLatin",
				"JG Marupoko Sans Serif", "JG PNG Latin Serif",
				"Lucida Bright", "Lucida Sans", "Lucida Sans Typewriter",
				"SIL Yi"};
		List<String> retList = new ArrayList<String>(20);
		// A set gives constant-time membership checks.
		Set<String> baseList = new HashSet<String>(Arrays.asList(baseFontList));

		for (String font : preferredList) {
			if (baseList.contains(font)) {
				retList.add(font);
			}
		}
		return retList;
	}

	private static List<String> createUsedFontsList(Selnovik selnovik,
			String[] baseFontList) {
		List<String> retList = new ArrayList<String>();

		// A null book yields an empty list, which buildFontList treats as no used fonts.
		if (selnovik == null) {
			return retList;
		}

		Set<String> baseList = new HashSet<String>(Arrays.asList(baseFontList));

		// Duplicates are kept when several book fonts share one installed name.
		for (BookFont bookFont : selnovik.getBookFonts()) {
			if (baseList.contains(bookFont.getFontName())) {
				retList.add(bookFont.getFontName());
			}
		}
		return retList;
	}

	public static List<String> buildFontList(Selnovik selnovik) {
		List<String> fontList = new ArrayList<String>();
		String[] baseFontList = getBaseFontList();

		// adds installed fonts used in selnovik to fontlist
		if (selnovik != null) {
			List<String> usedFontsList = createUsedFontsList(selnovik, baseFontList);

			// The marker is added only when at least one book font is installed.
			if (usedFontsList.size() > 0) {
				fontList.add("-------");
				fontList.addAll(usedFontsList);
			}
		}

		// adds Preferred Font List to fontList if not already added
		List<String> preferredFontsList = createPreferredFontList(baseFontList);

		for (String prefFont : preferredFontsList) {
			// Skips preferred fonts already listed in the book-font section.
			if (!isFontAdded(prefFont, fontList)) {
				fontList.add(prefFont);
			}
		}

		if (preferredFontsList.size() > 0) {
			fontList.add("-------");
		}

		// add all base fonts to fontlist, then drop the platform's bad fonts
		fontList.addAll(Arrays.asList(baseFontList));
		// removeAll drops every matching entry, including ones in the book-font and preferred
		// sections.
		fontList.removeAll(Platform.getBadFontFamilyNames());
		return fontList;
	}

	/**
	 * Linear scan with equals, so font must be non-null.
	 */
	protected static boolean isFontAdded(Object font, List<String> fontList) {
		for (String lFont : fontList) {
			if (font.equals(lFont)) {
				return true;
			}
		}
		return false;
	}

}
