package sb.util.bundle;

import java.util.Locale;

/**
 * Describes one translation of the program's texts: its locale and the
 * header data of its messages file (name, author, date, description).
 */
public class Localization {

    private final Locale locale;
    private String name;
    private String author;
    private String date;
    private String description;

    /**
     * A translation known only by its locale; the header data is set later.
     */
    public Localization(Locale locale) {
        this.locale = locale;
    }

    /**
     * @param author who made the translation
     * @param date when it was made
     * @param description what it is
     * @param name its name, or <code>null</code> for the locale's own name
     * @param locale its locale
     */
    public Localization(String author, String date, String description, String name, Locale locale) {
        this(locale);
        this.author = author;
        this.date = date;
        this.description = description;
        this.name = name;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * @return the name given to this translation, or else the locale's name
     *         in its own language
     */
    public String getName() {
        if (name == null || name.trim().length() == 0) {
            return locale.getDisplayName(locale);
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
