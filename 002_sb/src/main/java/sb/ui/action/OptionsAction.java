/*
 * Opens the shared options dialog from the editor's dialog manager, sized and centred over the
 * editor.
 */
package sb.ui.action;

import java.awt.event.ActionEvent;

import sb.ui.editor.Editor;
import sb.ui.editor.options.OptionsDialog;

/**
 * Shows the options dialog with the active user's options.
 */
public class OptionsAction extends SBAction {

    private final Editor editor;

    public OptionsAction(Editor editor) {
        this.editor = editor;
        setEnabled(true);
    }

    @Override
    public String getActionKey() {
        return "sb.ui.action.OptionsAction";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        OptionsDialog dialog = editor.getEditorDialogManager().getOptionsDialog();
        dialog.init(true, true);
        // Packing comes before placing, so the dialog has its size when it is centred on the
        // editor.
        dialog.pack();
        dialog.setLocationRelativeTo(editor);
        dialog.setVisible(true);
    }
}
