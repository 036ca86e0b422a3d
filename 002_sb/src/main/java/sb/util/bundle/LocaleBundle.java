package sb.util.bundle;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

import sb.util.LocaleManager;
import sb.util.Platform;

/**
 * Complex resource bundle capable of manage key-text-mapping, key-accelerator-mapping
 * and key-image mapping (the last with a child class ImageBundle). It is a wrapper 
 * for multiple resource bundles.
 * <p>
 * Text values are associated to keys with no appendix, accelerator values are
 * associated to 'key.accelerator...' keys and hot keys to 'key.hotkey...' keys.
 * Keys can have an appendix indicating which platform they are for (".linux" or
 * ".mac"); if no platform specific key is found, the key without platform appendix
 * is used. On Mac ctrl is replaced by meta in accelerators.
 * <p>
 * Themed images are searched under the "tango" theme directory, in sub-directories
 * "16X16" or "32X32" depending on the requested icon size.
 * <p>
 * Language files named "messages_LOCALE.properties" are searched firstly in the
 * "languages" directory of the user running directory, then in the classpath.
 */
public class LocaleBundle {
	
	// Suffix to manage different platform keys/values
	private static final String SUFFIX_LINUX = ".linux";
	private static final String SUFFIX_MAC = ".mac";
	
	private static final String SUFFIX_ACCELERATOR = ".accelerator";
	private static final String SUFFIX_HOTKEY = ".hotkey";
	
	private static final String SUFFIX_ACCELERATOR_LINUX = SUFFIX_ACCELERATOR + SUFFIX_LINUX;
	private static final String SUFFIX_ACCELERATOR_MAC = SUFFIX_ACCELERATOR + SUFFIX_MAC;

	private static final String SUFFIX_HOTKEY_LINUX = SUFFIX_HOTKEY + SUFFIX_LINUX;

	protected static ResourceBundle defaultBundle;
	protected static ResourceBundle textBundle;

	protected static ImageBundle imageBundle;
	protected static ThemeImageBundle themeImageBundle;

	private static final String CTRL = "ctrl";
	private static final String META = "meta";
	
	static {
		try {
			defaultBundle = ResourceBundle.getBundle("sb.messages", 
					LocaleManager.getDefaultLocale(), LangClassLoader.getLoader());
		} catch(Throwable ex) {
			defaultBundle = ResourceBundle.getBundle("sb.messages");
		}
		
		
		setLocale(LocaleManager.getLocale());
		LocaleManager.addLocaleListener(new LocaleChangeListener());
	}

	/**
	 * Load all image bundles specific to given locale.
	 * @param locale locale to load
	 */
	public static void setLocale(Locale locale) {

		textBundle = ResourceBundle.getBundle("sb.messages", locale, LangClassLoader.getLoader(),
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT));

		imageBundle = new ImageBundle();
		themeImageBundle = new ThemeImageBundle("tango");
	}

	public static ImageBundle getImageBundle() {
		return imageBundle;
	}

	/**
	 * Load image icon corresponing to given key. This is a wrapper over
	 * <code>ImageBundle.getImage()</code>.
	 * @param imageId resource name, to which an extension depending on image type
	 * 	will be added by loader
	 * @return loaded image icon, <code>null</code> if no image was found
	 */
	public static ImageIcon loadImageIcon(String imageId)
			throws MissingResourceException {
		return imageBundle.getImage(imageId);
	}
	
	/**
	 * Load image icon corresponing to given key and selected size. Images are
	 * relatively searched to theme defined in this class and theme bundle.
	 * <p>
	 * The image is searched in the directory of the requested size (16x16 or
	 * 32x32, depending on bool). GIF is favoured, then JPG, PNG and ICNS.
	 * @param imageId resource name, to which an extension depending on image type
	 * 	will be added by loader
	 * @param big if <code>true</code> then a icon of size 32x32 pixels is needed
	 * @return ImageIcon loaded image icon, <code>null</code> if no image was found
	 */
	public static ImageIcon loadImageIcon(String imageId, boolean big) 
			throws MissingResourceException {
		return themeImageBundle.getImage(imageId, big);
	}

	/* SAFE METHODS */

	/**
	 * Get image icon corresponing to given key. This is a wrapper over
	 * <code>ImageBundle.getImage()</code>.
	 * @param imageId resource name, to which an extension depending on image type
	 * 	will be added by loader
	 * @return loaded image icon, <code>null</code> if image corresponding to
	 * given key was not found
	 */
	public static ImageIcon getImageIcon(String imageId) {
    	try {
    		return imageBundle.getImage(imageId);
    	} catch(MissingResourceException e) {
    		return null;
    	}
    }

	/**
	 * Get image icon corresponing to given key and selected size. Images are
	 * relatively searched to theme defined in this class and theme bundle.
	 * <p>
	 * The image is searched in the directory of the requested size (16x16 or
	 * 32x32, depending on bool). GIF is favoured, then JPG, PNG and ICNS.
	 * @param imageId resource name, to which an extension depending on image type
	 * 	will be added by loader
	 * @param big if <code>true</code> then a icon of size 32x32 pixels is needed
	 * @return loaded image icon, <code>null</code> if image corresponding to
	 * given key was not found
	 */
	public static ImageIcon getImageIcon(String imageId, boolean big) {
    	try {
    		return themeImageBundle.getImage(imageId, big);
    	} catch(MissingResourceException e) {
    		return null;
    	}
    }


	/* TEXT METHODS */

	/**
	 * Load text properties with given key. Text loaded will be the
	 * one corresponding to key on local platform with an appenndix
	 * ".linux", ".mac" or no appendix, depending on what you have
	 * on language file. All '&amp;' characters are removed.
	 * @param key key properties; you can specify key without appendix
	 * @return text loaded
	 * @throws MissingResourceException if no property corresponding
	 * to given key was found
	 */
	public static String loadText(String key) throws MissingResourceException {
		String value;
		if(Platform.isWin()) {
			value = loadString(key);
		} else if(Platform.isUnix()) {
			try {
				value = loadString(key + SUFFIX_LINUX);
			} catch (MissingResourceException e) {
				value = loadString(key);
			}
		} else {
			try {
				value = loadString(key + SUFFIX_MAC);
			} catch(MissingResourceException e) {
				value = loadString(key);
			}
		}

		return value.replaceAll("&", "");
	}
	
	/**
	 * Get text properties with given key. Text loaded will be the
	 * one corresponding to key on local platform with an appenndix
	 * ".linux", ".mac" or no appendix, depending on what you have
	 * on language file.
	 * @param key key properties; you can specify key without appendix
	 * @return text loaded, or <code>null</code> if no property
	 * corresponding to given key was found
	 */
	public static String getText(String key) {
		try {
			return loadText(key);
		} catch(MissingResourceException e) {
			return null;
		}
	}
	
	/* ACCELERATOR KEYS METHODS */

	/**
	 * Load menu item accelerator keys with given key. On Win the appendix
	 * ".accelerator" is used; on Unix ".accelerator.linux" is searched
	 * first, on OSX ".accelerator.mac", both falling back to ".accelerator".
	 * On OSX CTRL is replaced by META.
	 * @param key key accelerator properties
	 * @return menu item accelerator key loaded
	 * @throws MissingResourceException if no property corresponding
	 * to given key was found
	 */
	public static KeyStroke loadAccelerator(String key) throws MissingResourceException {
		String value;

		if (Platform.isWin()) {
			value = loadString(key + SUFFIX_ACCELERATOR);
		} else if (Platform.isUnix()) {
			try {
				value = loadString(key + SUFFIX_ACCELERATOR_LINUX);
			} catch (MissingResourceException e) {
				value = loadString(key + SUFFIX_ACCELERATOR);
			}
		} else {
			try {
				value = loadString(key + SUFFIX_ACCELERATOR_MAC);
			} catch (MissingResourceException e) {
				value = loadString(key + SUFFIX_ACCELERATOR);
			}
			value = value.replaceAll(CTRL, META);
		}

		return KeyStroke.getKeyStroke(value);
	}

	/**
	 * Get menu item accelerator keys with given key. On Win the appendix
	 * ".accelerator" is used; on Unix ".accelerator.linux" is searched
	 * first, on OSX ".accelerator.mac", both falling back to ".accelerator".
	 * On OSX CTRL is replaced by META.
	 * @param key key accelerator properties
	 * @return menu item accelerator key loaded, or <code>null</code> if no
	 * property corresponding to given key was found
	 */
	public static KeyStroke getAccelerator(String key) {
		try {
			return loadAccelerator(key);
		} catch(MissingResourceException e) {
			return null;
		}
	}



	/* HOT KEYS METHOD */

	/**
	 * Load mnemonic keys for a menu item, button or component; this method
	 * works only on Win or Unix platform, on OSX '\0' is returned.
	 * @param key key any of the hot keys
	 * @return hot key character
	 * @throws MissingResourceException if no property corresponding
	 * to given key was found and current platform is not OSX 
	 */
	public static char loadHotKey(String key) throws MissingResourceException {
		if (Platform.isMac())
			return '\0';
		String value;
		if (Platform.isWin()) {
			value = loadString(key + SUFFIX_HOTKEY);
		} else {
			try {
				value = loadString(key + SUFFIX_HOTKEY_LINUX);
			} catch (MissingResourceException e) {
				value = loadString(key + SUFFIX_HOTKEY);
			}
		}
		return value.charAt(0);
	}
	
	/**
	 * Get mnemonic keys for a menu item, button or component; this method
	 * works only on Win or Unix platform.
	 * @param key key any of the hot keys
	 * @return hot key character, or <code>null</code> if no property
	 * corresponding to given key was found
	 */
	public static Character getHotKey(String key) {
		try {
			return loadHotKey(key);
		} catch(MissingResourceException e) {
			return null;
		}
	}

	/**
	 * Get mnemonic keys for a menu item and set it to given source.
	 * On Unix the key with appendix ".hotkey.linux" is searched first,
	 * falling back to ".hotkey"; on Win ".hotkey" is used. Nothing is
	 * set on OSX or if key is <code>null</code>.
	 * @param source menu item to which current hot key must be set
	 * @param key key properties
	 * @throws MissingResourceException if no property corresponding to given
	 * key was found
	 */
	public static void setHotKey(AbstractButton source, String key)
			throws MissingResourceException {
		if(key == null)
			return;

		if (Platform.isMac())
			return;

		if (Platform.isWin()) {
			setMnemonic(loadString(key + SUFFIX_HOTKEY), source, key);
		} else {
			try {
				setMnemonic(loadString(key + SUFFIX_HOTKEY_LINUX), source, key);
			} catch (MissingResourceException e) {
				setMnemonic(loadString(key + SUFFIX_HOTKEY), source, key);
			}
		}
	}

	/**
	 * Get mnemonic keys for a menu item or button and set it to given source,
	 * ignoring missing properties.
	 * @param source menu item or button to which current hot key must be set
	 * @param key key properties
	 */
	public static void setHotKeySafe(AbstractButton source, String key) {
    	try {
    		setHotKey(source, key);
    	} catch(MissingResourceException e) {
    	}
	}
	
	/**
	 * Load mnemonic keys for a label and set it to given source.
	 * Nothing is set on OSX.
	 * @param source label to which current hot key must be set
	 * @param key key properties; key isn't searched with any appendix
	 * @throws MissingResourceException if no property corresponding to given
	 * key was found
	 */
	public static void setHotKey(JLabel source, String key)
			throws MissingResourceException {
		if(Platform.isMac()) {
			return;
		}

		setMnemonic(loadString(key), source, key);
	}

	/**
	 * Load mnemonic keys for a label and set it to given source, ignoring
	 * missing properties.
	 * @param source label to which current hot key must be set
	 * @param key key properties; key isn't searched with any appendix
	 */
	public static void setHotKeySafe(JLabel source, String key) {
		try {
			setHotKey(source, key);
		} catch(MissingResourceException e) {
		}
	}
	
	private static void setMnemonic(String text, AbstractButton source,
			String key) {
		int mnemonicIndex = text.indexOf('&');
    	if(mnemonicIndex > -1 && mnemonicIndex != text.length() - 1) {
			source.setDisplayedMnemonicIndex(mnemonicIndex + 1);
    	} else {
    		source.setMnemonic(loadHotKey(key));
    	}
	}
	
	private static void setMnemonic(String text, JLabel source, String key) {
		int mnemonicIndex = text.indexOf('&');
		if(mnemonicIndex > -1 && mnemonicIndex != text.length() - 1) {
			source.setDisplayedMnemonicIndex(mnemonicIndex);
    	} else {
    		source.setDisplayedMnemonic(loadHotKey(key));
    	}
	}

	/* PRIVATE METHODS */

	private static String loadString(String id) throws MissingResourceException {
		try {
			String value = textBundle.getString(id);
			checkValid(value);
			return value;
		} catch (MissingResourceException ex) {
			String value = defaultBundle.getString(id);
			checkValid(value);
			return value;
		}
	}
	
	private static void checkValid(String value)
			throws MissingResourceException {
		if (value == null || value.trim().length() == 0) {
			throw new MissingResourceException("Missing "
					+ value, LocaleBundle.class.getName(), value);
		}
	}
	
	private static class LocaleChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			if(evt.getPropertyName().equals("locale")) {
				Locale locale = (Locale)evt.getNewValue();
				LocaleBundle.setLocale(locale);
			}
		}
	}
}
