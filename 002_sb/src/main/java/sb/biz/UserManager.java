/*
 * Manages application users as static, process-wide state: a cached set of registered users, the
 * currently active user, and a table of default preferences copied into each user this class
 * creates. Users come either from form input or from a registration key signature, and both paths
 * use the six-argument createUser, which persists through the DAO layer and adds the user to the
 * cache. Lookups by user code search only the cache, so they see only users loaded by
 * loadUsersList or created here. Validation failures are thrown as UserMaintenanceException
 * carrying one of the RESULT_ codes.
 */
package sb.biz;

import com.selnovik.key.KeyException;
import com.selnovik.key.KeyManager;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sb.dao.DaoManager;
import sb.dao.Initializer;
import sb.dao.UserDao;
import sb.model.Key;
import sb.model.Layout;
import sb.model.Locale;
import sb.model.SelnovikUser;
import sb.model.User;
import sb.util.LocaleManager;
import sb.util.bundle.Localization;

/**
 * Maintain Selnovik user.
 */
public class UserManager {

    // password is empty
    public final static int RESULT_EMPTY_PWD = 0;
    // new password is empty
    public final static int RESULT_EMPTY_NEW_PWD = 1;
    // new pass and confirmation is not matched
    public final static int RESULT_NEW_CONF_MISMATCH = 2;
    // if both new and old password are the same
    public final static int RESULT_NEW_OLD_MATCH = 3;
    // if user password is wrong
    public final static int RESULT_WRONG_PWD = 4;
    // name is empty
    public final static int RESULT_EMPTY_NAME = 5;
    // unique OwnerID already exists
    public final static int RESULT_OWNERID_EXISTS = 6;
    // ID already exists
    public final static int RESULT_NAME_EXISTS = 7;
    // creating new user while all licence have no more capacity
    public final static int RESULT_NOMORE_LICENCES = 8;
    // invalid Account id
    public final static int RESULT_INVALID_OWNERID = 9;
    //Returned for a non existing user logging to the application
    public final static int RESULT_USER_NOT_EXISTS = 10;

    public final static int OWNERID_MAX_LENGTH = 200;
    public final static int OWNERID_MIN_LENGTH = 22;
    /**
     * Fetched once when the class loads and used by isOwnerIdExist, while the other methods ask
     * DaoManager for the user DAO on each call.
     */
    protected static UserDao userDao = DaoManager.getUserDao();

    /**
     * Default preference values, all stored as strings; fillDefaultUserParams copies every entry
     * onto a newly created user.
     */
    private static Map<String, String> userparam = new HashMap<String, String>();
    /**
     * Insertion-ordered, so getUsersList returns users in the order they were loaded or created;
     * whether a user can appear twice depends on the user type's equals.
     */
    private static Set<SelnovikUser> usersList = new LinkedHashSet<SelnovikUser>(0);
    /**
     * Null until setActiveUser is called; deleteUser resets it to null when the active user is
     * deleted.
     */
    private static SelnovikUser activeUser;

    static {
        userparam.put("SPELLCHECK_SUGGEST", "Y");
        userparam.put("SPELLCHECK_IGNORE_ALLCAPS", "Y");
        userparam.put("SPELLCHECK_IGNORE_CAPITALIZED", "Y");
        userparam.put("SPELLCHECK_IGNORE_MIXEDCASE", "Y");
        userparam.put("SPELLCHECK_IGNORE_URL", "Y");
        userparam.put("SPELLCHECK_REPORT_DOUBLED_WORD", "Y");
        userparam.put("SPELLCHECK_CASESENSITIVE", "Y");
        userparam.put("SPELLCHECK_ASTYPE", "N");
        userparam.put("SPELLCHECK_IGNORE_NUMBER", "Y");

        userparam.put("PrintDlg.PrintCovers", "0");
        userparam.put("COVER_TYPE", "H");
        userparam.put("COVER_COLOR", "ARMYGREEN 153 153 102");

        userparam.put("PrintDlg.PrintToPDF", "FALSE");
        userparam.put("PrintDlg.PageRange", "0");
        userparam.put("PrintDlg.PageWhat", "0");
        userparam.put("PrintDlg.Studyguide", "0");
        userparam.put("PrintDlg.Features.TOC", "TRUE");
        userparam.put("PrintDlg.Features.Glossary", "TRUE");
        userparam.put("PrintDlg.Features.Appendix", "TRUE");
        userparam.put("PrintDlg.Duplex", "0");
        userparam.put("PrintDlg.Binding", "0");

        userparam.put("NO_OF_ROB", "10");
        userparam.put("HIDE_USER_ID", "N");
        userparam.put("page_size", "2");
    }

    /**
     * Load users list to the local list.
     */
    public static void loadUsersList() {
        // The cache is not cleared first, so a second call relies on set equality to avoid
        // duplicate entries.
        for (User user : DaoManager.getUserDao().findAllRegisteredUsers()) {
            SelnovikUser sUser = (SelnovikUser) user;
            Initializer.initialize(sUser);
            // Users without a registration key are skipped and so are invisible to
            // getUserByUserCode.
            Key bestRegKey = DaoManager.getKeyDao().findBestRegKey(sUser);
            // only users with a registration key are listed
            if (bestRegKey != null) {
                usersList.add(sUser);
            }
        }
    }

    public static SelnovikUser createUser(String firstName, String lastName, String email,
                                           String userCode, String password, Localization language) throws BizException {

        // The database check runs before anything else, so a code already stored fails with
        // RESULT_NAME_EXISTS even when the user is not in the cache.
        boolean userExists = DaoManager.getUserDao().isUserCodeUsed(userCode);
        if (userExists) {
            throw new UserMaintenanceException(RESULT_NAME_EXISTS);
        }

        // Makes sure a locale record exists for the requested language and country before the user
        // is stored.
        handleUserLocale(language);

        SelnovikUser user = null;
        if (userCode != null) {
            // If the cache already holds a user with this code, that instance is reused and
            // nothing new is persisted.
            user = getUserByUserCode(userCode);
        }

        if (user == null) {
            user = new SelnovikUser(userCode);
            user.defaultUserParms();

            // fill default user params
            fillDefaultUserParams(user);
            user.setFirstName(firstName);
            user.setLastName(lastName);
            user.setEmail(email);
            user.setUserPassword(password);
            // language must not be null; both language and country come from its Java locale.
            user.setLanguage(language.getLocale().getLanguage());
            user.setCountry(language.getLocale().getCountry());
            user.setLayout(Layout.LT_P_2);

            DaoManager.getUserDao().makePersistent(user);
        }

        // The user is cached whether it was newly built or found in the cache.
        usersList.add(user);
        return user;
    }

    public static void deleteUser(SelnovikUser user) throws BizException {
        // Deletion is refused while any book metadata or thingy is owned by the user.
        boolean referenced = (!DaoManager.getBookMetadataDao().findByOwner(user).isEmpty()
                || !DaoManager.getThingyDao().findByOwner(user).isEmpty());
        if (referenced) {
            throw new BizException("User referenced by book or thingy");
        } else {
            DaoManager.getUserDao().makeTransient(user);
            usersList.remove(user);
            // Clears the active user so getActiveUser never returns a deleted user.
            if (activeUser != null && activeUser.equals(user)) {
                activeUser = null;
            }
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins: an empty old password gives
     * RESULT_EMPTY_PWD even when the new passwords also mismatch. A null oldPwd or newPwd throws
     * NullPointerException from trim.
     */
    public static void changeUserPassword(SelnovikUser user, String oldPwd,
                                          String newPwd, String confPwd) throws BizException {

        // check if password empty
        if (oldPwd.trim().length() == 0) {
            throw new UserMaintenanceException(RESULT_EMPTY_PWD);
        }

        // check old password
        if (!user.getUserPassword().equals(oldPwd)) {
            throw new UserMaintenanceException(RESULT_WRONG_PWD);
        }


        // check new password
        if (newPwd.trim().length() == 0) {
            throw new UserMaintenanceException(RESULT_EMPTY_NEW_PWD);
        }

        // check if both new and old password are the same
        if (newPwd.equals(oldPwd)) {
            throw new UserMaintenanceException(RESULT_NEW_OLD_MATCH);
        }

        // check new/confirm password
        if (!newPwd.equals(confPwd)) {
            throw new UserMaintenanceException(RESULT_NEW_CONF_MISMATCH);
        } else {
            DaoManager.getUserDao().makePersistent(user);
            // confPwd equals newPwd at this point, so this stores the new password.
            user.setUserPassword(confPwd);
        }
    }

    /**
     * Returns normally only when the code is non-blank and matches a cached user; otherwise it
     * throws with RESULT_EMPTY_NAME or RESULT_USER_NOT_EXISTS.
     */
    public static void validateLogin(String userCode, String password) throws UserMaintenanceException {

        //no name
        if (userCode == null || userCode.trim().length() == 0)
            throw new UserMaintenanceException(RESULT_EMPTY_NAME);

        SelnovikUser user = getUserByUserCode(userCode);

        if (user == null) {
            throw new UserMaintenanceException(RESULT_USER_NOT_EXISTS);
        }
    }

    /**
     * Checks, in order: name present, code not in the cache, password non-blank, confirmation
     * equal, code not in the database. A null confirmPwd throws NullPointerException once the
     * earlier checks pass.
     */
    public static void validateNewLogin(String userName, String userCode, String password,
                                        String confirmPwd) throws UserMaintenanceException {

        //no name
        if (userName == null || userName.trim().length() == 0)
            throw new UserMaintenanceException(RESULT_EMPTY_NAME);

        //ID unique?
        boolean used = getUserByUserCode(userCode) != null;
        if (used) {
            throw new UserMaintenanceException(RESULT_NAME_EXISTS);
        }

        //no password
        if (password == null || password.trim().length() == 0)
            throw new UserMaintenanceException(RESULT_EMPTY_NEW_PWD);

        //pass/confpassword mismatch?
        if (!confirmPwd.equals(password)) {
            throw new UserMaintenanceException(RESULT_NEW_CONF_MISMATCH);
        }

        // uniqueOwnerId should be different of other user's Owner Id
        if (userCode != null && userCode.length() > 0 && isOwnerIdExist(userCode))
            throw new UserMaintenanceException(RESULT_OWNERID_EXISTS);
    }

    public static boolean isOwnerIdExist(String id) {
        return userDao.isUserCodeUsed(id);
    }

    public static List<SelnovikUser> getUsersList() {
        // Returns a copy, so callers can reorder or modify the list without changing the cache.
        return new LinkedList<SelnovikUser>(usersList);
    }

    public static SelnovikUser getUserByUserCode(String userCode) {
        // Linear scan returning the first user whose codeEquals matches, or null when none does.
        for (SelnovikUser user : usersList) {
            if (user.codeEquals(userCode)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Obtain object Locale if it already exists or create new one.
     *
     * @param language the language for this user's locale
     */
    protected static void handleUserLocale(Localization language) {
        String lang = language.getLocale().getLanguage();
        String country = language.getLocale().getCountry();
        // This is the model Locale type, not java.util.Locale.
        Locale localeValue = DaoManager.getLocaleDao().findByLanguageAndCountry(lang, country);
        if (localeValue == null) {
            // A missing record is created with default font TimesNewRoman at size 12 and the
            // localization's name; the method's only effect is ensuring the record exists.
            localeValue = new Locale(country, lang, "TimesNewRoman", 12, language.getName());
            DaoManager.getLocaleDao().makePersistent(localeValue);
        }
    }

    /**
     * Sets default params for the user.
     */
    protected static void fillDefaultUserParams(SelnovikUser user) {
        for (String parm : userparam.keySet()) {
            user.setParameter(parm, userparam.get(parm));
        }
    }

    public static boolean isIDRestricted(SelnovikUser um) {
        String parmValue = um.getParameter("HIDE_USER_ID");
        // Case-insensitive: "y" and "Y" both restrict; a missing parameter means not restricted,
        // and the default table sets "N".
        return (parmValue != null && parmValue.equalsIgnoreCase("Y"));
    }

    /**
     * Sets user as current, active user.
     *
     * @param user user to activate
     */
    public static void setActiveUser(SelnovikUser user) {
        activeUser = user;
        // Also switches the application locale to the user's; a null language or country makes the
        // Locale constructor throw NullPointerException.
        java.util.Locale locale = new java.util.Locale(user.getLanguage(), user.getCountry());
        LocaleManager.setLocale(locale);
    }

    /**
     * Gets currently active user.
     *
     * @return current, active user
     */
    public static SelnovikUser getActiveUser() {
        return activeUser;
    }

    // Creates the reader user unless it already exists
    public static User createReaderUser() {
        // Returns null when the reader code is already stored, not the existing user.
        boolean userExists = DaoManager.getUserDao().isUserCodeUsed("READERCODE");
        if (!userExists) {
            // Created through the normal path, so the reader gets the default parameters, password
            // "1" and the active localization.
            User user = UserManager.createUser("Selnovik", "Reader", null,
                    "READERCODE", "1", LocaleManager.getActiveLocalization());
            return user;
        }
        return null;
    }

    /**
     * Creates a user from a registration key.
     *
     * @param regKeySignature the registration key signature
     */
    public static User createUser(String regKeySignature) throws KeyException {

        // The user code, email and names are all read from the same signature through KeyManager,
        // any of which may throw KeyException.
        String userCode = KeyManager.getUserCode(regKeySignature);

        // Looks in the database rather than the cache, so users never loaded by loadUsersList are
        // still found.
        User user = DaoManager.getUserDao().findByUserCode(userCode);

        if (user == null) {
            // Reading information from registration key form
            String email = KeyManager.getEmail(regKeySignature);
            String firstName = KeyManager.getFirstName(regKeySignature);
            String lastName = KeyManager.getLastName(regKeySignature);

            user = createUser(firstName, lastName, email, userCode,
                    "1", LocaleManager.getActiveLocalization());

        } else {
            // An existing user is initialized and returned but not added to the cache.
            Initializer.initialize((SelnovikUser) user);
        }

        // Create a new registration key
        Key key = DaoManager.getKeyDao().findBySignature(regKeySignature);
        if (key == null) {
            key = KeyManager.parseKey(regKeySignature, user);
            // If the key is invalid, parseKey returns null
            if (key == null) {
                throw new KeyException("Key is invalid");
            }

            // The key's target code is set to the user code decoded from the signature, the same
            // value used to find or create the user.
            key.setTargetCode(KeyManager.getUserCode(regKeySignature));

            DaoManager.getKeyDao().makePersistent(key);
        }

        return user;
    }

}
