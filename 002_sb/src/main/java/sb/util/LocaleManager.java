package sb.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.UIManager;

import sb.util.bundle.LangClassLoader;
import sb.util.bundle.LocaleBundle;
import sb.util.bundle.Localization;

public class LocaleManager {

    protected final static List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();

    protected static final List<Localization> localizations = new ArrayList<Localization>(2);
    protected static final Localization en_US_data = new Localization("Selnovik", "",
            "Default translation", null, Locale.US);
    protected static final Localization de_DE_data = new Localization("Selnovik", "",
            "Default machine translation", null, Locale.GERMANY);
    protected static final Localization es_data = new Localization("Selnovik", "",
            "Default translation", null, new Locale("es"));
    protected static final Localization ru_Ru_data = new Localization("Selnovik", "",
            "Default translation", null, new Locale("ru", "RU"));
    protected static final Localization it_IT_data = new Localization("Selnovik", "",
            "Default translation", null, new Locale("it", "IT"));

    final static Locale defaultLocale;

    // Initialization of available localizations
    static {

        defaultLocale = new Locale("", "");

        localizations.add(en_US_data);
        localizations.add(de_DE_data);
        localizations.add(ru_Ru_data);
    }

    /**
     * Sets the default locale of the application and notifies the registered listeners. Locale is consisting of language,
     * country and custom attributes.
     *
     * @param locale the new default locale for formatting.
     * @see LocaleBundle
     */
    public static void setLocale(Locale locale) {

        Locale oldLocale = Locale.getDefault();
        fireLocaleChanged(oldLocale, locale);

        Locale.setDefault(locale);
        JComponent.setDefaultLocale(locale);

        // Update UIManager's values
        UIManager.put("OptionPane.cancelButtonMnemonic",
                String.valueOf((int) LocaleBundle.loadHotKey("btn.Default.Cancel")));
    }

    /**
     * Returns the application locale. Will return the system default locale if this is supported. Otherwise the generic default
     * locale will be returned.
     *
     * @return the actual locale available to the application.
     * @see #getDefaultLocale()
     */
    public static Locale getLocale() {
        if (isLocaleSupported(Locale.getDefault())) return Locale.getDefault();
        return getDefaultLocale();
    }

    /**
     * Returns <tt>true</tt> if a language and country is supported by this application. Custom localizations can also be available.
     *
     * @param locale a locale this user uses for interaction with the user interface.
     * @return <tt>true</tt> if this locale exists and <tt>false</tt> otherwise. Is <tt>false</tt> for <tt>null</tt> values.
     */
    public static boolean isLocaleSupported(Locale locale) {
        if (locale != null)
            for (Localization data : localizations)
                if (data.getLocale().equals(locale)) return true;

        return false;
    }

    /**
     * Returns the <tt>Localization</tt> object present for this locale, if that is supported.
     *
     * @return an instance describing the <tt>Locale</tt> object currently supported by the application. Or <tt>null</tt> if this
     * locale is not supported.
     */
    public static Localization getActiveLocalization() {
        for (Localization data : localizations)
            if (data.getLocale().equals(getLocale())) return data;
        return null;
    }

    /**
     * Gets the built-in localizations and the custom ones added to this manager.
     *
     * @return the available localizations this application has.
     */
    public static Collection<Localization> getAvailableLocalizations() {
        return localizations;
    }

    /**
     * Registers a property change listener to this locale manager. This object will be informed when the default locale has been
     * changed.
     *
     * @param l an object listening to default locale changes in the current application.
     */
    public static void addLocaleListener(PropertyChangeListener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    /**
     * Removes an existing property change listener from those reacting to the default locale changes.
     *
     * @param l a registered listener.
     */
    public static void removeLocaleListener(PropertyChangeListener l) {
        listeners.remove(l);
    }

    /**
     * Adds a localization to the available ones.
     *
     * @param localization the new localization resource (e.g. a resource bundle) that had been loaded through a class loader.
     */
    public static void addLocalization(Localization localization) {
        localizations.add(localization);
    }

    /**
     * Changes the Default locale in the case the locale found on the system is not supported. The English locale is set then.
     */
    public static void configureLocales() {
        if (!isLocaleSupported(getLocale())) setLocale(Locale.US);
    }

    /**
     * Alert all the property change listeners which are registered to this manager.
     *
     * @param oldLocale the old default locale that will be changed.
     * @param newLocale the new default locale that will be changed in all the application classes.
     */
    protected static void fireLocaleChanged(Locale oldLocale, Locale newLocale) {
        PropertyChangeEvent event = new PropertyChangeEvent(LocaleManager.class,
                "locale", oldLocale, newLocale);
        for (PropertyChangeListener listener : listeners) listener.propertyChange(event);
    }

    /**
     * Sets the <tt>Localization</tt> objects managed by this application to those built in, plus those loaded dynamically by the ClassLoader.
     */
    public static void refreshLocalizations() {
        localizations.clear();
        localizations.add(en_US_data);
        localizations.add(de_DE_data);
        localizations.add(ru_Ru_data);

        localizations.addAll(LangClassLoader.getLoader().getCustomLocalizations(
                LangClassLoader.CUSTOM_LOCALES_DIR));
    }

    /**
     * Returns the generic default locale of the current Selnovik editor module. Is not a system locale, but the locale used when the
     * client OS language is not supported.
     *
     * @return a Locale object useful for formatting textual information in the Editor module.
     */
    public static Locale getDefaultLocale() {
        return defaultLocale;
    }
}
