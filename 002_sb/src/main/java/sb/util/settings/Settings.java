/*
 * Imports and exports the user's settings as a zip archive. The archive's settings.xml entry holds
 * named groups of options, and toolbars.xml and menus.xml are copied in from the user's config
 * folder. Export overlays the options dialog's values on the active user's parameters, fills each
 * group with fillGroupsWithOptions and writes the archive with saveSettings. Import parses
 * settings.xml with getSettingsFromFile and lets the user pick groups in the shared import/export
 * dialog. It then writes them to the user inside a transaction with loadSettings and refreshes
 * locale, columns and book defaults. The dialog, parser, transformer and XML handler are static
 * and shared by every call, and getOptionsDlg and getEditor need the dialog created by an import
 * or export first.
 */
package sb.util.settings;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import sb.biz.UserManager;
import sb.dao.DaoManager;
import sb.model.ColumnSetting;
import sb.model.Layout;
import sb.model.Paper;
import sb.model.SelnovikUser;
import sb.ui.editor.Editor;
import sb.ui.editor.options.ImportExportPrefsDialog;
import sb.ui.editor.options.OptionsDialog;
import sb.util.LocaleManager;
import sb.util.Platform;
import sb.util.SettingsLoader;
import sb.util.bundle.LocaleBundle;

/**
 * Used for the settings import/export operations. Also contains static list of
 * settings groups {@link SettingsGroup}.<br>
 * <br>
 */
public class Settings {

    /**
     * Name of the settings entry inside the exported zip file
     */
    private static final String SETTINGS_FILE = "settings.xml"; //$NON-NLS-1$

    /**
     * Used for grouping option with keys beggining with this prefix together
     * and can be displayed in settings export dialog
     */
    private static final String PREFIX_PRINT_DLG = "PrintDlg"; //$NON-NLS-1$

    /**
     * @see #PREFIX_PRINT_DLG
     */
    private static final String PREFIX_SPELLCHECK = "SPELLCHECK"; //$NON-NLS-1$

    /**
     * @see #PREFIX_PRINT_DLG
     */
    private static final String PREFIX_TOOLBAR = "toolbar"; //$NON-NLS-1$
    
    /**
     * @see #PREFIX_PRINT_DLG
     */
    private static final String PREFIX_UPDATE = "update"; //$NON-NLS-1$
    
    /**
     * @see #PREFIX_PRINT_DLG
     */    
    private static final String PREFIX_COPYRIGHT = "copyright";  //$NON-NLS-1$
    
    /**
     * Value of the book orientation parameter for landscape layout
     */       
    private static final String LANDSCAPE = "L"; //$NON-NLS-1$


    /**
     * Name of the language option inside the Language group of settings.xml; the options map uses
     * KEY_LANG instead, and fillGroupsWithOptions translates between the two.
     */
    private static final String LANG = "lang"; //$NON-NLS-1$
    
    /**
     * Name of the country option inside the Language group; on import any option of that group not
     * named LANG is taken as the country.
     */
    private static final String COUNTRY = "country"; //$NON-NLS-1$


    /**
     * Key for locale national language option
     */
    public static final String KEY_LANG = "language_lang"; //$NON-NLS-1$
    
    /**
     * Key for locale country option
     */
    public static final String KEY_COUNTRY = "language_country"; //$NON-NLS-1$
     
    
    /**
     * DTD url
     */
    public static final String DTD_URL = "http://www.prefs-site.example/dtd/preferences_1_0.dtd"; //$NON-NLS-1$
    
    
    /**
     * Group list holding all nine groups, each selected, in the order the static block adds them.
     */
    public static final List<Group> defaults = new LinkedList<Group>();

    // import/export dialog (singleton)
    private static ImportExportPrefsDialog dialog;

    /**
     * Validating SAX parser shared by all imports; it stays null if its creation fails in the
     * static block.
     */
    private static SAXParser parser;

    /**
     * Writes the export document with a DOCTYPE whose system id is DTD_URL and with indentation,
     * so a later import can validate it against the same DTD.
     */
    private static Transformer transformer;
    
    /**
     * One handler serves both directions: it builds the DOM written on export and receives parse
     * events, entity lookups and errors on import, keeping the parsed groups between calls.
     */
    private static final SettingsBuilder xmlHandler = new SettingsBuilder();

    
    static{
        defaults.add(new Group(SettingsGroup.Language, true));
        defaults.add(new Group(SettingsGroup.Dialogs, true));
        defaults.add(new Group(SettingsGroup.Toolbars, true));
        defaults.add(new Group(SettingsGroup.Menus, true));
        defaults.add(new Group(SettingsGroup.UserOptions, true));
        defaults.add(new Group(SettingsGroup.Updates, true));
        defaults.add(new Group(SettingsGroup.Printing, true));
        defaults.add(new Group(SettingsGroup.Spellcheck, true));
        defaults.add(new Group(SettingsGroup.LBColumns, true));
        
        // Creation failures are only logged, so the class still loads and the transformer or
        // parser field keeps null.
        try {
            transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, DTD_URL);            
            transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
            
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Validation makes the parser check settings.xml against the DTD, which xmlHandler
            // supplies through resolveEntity and whose errors it turns into exceptions.
            factory.setValidating(true);
            parser = factory.newSAXParser();
            parser.getXMLReader().setEntityResolver(xmlHandler);
            parser.getXMLReader().setErrorHandler(xmlHandler);            
        } catch (ParserConfigurationException e) {
            Logger.getRootLogger().error("", e); //$NON-NLS-1$
        } catch (SAXException e) {
            Logger.getRootLogger().error("", e); //$NON-NLS-1$
        } catch (TransformerConfigurationException e) {
            Logger.getRootLogger().error("", e); //$NON-NLS-1$
        }       
    }


    
    /**
     * Import settings, shows modal Import dialog
     * 
     * @param parent
     *            parent frame
     * @return true if the import was confirmed or false otherwise.
     * @throws RuntimeException
     *             if the selected file can't be read
     */
    public static boolean importSettings(final Window parent) {
        // The dialog is created once, with the first parent passed in, and reused by later imports
        // and exports; a parent that is not a Frame is cast to Dialog.
        if (dialog == null) {
            if (parent instanceof Frame) {
                dialog = new ImportExportPrefsDialog((Frame) parent);
            } else {
                dialog = new ImportExportPrefsDialog((Dialog) parent);
            }
        }

        dialog.setMode(ImportExportPrefsDialog.DialogMode.Import);
        // The file is chosen before the dialog is shown, and the method returns false unless
        // validateData accepts the choice.
        dialog.showFileChooser();
        if (dialog.validateData()) {
            try {
                // The dialog's group list is replaced by the groups read from the chosen archive,
                // so the user selects among what the file contains; any read or parse failure
                // becomes a RuntimeException with a localized message.
                dialog.setGroups(getSettingsFromFile(dialog.getSelectedFile()));
            } catch (final Exception e) {
                throw new RuntimeException(LocaleBundle.getText("sb.util.settings.Settings.WrongFile"), e); //$NON-NLS-1$
            }
            dialog.pack();
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
            // 0 means the dialog was confirmed
            if (dialog.getModalResult() == 0) {

                // handle common options
                final OptionsDialog optionsDialog = getOptionsDlg();
                
                try {
                    // The options dialog's customize store reads the same archive before the
                    // per-user parameters below are written; a failure here ends the import with a
                    // RuntimeException.
                    optionsDialog.getCustomizeStore().loadFromSettings(dialog.getSelectedFile());
                } catch (final Exception e) {
                    throw new RuntimeException(LocaleBundle.getText("sb.util.settings.Settings.WrongFile"), e); //$NON-NLS-1$
                }

                // handle local settings
                try {
                    final SelnovikUser user = UserManager.getActiveUser();

                    // The user is attached to the transaction before loadSettings sets parameters
                    // and column sizes, so the commit stores those changes.
                    DaoManager.startTransaction();
                    DaoManager.getUserDao().makePersistent(user);
                    final List<Group> settings = dialog.getGroups();

                    // Only groups the user left selected are applied; see loadSettings.
                    Settings.loadSettings(settings, user);

                    DaoManager.commitTransaction();
                    Locale newLocale = null;
                    // Groups are scanned in list order, and the scan ends at the first Updates
                    // group, which goes to the settings loader. A Language group sets the new
                    // locale only if it comes before that point; otherwise newLocale stays null.
                    for (final Group group : settings) {
                        if (group.getValue().equals(SettingsGroup.Updates)) {
                            SettingsLoader.loader.load(group);
                            break;
                        }
                        if (group.getValue().equals(SettingsGroup.Language)) {
                            final Locale currLocale = LocaleManager.getLocale();
                            String lang = currLocale.getLanguage();
                            String country = currLocale.getCountry();
                            // Starts from the current locale, so a missing lang or country option
                            // keeps the current part; every option not named LANG is read as the
                            // country.
                            final Iterator<?> options = group.getOptions().iterator();
                            while (options.hasNext()) {
                                final Option option = (Option) options.next();
                                if (option.getName().equals(Settings.LANG)) {
                                    lang = option.getValue();
                                } else {
                                    country = option.getValue();
                                }
                            }
                            newLocale = new Locale(lang, country);
                        }                        
                    }
                   
                    // The selected tab is saved and restored around init so the user stays on the
                    // same tab after the dialog is reinitialised and relocalised.
                    final int tab = optionsDialog.getSelectedTab();
                    optionsDialog.init(false, false);
                    optionsDialog.setLocalization(newLocale);
                    optionsDialog.setSelectedTab(tab);

                    final Editor editor = Settings.getEditor();
                    // Column widths and positions changed by loadSettings are pushed to the
                    // library browser.
                    editor.getLibraryBrowser().refreshColumns();

                    final Map<String, Object> defs = new HashMap<String, Object>();


                    // Defaults for the new-book dialog come from the user's parameters just
                    // loaded. number_of_pages must be numeric; otherwise parseInt throws, the
                    // exception is logged below and the book dialogs are left unchanged.
                    defs.put("metric", user.getParameter("metric")); //$NON-NLS-1$ //$NON-NLS-2$
                    defs.put("number_of_pages", Integer.parseInt(user.getParameter("number_of_pages"))); //$NON-NLS-1$ //$NON-NLS-2$

                    // apply the imported page layout
                    final String orient = user.getParameter("book_orientation"); //$NON-NLS-1$
                    final String pps = user.getParameter("book_pps"); //$NON-NLS-1$
                    final String paper_type = user.getParameter("book_paper_type"); //$NON-NLS-1$
                    // The layout is replaced only when all three book parameters are present. For
                    // example, book_orientation "L", book_pps "4" and a paper type give
                    // Layout.get(paper, true, 4); any other orientation value selects false.
                    if (paper_type != null && orient != null && pps != null){
                        final Paper paper = Paper.get(paper_type);
                        final Layout layout = Layout.get(paper, orient.equals(Settings.LANDSCAPE), Integer.parseInt(pps));
                        user.setLayout(layout);
                        defs.put("page_size", layout); //$NON-NLS-1$
                    }
                    // Hands the defaults to the new-book dialog and resets the book setup dialog
                    // to its defaults.
                    editor.getEditorDialogManager().getNewBookDialog().setDefaults(defs);
                    editor.getEditorDialogManager().getBookSetupDialog().restoreDefault();
                    return true;
                } catch (final Exception e) {                    
                    // Failures while applying are logged, not thrown, and the method still returns
                    // true because the user confirmed the import.
                    Logger.getRootLogger().error("", e); //$NON-NLS-1$
                }
                return true;
            }
        }
        // Reached when validateData rejects the choice or the dialog was not confirmed.
        return false;
    }

    /**
     * Export settings. Shows Export dialog. 
     * @param parent parent frame
     * @return true if export succeed or false if canceled
     * @throws TransformerException
     * @throws IOException
     */
    public static boolean exportSettings(final Window parent) throws TransformerException,
            IOException {
        // Same lazy creation as in importSettings; the shared dialog is switched to Export mode
        // below.
        if (dialog == null) {
            if (parent instanceof Frame) {
                dialog = new ImportExportPrefsDialog((Frame) parent);
            } else {
                dialog = new ImportExportPrefsDialog((Dialog) parent);
            }
        }

        dialog.setMode(ImportExportPrefsDialog.DialogMode.Export);
        // The result of validateData is not checked here; only the modal result decides whether
        // anything is written.
        dialog.validateData();

        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);

        // 0 means the dialog was confirmed
        if (dialog.getModalResult() == 0) {
            final File target = dialog.getSelectedFile();
            // An existing target is overwritten only after the user answers Yes; any other answer
            // returns false without writing.
            if (target.exists()) {
                final String message = MessageFormat.format(LocaleBundle
                        .getText("sb.util.settings.Settings.FileExists"), target.getAbsolutePath()); //$NON-NLS-1$
                final int result = JOptionPane.showConfirmDialog(parent, message, dialog.getTitle(),
                        JOptionPane.YES_NO_OPTION);
                if (result != JOptionPane.YES_OPTION) {
                    return false;
                }
            }

            final SelnovikUser user = UserManager.getActiveUser();

            final List<Group> groups = dialog.getGroups();
            // User parameters are copied first and the options dialog's values are put over them,
            // so on a shared key the dialog's current value is exported.
            final Map<String, String> options = new HashMap<String, String>(user.getUserParameters());
            options.putAll(Settings.getOptionsFromDialog());
            // Each group's options are rebuilt from the merged map before writing; Menus and
            // Toolbars get no options here and travel as separate archive entries in saveSettings.
            Settings.fillGroupsWithOptions(groups, options, user);
            Settings.saveSettings(target, groups);

            return true;
        }
        return false;
    }

    /**
     * Loads user settings to the given groups
     * @param settings
     *            list of settings groups
     * @param user
     *            user for which settings are loading
     */
    public static void loadSettings(final List<Group> settings, final SelnovikUser user) {
        // Unselected groups are skipped. Within a selected group, Option entries become user
        // parameters and ColumnSetting entries update the matching user column.
        for (final Group group : settings) {
            if (group.isSelected()) {
                for (final Object data : group.getOptions()) {
                    if (data instanceof Option) {
                        final Option option = (Option) data;
                        user.setParameter(option.getName(), option.getValue());
                    } else if (data instanceof ColumnSetting) {
                        final ColumnSetting columnSetting = (ColumnSetting) data;
                        // Columns are matched by name; an imported column the user does not have
                        // is ignored, and only width and position are copied.
                        final ColumnSetting column = Settings.findColumn(user, columnSetting);
                        if (column != null) {                            
                            column.setWidth(columnSetting.getWidth());
                            column.setPosition(columnSetting.getPosition());
                        }
                    }
                }// for each option
            }
        }// for each group
    }

    /**
     * Saves settings to the given file
     * @param file target file to save settings into
     * @param settings
     *            list of groups with their options
     * @throws IOException
     * @throws TransformerException
     */
    public static void saveSettings(final File file, final List<Group> settings)
            throws IOException, TransformerException {
        ZipOutputStream stream = null;
        FileInputStream fis = null;
        try {
            // The XML document is built before the output file is opened, so a failure while
            // building leaves an existing file untouched.
            final Document document = xmlHandler.createSettingsDoc(settings);
            // Opening the stream creates or truncates the target file.
            stream = new ZipOutputStream(new FileOutputStream(file));


            final ZipEntry settingsEntry = new ZipEntry(Settings.SETTINGS_FILE);
            stream.putNextEntry(settingsEntry);
            // settings.xml is always the first entry, written with the DOCTYPE that import
            // validation expects.
            transformer.transform(new DOMSource(document), new StreamResult(stream));
            stream.closeEntry();

            // toolbars.xml and menus.xml are read from config/<user code> under the application
            // data directory, for the active user.
            final String path = Platform.getApplicationDataDir().getAbsolutePath() + "/config/" + //$NON-NLS-1$
                                UserManager.getActiveUser().getUserCode();

            // export toolbar settings
            File toolbars = new File(path, "toolbars.xml"); //$NON-NLS-1$
            // Copied only if the file exists and a Toolbars group is in the list, whether or not
            // that group is selected.
            if (toolbars.exists() && Settings.isExportToolbars(settings)) {
                final ZipEntry customizationEntry = new ZipEntry("toolbars.xml"); //$NON-NLS-1$
                stream.putNextEntry(customizationEntry);

                fis = new FileInputStream(toolbars);
                // Copies the file into the entry in 8192-byte chunks until read returns -1.
                final byte[] buff = new byte[8192];
                int len;
                while ((len = fis.read(buff)) != -1) {
                    stream.write(buff, 0, len);
                }
                fis.close();
                stream.closeEntry();
            }

            // export menu settings
            final File menus = new File(path, "menus.xml"); //$NON-NLS-1$
            // Same rule as for toolbars: the menus file must exist and a Menus group must be
            // present.
            if (menus.exists() && Settings.isExportMenus(settings)) {
                final ZipEntry customizationEntry = new ZipEntry("menus.xml"); //$NON-NLS-1$
                stream.putNextEntry(customizationEntry);

                fis = new FileInputStream(menus);
                final byte[] buff = new byte[8192];
                int len;
                while ((len = fis.read(buff)) != -1) {
                    stream.write(buff, 0, len);
                }
                stream.closeEntry();
            }
        } finally {
            // Closing the zip stream finishes the archive; close failures are logged instead of
            // thrown, so the input stream below is still closed.
            if (stream != null) {
                try {
                    stream.close();
                } catch (final IOException e) {
                    Logger.getRootLogger().error("", e); //$NON-NLS-1$
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (final IOException e) {
                    Logger.getRootLogger().error("", e); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Returns true if settings has menu group
     * @param settings
     * @return boolean
     */
    protected static boolean isExportMenus(final List<Group> settings) {
        // Looks only for a group with the Menus value; the group's selected flag is not consulted.
        for (final Group group : settings) {
            if (group.getValue().equals(SettingsGroup.Menus)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns true if settings has toolbars group
     * @param settings
     * @return <i>true</i> if settings contains toolbar group, otherwise <i>false</i> 
     */
    protected static boolean isExportToolbars(final List<Group> settings) {
        // Same check as isExportMenus, for the Toolbars value.
        for (final Group group : settings) {
            if (group.getValue().equals(SettingsGroup.Toolbars)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads settings from file
     * @param file
     *            zip file with settings.xml file
     * @return collection of {@linkplain Group} objects with settings data
     * @throws IOException
     * @throws SAXException
     */
    public static List<Group> getSettingsFromFile(final File file) throws IOException, SAXException {
        InputStream inputStream = null;
        ZipFile zipFile = null;
        try {
            // The archive must contain a settings.xml entry; without one, a FileNotFoundException
            // names the entry and the file.
            zipFile = new ZipFile(file);
            final ZipEntry entry = zipFile.getEntry(Settings.SETTINGS_FILE);
            if (entry == null) {
                throw new FileNotFoundException("Can't load " + Settings.SETTINGS_FILE + " from " + //$NON-NLS-1$ //$NON-NLS-2$ 
                        file.getAbsolutePath());
            }
            inputStream = zipFile.getInputStream(entry);
            // The shared handler collects the groups; a validation error ends parsing with a
            // SAXException because the handler rethrows it.
            Settings.parser.parse(inputStream, Settings.xmlHandler);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (zipFile != null) {
                zipFile.close();
            }
        }

        // Returns the handler's own list, which the next parse clears in startDocument, so a
        // caller that needs the groups after a later import must copy them.
        return Settings.xmlHandler.getSettings();
    }

    /**
     * Fills settings groups objects with values from the given options
     * @param settings
     *            list of settings groups
     * @param options
     *            key-value pair parameters
     * @param user
     *            user for which settings are loading
     */
    public static void fillGroupsWithOptions(final List<Group> settings,
            final Map<String, String> options, final SelnovikUser user) {
        Option option;
        for (final Group group : settings) {
            // Existing options are dropped first, so calling this twice on the same groups does
            // not duplicate them.
            group.getOptions().clear();

            Map<String, String> params;
            // Groups without a case here, such as Menus and Toolbars, are left empty.
            switch (group.getValue()) {
                case Dialogs:
                    option = new Option("do_not_show_again_flags", options.get("do_not_show_again_flags")); //$NON-NLS-1$ //$NON-NLS-2$
                    group.getOptions().add(option);
                    break;
                case Language:
                    // Map keys KEY_LANG and KEY_COUNTRY are written under the shorter names LANG
                    // and COUNTRY that import reads back.
                    group.getOptions().add(new Option(Settings.LANG, options.get(Settings.KEY_LANG)));
                    group.getOptions().add(new Option(Settings.COUNTRY, options.get(Settings.KEY_COUNTRY)));
                    break;
                    
                case Printing:
                    // Every map entry whose key starts with the prefix is copied unchanged. The
                    // match is case-sensitive, so "PrintDlg" does not match a key starting with
                    // "printdlg".
                    params = Settings.getParameters(options, Settings.PREFIX_PRINT_DLG);
                    for (final Map.Entry<String, String> entry : params.entrySet()) {
                        option = new Option(entry.getKey(), entry.getValue());
                        group.getOptions().add(option);
                    }
                    break;
                case Spellcheck:
                    params = Settings.getParameters(options, Settings.PREFIX_SPELLCHECK);
                    for (final Map.Entry<String, String> entry : params.entrySet()) {
                        option = new Option(entry.getKey(), entry.getValue());
                        group.getOptions().add(option);
                    }
                    break;
                    
                case Updates: 
                	// prefix in settings.xml starts with small 'u'
                    params = Settings.getParameters(options, Settings.PREFIX_UPDATE);
                    for (final Map.Entry<String, String> entry : params.entrySet()) {
                        option = new Option(entry.getKey(), entry.getValue());
                        group.getOptions().add(option);
                    }
                	break;
                	
                case UserOptions:
                	
                	// properties copyright* 
                	params = Settings.getParameters(options, Settings.PREFIX_COPYRIGHT);
                	for (final Map.Entry<String, String> entry : params.entrySet()) {
                		option = new Option(entry.getKey(), entry.getValue());
                        group.getOptions().add(option);
                	}
                    
                	// These fixed keys are written even when missing from the map, in which case
                	// the option value is null.
                	String value = options.get("NO_OF_ROB"); //$NON-NLS-1$
                	group.getOptions().add(new Option("NO_OF_ROB", value)); //$NON-NLS-1$
                	
                    value = options.get("common_margin"); // common page margin //$NON-NLS-1$
                    group.getOptions().add(new Option("common_margin", value)); //$NON-NLS-1$
                    
                    value = options.get("top_margin"); // page margin top //$NON-NLS-1$
                    group.getOptions().add(new Option("top_margin", value)); //$NON-NLS-1$
                
                	value = options.get("bottom_margin"); // page margin bottom //$NON-NLS-1$
                    group.getOptions().add(new Option("bottom_margin", value)); //$NON-NLS-1$
                    
                    value = options.get("inside_margin"); // page margin inside //$NON-NLS-1$
                    group.getOptions().add(new Option("inside_margin", value)); //$NON-NLS-1$
                    
                    value = options.get("outside_margin"); // page margin outside //$NON-NLS-1$
                    group.getOptions().add(new Option("outside_margin", value)); //$NON-NLS-1$
                    
                	// Paper type, pages per sheet and orientation come from the user's current
                	// layout, under the book_* names that importSettings uses to rebuild the
                	// layout.
                	final Layout layout = user.getLayout();
                	
                	String type = layout.getPaper().getType(); // page paper type
                    group.getOptions().add(new Option("book_paper_type", type));
                
                	String pps = String.valueOf(layout.getPagesPerSheet()); // pages per sheet
                    group.getOptions().add(new Option("book_pps", pps));
                    
                    String orientation = layout.getOrientation();
                    group.getOptions().add(new Option("book_orientation", orientation)); //$NON-NLS-1$
                    
                    value = options.get("metric"); //$NON-NLS-1$
                    group.getOptions().add(new Option("metric", value)); //$NON-NLS-1$
                    
                    value = options.get("number_of_pages"); // number of pages //$NON-NLS-1$
                    group.getOptions().add(new Option("number_of_pages", value)); //$NON-NLS-1$
                	break;
                    
                case LBColumns:
                    final Map<String, ColumnSetting> columns = user.getColumnSettings();
                    // Column settings are added as ColumnSetting objects, which SettingsBuilder
                    // writes as column elements rather than options.
                    group.getOptions().addAll(columns.values());
                    break;
            default:
                break;
            }
        }
        
    }

    /**
     * Gets options from the common options dialog
     * @return map with key-value pair parameters
     */
    protected static Map<String, String> getOptionsFromDialog() {
        // The options dialog is found through the owner of the shared import/export dialog, so
        // that dialog must already exist.
        final OptionsDialog optionsDialog = Settings.getOptionsDlg();

        final Map<String, String> params = new HashMap<String, String>();
        
        // Later maps overwrite earlier ones on a shared key, in this order: user, update and
        // language parameters, then the dialog flags.
        params.putAll(optionsDialog.getUserParams());
        params.putAll(optionsDialog.getUpdateParams());
        params.putAll(optionsDialog.getLanguageParams());
        params.put("do_not_show_again_flags", optionsDialog.getEducationalParams()); //$NON-NLS-1$

        return params;
    }
    
    /**
     * Return keys from map with prefix
     * @param params
     * @param prefix
     * @return the key-value pair parameters matching prefix
     */
    protected static Map<String, String> getParameters(final Map<String, String> params, final String prefix) {
        // Returns a new map. For example, with prefix "update" the keys "updateA" and "updateB"
        // match, while "autoupdate" does not.
        final Map<String, String> result = new HashMap<String, String>();
        for (final String key : params.keySet()) {
            if (key.startsWith(prefix)) {
                result.put(key, params.get(key));
            }
        }
        return result;
    }
    

    /**
     * @param user
     * @param column
     * @return column by name 
     */
    protected static ColumnSetting findColumn(final SelnovikUser user,
            final ColumnSetting column) {
        final Map<String, ColumnSetting> columns = user.getColumnSettings();
        // Walks the key set comparing names with equals, and returns the mapped column, or null
        // when no key matches.
        for (final String currCol : columns.keySet()) {
            if (column.getName().equals(currCol)) {
                return columns.get(currCol);
            }
        }
        return null;
    }

    /**
     * Returns common options dialog instance
     * @return {@link OptionsDialog}
     */
    protected static OptionsDialog getOptionsDlg() {
        final OptionsDialog optionsDialog;
        
        // The import/export dialog is owned either by the editor, whose dialog manager provides
        // the options dialog, or by the options dialog itself, which is returned through a cast.
        if (Settings.dialog.getOwner() instanceof Editor) {
            optionsDialog = ((Editor) Settings.dialog.getOwner()).getEditorDialogManager()
                    .getOptionsDialog();
        } else {
            optionsDialog = (OptionsDialog) (Object) Settings.dialog.getOwner();
        }
        
        return optionsDialog;
    }

    /**
     * Mirrors getOptionsDlg: when the owner is not the editor, it is taken to be the options
     * dialog, whose own owner is the editor.
     */
    protected static Editor getEditor() {
        Editor editor;
        if (Settings.dialog.getOwner() instanceof Editor) {
            editor = (Editor) Settings.dialog.getOwner();
        } else {
            editor = (Editor) Settings.dialog.getOwner().getOwner();
        }
        return editor;
    }
}
