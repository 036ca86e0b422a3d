/*
 * Swing panel that drives a whole-library export to a file, or an import from it, and shows
 * progress. Export or import creates a task, registers the panel as the task's ProgressListener,
 * sizes the progress bar from the task length and starts the task on a new thread. The task then
 * calls progress, error and finished, which append to the message area, advance the bar and reset
 * the start button. isInProgress is shared between the button handlers and these callbacks: while
 * it is true, the start button acts as a stop button and import is ignored.
 */
package sb.exim.mass;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sb.ui.exim.EximFileChooser;
import sb.util.InterruptListener;
import sb.util.ProgressListener;
import sb.util.bundle.LocaleBundle;
import sb.widget.WidgetManager;

public class MassExportPanel extends JPanel implements
    ProgressListener {

  protected JLabel lblFileName = WidgetManager
      .getTextLabel("sb.exim.mass.MassExportPanel.lblFileName");
  protected JTextField tfFileName = WidgetManager.getTextField();
  protected JButton btnBrowse = WidgetManager
      .getButton("sb.exim.mass.MassExportPanel.btnBrowse");
  /**
   * Horizontal bar (orientation 0) with range 0 to 1 until massExport or massImport sets the
   * maximum from the task length.
   */
  protected JProgressBar progress = new JProgressBar(0, 0, 1);
  protected JButton btnStart = WidgetManager
      .getButton("sb.exim.mass.MassExportPanel.btnStart");
  protected JButton btnExit = WidgetManager
      .getButton("sb.exim.mass.MassExportPanel.btnExit");
  protected JButton btnImport = WidgetManager
      .getButton("sb.exim.mass.MassExportPanel.btnImport");
  protected JTextArea messages = WidgetManager.getTextArea();

  /**
   * Relative default, so the absolute path shown in the text field is resolved against the working
   * directory; export and import read the field text, not this value.
   */
  protected File destFile = new File("all.sef");

  protected String msgExporting = LocaleBundle
      .getText("sb.exim.mass.MassExportPanel.msgExporting");
  protected String msgExported = LocaleBundle
      .getText("sb.exim.mass.MassExportPanel.msgExported");
  protected String msgImported = LocaleBundle
      .getText("sb.exim.mass.MassExportPanel.msgImported");
  protected String msgExportStarted = LocaleBundle
      .getText("sb.exim.mass.MassExportPanel.msgExportStarted");
  protected String msgImportStarted = LocaleBundle
      .getText("sb.exim.mass.MassExportPanel.msgImportStarted");
  protected String msgDone = LocaleBundle
      .getText("sb.exim.mass.MassExportPanel.msgDone");
  protected String msgCancelled = LocaleBundle
      .getText("sb.exim.mass.MassExportPanel.msgCancelled");

  protected boolean isInterrupted;
  protected boolean isInProgress;

  public MassExportPanel() {
    setLayout(new GridBagLayout());

    add(lblFileName, new GridBagConstraints(0, 0, 1, 1, 0, 0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(5, 5, 5, 5), 0, 0));
    add(tfFileName, new GridBagConstraints(1, 0, 1, 1, 1, 0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(5, 0, 5, 5), 0, 0));
    add(btnBrowse, new GridBagConstraints(2, 0, 1, 1, 0, 0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(5, 0, 5, 5), 0, 0));

    tfFileName.setText(destFile.getAbsolutePath());

    // The progress bar spans the label and text field columns, the button strip sits in column 2
    // under Browse, and the message area below takes all extra height.
    add(progress, new GridBagConstraints(0, 1, 2, 1, 1, 0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(15, 5, 5, 5), 0, 0));

    JPanel p = new JPanel();
    p.add(btnStart);
    p.add(btnImport);
    p.add(btnExit);
    add(p, new GridBagConstraints(2, 1, 1, 1, 0, 0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(5, 0, 5, 5), 0, 0));

    messages.setEditable(false);
    JScrollPane scroll = new JScrollPane(messages);
    scroll.setBorder(new TitledBorder(""));

    add(scroll, new GridBagConstraints(0, 2, 3, 1, 1, 1,
        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
        new Insets(0, 5, 5, 5), 0, 0));

    initListeners();
  }

  protected void initListeners() {
    btnExit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.exit(0);
      }
    });

    btnBrowse.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        browse(MassExportPanel.this);
      }
    });

    btnStart.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // While a task runs, this button only records a stop request in isInterrupted; a new
        // export starts only when none is in progress.
        if (isInProgress) {
          isInterrupted = true;
        }
        else {
          isInterrupted = false;
          massExport();
        }
      }
    });

    btnImport.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Import is ignored while a task is running.
        if (!isInProgress) {
          isInterrupted = false;
          massImport();
        }
      }
    });
  }

  public void browse(Component parent) {
    EximFileChooser efc = new EximFileChooser(JFileChooser.FILES_ONLY);

    // Set current directory to the current
    // text file name
    efc.setSelectedFile(new File(tfFileName.getText()));

    String labelText = LocaleBundle.loadText("mit.Default.Export");
    int response = efc.showDialog(parent, labelText);
    // On cancel, both destFile and the text field keep their previous values.
    if (response == JFileChooser.APPROVE_OPTION) {
      destFile = efc.getSelectedFile();
      tfFileName.setText(destFile.getAbsolutePath());
    }
  }

  public void massExport() {
    messages.setText("");
    messages.append(msgExportStarted + '\n');

    btnStart
        .setText(LocaleBundle
            .getText("sb.exim.mass.MassExportPanel.btnStop"));
    progress.setValue(0);
    isInProgress = true;

    // The text field is re-read here, so a hand-typed path overrides the last browsed file.
    destFile = new File(tfFileName.getText());
    // The task constructor sets up the database and loads all book codes on the calling thread,
    // before any worker thread starts.
    MassExportTask task = new MassExportTask(destFile);
    task.addListener(this);
    addInterruptListener(task);

    // One extra step is reserved and taken at once, so the bar moves before the first book; with
    // three books the maximum is 4 and the value is 1.
    progress.setMaximum(task.calculateTaskLength() + 1);
    progress.setValue(progress.getValue() + 1);

    // The task runs on its own thread, so the listener methods below are called from that thread
    // rather than the event thread.
    Thread worker = new Thread(task);
    worker.start();
  }

  public void massImport() {
    // Unlike export, earlier messages are kept.
    messages.append(msgImportStarted + '\n');
    btnStart
        .setText(LocaleBundle
            .getText("sb.exim.mass.MassExportPanel.btnStop"));

    progress.setValue(0);
    isInProgress = true;

    destFile = new File(tfFileName.getText());
    // The lib directory under the JVM's working directory (user.dir).
    File libDir = new File(System.getProperty("user.dir")
        + File.separator + "lib");
    MassImportTask task;
    try {
      task = new MassImportTask(destFile, libDir);
    }
    catch (RuntimeException e) {
      // A construction failure is shown through error(), which also clears isInProgress and
      // restores the start label; no thread is started.
      error(LegacyTask.formatException(e));
      return;
    }
    task.addListener(this);

    addInterruptListener(task);

    progress.setMaximum(task.getTaskLength() + 1);
    progress.setValue(progress.getValue() + 1);

    Thread worker = new Thread(task);
    worker.start();
  }

  public void addInterruptListener(InterruptListener listener) {

  }

  public void removeInterruptListener(
      InterruptListener listener) {

  }

  public void started() {}

  /**
   * Called once per task message, and each call moves the bar one step.
   */
  public void progress(String message) {
    messages.append(message + '\n');
    progress.setValue(progress.getValue() + 1);
  }

  /**
   * Clears isInProgress and restores the start label at every reported error, before the task
   * calls finished().
   */
  public void error(String message) {
    isInProgress = false;
    btnStart.setText(LocaleBundle
        .getText("sb.exim.mass.MassExportPanel.btnStart"));

    messages.append(message + '\n');
  }

  public void finished(boolean canceled) {
    isInProgress = false;
    // canceled carries the task's isInterrupted flag; both branches restore the start label and
    // differ only in the closing message.
    if (canceled) {
      btnStart.setText(LocaleBundle
          .getText("sb.exim.mass.MassExportPanel.btnStart"));

      messages.append(msgCancelled + '\n');
    }
    else {
      btnStart.setText(LocaleBundle
          .getText("sb.exim.mass.MassExportPanel.btnStart"));
      messages.append(msgDone + '\n');
    }
  }
}
