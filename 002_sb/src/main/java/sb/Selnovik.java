/*
 * Starts the desktop application. main builds a Selnovik instance whose constructor runs all of
 * startup in a fixed order: command-line flags, hand-off to another instance over localhost port
 * 1111, finding or creating the database, key import, first-start bookkeeping, and user selection
 * through blocking dialogs. It then schedules the editor and library browser on the Swing event
 * thread. Static state shared by these steps includes the reader flag, the first start date read
 * from the LAST_START_TIME system parameter, the lazily built registration info and the single
 * Database instance. The first start date and the accumulated WORK_TIME feed isTrialExpired and
 * getTrialDaysLeft.
 */
package sb;

import com.selnovik.key.KeyException;
import com.selnovik.key.KeyManager;

import java.awt.Window;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.roydesign.app.Application;

import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;

import sb.biz.DrmManager;
import sb.biz.Permissions;
import sb.biz.UserManager;
import sb.dao.DaoManager;
import sb.dao.Initializer;
import sb.dao.SelnovikDbBuild;
import sb.exim.LegacyDatabaseHandler;
import sb.model.Key;
import sb.model.KeyType;
import sb.model.Level;
import sb.model.SelnovikUser;
import sb.model.User;
import sb.ui.SplashScreen;
import sb.ui.editor.Editor;
import sb.ui.lb.ImportTask;
import sb.ui.lb.LBImportTask;
import sb.ui.lb.LibraryBrowser;
import sb.ui.login.LimitDialog;
import sb.ui.login.LimitFrame;
import sb.ui.surface.MotifDecoration;
import sb.util.ErrorHelper;
import sb.util.ExceptionHandler;
import sb.util.InstancesHandler;
import sb.util.JVMErrorFilter;
import sb.util.LocaleManager;
import sb.util.Platform;
import sb.util.RegistrationInfo;
import sb.util.RevisionHandler;
import sb.util.SelnovikConstants;
import sb.util.Unzip;
import sb.util.bundle.LocaleBundle;
import sb.util.db.Database;
import sb.util.db.H2Database;
import sb.util.logger.HttpAppender;
import sb.util.updates.SoftwareUpdateManager;
import sb.util.updates.StartupUpdateListener;
import sb.util.updates.UpdateSoftwareThread;

public class Selnovik extends Application {
    /**
     * Command that exitIfRunning writes to localhost port 1111 when LockChecker reports another
     * instance.
     */
    public static final String COMMAND_TOFRONT = "TOFRONT";
    /**
     * Trial length in days, checked both against wall-clock time since the first start and against
     * accumulated work time.
     */
    public static final int TRIAL_DAYS = 30;
    public static final String SOFTWARE_NAME = "Selnovik";
    public static final String VERSION = "2.1";
    public static final String VERSION_AND_BUILD =
        VERSION + " (" + RevisionHandler.getRevision() + ')';
    public static final String TUTORIAL_ID = "BMWDJ63SZIL2-JNDQC56KHU-170";
    public static final int SCHEMA_VERSION = 14;

    /**
     * Milliseconds of the first recorded start, or Long.MAX_VALUE when none was stored. The
     * constructor sets it before saveFirstStartDate runs, so on the very first run it stays
     * Long.MAX_VALUE for the whole session.
     */
    private static long firstStartDate;
    /**
     * Set when the class is initialized at launch and returned by getStartTime.
     */
    private static long startTime = System.currentTimeMillis();

    private SplashScreen splashScreen;
    /**
     * Built on demand by getRegInfo and dropped by resetRegInfo.
     */
    private static RegistrationInfo regInfo;
    
    // TODO: remove global (non final) and make it app specific (not static!)
    private static boolean reader = false;
    protected static boolean isImageRenderFast = false;

    /**
     * The one Database instance, created by the first getDatabase call.
     */
    private static Database database;

    private Selnovik(String[] args) {
        UIManager.getDefaults().put("Button.showMnemonics", Boolean.TRUE);
        enableLogging();
        try {
            // The optional bundle sb.custom switches startup into reader mode when its reader key
            // equals "true". A missing bundle or key leaves reader false.
            ResourceBundle affiliateProps = ResourceBundle.getBundle("sb.custom");
            String r = affiliateProps.getString("reader");
            reader = (r != null && "true".equals(r));
        } catch (NullPointerException e) {
            Logger.getRootLogger().info("No custom properties found");
        } catch (MissingResourceException e) {
            Logger.getRootLogger().info("No reader property found");
        }

        // Registered early so that the lock is released and service threads are interrupted even
        // when a later step in this constructor calls System.exit.
        Runtime.getRuntime().addShutdownHook(new ShutdownHooker());

        handleParams(args);
        Platform.loadPlatformHooks();

        // handleInstance may forward file arguments to a running instance and exit. exitIfRunning
        // then exits if another instance is still detected, and otherwise starts the instance
        // listener.
        handleInstance(args);
        exitIfRunning();

        handleErrorCheck(args);

        handleMemoryIndicator(args);

        configureImport(args);

        LocaleManager.configureLocales();

        splashScreen = new SplashScreen();
        splashScreen.setVisible(true);
        splashScreen.print(LocaleBundle.loadText("sb.Publisher.Initializing"));

        // Evaluated before setupDatabase, which may create the database directory.
        boolean booksMigration = LegacyDatabaseHandler.isMigrationPossible(splashScreen);
        Database db = setupDatabase(splashScreen);
        DaoManager.setDatabase(db);

        // assures schema is initialized the first time we run
        DaoManager.startTransaction();
        DaoManager.commitTransaction();

        // Pending JVM crash reports are handled before any user interaction.
        handleJVMCrash();
        // the keys imported next must not make the first start look like a later one
        boolean firstTime = isFirstTime();
        // Keys come from the .sbk entries among the files that handleInstance stored from the
        // command line.
        importKeys(splashScreen, LimitDialog.getFilesToImport());

        if (booksMigration) {
            LegacyDatabaseHandler.importLegacyBooks(splashScreen);
            // Recomputed after the legacy import, because isFirstTime depends only on how many
            // keys are stored.
            firstTime = isFirstTime();
        }
        // Read before saving, so on the first run the field keeps Long.MAX_VALUE and the trial
        // checks treat the trial as untouched.
        firstStartDate = getFirstStartDate();
        saveFirstStartDate();

        splashScreen.print("Registering fonts...");
        registerFonts();
        splashScreen.displayRegistryInfo();

        splashScreen.print(LocaleBundle.loadText("sb.Publisher.LoadMediaToolkit"));

        splashScreen.print(LocaleBundle.loadText("sb.Publisher.CleaningUp"));

        splashScreen.print(LocaleBundle.loadText("sb.Publisher.LoadUsers"));

        DaoManager.startTransaction();
        UserManager.loadUsersList();
        DaoManager.commitTransaction();

        splashScreen.print(LocaleBundle.loadText("sb.Publisher.LoadingLoginWindow"));

        List<SelnovikUser> users = UserManager.getUsersList();

        splashScreen.dispose();

        User selectedUser = null;

        // Registration handling runs only on a first start or while the registration info reports
        // a trial.
        if (firstTime || getRegInfo().isTrial()) {
            if (firstTime) {
                // On first start the SelnovikFullscreen preferences node is removed. A failing
                // backing store is only logged.
                Preferences preferences = Preferences.userRoot();
                preferences = preferences.node("SelnovikFullscreen");
                try {
                    preferences.removeNode();
                } catch (BackingStoreException bse) {
                    Logger.getLogger(Selnovik.class).info("", bse);
                }
                // With no users at all, the reader user is created and the list is reloaded.
                if (users.size() == 0) {
                    DaoManager.startTransaction();
                    UserManager.createReaderUser();
                    DaoManager.commitTransaction();
                    users = UserManager.getUsersList();
                }
            } else if (Permissions.isEndedTrial(getRegInfo().getRegistrationKey())) {
                reader = true;
                selectedUser = checkRegistration();
            }
            // Outside reader mode the registration dialog chooses the user, and its result also
            // sets the reader flag.
            if (!reader) {
                selectedUser = checkRegistration();
            }
        }
        // Reached when no user is chosen yet and getSingleUser finds no lone non-reader user. For
        // example, three users, or only the reader user, make it return null.
        if (getSingleUser(users) == null && selectedUser == null) {
            if (!reader) {
                selectedUser = showSelectUserDialog(users);
                if (selectedUser == null) {
                    selectedUser = initReader();
                }
            } else {
                if (users.size() == 0) {
                    selectedUser = initReader();
                } else {
                    // In reader mode only a reader user listed first is taken. On first start a
                    // signed REGISTRATION key of level SB_READER is stored for that user.
                    if (isReader(users.get(0))) {   // reader
                        selectedUser = users.get(0);
                        if (firstTime) {
                            DaoManager.startTransaction();
                            Key readerKey = new Key(KeyType.REGISTRATION, Level.SB_READER, null, selectedUser);
                            KeyManager.signKey(readerKey);
                            DaoManager.getKeyDao().makePersistent(readerKey);
                            DaoManager.commitTransaction();
                        }
                    }
                }
            }
        } else if (selectedUser == null) {
            // Exactly one non-reader user, alone or beside the reader user, is used without any
            // dialog.
            selectedUser = getSingleUser(users);
        }

        // The chosen user is handed to registration info, UserManager and DrmManager before any UI
        // opens, because retrieveDefaultMotifName needs the active user.
        getRegInfo().init(selectedUser);
        UserManager.setActiveUser((SelnovikUser) selectedUser);
        DrmManager.setUser((SelnovikUser) selectedUser);

        retrieveDefaultMotifName();

        // Runs on the Swing event thread after the constructor returns. It takes the pending file
        // list and clears it so the list is not reused, then opens the library browser.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                String[] sef = LimitDialog.getFilesToImport();
                LimitDialog.setFilesToImport(null);
                openLibraryBrowser(sef);
            }
        });
    }

    /**
     * Switches to reader mode, loads the user with code READERCODE and initializes it inside a
     * single transaction.
     */
    private User initReader() {
        reader = true;
        DaoManager.startTransaction();
        User selectedUser = DaoManager.getUserDao().findByUserCode("READERCODE");

        Initializer.initialize((SelnovikUser) selectedUser);

        DaoManager.commitTransaction();
        return selectedUser;
    }

    /**
     * With exactly one user, that user is returned without a dialog. Otherwise a LimitFrame is
     * shown, with the login panel only when there are several users, and the thread polls every
     * 100 ms until the frame hides; the selection may be null. Called from the constructor on the
     * main thread, so the sleep loop does not block the Swing event thread.
     */
    private static User showSelectUserDialog(List<SelnovikUser> users) {
        User user;
        if (users.size() == 1) {
            user = users.get(0);
        } else {
            LimitFrame ld = new LimitFrame(reader);
            if (users.size() > 1) {
                ld.showLoginPanel();
            }
            ld.setVisible(true);

            while (ld.isVisible()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ExceptionHandler.handle(ex);
                }
            }
            user = ld.getSelectedUser();
        }
        return user;
    }

    /**
     * Never expired while no first start is stored. Otherwise it is expired once more than 30 days
     * (2,592,000,000 ms) have passed since the first start, or once accumulated work time exceeds
     * that span. Example: a first start 10 days ago with 31 days of work time gives true.
     */
    public static boolean isTrialExpired() {
        long DAY_TIME = 24 * 60 * 60 * 1000l;
        long curr = System.currentTimeMillis();

        if (firstStartDate == Long.MAX_VALUE) {
            return false;
        }

        return (curr > (firstStartDate + TRIAL_DAYS * DAY_TIME) ||
                (getWorkTime() > (TRIAL_DAYS * DAY_TIME)));
    }

    /**
     * Shows the LimitFrame in registration mode and blocks, polling every 100 ms, until it closes.
     * It then takes the reader flag and the user, which may be null, from the frame.
     */
    private static User checkRegistration() {
        LimitFrame ld = new LimitFrame(reader);
        ld.resetAsRegister();

        ld.setVisible(true);
        while (ld.isVisible()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ExceptionHandler.handle(ex);
            }
        }

        reader = ld.isReader();
        return ld.getSelectedUser();
    }

    /**
     * The -crash-on-bad-import argument turns on setRethrowExceptions for both ImportTask and
     * LBImportTask.
     */
    private static void configureImport(String[] args) {
        for (String arg : args) {
            if (arg.equals("-crash-on-bad-import")) {
                ImportTask.setRethrowExceptions(true);
                LBImportTask.setRethrowExceptions(true);
            }
        }
    }

    public static long getStartTime() {
        return startTime;
    }

    /**
     * Writes the current time under LAST_START_TIME only when no value exists, so the stored value
     * stays the first start. Any failure rolls back and is rethrown as a RuntimeException.
     */
    private static void saveFirstStartDate() {
        String lastStartTime = Long.toString(System.currentTimeMillis());
        if (getFirstStartDate() == Long.MAX_VALUE) {
            DaoManager.startTransaction();
            try {
                DaoManager.getSystemParameterDao().set(
                        "LAST_START_TIME", lastStartTime);
                DaoManager.commitTransaction();
            } catch (Throwable t) {
                DaoManager.rollbackTransaction();
                throw new RuntimeException(t);
            }
        }
    }

    /**
     * Reads LAST_START_TIME in its own transaction. Long.MAX_VALUE is the marker for no recorded
     * start, and a stored value that is not a number throws NumberFormatException.
     */
    public static long getFirstStartDate() {
        DaoManager.startTransaction();
        String lastStartTime =
            DaoManager.getSystemParameterDao().get("LAST_START_TIME");
        DaoManager.commitTransaction();

        if (lastStartTime == null) {
            Logger.getLogger(Selnovik.class).warn("Last Start Time Not Found");
            return Long.MAX_VALUE;
        } else {
            return Long.parseLong(lastStartTime);
        }
    }

    /**
     * Applies the active user's DEFAULT_MOTIF_NAME parameter when one is set. It needs an active
     * user, which is why the constructor calls it after setActiveUser.
     */
    public static void retrieveDefaultMotifName() {
        String motifName = UserManager.getActiveUser().getParameter(
            "DEFAULT_MOTIF_NAME");
        if (motifName != null) {
            MotifDecoration.setDefaultMotifName(motifName, false);
        }
    }

    /**
     * Adds the given milliseconds to the stored WORK_TIME total, starting from the given value
     * when none is stored. Example: stored 3600000 plus 600000 stores 4200000. Failures roll back
     * and are rethrown wrapped.
     */
    public static void addWorkTime(long workTime) {
        DaoManager.startTransaction();
        try {
            String time = DaoManager.getSystemParameterDao().get("WORK_TIME");
            if (time != null) {
                workTime += Long.parseLong(time);
                DaoManager.getSystemParameterDao().set(
                    "WORK_TIME", String.valueOf(workTime));
            } else {
                DaoManager.getSystemParameterDao().set(
                    "WORK_TIME", String.valueOf(workTime));
            }
            DaoManager.commitTransaction();
        } catch (Throwable t) {
            DaoManager.rollbackTransaction();
            throw new RuntimeException(t);
        }
    }

    /**
     * Returns accumulated work time in milliseconds, or 0 when none is stored.
     */
    public static long getWorkTime() {
        DaoManager.startTransaction();
        String time =
            DaoManager.getSystemParameterDao().get("WORK_TIME");
        DaoManager.commitTransaction();

        if (time == null) {
            Logger.getLogger(Selnovik.class).warn("Work Time Not Found");
            return 0;
        } else {
            return Long.parseLong(time);
        }
    }

    /**
     * Loads sb.biz.font.FontRegistrar on a background thread at priority 4, one below
     * Thread.NORM_PRIORITY, so startup does not wait for it. Class.forName also initializes the
     * class, so its static initialization runs on that thread. A missing class is only logged.
     */
    private void registerFonts() {
        Thread rr = new Thread("registerFonts") {
            @Override
            public void run() {
                try {
                    Class.forName("sb.biz.font.FontRegistrar");
                    LogFactory.getLog(getClass()).info("registered fonts");
                } catch (ClassNotFoundException e1) {
                    LogFactory.getLog(getClass()).info("registering fonts on startup failed", e1);
                }
            }
        };
        rr.setPriority(4);
        rr.start();
    }

    public static void enableLogging() {
        ExceptionHandler.getInstance();
        Calendar now = new GregorianCalendar();
        String startupTime = SelnovikConstants.ISO8601TZ.format(now.getTime());
        Logger.getLogger(Selnovik.class).info("Starting up Selnovik (revision " +
            RevisionHandler.getRevision() + " at " + startupTime + ')');
    }

    /**
     * The start day counts as used. A first start 10.5 days ago gives 10 + 1 = 11 used days and 30
     * - 11 = 19 left, and the same day gives 29. With no stored first start it returns 30, and
     * after 31 days it returns -2.
     */
    public static int getTrialDaysLeft() {
        long DAY_TIME = 24 * 60 * 60 * 1000l;
        long currentDate = System.currentTimeMillis();
        long rest;

        if (firstStartDate == Long.MAX_VALUE) {
            rest = TRIAL_DAYS;
        } else {
            rest = (currentDate - firstStartDate);
            rest = rest / DAY_TIME + 1;
            rest = TRIAL_DAYS - rest;
        }
        return (int) rest;
    }

    /**
     * When LockChecker reports another instance, sends TOFRONT to localhost port 1111 and exits
     * with status 0 whether or not the send worked. Otherwise it starts an InstancesHandler for
     * this process.
     */
    public static void exitIfRunning() {

        if (LockChecker.isInstanceRunning()) {

            Socket testSocket = null;
            BufferedWriter writer = null;
            try {
                testSocket = new Socket("localhost", 1111);
                writer = new BufferedWriter(new OutputStreamWriter(testSocket.getOutputStream()));
                writer.write(COMMAND_TOFRONT);
                writer.flush();
            } catch (IOException e) {
            } catch (IndexOutOfBoundsException e) {
            } finally {
                try {
                    if (testSocket != null) {
                        testSocket.close();
                    }
                    if (writer != null) {
                        writer.close();
                    }
                } catch (IOException e) {
                    Logger.getLogger(Selnovik.class).info("", e);
                }
            }

            System.exit(0);
        } else {
            new InstancesHandler(true).start();
        }
    }

    /**
     * Opens the editor with tabs disabled and the top split collapsed, passes .sef files to the
     * library browser and tidies downloaded update files. If updates are enabled it starts the
     * update thread; when checkTime returns false, the thread is set to update now and reports to
     * a StartupUpdateListener bound to the browser.
     */
    private static void openLibraryBrowser(String[] importFile) {
        Editor editor = Editor.loadWithMessage();
        editor.displayEditor();
        editor.getSplitPane().setTabsEnabled(false);
        editor.getTableTopSplit().setLastDividerLocation(0);
        editor.getTableTopSplit().setDividerLocation(0);
        editor.getTableTopSplit().setDividerSize(0);
        LibraryBrowser lb = editor.getLibraryBrowser();

        if (importFile != null) {
            List<File> sefFiles = new LinkedList<File>();
            for (String anImportFile : importFile) {
                // Only .sef files are passed on here, because .sbk files were already imported as
                // keys by importKeys.
                if (anImportFile.endsWith(".sef")) {
                    sefFiles.add(new File(anImportFile));
                }
            }
            lb.setImportFiles(sefFiles);
        }
        SoftwareUpdateManager.checkOrphanedFiles();
        SoftwareUpdateManager.wipeDownloaded();

        if (SoftwareUpdateManager.isUpdateEnabled()) {

            UpdateSoftwareThread softwareThread = new UpdateSoftwareThread(1000);
            try {
                if (softwareThread.checkTime()) {
                    softwareThread.start();
                } else {
                    StartupUpdateListener updateListener = new StartupUpdateListener(lb);
                    softwareThread.setUpdateNow(true);
                    softwareThread.addListener(updateListener);
                    softwareThread.start();
                }
            } catch (Exception e) {
                Logger.getLogger(Selnovik.class).error("", e);
            }

        }
        lb.display();
    }

    /**
     * Imports keys from each .sbk file, clears the DRM cache and shows one confirmation when any
     * keys came in. A KeyException from any file stops the loop, skips the cache clear and shows a
     * corrupted-key warning instead. A null list does nothing.
     */
    protected static void importKeys(Window parent, String[] importFile) {
        if (importFile != null) {
            List<File> sbkFiles = new LinkedList<File>();
            for (String anImportFile : importFile) {
                if (anImportFile.endsWith(".sbk")) {
                    sbkFiles.add(new File(anImportFile));
                }
            }
            if (sbkFiles.size() > 0) {
                List<Key> keys = new LinkedList<Key>();
                try {
                    for (File file : sbkFiles) {
                        keys.addAll(KeyManager.importSBKFile(file));
                    }
                    DrmManager.clearCache();
                    if (keys.size() > 0) {
                        StringBuffer message = formatMessage(keys);
                        JOptionPane.showMessageDialog(parent, message);
                    }
                } catch (KeyException e) {
                    Logger.getLogger(Selnovik.class).error("", e);
                    String message =
                        LocaleBundle.getText("sb.datatransfer.SBKTransferHandler.CorruptedKey");
                    JOptionPane.showMessageDialog(
                        parent, message, "Keys import", JOptionPane.WARNING_MESSAGE);
                }
            }
        }
    }

    /**
     * Builds an HTML paragraph holding the localized key-imported text. JOptionPane renders it as
     * HTML because the text starts with <html>.
     */
    protected static StringBuffer formatMessage(List<Key> keys) {
        StringBuffer message = new StringBuffer("<html>");
        message.append("<p>").
        append(LocaleBundle.getText("com.selnovik.key.KeyManager.KeyFileImported")).
        append("</p>");
        message.append("</html>");
        return message;
    }

    /**
     * A first start means no keys at all are stored, in a new transaction.
     */
    public static boolean isFirstTime() {
        DaoManager.startTransaction();
        boolean firstTime = (DaoManager.getKeyDao().findAll().size() == 0);
        DaoManager.commitTransaction();
        return firstTime;
    }

    /**
     * The -mmeter argument sets the system property selnovik.mmeter to true. Repeats of the
     * argument change nothing.
     */
    private static void handleMemoryIndicator(String[] args) {
        for (String arg : args) {
            if (arg.equals("-mmeter")) {
                System.setProperty("selnovik.mmeter", "true");
                break;
            }
        }
    }

    /**
     * The -errorcheck argument sets the system property selnovik.error_check to true.
     */
    private static void handleErrorCheck(String[] args) {
        for (String arg : args) {
            if (arg.equals("-errorcheck")) {
                System.setProperty("selnovik.error_check", "true");
                break;
            }
        }
    }

    /**
     * Logs the argument count, then each argument followed by a space, for example "Application
     * params (2) -mmeter a.sef ".
     */
    protected static void handleParams(String[] args) {
        StringBuffer strBuf = new StringBuffer("Application params (");
        strBuf.append(args.length);
        strBuf.append(") ");
        for (String arg : args) {
            strBuf.append(arg);
            strBuf.append(' ');
        }
        Logger.getLogger(Selnovik.class).info(strBuf.toString());
    }

    /**
     * Arguments not starting with '-' are taken as files and stored as files to import before any
     * connection attempt. If a socket to localhost port 1111 opens, the names are sent one per
     * line and, except on Mac, the process exits after closing the socket. On connection failure,
     * or with no files, Editor.startInstancesHandler is set instead.
     */
    public static void handleInstance(String[] args) {
        List<String> files = new ArrayList<String>(0);
        for (String arg : args) {
            if (!arg.startsWith("-")) {
                files.add(arg);
            }
        }
        if (files.size() > 0) {
            Socket testSocket = null;
            BufferedWriter writer = null;
            boolean needExit = false;
            try {
                LimitDialog.setFilesToImport(files.toArray(new String[files.size()]));
                testSocket = new Socket("localhost", 1111);
                writer = new BufferedWriter(new OutputStreamWriter(testSocket.getOutputStream()));
                StringBuffer filesBuffer = new StringBuffer();
                for (String fileName : files) {
                    filesBuffer.append(fileName);
                    filesBuffer.append('\n');
                }
                writer.write(filesBuffer.toString());
                writer.flush();
                needExit = !Platform.isMac();
            } catch (IOException e) {
                Editor.startInstancesHandler = true;
            } catch (IndexOutOfBoundsException e) {
                Editor.startInstancesHandler = true;
            } finally {
                try {
                    if (testSocket != null) {
                        testSocket.close();
                    }
                    if (writer != null) {
                        writer.close();
                    }
                } catch (IOException e) {
                    Logger.getLogger(Selnovik.class).info("", e);
                }
                if (needExit) {
                    System.exit(0);
                }
            }
        } else {
            Editor.startInstancesHandler = true;
        }
    }

    /**
     * Each crash file in the working directory accepted by JVMErrorFilter goes to the httpserver
     * appender of the ErrorReporter logger. A file is deleted only when handleJVMError returns
     * true, so the rest remain for the next start.
     */
    private static void handleJVMCrash() {
        File currDir = new File(System.getProperty("user.dir"));
        File[] errors = currDir.listFiles(new JVMErrorFilter());
        if ((errors != null) && (errors.length > 0)) {
            HttpAppender appender = (HttpAppender)
                Logger.getLogger("ErrorReporter").getAppender("httpserver");
            for (File error : errors) {
                if (appender.handleJVMError(error)) {
                    error.delete();
                }
            }
        }
    }

    /**
     * Locates the database, creating it on first use.
     */
    public static Database setupDatabase(SplashScreen splashScreen) {
        // Creates the database only when its directory is missing, then publishes the absolute
        // database path as the system property selnovik.db.path.
        File path = Platform.getDatabasePath();
        Database db = Selnovik.getDatabase(path);

        if (!db.getDbDir().exists()) {
            createDatabase(splashScreen, db);
        }

        Logger.getRootLogger().info("Setting database location to: " + db.getDbPath().getAbsolutePath());
        System.setProperty("selnovik.db.path", db.getDbPath().getAbsolutePath());

        Logger.getRootLogger().info("Database URL: " + db.getConnectionUrl());

        return db;
    }

    /**
     * Prefers unpacking lib/Database.zip from the working directory into the database directory.
     * Without that archive it builds a new database from the schema at the database path.
     */
    private static void createDatabase(SplashScreen splashScreen, Database db) {
        File databaseZipPath = new File(System.getProperty("user.dir") + File.separator +
            "lib" + File.separator + "Database.zip");

        if (splashScreen != null) {
            splashScreen.print("Setting up for first time use");
        }

        if (databaseZipPath.exists()) {
            Logger.getRootLogger().info(
                "Extracting DB from Database.zip to: " + db.getDbDir());
            Unzip.unzip(databaseZipPath, db.getDbDir());
        } else {
            Logger.getRootLogger().info("Building new database from schema at: " + db.getDbDir());
            SelnovikDbBuild.staticBuild(db.getDbPath());
        }
    }

    public static boolean enableMedia() {
        return true;
    }

    public static boolean useLinkedTextboxes() {
        return true;
    }

    public static boolean isRelease() {
        return true;
    }

    public static boolean isBeta() {
        return true;
    }

    /**
     * Built lazily from whichever user is active at the first call. resetRegInfo makes the next
     * call build it again.
     */
    public static RegistrationInfo getRegInfo() {
        if (regInfo == null) {
            regInfo = new RegistrationInfo(UserManager.getActiveUser());
        }
        return regInfo;
    }

    public static void resetRegInfo() {
        regInfo = null;
    }

    public static boolean isFullScreenEnabled() {
        return true;
    }

    public static boolean isImageRenderFast() {
        return isImageRenderFast;
    }

    public static void setImageRenderFast(boolean value) {
        isImageRenderFast = value;
    }

    /**
     * Creates an H2Database on the first call only. Later calls return that same instance and
     * ignore their path.
     */
    public static Database getDatabase(File dbPath) {
        if (database == null) {
            database = new H2Database(dbPath);
        }
        return database;
    }

    /**
     * Installs the AWT exception handler property and the default uncaught-exception handler
     * before startup. Any Throwable from the constructor goes to ExceptionHandler. The logged time
     * stops when the constructor returns, before the library browser scheduled with invokeLater
     * appears.
     */
    public static void main(String[] args) {
        long time = System.currentTimeMillis();

        System.setProperty("sun.awt.exception.handler", "sb.util.ErrorHelper");
        Thread.setDefaultUncaughtExceptionHandler(new ErrorHelper());
        
        try {
            new Selnovik(args);
        } catch (OutOfMemoryError thr) {
            ExceptionHandler.handle("Root Exception handler", thr);
        } catch (Throwable thr) {
            ExceptionHandler.handle("Root Exception handler", thr);
        }

        Logger.getLogger(Selnovik.class).info("Time in main(): " + (System.currentTimeMillis() - time));
    }


    /**
     * Returns the lone non-reader user when the list holds only it, or only it plus the reader
     * user. For example, [reader, A] and [A] both give A, while [reader], [A, B] and other sizes
     * give null.
     */
    protected static SelnovikUser getSingleUser(List<SelnovikUser> users) {
        if (users.size() == 1) {
            if (isReader(users.get(0))) {
                return null;
            }
            return users.get(0);
        }

        if (users.size() == 2) {
            if (isReader(users.get(0))) {
                return users.get(1);
            }

            if (isReader(users.get(1))) {
                return users.get(0);
            }
        }

        return null;
    }

    /**
     * A user is the reader when its user code is READERCODE, and null is never the reader.
     */
    protected static boolean isReader(User user) {
        return user != null && user.getUserCode().equals("READERCODE");
    }
}
