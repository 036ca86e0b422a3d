/*
 * Loads the registration key for a user inside one DAO transaction, passes it to Initializer and
 * answers licence questions from the key's level and type. Every query except isFirstTime returns
 * false when no key was found.
 */
package sb.util;

import sb.dao.DaoManager;
import sb.dao.Initializer;
import sb.model.Key;
import sb.model.KeyType;
import sb.model.Level;
import sb.model.User;

public class RegistrationInfo {
    private Key registrationKey;

    public RegistrationInfo(User activeUser) {
        init(activeUser);
    }

    public void init(User user) {
        DaoManager.startTransaction();
        registrationKey = DaoManager.getKeyDao().findBestRegKey(user);
        if (user == null && !isRegistered()) {
            // the Reader's own key hides no user's trial
            for (Key trial : DaoManager.getKeyDao().findByType(KeyType.TRIAL)) {
                registrationKey = trial;
            }
        }
        Initializer.initialize(registrationKey);
        DaoManager.commitTransaction();
    }

    public boolean isPro() {
        return registrationKey != null && registrationKey.getLevel().isProOrUpgrade();
    }

    public boolean isPlayer() {
        return registrationKey != null && registrationKey.getLevel().isPlayer();
    }

    public boolean isMaker() {
        return registrationKey != null && registrationKey.getLevel().isMaker();
    }

    public boolean isTrial() {
        return registrationKey != null && registrationKey.getType().isTrial();
    }

    public boolean isFirstTime() {
        // True only when neither a registration key nor a trial fallback was found.
        return registrationKey == null;
    }

    public Key getRegistrationKey() {
        return registrationKey;
    }

    public boolean isAccess() {
        return registrationKey != null && registrationKey.getLevel().isAccess();
    }

    public boolean isRegistered() {
        // Registered means a key that is not a trial and whose level is SB_ACCESS or higher.
        return !isTrial() && registrationKey != null && ! registrationKey.getLevel().isLowerThan(Level.SB_ACCESS);
    }

}
