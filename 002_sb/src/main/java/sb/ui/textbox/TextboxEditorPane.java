package sb.ui.textbox;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Arrays;

import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

import sb.editor.comp.BaseTextboxEditorPane;
import sb.model.Selnovik;
import sb.ui.editor.Editor;
import sb.util.SBDocument;
import sb.util.SBDocumentListener;
import sb.util.SBEditorKit;

/**
 * The text pane of a single (not linked) text box. While it has the focus, its box is the editor's
 * active text box and the formatting tool bar works on it (if the user may change the book);
 * when it loses the focus, the text typed is accepted into the box's thingy.
 */
public class TextboxEditorPane extends BaseTextboxEditorPane implements FocusListener {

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
        if (editor != null) {
            installDocumentListeners(editor, this);
            addFocusListener(this);
            addMouseMotionListener(new MouseMotionAdapter() {
                @Override
                public void mouseMoved(MouseEvent e) {
                    if (getTextbox().getSurface() != null) {
                        handleCursor(e);
                    }
                }
            });
        }
    }

    public Textbox getTextbox() {
        return textbox;
    }

    /**
     * The document of a new text is followed by the editor like the first one.
     */
    @Override
    public void setDocument(Document doc) {
        super.setDocument(doc);
        if (editor != null) {
            installDocumentListeners(editor, this);
        }
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        if (editor != null) {
            installDocumentListeners(editor, this);
        }
    }

    /**
     * Lets the editor follow the document of a text pane: its edits (the editor's
     * {@link sb.ui.undo.TextEditsManager}) and its keywords and weblinks (the editor's text
     * document handler), each listener once.
     */
    static void installDocumentListeners(Editor editor, BaseTextboxEditorPane pane) {
        Document doc = pane.getDocument();
        UndoableEditListener edits = editor.getTextEditsManager();
        if (doc instanceof AbstractDocument) {
            AbstractDocument document = (AbstractDocument) doc;
            while (Arrays.asList(document.getUndoableEditListeners()).contains(edits)) {
                document.removeUndoableEditListener(edits);
            }
        }
        doc.addUndoableEditListener(edits);
        if (doc instanceof SBDocument) {
            SBDocument document = (SBDocument) doc;
            SBDocumentListener handler = editor.getTextboxDocumentHandler();
            while (Arrays.asList(document.getSbDocumentListeners()).contains(handler)) {
                document.removeSBDocumentListener(handler);
            }
            document.addSBDocumentListener(handler);
        }
    }

    public void focusGained(FocusEvent e) {
        editor.setActiveTextbox(textbox);
        editor.getTextEditsManager().updateContext(false);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Selnovik book = editor.getActiveBook();
                if (book == null || !isFocusOwner()) {
                    return;
                }
                Selnovik parentBook = textbox.getTextThingy().getBook();
                boolean editable = editor.isEditable(book) && (parentBook == null || parentBook.equals(book))
                        && textbox.isEditable();
                editor.getEditorStateManager().setFormattingEnabled(editable);
                MutableAttributeSet attrs = ((StyledEditorKit) getEditorKit()).getInputAttributes();
                editor.getFormattingToolBar().setCharacterAttributes(attrs);
                editor.getFormattingToolBar().setParagraphAttributes(new SimpleAttributeSet(
                        ((StyledDocument) getDocument()).getParagraphElement(getCaretPosition()).getAttributes()));
            }
        });
    }

    public void focusLost(FocusEvent e) {
        editor.getFormattingToolBar().setCharacterAttributes(null);
        if (!e.isTemporary()) {
            Component opposite = e.getOppositeComponent();
            if (opposite != editor.getFormattingToolBar().getFontSizeCombo().getEditor().getEditorComponent()
                    && opposite != editor.getFormattingToolBar().getFontNameCombo().getEditor()
                            .getEditorComponent()) {
                editor.getEditorStateManager().setFormattingEnabled(false);
                editor.getFormattingToolBar().resetParagraphAttributes();
            }
            editor.getTextEditsManager().acceptChanges();
            textbox.repaint();
        }
    }
}
