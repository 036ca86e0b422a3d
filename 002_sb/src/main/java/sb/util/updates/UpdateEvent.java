package sb.util.updates;

import java.util.EventObject;

/**
 * Event fired by an {@link UpdateSoftwareThread} to its {@link UpdateListener}s
 * about the course of a software update.
 */
public class UpdateEvent extends EventObject {

  /**
   * What happened; the value of the event depends on it.
   */
  public static enum EventType {
    /** the server offers an update; value: the server's "confirm=..." line */
    CONFIRM,
    /** the update failed; value: the message */
    ERROR,
    /** a step of the update; value: the text to show */
    STATUS,
    /** every file is downloaded; value: "version;date;description" */
    COMPLETED,
    /** nothing to update; value: the server's answer */
    UP_TO_DATE,
    /** the server cannot be reached; value: the message */
    NO_SERVER,
    /** a file starts to download; value: its path */
    FILE,
    /** a part of a file was downloaded; value: the number of bytes (Integer) */
    TRANSFER,
    /** the update was cancelled */
    CANCELED
  }

  protected final EventType type;
  protected final Object value;

  public UpdateEvent(UpdateSoftwareThread source, EventType type, Object value) {
    super(source);
    this.type = type;
    this.value = value;
  }

  public EventType getType() {
    return type;
  }

  public Object getValue() {
    return value;
  }
}
