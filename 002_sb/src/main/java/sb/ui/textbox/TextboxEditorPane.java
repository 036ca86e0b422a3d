package sb.ui.textbox;

import sb.editor.comp.BaseTextboxEditorPane;
import sb.ui.editor.Editor;
import sb.util.SBEditorKit;

/**
 * The text pane of a single (not linked) text box.
 */
public class TextboxEditorPane extends BaseTextboxEditorPane {

    private final Textbox textbox;

    /**
     * @param textbox the box the pane belongs to
     * @param editor the editor, null to show text without one
     * @param scalable true if the text follows the zoom factor of the pane
     */
    public TextboxEditorPane(Textbox textbox, Editor editor, boolean scalable) {
        super(editor);
        this.textbox = textbox;
        setEditorKit(new SBEditorKit(scalable));
    }

    public Textbox getTextbox() {
        return textbox;
    }
}
