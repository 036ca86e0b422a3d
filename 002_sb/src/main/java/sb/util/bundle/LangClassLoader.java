/*
 * Custom language files are found in a "languages" folder under the working directory and served
 * as resources. One shared loader is built when the class is first used. Its constructor scans
 * that folder for messages_*properties files, maps each file's locale to its URL and registers a
 * Localization for each with LocaleManager. getResource turns a requested name into a locale,
 * returns the closest custom file and otherwise falls back to the parent lookup.
 */
package sb.util.bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import sb.util.LocaleManager;

public class LangClassLoader extends ClassLoader {

	public static final File CUSTOM_LOCALES_DIR = new File(
			System.getProperty("user.dir"),
			"languages");

	protected Map<Locale,URL> langURLs = new HashMap<Locale,URL>();

	/**
	 * Built during class initialization, so the folder is scanned once and files added later are
	 * not seen.
	 */
	private static final LangClassLoader loader = new LangClassLoader();

	public static LangClassLoader getLoader() {
		return loader;
	}

	protected LangClassLoader() {
		List<Localization> localizations = new ArrayList<Localization>(0);
		localizations.addAll(getCustomLocalizations(CUSTOM_LOCALES_DIR));

		for(Localization localization : localizations) {
			LocaleManager.addLocalization(localization);
		}
	}

	/**
	 * Scan given directory for property files containing to load an
	 * ad-hoc localization as language files.
	 * @param workingDir directory to scan
	 * @return list of created localizations
	 */
	public List<Localization> getCustomLocalizations(File workingDir) {
		List<Localization> localizations = new ArrayList<Localization>(0);
		if(workingDir.exists()) {
			File[] files = workingDir.listFiles(new LanguageFileNames());
			if(files != null) {
				for(File file : files) {
					String fileName = file.getName();
					Locale currLocale = createLocaleForFile(fileName);
					try {
						// A later file with an equal locale replaces the earlier URL, yet both
						// still add a Localization.
						langURLs.put(currLocale, file.toURI().toURL());
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					localizations.add(loadLangDataFromFile(currLocale, file));
				}
			}
		}
		return localizations;
	}

	/**
	 * A locale matches when its language equals the requested one. The match with the longest
	 * toString wins, and on ties the first in HashMap order wins. Example: requesting fr_CA with
	 * fr and fr_FR stored gives lengths 2 and 5, so fr_FR's URL is returned. With no match the
	 * result is null.
	 */
	protected URL findSupportedLocale(Locale requested) {
		List<Locale> matches = new ArrayList<Locale>();
		for(Locale locale : langURLs.keySet()) {
			if(requested.equals(locale)) {
				matches.add(locale);
			} else if(requested.getLanguage().equals(locale.getLanguage())) {
				matches.add(locale);
			}
		}
		int length = 0, index = 0;
		URL result = null;
		if(matches.size() > 0) {
			for(int i = 0; i < matches.size(); i++) {
				Locale currLocale = matches.get(i);
				if(currLocale.toString().length() > length) {
					length = currLocale.toString().length();
					index = i;
				}
			}
			Locale currLocale = matches.get(index);
			result = langURLs.get(currLocale);
		}
		return result;
	}

	@Override
	public URL getResource(String name) {

		// The name is parsed like a language file name, so it must contain a "." after its first
		// "_".
		Locale requested = createLocaleForFile(name);
		URL res = findSupportedLocale(requested);
		if(res == null) {
			res = super.getResource(name);
		}
		return res;
	}

	/**
	 * Read property keys "LangName", "Author", "Date" and "Description" from file.
	 * Keys MUST be in first 20 lines of file, and their values must be
	 * the ones written after '=' until the end of line.
	 * @param locale locale for which properties are read
	 * @param file file to read
	 * @return localization loaded from file
	 */
	private static Localization loadLangDataFromFile(Locale locale, File file) {
		Localization data = new Localization(locale);
		BufferedReader stream = null;
		try {
			stream = new BufferedReader(new FileReader(file));
			boolean startMark = true;
			int lineCount = 0;
			String line = stream.readLine();
			// Reading stops after 20 lines or at a second "##" line. The first "##" only opens the
			// header block.
			while(line != null && lineCount < 20) {
				if (line.startsWith("##")) {
					if(startMark) {
						startMark = false;
					} else {
						break;
					}
				} else if(line.startsWith("#LangName")) {
					// The value is everything after the first "=". Without "=", indexOf gives -1
					// and the whole line is kept.
					data.setName(line.substring(line.indexOf("=")+1, line.length()));
				} else if(line.startsWith("#Author")) {
					data.setAuthor(line.substring(line.indexOf("=")+1, line.length()));
				} else if(line.startsWith("#Date")) {
					data.setDate(line.substring(line.indexOf("=")+1, line.length()));
				} else if(line.startsWith("#Description")) {
					data.setDescription(line.substring(line.indexOf("=")+1, line.length()));
				}
				line = stream.readLine();
				lineCount++;
			}
		} catch(IOException e) {
			// On a read failure the error is logged, and the Localization filled so far is still
			// returned.
			Logger.getLogger(LangClassLoader.class)
				.info("Unable to read properties file", e);
		} finally {
			if(stream != null) {
				try { stream.close(); } catch(Exception e) {
					Logger.getLogger(LangClassLoader.class).debug("", e);
				}
			}
		}
		return data;
	}

	protected static Locale createLocaleForFile(File file) {
		return createLocaleForFile(file.getName());
	}

	protected static Locale createLocaleForFile(String filename) {
		// Example: "messages_de_AT.properties" gives "de_AT", then lang "de" and country "AT".
		// "messages_fr.properties" gives country "". Any third token is ignored.
		String name = filename.substring(filename.indexOf("_")+1, filename.indexOf("."));
		String lang = "";
		String country = "";
		StringTokenizer tokenizer = new StringTokenizer(name, "_");
		if(tokenizer.hasMoreTokens()) {
			lang = tokenizer.nextToken();
		}
		if(tokenizer.hasMoreTokens()) {
			country = tokenizer.nextToken();
		}
		return new Locale(lang, country);
	}

	protected static class LanguageFileNames implements FilenameFilter {
		public boolean accept(File dir, String name) {
			// Selects names that start with "messages_" and end with "properties".
			return name.startsWith("messages_") && name.endsWith("properties");
		}
	}
}
