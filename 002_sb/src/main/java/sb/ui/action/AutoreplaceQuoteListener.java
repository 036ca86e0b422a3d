package sb.ui.action;

/**
 * The user's choice to have straight quotes typed into a text replaced with typographic ones
 * (SBDocument converts them as they are inserted). Until the user turns it on, quotes are kept as
 * they are typed.
 */
public class AutoreplaceQuoteListener {

    private static boolean autoreplace;

    public static boolean isAutoreplace() {
        return autoreplace;
    }

    public static void setAutoreplace(boolean autoreplace) {
        AutoreplaceQuoteListener.autoreplace = autoreplace;
    }
}
