package sb.ui.action;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import org.apache.log4j.Logger;

import sb.biz.UserManager;
import sb.dao.DaoManager;
import sb.model.SelnovikUser;

/**
 * The user's choice to have straight quotes typed into a text replaced with typographic ones
 * (SBDocument converts them as they are inserted). It listens to the check box of the choice; the
 * choice is kept as a parameter of the active user. Until the user turns it on, quotes are kept
 * as they are typed.
 */
public class AutoreplaceQuoteListener implements ItemListener {

    /** The user parameter of the choice: "Y" to replace quotes. */
    public static final String AUTOREPLACE_QUOTES_KEY = "autoreplace_quotes";

    /**
     * @return true if the active user wants typographic quotes
     */
    public static boolean isAutoreplace() {
        SelnovikUser user = UserManager.getActiveUser();
        return user != null && "Y".equals(user.getParameter(AUTOREPLACE_QUOTES_KEY));
    }

    /**
     * Records the choice of the active user and stores the user.
     */
    public static void setAutoreplace(boolean autoreplace) {
        SelnovikUser user = UserManager.getActiveUser();
        if (user == null || autoreplace == isAutoreplace()) {
            return;
        }
        user.setParameter(AUTOREPLACE_QUOTES_KEY, autoreplace ? "Y" : "N");
        DaoManager.startTransaction();
        try {
            DaoManager.getUserDao().makePersistent(user);
            DaoManager.commitTransaction();
        } catch (RuntimeException e) {
            DaoManager.rollbackTransaction();
            Logger.getLogger(AutoreplaceQuoteListener.class).error("Storing the choice of typographic quotes", e);
        }
    }

    public void itemStateChanged(ItemEvent e) {
        setAutoreplace(e.getStateChange() == ItemEvent.SELECTED);
    }
}
