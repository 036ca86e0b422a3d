/*
 * Standalone entry point: main configures locales, then shows a maximized window holding the mass
 * export panel, and closing that window ends the whole process.
 */
package sb.exim.mass;

import javax.swing.JFrame;

import sb.util.LocaleManager;
import sb.util.bundle.LocaleBundle;
import sb.widget.SFrame;

public class MassExportFrame extends SFrame {

  MassExportPanel panel = new MassExportPanel();

  public MassExportFrame() {
    setTitle(LocaleBundle
        .getText("sb.exim.mass.MassExportFrame.title"));
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    getContentPane().add(panel);
    setExtendedState(JFrame.MAXIMIZED_BOTH);
  }

  public static void main(String[] args) {
    LocaleManager.configureLocales();
    MassExportFrame frame = new MassExportFrame();

    frame.setVisible(true);
  }

}
