package sb.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import sb.util.ExceptionHandler;
import sb.util.LocaleManager;
import sb.util.bundle.LocaleBundle;
import sb.widget.SFrame;

public class SplashScreen extends SFrame {

  private String lblLoading = "Starting up... ";
  private String lblLicenseTo = "";

  public static final String lblCopyright1 = LocaleBundle.loadText("sb.ui.SplashScreen.lblCopyright1");
  public static final String lblCopyright2 = LocaleBundle.loadText("sb.ui.SplashScreen.lblCopyright2");
  public static final String lblCopyright3 = LocaleBundle.loadText("sb.ui.SplashScreen.lblCopyright3");
  public static final String lblPatentPending = LocaleBundle.loadText("sb.ui.SplashScreen.lblPatentPending");

  /**
   * Drawn only when it contains "<br>"; the text before and after the tag become two separate
   * lines.
   */
  private String expireMsg = "";

  private String strName = "";
  private String strCompany = "";
  private String strRegNum = "";

  private Image image;
  private SplashPanel splashPanel;

  public SplashScreen() {
    super(LocaleManager.getLocale(), "frm.Selnovik");

    Container cont = getContentPane();
    splashPanel = new SplashPanel();
    cont.add(splashPanel);
    // The frame size is taken from this image, so the image must be loaded before setSize runs
    // below.
    image = LocaleBundle.loadImageIcon("SplashScreen.background").getImage();
    setUndecorated(true);
    setSize(image.getWidth(null), image.getHeight(null));
    center();
  }

  public void displayRegistryInfo() {
  }

  /**
   * Blocks until the update has run on the event dispatch thread. It must not be called from that
   * thread, because invokeAndWait throws an Error there. Interrupts and exceptions raised inside
   * the update are passed to ExceptionHandler.
   */
  public void print(final String msg) {
    try {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          lblLoading = msg;
          splashPanel.repaint();
        }
    });
  } catch (InterruptedException e) { 
    ExceptionHandler.handle(e);
  } catch (InvocationTargetException e) { 
    ExceptionHandler.handle(e);
  }
}

/**
 * Paints the whole splash. The image is drawn first and all text is drawn on top of it.
 */
class SplashPanel extends JPanel {
    Font originalFont;
    public void paint(Graphics g) {
      int width = image.getWidth(null);
      int height = image.getHeight(null);
      int x = width - 400;
      int y = height - 125;

      if (originalFont == null) {
        originalFont = g.getFont();
      }

      g.drawImage(image, 0, 0, width, height, null);
      Font f = originalFont;
      g.setFont(f);
      g.drawString(lblLoading, 75, 160);
      f = originalFont;
      g.setFont(new Font(f.getName(), java.awt.Font.PLAIN, f.getSize() - 2));
      g.drawString(lblPatentPending, 10, y + 83);
      g.drawString(lblCopyright1, 10, y + 95);
      g.drawString(lblCopyright2, 10, y + 107);
      g.drawString(lblCopyright3, 10, y + 119);
      f = originalFont;
      g.setFont(new Font(f.getName(), java.awt.Font.BOLD, f.getSize() - 1));
      g.setColor(Color.RED);
      int ind = expireMsg.indexOf("<br>");
      if (ind > -1) {
        String s1 = expireMsg.substring(0, ind);
        // Adding 4 skips the four characters of "<br>". For example, "Trial<br>ends" splits into
        // "Trial" and "ends".
        String s2 = expireMsg.substring(ind + 4);
        g.drawString(s1, 5, y + 65);
        g.drawString(s2, 5, y + 85);
      }
      f = originalFont;
      g.setFont(new Font(f.getName(), java.awt.Font.BOLD, f.getSize() + 1));
      g.drawString(strName, x + 25, y + 25);
      g.drawString(strCompany, x + 25, y + 45);
      g.drawString(strRegNum, x + 25, y + 65);
    }
  }
}
