/*
 * Lets the user pick a book's language in two linked lists: picking a country in the left list
 * reloads the right list with that country's LanguageIndex entries. setLanguageInfo fills the
 * countries on first use and selects the entries of a given LanguageInfo, or those of US English
 * when it has none or it has no country. getLanguageInfo turns the selection back into a
 * LanguageInfo. The LanguageInfo last shown is kept so that an unchanged selection gives back that
 * same object. Each database read is wrapped in a DaoManager transaction that is committed in a
 * finally block.
 */
package sb.ui.metadata;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sb.dao.DaoManager;
import sb.dao.HibernateLanguageIndexDao;
import sb.dao.LanguageIndexDao;
import sb.model.Country;
import sb.model.LanguageIndex;
import sb.model.LanguageInfo;
import sb.widget.CountrySeeker;
import sb.widget.LanguageSeeker;
import sb.widget.WidgetManager;

/**
 * Chooses the language of a book: a country, then one of the languages spoken there. Typing in a list finds the
 * entry that starts with the letters typed ({@link CountrySeeker}, {@link LanguageSeeker}).
 */
public class LanguageChooser extends JPanel {

    /**
     * Prefix of the message keys of the two labels; it ends with a dot so that "country" and
     * "language" can be appended.
     */
    private static final String KEY = "sb.ui.metadata.LanguageChooser.";

    private final LanguageIndexDao languageIndexDao = new HibernateLanguageIndexDao();

    private final DefaultListModel countries = new DefaultListModel();

    private final DefaultListModel languages = new DefaultListModel();

    private final JList countryList = new JList(countries);

    private final JList languageList = new JList(languages);

    /** The language shown by {@link #setLanguageInfo(LanguageInfo)}, kept while the user does not choose another. */
    private LanguageInfo original;

    /**
     * Set on the first addNotify so that the key listeners are added only once.
     */
    private boolean seekers;

    public LanguageChooser() {
        super(new GridBagLayout());
        countryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        languageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        countryList.setVisibleRowCount(8);
        languageList.setVisibleRowCount(8);
        // Reacts only to settled selections, so the languages are reloaded once per change and not
        // on each intermediate event while the user drags.
        countryList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    loadLanguages((Country) countryList.getSelectedValue());
                }
            }
        });
        JLabel countryLabel = WidgetManager.getTextLabel(KEY + "country");
        JLabel languageLabel = WidgetManager.getTextLabel(KEY + "language");
        countryLabel.setLabelFor(countryList);
        languageLabel.setLabelFor(languageList);
        // Labels go in row 0 and lists in row 1; both columns have weight 1 so they share the
        // width equally, and only the list row grows in height.
        add(countryLabel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 2, 5), 0, 0));
        add(languageLabel, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 0, 0));
        add(WidgetManager.getScrollPane(countryList), new GridBagConstraints(0, 1, 1, 1, 1, 1,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
        add(WidgetManager.getScrollPane(languageList), new GridBagConstraints(1, 1, 1, 1, 1, 1,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * The seekers open a small window owned by the dialog of the lists, so they are made once the lists are in it.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        // addNotify runs again whenever the panel is added to a displayable container anew;
        // without the flag each list would get a second seeker reacting to every key.
        if (!seekers) {
            seekers = true;
            countryList.addKeyListener(new CountrySeeker(countryList));
            languageList.addKeyListener(new LanguageSeeker(languageList));
        }
    }

    /**
     * Loads the countries, once.
     */
    private void loadCountries() {
        // A filled model means the countries are already loaded, so setLanguageInfo can be called
        // many times at the cost of one query.
        if (!countries.isEmpty()) {
            return;
        }
        // The flag from startTransaction is handed back to commitTransaction in the finally block,
        // so the transaction is closed even when the query throws.
        boolean started = DaoManager.startTransaction();
        try {
            List<Country> all = new ArrayList<Country>(DaoManager.getCountryDao().findAll());
            // Sorted by the natural ordering of Country.
            Collections.sort(all);
            for (Country country : all) {
                countries.addElement(country);
            }
        } finally {
            DaoManager.commitTransaction(started);
        }
    }

    private void loadLanguages(Country country) {
        // Cleared first so that a null country leaves the language list empty instead of showing
        // the previous country's languages.
        languages.clear();
        if (country == null) {
            return;
        }
        boolean started = DaoManager.startTransaction();
        try {
            for (LanguageIndex index : languageIndexDao.findByCountry(country)) {
                languages.addElement(index);
            }
        } finally {
            DaoManager.commitTransaction(started);
        }
    }

    /**
     * Shows a language: its country and its entry in the languages of that country. Without a language the language
     * of the user's locale in the United States (English) is shown.
     */
    public void setLanguageInfo(LanguageInfo languageInfo) {
        loadCountries();
        original = languageInfo;
        LanguageIndex english = null;
        // US English is looked up only when there is no language or it has no country; it then
        // decides both the country and the language selected below.
        if (languageInfo == null || languageInfo.getCountry() == null) {
            boolean started = DaoManager.startTransaction();
            try {
                english = languageIndexDao.findUSEnglish();
            } finally {
                DaoManager.commitTransaction(started);
            }
        }
        Country country = (languageInfo != null && languageInfo.getCountry() != null) ? languageInfo.getCountry()
                : (english == null ? null : english.getCountry());
        select(countryList, countries, country);
        // Loaded explicitly because the selection listener fires only when the selection changes;
        // selecting the country that is already selected sends no event.
        loadLanguages((Country) countryList.getSelectedValue());
        for (int i = 0; i < languages.size(); i++) {
            LanguageIndex index = (LanguageIndex) languages.get(i);
            // With US English the entry must be equal to it; otherwise it must have the same
            // language ID, case ignored, and a name equal to the dialect. The loop stops at the
            // first such entry.
            if (english != null ? index.equals(english) : matches(index, languageInfo)) {
                languageList.setSelectedIndex(i);
                languageList.ensureIndexIsVisible(i);
                break;
            }
        }
    }

    private static boolean matches(LanguageIndex index, LanguageInfo info) {
        // For example, the language IDs "EN" and "en" match, but the name and the dialect must be
        // exactly equal.
        return info != null && info.getLanguageCode() != null && index.getLanguageCode() != null
                && index.getLanguageCode().getLangID().equalsIgnoreCase(info.getLanguageCode().getLangID())
                && index.getName().equals(info.getDialect());
    }

    private static void select(JList list, DefaultListModel model, Object value) {
        // indexOf compares with equals, so the value must equal a loaded Country; a missing or
        // null value clears the selection so that no previous country stays selected.
        int index = (value == null) ? -1 : model.indexOf(value);
        if (index >= 0) {
            list.setSelectedIndex(index);
            list.ensureIndexIsVisible(index);
        } else {
            list.clearSelection();
        }
    }

    /**
     * @return the language chosen, a stored one where there is one (a new one is not stored yet); the language shown
     *         if none was chosen; null if there is none
     */
    public LanguageInfo getLanguageInfo() {
        LanguageIndex index = (LanguageIndex) languageList.getSelectedValue();
        // matches is false for a null original, so original.getCountry() is reached only when
        // original is not null. An unchanged selection returns the caller's own object.
        if (index == null || (matches(index, original) && index.getCountry() != null
                && index.getCountry().equals(original.getCountry()))) {
            return original;
        }
        boolean started = DaoManager.startTransaction();
        try {
            LanguageInfo stored = DaoManager.getLanguageInfoDao().findInitialized(index);
            // A LanguageInfo built here is not saved by this method.
            return stored != null ? stored : new LanguageInfo(index);
        } finally {
            DaoManager.commitTransaction(started);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // In Swing, disabling a panel does not disable its children, so both lists are switched
        // explicitly.
        super.setEnabled(enabled);
        countryList.setEnabled(enabled);
        languageList.setEnabled(enabled);
    }
}
