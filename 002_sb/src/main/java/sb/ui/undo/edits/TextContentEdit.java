package sb.ui.undo.edits;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import sb.editor.comp.PageItemComponent;
import sb.model.TextThingy;
import sb.ui.editor.Editor;
import sb.ui.textbox.Textbox;
import sb.ui.undo.TextEditsManager;

/**
 * A change of the text of a text box (typing, formatting, replacing): the
 * text (kit XML) its thingy had before and after. Undo and redo put the text
 * back into the thingy (the chain's first thingy for a linked box) and into
 * the box if it is shown.
 */
public class TextContentEdit extends AbstractUndoableEdit {

    private final Editor editor;

    private final TextThingy thingy;

    private final String before;

    private final String after;

    private final String presentationName;

    public TextContentEdit(Editor editor, TextThingy thingy, String before, String after, String presentationName) {
        this.editor = editor;
        this.thingy = thingy;
        this.before = before;
        this.after = after;
        this.presentationName = presentationName;
    }

    public TextThingy getThingy() {
        return thingy;
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        setText(before);
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        setText(after);
    }

    private void setText(String text) {
        thingy.setData(text);
        showText(editor, thingy);
    }

    /**
     * Reads the text of the thingy again into its box, or into the shown box
     * of its chain.
     */
    public static void showText(Editor editor, TextThingy thingy) {
        PageItemComponent shown = editor.getSurfaceManager().getRenderedComponent(thingy);
        for (TextThingy member = thingy.getChainTop(); shown == null && member != null; member = member
                .getLinkChild()) {
            shown = editor.getSurfaceManager().getRenderedComponent(member);
        }
        if (shown instanceof Textbox) {
            boolean ignore = TextEditsManager.ignoreTextEdits;
            TextEditsManager.ignoreTextEdits = true;
            try {
                ((Textbox) shown).refreshText();
            } finally {
                TextEditsManager.ignoreTextEdits = ignore;
            }
        }
    }

    @Override
    public String getPresentationName() {
        return presentationName;
    }
}
