package sb.widget;

import java.util.Locale;

import javax.swing.AbstractButton;

import sb.util.bundle.LocaleBundle;

/**
 * Utility class to set localized component properties
 * to Swing {@link AbstractButton} component.
 *
 */
public class AbstractButtonLocalizer {

    /**
     * Injects component properties according to {@code locale}
     * and action properties according to {@code id} into
     * specified button {@code button}.
     * 
     * @param button
     *          button to inject properties into
     *          
     * @param locale
     *          locale to set to the button
     *          
     * @param id
     *          id to get action properties from
     */
    public static void localize(
        final AbstractButton button, 
        final Locale locale, 
        final String id
        ) {
        
        if (locale != null) {
            setComponentProperties(button, locale);
        }
        if (id != null) {
            setActionProperties(button, id);
        }
    }
    
    /**
     * Injects component properties according to {@code locale}
     * and text properties according to {@code id} into
     * specified button {@code button}.
     * 
     * @param button
     *          button to inject properties into
     *          
     * @param locale
     *          locale to set to the button
     *          
     * @param id
     *          id to get text properties from
     */
    public static void localizeText(
        final AbstractButton button, 
        final Locale locale, 
        final String id
        ) {
        
        if (locale != null) {
            setComponentProperties(button, locale);
        }
        if (id != null) {
            setActionProperties(button, id, true);
        }
    }
    
    /**
     * Sets localized component properties to specified Swing button.
     *
     * @param button
     *          button to set component properties to
     *          
     * @param locale
     *          locale to set to button
     */
    private static void setComponentProperties(
        final AbstractButton button, 
        final Locale locale
        ) {
        
        ComponentLocalizer.localize(button, locale);
    }

    /**
     * Sets localized action properties to specified Swing button.
     *
     * @param button
     *          button to set action properties to
     *
     * @param id
     *          id to take action properties from
     */
    private static void setActionProperties(
        final AbstractButton button, 
        final String id
        ) {
        
        setActionProperties(button, id, false);
    }
    
    /**
     * Sets localized action properties to specified Swing button.
     *
     * @param button
     *          button to set action properties to
     *
     * @param id
     *          id to take action properties from
     *
     * @param textOnly
     *          flag that indicates whether to set text properties only
     */
    private static void setActionProperties(
        final AbstractButton button, 
        final String id, 
        final boolean textOnly
        ) {
        
        button.setName(id);
        button.setText(LocaleBundle.getText(id));
        LocaleBundle.setHotKeySafe(button, id);
        if (!textOnly) {
            button.setIcon(LocaleBundle.getImageIcon(id));
        }
    }
}
