package sb.ui.undo.edits;

import javax.swing.UIManager;
import javax.swing.undo.CompoundEdit;

import sb.util.SelnovikConstants;

/**
 * Edits undone and redone as one, under a name of their own (a plain
 * compound edit takes the name of its last edit).
 */
public class NamedCompoundEdit extends CompoundEdit {

    private final String presentationName;

    public NamedCompoundEdit(String presentationName) {
        this.presentationName = presentationName;
    }

    @Override
    public String getPresentationName() {
        return presentationName;
    }

    @Override
    public String getUndoPresentationName() {
        return UIManager.getString(SelnovikConstants.UNDO_TEXT) + " " + presentationName;
    }

    @Override
    public String getRedoPresentationName() {
        return UIManager.getString(SelnovikConstants.REDO_TEXT) + " " + presentationName;
    }
}
