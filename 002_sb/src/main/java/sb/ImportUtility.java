/*
 * Opens an empty titled window; closing it exits the process.
 */
package sb;

import javax.swing.JFrame;

public class ImportUtility extends JFrame {

    public ImportUtility(){
      init();
    }

    private void init(){
      setDefaultCloseOperation(EXIT_ON_CLOSE);
      setTitle("Selnovik Import Utility");
    }

    public static void main(String [] args){
      ImportUtility importUtility = new ImportUtility();
      importUtility.setVisible(true);
    }
  }
