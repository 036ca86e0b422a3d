/*
 * Answers feature-permission questions from one registration key, which is looked up for the
 * active user and then cached in a static field. Each public check maps to one of three minimum
 * levels, tested with Level.allowsAccessTo: Maker via SB_PERSONAL, Professional or Upgrade via
 * SB_UPGRADE, and Access via SB_ACCESS. The exception is isPPDAllowed, which is fixed to false.
 * setRegistrationKey replaces the cached key, so later checks follow it without a new lookup.
 */
package sb.biz;

import sb.Selnovik;
import sb.dao.DaoManager;
import sb.dao.Initializer;
import sb.model.Key;
import sb.model.KeyType;
import sb.model.Level;

public class Permissions {

    /**
     * Null means not loaded. Setting it to null through setRegistrationKey makes the next
     * getRegistrationKey query the store again.
     */
    private static Key registrationKey;

    /**
     * The lookup and initialization share one transaction. A null result leaves the field null, so
     * the next call repeats the lookup, and while the field is null every level check returns
     * false.
     */
    public static Key getRegistrationKey() {
        if (registrationKey == null) {
           DaoManager.startTransaction();
           registrationKey =
               DaoManager.getKeyDao().findBestRegKey(UserManager.getActiveUser());
           Initializer.initialize(registrationKey); 
           DaoManager.commitTransaction();
           // The Reader key replaces the trial key in the cache, so the ended-trial test runs only
           // when a key is freshly loaded.
           if (isEndedTrial(registrationKey)) {
               // an ended trial leaves Reader rights until a registration key is entered
               registrationKey = new Key(KeyType.REGISTRATION, Level.SB_READER, null, UserManager.getActiveUser());
           }
        }
        return registrationKey;
    }

    /**
     * @return true for a trial key whose end date or trial clock has run out
     */
    public static boolean isEndedTrial(Key key) {
        // A null key gives false. A trial key has ended when either its own expiry or the
        // application-wide trial clock says so; a non-trial key never counts as ended here.
        return key != null && key.getType().isTrial() && (key.isExpired() || Selnovik.isTrialExpired());
    }

    public static void setRegistrationKey(Key regKey) {
        registrationKey = regKey;
    }

    //Minimum Level is Maker
    private static boolean isMaker() {
        return (getRegistrationKey() != null)
                && (getRegistrationKey().getLevel()
                    .allowsAccessTo(Level.SB_PERSONAL));
    }

    //Minimum Level is Professional or Upgrade
    private static boolean isProOrUpgrade() {
        return (getRegistrationKey() != null)
                && (getRegistrationKey().getLevel()
                    .allowsAccessTo(Level.SB_UPGRADE));
    }

    //Minimum Level is Access
    private static boolean isAccess() {
        return (getRegistrationKey() != null)
                && (getRegistrationKey().getLevel()
                    .allowsAccessTo(Level.SB_ACCESS));
    }

    public static boolean isStudyGuideCreationAllowed() {
        return isMaker();
    }

    public static boolean isBookCopyrightEditAllowed() {
        return isMaker();
    }

    public static boolean isBookLicenseEditAllowed() {
        return isMaker();
    }

    public static boolean isObjectCopyrightEditAllowed() {
        return isMaker();
    }

    public static boolean isObjectLicenseEditAllowed() {
        return isMaker();
    }

    public static boolean isBookDrmManagementAllowed() {
        return isProOrUpgrade();
    }

    public static boolean isObjectDrmManagementAllowed() {
        return isMaker();
    }

    public static boolean isTemplateAllowed() {
        return isProOrUpgrade();
    }

    public static boolean isKeyCreationAllowed() {
        return isProOrUpgrade();
    }

    public static boolean isIdeaCreationAllowed() {
        return isMaker();
    }

    public static boolean isPublishAllowed() {
        return isProOrUpgrade();
    }

    public static boolean isPatternViewAllowed() {
        return isMaker();
    }

    public static boolean isTextItemCreationAllowed() {
        return isMaker();
    }

    public static boolean isPrintToPdfAllowed() {
        return isProOrUpgrade();
    }

    public static boolean isBookEditingAllowed() {
        return isAccess();
    }

    public static boolean isExportAllowed() {
        return isAccess();
    }

    public static boolean isFullExportAllowed() {
        return isMaker();
    }

    public static boolean isCustomPaperSizeAllowed() {
        return isAccess();
    }

    public static boolean isBookCreationAllowed() {
        return isMaker();
    }

    public static boolean isObjectCreationAllowed() {
        return isAccess();
    }

    public static boolean isVersionCreationAllowed() {
        return isAccess();
    }

    public static boolean isPrintAllowed() {
        return isAccess();
    }
    
    public static boolean isPPDAllowed() {
        return false;
    }

}
