/*
 * Runs the client side of a line-based update exchange with an HTTP server, in a low-priority
 * thread. run either updates once when updateNow is set, or loops: checkTime reads the user's
 * interval settings and decides whether to wait five hours on the semaphore or contact the server.
 * update sends a request built by getRequestContent, then reads the response line by line. After
 * each downloaded file or confirmation it reconnects with a follow-up command, and it reports each
 * step as an UpdateEvent to the registered listeners. The running flag, cleared by cancelUpdate or
 * checkTime, stops the loops and makes update send a cancel command.
 */
package sb.util.updates;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import sb.biz.UserManager;
import sb.util.Platform;
import sb.util.SettingsLoader;
import sb.util.SelnovikConstants;
import sb.util.bundle.LocaleBundle;
import sb.util.updates.UpdateEvent.EventType;

public class UpdateSoftwareThread extends Thread {
  
  // Protocol Data Members -------------------------------------------------------------------------
  
  /** parameter contains file */
  public static final String PREFIX_FILE = "file=";
  
  /** parameter say server transfer the next file */
  public static final String COMMAND_DO_NEXT = "&do=next";
  /** parameter say server start update */
  public static final String COMMAND_DO_START = "&do=start";
  /** parameter say server cancel update */
  public static final String COMMAND_DO_CANCEL = "&do=cancel";
  
  /** parameter contains update filter */
  public static final String PARAM_FILTER = "&filter=";
  /** parameter contains java version */
  public static final String PARAM_JAVA = "&java=";
  /** operational system of user */
  public static final String PARAM_OS = "&os=";
  
  /** server return error */
  public static final String RESPONSE_ERROR = "error";
  /** server is not found */
  public static final String RESPONSE_NO_SERVER = "no_server";
  /** update completed */
  public static final String RESPONSE_COMPLETED = "completed";
  /** you are up to date */
  public static final String RESPONSE_UPTODATE = "uptodate";
  
  public static final String METHOD_GET = "GET";
  
  // Data Members ----------------------------------------------------------------------------------
  
  protected boolean updateNow;
  /**
   * Set true at the start of run. Cleared by cancelUpdate, by checkTime and when run ends, and
   * checked by every read loop.
   */
  protected boolean running;
  /**
   * When no interval is configured, the first checkTime call sets this and lets one update run.
   * The second call then clears running, so the loop ends after that single check.
   */
  protected boolean startupCheck;
  /**
   * Lazily filled with a default by getFilter when null.
   */
  protected String filter;
  /**
   * Monitor that the idle wait in run blocks on, so a notify on it wakes the thread before the
   * five hours pass.
   */
  protected final Object semaphore = new Object();
  /**
   * Used as both the connect and the read timeout, in milliseconds.
   */
  protected int timeout;
  
  protected List<UpdateListener> listeners = new LinkedList<UpdateListener>();
  
  // Service Methods -------------------------------------------------------------------------------
  
  public UpdateSoftwareThread(int timeout) {
    // The name uses the counter plus one before the increment below, so the first thread is named
    // SoftwareUpdater-1 and leaves the counter at 1.
    super(SoftwareUpdateManager.updateGroup, "SoftwareUpdater-" + (SoftwareUpdateManager.updatesCounter + 1));
    this.timeout = timeout;
    setPriority(MIN_PRIORITY);
    SoftwareUpdateManager.updatesCounter++;
  }
  
  public void run() {
    running = true;
    SoftwareUpdateManager.LOGGER.info(getName() + " started");
    try {
      // Built once per thread, so every update in the loop sends the versioning content read at
      // start.
      String requestContent = getRequestContent();
      if (updateNow) {
        update(requestContent);
      } else {
        while (running) {
          if (checkTime()) {
            synchronized (semaphore) {
              SoftwareUpdateManager.LOGGER.info(getName() + " waiting...");
              // 5 * 60 * 60 * 1000 = 18,000,000 ms. After waking, continue runs checkTime again
              // rather than updating directly.
              semaphore.wait(5 * 60 * 60 * 1000); // каждые 5 часов проверка обновлений
              SoftwareUpdateManager.LOGGER.info(getName() + " waked up");
              continue;
            }
          } 
          // checkTime may have just cleared running, and so may a cancel during the wait.
          if (running) update(requestContent); // check if no shutdown realized
        }
      }
    } catch (Exception e) {
        // Any exception, including an interrupt during the wait, ends the thread after logging.
        SoftwareUpdateManager.LOGGER.error("", e);
    } finally {
        SoftwareUpdateManager.LOGGER.info(getName() + " completed");
        // Once cleared, later events from this thread reach no listener.
        listeners.clear();
        running = false;
    }
  }
  
  /**
   * Builds the parameter string, for example
   * "&do=request_update&filter=...&java=...&os=win&versions=", followed by each line of the
   * versioning file, URL-encoded and ending in a raw newline. If opening the versioning stream
   * throws FileNotFoundException, the exception is logged and an empty string is returned, because
   * parameters are appended only after the stream opens.
   */
  protected String getRequestContent() throws IOException {
    StringBuffer requestContent = new StringBuffer();
    BufferedReader versioningBuffer = null;
    try {
      versioningBuffer = new BufferedReader(new InputStreamReader(SoftwareUpdateManager.getVersioningFile()));
      // parameters
      requestContent.append("&do=request_update");
      requestContent.append(PARAM_FILTER);
      requestContent.append(getFilter());
      requestContent.append(PARAM_JAVA);
      requestContent.append(System.getProperty("java.version"));
      requestContent.append(PARAM_OS);
      if (Platform.isWin()) requestContent.append("win");
      else if (Platform.isMac()) requestContent.append("mac");
      else requestContent.append("nix");
      requestContent.append("&versions=");
      // files list
      String line = versioningBuffer.readLine();
      while (line != null) {
        // For example, the line "a b" is sent as "a+b".
        requestContent.append(URLEncoder.encode(line, "UTF-8"));
        requestContent.append('\n');
        line = versioningBuffer.readLine();
      }
    } catch (FileNotFoundException fnfe) {
      SoftwareUpdateManager.LOGGER.warn(fnfe.getMessage());
    } finally {
      if (versioningBuffer != null)
        versioningBuffer.close();
    }
    return requestContent.toString();
  }
  
  /**
   * Each response line selects an action. "file=" downloads a file, "confirm=" asks the user, and
   * "error", "completed" and "uptodate" report results. The file and confirm branches replace the
   * reader with the response to a new request, so the loop carries on over that new stream.
   */
  protected void update(String request) {
    String newVesrion = "";
    HttpURLConnection connection = null;
    try {
      SoftwareUpdateManager.LOGGER.info("connecting to " + SelnovikConstants.SETTINGS.getString("url.updates"));
      long time = System.currentTimeMillis();
      connection = connect();
      Logger.getLogger(UpdateSoftwareThread.class).debug("Auto Update Connect Time: " + (System.currentTimeMillis() - time));
      // write request to the server
      BufferedWriter writer =
        new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
      writer.write(request);
      writer.flush();
      // Closing the writer sends the request body before the response is read.
      writer.close();
      // read response
      BufferedReader reader =
        new BufferedReader(new InputStreamReader(connection.getInputStream(), "ISO-8859-1"));
      String line = reader.readLine();
      // Stops at the end of the current response or as soon as running is cleared.
      while (line != null && running) {
        if (line.startsWith(PREFIX_FILE)) {
          // writeFile reads the rest of this response as file contents, so a new connection asking
          // for the next item is needed to keep reading.
          writeFile(reader, line);
          reader.close();
          connection.disconnect();
          connection = connect();
          writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
          writer.write(COMMAND_DO_NEXT);
          writer.close();
          reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "ISO-8859-1"));
        } else if (line.startsWith("confirm=")) {
          // Listeners run synchronously here and may call cancelUpdate, which the running check
          // below then sees.
          fireEvent(EventType.CONFIRM, line);
          reader.close();
          connection.disconnect();
          connection = connect();
          writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
          if (running) {
            // With the default filter this sends
            // "&do=start&filter=lib;help;languages;fonts;database;jre".
            StringBuffer command = new StringBuffer(COMMAND_DO_START);
            command.append(PARAM_FILTER);
            command.append(getFilter());
            writer.write(command.toString());
          } else {
            writer.write(COMMAND_DO_CANCEL);
            newVesrion = "Canceled";
          }
          writer.close();
          reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "ISO-8859-1"));
        } else if (line.equals(RESPONSE_ERROR)) {
          // read error
          String message = reader.readLine();
          fireEvent(EventType.ERROR, message);
          StringBuffer buff = new StringBuffer(message);
          buff.append('\n');
          line = reader.readLine();
          // Reads the rest of the response into the log, so the outer loop then meets the end of
          // the stream and stops.
          while (line != null) {
            buff.append(line);
            buff.append('\n');
            line = reader.readLine();
          }
          SoftwareUpdateManager.LOGGER.error(buff.toString());
        } else if (line.equals(RESPONSE_COMPLETED)) {
          // extract updates
          fireEvent(EventType.STATUS, LocaleBundle.getText("sb.util.updates.UpdateSoftwareThread.Completing"));
          // Both calls read from the same reader in turn, so the versioning data must come before
          // the orphan list in the response.
          newVesrion = SoftwareUpdateManager.putVersioningFile(reader);
          SoftwareUpdateManager.gatherOrphaned(reader);
          fireEvent(EventType.COMPLETED, newVesrion);
        } else if (line.equals(RESPONSE_UPTODATE)) {
          SoftwareUpdateManager.LOGGER.info("up to date");
          newVesrion = "Up to date";
          fireEvent(EventType.UP_TO_DATE, line);
        }
        line = reader.readLine();
      }
      // On cancel, the server is told with a separate request. Its response stream is opened only
      // so it can be closed below.
      if (!running) {
        reader.close();
        connection.disconnect();
        connection = connect();
        writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
        writer.write(COMMAND_DO_CANCEL);
        newVesrion = "Canceled";
        writer.close();
        reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "ISO-8859-1"));
      }
      // close reader
      reader.close();
    } catch (UnknownHostException e) {
      String message = MessageFormat.format(
              LocaleBundle.getText("sb.util.updates.UpdateSoftwareThread.HostUnreacheble"),
              e.getMessage());
      fireEvent(EventType.NO_SERVER, message);
      SoftwareUpdateManager.LOGGER.warn(message);
    } catch (ConnectException e) {
      fireEvent(EventType.NO_SERVER, e.getMessage());
      SoftwareUpdateManager.LOGGER.warn(e.getMessage());
    } catch (IOException e) {
      // 407 is the HTTP status for required proxy authentication. It is shown as a status line,
      // not as an error.
      if (e.getMessage().contains("407")) {
        fireEvent(EventType.STATUS, LocaleBundle.getText("sb.util.updates.UpdateSoftwareThread.ProxyError"));
      } else {
        fireEvent(EventType.ERROR, e.getMessage());
        SoftwareUpdateManager.LOGGER.error("", e);
      }
    } catch (Exception e) {
      fireEvent(EventType.ERROR, e.getMessage());
      SoftwareUpdateManager.LOGGER.error("", e);
    } finally {
      if (connection != null)
        connection.disconnect();
      SoftwareUpdateManager.LOGGER.info("update completed: " + newVesrion);
    }
  }
  
  protected HttpURLConnection connect() throws IOException {
    URL address = new URL(SelnovikConstants.SETTINGS.getString("url.updates"));
    HttpURLConnection connection = (HttpURLConnection) address.openConnection();
    connection.setDoOutput(true);
    connection.setDoInput(true);
    connection.setUseCaches(false);
    connection.setRequestMethod(METHOD_GET);
    connection.setConnectTimeout(timeout);
    connection.connect();
    // The read timeout is set after connect() and applies to the stream reads that follow.
    connection.setReadTimeout(timeout);
    return connection;
  }
  
  /**
   * Returns true when the thread should keep waiting and false when it should update. With
   * interval "3" and a last update time three days and one hour ago, the calendar lands an hour in
   * the past, so the current time is stored and false is returned. One day ago would return true.
   * Missing last time stores now, and with an interval of one day or more the method then returns
   * true.
   */
  public boolean checkTime() throws InterruptedException, ParseException {
    String updateInterval = SettingsLoader.loader.get("updates_interval", UserManager.getActiveUser());
    if (updateInterval == null) {
      if (startupCheck)
        running = false;
      else
        startupCheck = true;
      return false;
    }
    String lastTimeParam = SettingsLoader.loader.get("update_last_time", UserManager.getActiveUser());
    Date date;
    if (lastTimeParam == null) {
      date = new Date();
      SettingsLoader.loader.set("update_last_time", SelnovikConstants.ISO8601TZ.format(date), UserManager.getActiveUser());
    } else
      date = SelnovikConstants.ISO8601TZ.parse(lastTimeParam);
    // take value of interval
    int interval;
    try {
      interval = Integer.valueOf(updateInterval).intValue();
    } catch (NumberFormatException e) {
      // A non-numeric interval falls back to one day.
      interval = 1;
    }
    Calendar calendar = Calendar.getInstance();
    calendar.setLenient(false);
    calendar.setTime(date);
    calendar.add(Calendar.DATE, interval);
    Calendar currDate = Calendar.getInstance();
    if (currDate.after(calendar)) {
      SettingsLoader.loader.set("update_last_time", SelnovikConstants.ISO8601TZ.format(currDate.getTime()), UserManager.getActiveUser());
      return false;
    }
    return true;
  }
  
  protected void writeFile(BufferedReader reader, String nameLine) {
    // For example, "file=lib/a.jar" gives "lib/a.jar", saved under the download directory.
    String filename = nameLine.substring(PREFIX_FILE.length(), nameLine.length());
    Writer writer = null;
    try {
      fireEvent(EventType.FILE, filename);
      File file = new File(SoftwareUpdateManager.DIR_DOWNLOADED + '/' + filename);
      String baseDir = new File(SoftwareUpdateManager.DIR_DOWNLOADED + "/").getCanonicalPath();
      // A name such as "../a.jar" resolves outside the download directory, so it is rejected and
      // reported through the ERROR event below.
      if (!file.getCanonicalPath().startsWith(baseDir + File.separator))
        throw new IOException("File is outside the download directory: " + filename);
      if (!file.getParentFile().exists()) {
        file.getParentFile().mkdirs();
      }
      int len;
      char[] buffer = new char[8192];
      writer = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1");
      // Everything left in the response, up to end of stream, becomes the file's contents.
      while ((len = reader.read(buffer)) != -1) {
        if (!running) break;
        // Each chunk is checked, and one that begins with "error" throws with the chunk's text,
        // which the catch below turns into an ERROR event.
        if (isAccepted(buffer)) {
          writer.write(buffer, 0, len);
        } else
          throw new IllegalArgumentException(new String(buffer, 0, len));
        // The value is the count of characters just read, which StartupUpdateListener adds to its
        // progress bar.
        fireEvent(EventType.TRANSFER, Integer.valueOf(len));
      }
      SoftwareUpdateManager.LOGGER.info(file.getAbsolutePath());
    } catch (Exception e) {
      try {
        if (writer != null) writer.close();
      } catch (IOException e1) {
        SoftwareUpdateManager.LOGGER.debug("", e1);
      }
      String message = sb.util.bundle.LocaleBundle.getText("sb.util.updates.UpdateSoftwareThread.ErrorLoading");
      fireEvent(EventType.ERROR, MessageFormat.format(message, filename));
      SoftwareUpdateManager.LOGGER.error(message, e);
    } finally {
      try {
        if (writer != null) writer.close();
      } catch (IOException e) {
        SoftwareUpdateManager.LOGGER.debug("", e);
      }
    }
  }
  
  /**
   * Only ever called with the 8192-char buffer, so indexes 0 to 4 exist.
   */
  private static boolean isAccepted(char[] buffer) {
    if (buffer.length > 0) {
      if (buffer[0] == 'e' && buffer[1] == 'r' && buffer[2] == 'r' && buffer[3] == 'o' && buffer[4] == 'r') {
        return false;
      }
    } 
    return true;
  }
  
  // Accessing Methods -----------------------------------------------------------------------------
  
  public boolean isUpdateNow() {
    return updateNow;
  }

  public void setUpdateNow(boolean updateNow) {
    this.updateNow = updateNow;
  }
  
  /**
   * The CANCELED event is sent on the caller's thread, while update's loops see the cleared flag
   * at their next check.
   */
  public void cancelUpdate() {
    running = false;
    fireEvent(EventType.CANCELED, "");
  }
  
  /**
   * Default is "lib;help;languages;fonts;database;jre", built once and cached. After
   * setFilter(null) it is built again.
   */
  protected String getFilter() {
    if (filter == null) {
      StringBuffer buffer = new StringBuffer();
      buffer.append("lib"); buffer.append(';');
      buffer.append("help"); buffer.append(';');
      buffer.append("languages"); buffer.append(';');
      buffer.append("fonts"); buffer.append(';');
      buffer.append("database"); buffer.append(';');
      buffer.append("jre");
      filter = buffer.toString();
    }
    return filter;
  }

  public void setFilter(String filter) {
    this.filter = filter;
  }
  
  public void addListener(UpdateListener listener) {
    // A listener equal to one already present is not added again.
    if (!this.listeners.contains(listener))
      this.listeners.add(listener);
  }
  
  public void removeListener(UpdateListener listener) {
    this.listeners.remove(listener);
  }
  
  public void clearListeners() {
    listeners.clear();
  }
  
  /**
   * Listeners are called synchronously on the calling thread, in the order they were added.
   */
  protected void fireEvent(EventType type, Object message) {
    UpdateEvent event = new UpdateEvent(this, type, message);
    if (type.equals(EventType.CONFIRM)) {
      if (listeners.size() > 0) {
        for (UpdateListener listener : listeners) {
          listener.updated(event);
        }
      } else {
        // no listeners: ask the user over the last visible frame
        Frame frame = null;
        // With no listeners, the permission dialog uses the last visible frame in getFrames order,
        // or null if none is visible. Its returned size is not used here.
        Frame[] frames = Frame.getFrames();
        for (Frame candidate : frames) {
          if (candidate.isVisible())
            frame = candidate;
        }
        SoftwareUpdateManager.requestUserPermission(event, frame);
      }
    } else {
      for (UpdateListener listener : listeners) {
        listener.updated(event);
      }
    }
  }

  public boolean isRunning() {
    return running;
  }
}
