/*
 * When the DRM ownership check fails for a Thingy, checkToClearProperties clears its object
 * properties for the active user and reports true; otherwise it leaves the object alone and
 * reports false. Before clearing, it can show a warning dialog and cancel rubber banding on the
 * editor surfaces. This happens only if the caller asks for the warning and the active user's
 * HIDE_OWNERSHIP_CHANGE_WARNING parameter allows it. The dialog's OK handler writes that same
 * parameter, so later calls read the user's choice through isWarningOn.
 */
package sb.biz;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import sb.dao.DaoManager;
import sb.model.SelnovikUser;
import sb.model.Thingy;
import sb.ui.editor.Editor;
import sb.util.bundle.LocaleBundle;
import sb.widget.SDialog;
import sb.widget.WidgetManager;

public class ObjectPropertyClearer {

    /**
     * Returns true exactly when properties were cleared. With showWarningDialog false, a non-owned
     * object is still cleared; only the dialog and the rubber-band cancelling are skipped.
     */
    public static boolean checkToClearProperties(Editor e, Thingy o, boolean showWarningDialog) {
             
        if (!DrmManager.hasOwnership(o)) { 
                 
            if (showWarningDialog && isWarningOn()) {
                displayWarning(e);
                cancelRubberBanding(e);
            }

            o.clearObjectProperties(UserManager.getActiveUser());
            return true;
                
        } else {
            return false;
        }

    }

    /**
     * Cancels rubber-band selection on each of four surfaces: the west page, the east page, the
     * book table top and the study guide. Each page surface has its own null check, so one missing
     * page does not stop the others from being handled.
     */
    private static void cancelRubberBanding(Editor e) {
        if (
            e.getSurfaceManager().getBookTableTopSurface()
            .getWestBookPageSurface() != null) {
            e.getSurfaceManager()
                    .getBookTableTopSurface()
                    .getWestBookPageSurface().getRubberBandManager()
                    .cancelRubberBanding();
        }

        if (
                e.getSurfaceManager().getBookTableTopSurface()
                .getEastBookPageSurface() != null) {
            e.getSurfaceManager()
                    .getBookTableTopSurface()
                    .getEastBookPageSurface().getRubberBandManager()
                    .cancelRubberBanding();
        }

        if (
                e.getSurfaceManager().getBookTableTopSurface() != null) {
            e.getSurfaceManager()
                    .getBookTableTopSurface().getRubberBandManager()
                    .cancelRubberBanding();
        }
        if (
                e.getStudyGuidePanel().getStudyGuideSurface() != null) {
            e.getStudyGuidePanel()
                    .getStudyGuideSurface().getRubberBandManager()
                    .cancelRubberBanding();
        }

    }

    private static void displayWarning(Frame owner) {
        new OwnershipChangeWarningDialog(owner);
    }

    /**
     * A missing parameter means the warning shows. The value is compared without regard to case,
     * so "Y" or "y" hides it and any other value, such as "N", leaves it on.
     */
    private static boolean isWarningOn() {
        SelnovikUser u = UserManager.getActiveUser();
        String name = "HIDE_OWNERSHIP_CHANGE_WARNING";
        String parmValue = u.getParameter(name);
        if (parmValue != null) {
            return !parmValue.equalsIgnoreCase("Y");
        } else {
            return true;
        }
    }

    /**
     * The dialog builds and shows itself in its constructor, using a JOptionPane that holds the
     * localized text, a checkbox and OK as the only option.
     */
    private static class OwnershipChangeWarningDialog extends SDialog
            implements ActionListener {
    	
        private JButton btnOk =  WidgetManager.getOkButton();
        private JCheckBox chbShowAgain =
                WidgetManager.getCheckBox(
                        "sb.biz.OwnershipChangeWarningDialog.showMsg");
        OwnershipChangeWarningDialog(Frame owner) {
            
            super(owner, "sb.biz.OwnershipChangeWarningDialog.title", true);
            
            this.btnOk.addActionListener(this);
            this.chbShowAgain.addActionListener(this);
            
            String msgString = 
                    (String)LocaleBundle.loadText(
                            "sb.biz.OwnershipChangeWarningDialog.message");

            Object[] array = { msgString, this.chbShowAgain };
            Object[] options = { this.btnOk };

            final JOptionPane optionPane =
                    new JOptionPane(
                            array,
                            JOptionPane.INFORMATION_MESSAGE,
                            JOptionPane.DEFAULT_OPTION,
                            null,
                            options,
                            options[0]
                    );
            
            // Closing from the window frame does nothing, so OK, whose handler disposes the
            // dialog, is the only way out and always records the checkbox state.
            this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

            this.setContentPane(optionPane);
            this.pack();
            this.center();
            this.setResizable(false);
            this.setVisible(true);
                
        }
        
        /**
         * Checkbox clicks also reach this method but fall through; the checkbox state is read only
         * when OK is pressed.
         */
        public void actionPerformed(ActionEvent ae) {
            
            if (ae.getSource() == this.btnOk) {
                
                SelnovikUser u = UserManager.getActiveUser();
                
                String value;
                // A selected checkbox stores "Y", which isWarningOn treats as hiding the warning
                // next time.
                if (this.chbShowAgain.isSelected()) {
                    value = "Y";
                } else {
                    value = "N";
                }
                    
                // The user is made persistent inside the transaction before the parameter changes,
                // so the change is written on commit.
                DaoManager.startTransaction();
                DaoManager.getUserDao().makePersistent(u);
                u.setParameter("HIDE_OWNERSHIP_CHANGE_WARNING", value);
                DaoManager.commitTransaction();
                
                this.setVisible(false);
                this.dispose();
                
            }
            
        }

    }

}
