package sb.util;

import edu.stanford.ejalbert.BrowserLauncher;
import edu.stanford.ejalbert.exception.BrowserLaunchingInitializingException;
import edu.stanford.ejalbert.exception.UnsupportedOperatingSystemException;

/**
 * Browser.
 *
 */
public class Browser {

  /**
   * Null until a launcher has been created successfully; reused by every later call.
   */
  private static BrowserLauncher launcher;

  private static final String PROTOCOL = ":/";
  private static final String HTTP = "http://";
  
  /**
   * Attempts to find a browser and opens the given URL.
   *
   * @param url URL to be opened.
   */
  public static void openURL(String url) {
    if (launcher == null) {
      try {
        launcher = new BrowserLauncher();
      } catch (BrowserLaunchingInitializingException e) {
        e.printStackTrace();
      } catch (UnsupportedOperatingSystemException e) {
        e.printStackTrace();
      }
    }
    if (url != null && launcher != null) {
      String spec = url;
      if (!spec.contains(PROTOCOL)) {
        spec = HTTP + spec;
      }
      launcher.openURLinBrowser(spec);
    }
  }

}
