/*
 * Callback interface with one method, updated, which takes an UpdateEvent.
 */
package sb.util.updates;

public interface UpdateListener {
  
  void updated(UpdateEvent event);
}
