/*
 * Shows an update's progress to the user through one progress bar, changing its text and value as
 * each update event arrives. A CONFIRM event asks the user for permission, sets the bar's maximum
 * from the reported size, and opens a non-modal dialog that holds the bar and a cancel button
 * wired to the sending thread through Interrupter. TRANSFER events add the reported count to the
 * bar and build a "file size of total" caption from fields set by earlier FILE and CONFIRM events.
 * COMPLETED finishes the update, hides the dialog, shows a restart prompt and restarts the
 * application.
 */
package sb.util.updates;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.FieldPosition;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import sb.Restarter;
import sb.util.bundle.LocaleBundle;
import sb.util.updates.UpdateEvent.EventType;
import sb.widget.WidgetManager;

public class StartupUpdateListener implements UpdateListener {
  
  protected static final String PATTERN_PROGRESS = "{0} {1} of {2}";
  
  // NOT TO BE USED OUTSIDE OF EVENT THREAD
  protected String currFile;
  /**
   * Formatted total size, set only by the CONFIRM branch and then reused in every TRANSFER
   * caption.
   */
  protected String total;
  /**
   * The formatter, field position and buffer are reused on every TRANSFER event rather than
   * created each time.
   */
  protected MessageFormat formater = new MessageFormat(PATTERN_PROGRESS);
  protected FieldPosition pos = new FieldPosition(0);
  protected StringBuffer buffer = new StringBuffer();
  protected Object[] args = new Object[3];
  
  protected Component parent;
  protected JProgressBar pgbProcess = new JProgressBar();
  protected JDialog dialog;
  
  public StartupUpdateListener(Component parent) {
    this.parent = parent;
    pgbProcess.setStringPainted(true);
  }
  
  public void updated(UpdateEvent evt) {
    EventType type = evt.getType();
    
    if (type.equals(EventType.TRANSFER)) {
      // Counts add up across all files, and the bar is reset only on CANCELED. For example, three
      // reads of 8192 take the value from 0 to 24576.
      int newValue = pgbProcess.getValue() + ((Integer) evt.getValue()).intValue();
      pgbProcess.setValue(newValue);
      String size = SoftwareUpdateManager.formatValue(newValue);
      args[0] = currFile;
      args[1] = size;
      args[2] = total;
      // MessageFormat.format appends to the buffer, so without this clear each caption would be
      // added after the previous one.
      buffer.delete(0, buffer.length()); // clear buffer
      formater.format(args, buffer, pos);
      pgbProcess.setString(buffer.toString());
    } else if (type.equals(EventType.FILE)) {
      currFile = (String) evt.getValue();
    } else if (type.equals(EventType.STATUS)) {
      pgbProcess.setString((String) evt.getValue());
    } else if (type.equals(EventType.ERROR)) {
      pgbProcess.setString((String) evt.getValue());
      pgbProcess.setIndeterminate(false);
      SoftwareUpdateManager.wipeDownloaded();
    } else if (type.equals(EventType.UP_TO_DATE)) {
      pgbProcess.setString(LocaleBundle.getText("sb.util.updates.UpdateSoftwareThread.UpToDate"));
      pgbProcess.setIndeterminate(false);
      pgbProcess.setValue(pgbProcess.getMaximum());
    } else if (type.equals(EventType.NO_SERVER)) {
      pgbProcess.setString(LocaleBundle.getText("sb.util.updates.UpdateSoftwareThread.NoServer"));
      pgbProcess.setIndeterminate(false);
    } else if (type.equals(EventType.CANCELED)) {
      pgbProcess.setIndeterminate(false);
      pgbProcess.setString(LocaleBundle.getText("sb.ui.editor.updates.UpdatesPanel.Canceled"));
      // Only CANCELED resets the value, so a later run starts counting from zero.
      pgbProcess.setValue(0);
      SoftwareUpdateManager.wipeDownloaded();
    } else if (type.equals(EventType.COMPLETED)) {
      pgbProcess.setString(LocaleBundle.getText("sb.ui.editor.updates.UpdatesPanel.Finilazing"));
      String message = LocaleBundle.getText("sb.util.updates.StartupUpdateListener.RestartMessage");
      String restart = LocaleBundle.getText("sb.util.updates.StartupUpdateListener.Restart");
      String title = LocaleBundle.getText("sb.util.updates.SoftwareUpdateManager.CompleteUpdateTitle");
      String completed = LocaleBundle.getText("sb.ui.editor.updates.UpdatesPanel.UpdateCompleted");
      SoftwareUpdateManager.completeUpdate();
      SoftwareUpdateManager.updateVersion((String) evt.getValue());
      pgbProcess.setString(completed);
      pgbProcess.setValue(pgbProcess.getMaximum());
      // dialog is assigned only in the CONFIRM branch, so this relies on that branch having shown
      // it earlier.
      dialog.setVisible(false);
      // Blocks until the user presses the single restart button, and only then disposes the dialog
      // and restarts.
      JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION, 
          JOptionPane.INFORMATION_MESSAGE, null, new Object[] {restart}, restart);
      dialog.dispose();
      Restarter.restart();
    } else if (type.equals(EventType.CONFIRM)) {
      long size = SoftwareUpdateManager.requestUserPermission(evt, parent);
      total = SoftwareUpdateManager.formatValue(size);
      UpdateSoftwareThread thread = (UpdateSoftwareThread) evt.getSource();
      if (thread.isRunning()) {
        if (SoftwareUpdateManager.checkWritePermissions(evt, parent)) {
          // A size of 1000 gives max 1000 and a bar maximum of 1000 + round(50.0) = 1050, so a
          // full transfer stops short of the end of the bar.
          int max = Math.round(size);
          pgbProcess.setMaximum(max + Math.round(max * 0.05f));
          pgbProcess.setIndeterminate(false);
          JButton btnCancelUpdate = WidgetManager.getButton("sb.util.updates.StartupUpdateListener.CancelUpdate");
          btnCancelUpdate.addActionListener(new Interrupter(thread));
          JOptionPane optionPane = new JOptionPane(
              pgbProcess, JOptionPane.PLAIN_MESSAGE,
              JOptionPane.DEFAULT_OPTION, null,
              new Object[] {btnCancelUpdate}, btnCancelUpdate
          );
          Dimension dim = pgbProcess.getPreferredSize();
          // Fixes the width at 400 while keeping the bar's own preferred height.
          pgbProcess.setPreferredSize(new Dimension(400, dim.height));
          String title = LocaleBundle.getText("sb.util.updates.StartupUpdateListener.DialogTitle");
          dialog = optionPane.createDialog(parent, title);
          // Non-modal, so setVisible returns at once and this method goes back to its caller
          // instead of waiting for the dialog to close.
          dialog.setModal(false);
          dialog.setVisible(true);
        } else {
          thread.cancelUpdate();
          pgbProcess.setString(LocaleBundle.getText("sb.ui.editor.updates.UpdatesPanel.Canceled"));
        }
      } else {
        pgbProcess.setString(LocaleBundle.getText("sb.ui.editor.updates.UpdatesPanel.Canceled"));
      }
    }
  }

  /**
   * Cancel-button handler that stops the given update thread.
   */
  static class Interrupter implements ActionListener {
    private final UpdateSoftwareThread thread;
    
    Interrupter(UpdateSoftwareThread thread) {
      this.thread = thread;
    }
    
    public void actionPerformed(ActionEvent e) {
      if (thread != null) {
        thread.cancelUpdate();
      }
    }
  }
}
