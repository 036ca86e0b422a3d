package sb.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.StyledDocument;

import org.apache.log4j.Logger;

import sb.editor.comp.BaseTextboxEditorPane;
import sb.ui.editor.Editor;
import sb.ui.textbox.Textbox;
import sb.ui.undo.TextEditsManager;

/**
 * Cut, copy, paste and drag and drop of text in the text boxes, with its
 * character formatting between the boxes of the program and as plain text
 * with other programs. Each paste, and each removal of text cut or moved
 * away, is an edit of its own for undo.
 */
public class TextTransferHandler extends TransferHandler {

    private final Editor editor;

    /** The pane text is being cut or dragged from, and the text's bounds there. */
    private JTextComponent source;

    private Position sourceStart;

    private Position sourceEnd;

    public TextTransferHandler(Editor editor) {
        this.editor = editor;
    }

    @Override
    public int getSourceActions(JComponent c) {
        return ((JTextComponent) c).isEditable() ? COPY_OR_MOVE : COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        JTextComponent pane = (JTextComponent) c;
        int start = pane.getSelectionStart();
        int end = pane.getSelectionEnd();
        if (start == end) {
            return null;
        }
        Document doc = pane.getDocument();
        try {
            source = pane;
            sourceStart = doc.createPosition(start);
            sourceEnd = doc.createPosition(end);
            if (doc instanceof StyledDocument) {
                return new StyledTextSelection((StyledDocument) doc, start, end);
            }
            return new StringSelection(doc.getText(start, end - start));
        } catch (BadLocationException e) {
            Logger.getLogger(TextTransferHandler.class).error("", e);
            return null;
        }
    }

    /**
     * Text moved away (cut, or dragged and dropped elsewhere) is removed.
     */
    @Override
    protected void exportDone(JComponent c, Transferable data, int action) {
        if (action == MOVE && source == c && source.isEditable()) {
            int start = sourceStart.getOffset();
            int end = sourceEnd.getOffset();
            if (start < end) {
                beginTextChange(source);
                try {
                    source.getDocument().remove(start, end - start);
                } catch (BadLocationException e) {
                    Logger.getLogger(TextTransferHandler.class).error("", e);
                }
                endTextChange("cut");
            }
        }
        source = null;
    }

    @Override
    public boolean canImport(JComponent c, DataFlavor[] flavors) {
        if (!(c instanceof JTextComponent) || !((JTextComponent) c).isEditable() || !c.isEnabled()) {
            return false;
        }
        for (DataFlavor flavor : flavors) {
            if (StyledTextSelection.FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inserts the text at the caret (for a drop: where it is dropped), in
     * place of the text selected.
     */
    @Override
    public boolean importData(JComponent c, Transferable t) {
        JTextComponent pane = (JTextComponent) c;
        if (!canImport(c, t.getTransferDataFlavors())) {
            return false;
        }
        int caret = pane.getCaretPosition();
        if (pane == source && caret >= sourceStart.getOffset() && caret <= sourceEnd.getOffset()) {
            // dropped onto itself
            return false;
        }
        beginTextChange(pane);
        try {
            if (t.isDataFlavorSupported(StyledTextSelection.FLAVOR)) {
                StyledTextSelection text = (StyledTextSelection) t.getTransferData(StyledTextSelection.FLAVOR);
                int start = pane.getSelectionStart();
                int end = pane.getSelectionEnd();
                if (start != end) {
                    pane.getDocument().remove(start, end - start);
                }
                pane.setCaretPosition(text.insertInto(pane.getDocument(), start));
            } else {
                pane.replaceSelection((String) t.getTransferData(DataFlavor.stringFlavor));
            }
            return true;
        } catch (UnsupportedFlavorException e) {
            Logger.getLogger(TextTransferHandler.class).error("", e);
        } catch (IOException e) {
            Logger.getLogger(TextTransferHandler.class).error("", e);
        } catch (BadLocationException e) {
            Logger.getLogger(TextTransferHandler.class).error("", e);
        } finally {
            endTextChange("paste");
        }
        return false;
    }

    /**
     * The box of the pane becomes the one whose changes are followed, and
     * what was typed in it before is an edit of its own.
     */
    private void beginTextChange(JTextComponent pane) {
        if (pane instanceof BaseTextboxEditorPane) {
            Textbox textbox = ((BaseTextboxEditorPane) pane).getTextbox();
            if (textbox != null) {
                TextEditsManager edits = editor.getTextEditsManager();
                editor.setActiveTextbox(textbox);
                edits.updateContext(false);
                edits.acceptChanges();
            }
        }
    }

    /**
     * The change is written into the box's thingy and is an edit named after
     * the operation.
     */
    private void endTextChange(String operation) {
        TextEditsManager edits = editor.getTextEditsManager();
        edits.addOperation(operation);
        edits.acceptChanges();
    }
}
