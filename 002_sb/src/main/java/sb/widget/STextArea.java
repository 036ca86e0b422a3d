package sb.widget;

import java.util.Locale;

import javax.swing.JTextArea;

import sb.util.bundle.LocaleBundle;

/**
 * A text area localized for a locale.
 */
public class STextArea extends JTextArea {

    public STextArea(Locale locale) {
        ComponentLocalizer.localize(this, locale);
    }

    /**
     * @param resourceKey
     *            message key of the initial text
     */
    public STextArea(Locale locale, String resourceKey) {
        this(locale);
        setText(LocaleBundle.getText(resourceKey));
    }
}
