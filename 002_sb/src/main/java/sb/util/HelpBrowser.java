package sb.util;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Fires up instance of browser on local help page. 
 *
 */
public class HelpBrowser {

    /**
     * Open to the chapter topic.
     *
     * @param topicName  target file name.
     */
    public static void openToTopic(String topicName) {
      File ff = new File(getPath(LocaleManager.getLocale().getLanguage(), topicName));
      if (!ff.exists()) {
        ff = new File(getPath(LocaleManager.getDefaultLocale().getLanguage(), topicName));
      }
      Logger.getLogger(HelpBrowser.class).debug("Help " + ff.getAbsolutePath());
      Browser.openURL(ff.toURI().toASCIIString());
    }

    private static String getPath(String lang, String topicName) {
        String path = "help" + File.separator + lang + File.separator + topicName;
        if (!path.endsWith(".htm")) {
            path = path.concat(".htm");
        }
        return path;
    }

    /**
     * Open to the main help page.
     */
    public static void openToMain() {
        openToTopic("Selnovik_Help");

    }
}
