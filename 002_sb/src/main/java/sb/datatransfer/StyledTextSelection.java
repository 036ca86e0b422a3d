package sb.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import sb.util.SBDocument;
import sb.util.SBEditorKit;

/**
 * Text cut or copied from a text box, with its character formatting: runs of
 * text of the same attributes. Inside the program it is pasted with its
 * formatting; other programs get the plain text. Keyword and weblink marks
 * and page number fields stay behind: pasted text is plain text.
 */
public class StyledTextSelection implements Transferable {

    public static final DataFlavor FLAVOR = PageItemsSelection.localFlavor(StyledTextSelection.class);

    /** Attributes that mark text items and fields, not formatting. */
    private static final Object[] MARKS = { SBDocument.SBKW, SBDocument.SBWL, SBEditorKit.SBPGNM,
            StyleConstants.ResolveAttribute };

    private final List<String> texts = new ArrayList<String>();

    private final List<AttributeSet> attributes = new ArrayList<AttributeSet>();

    /**
     * Takes the text of a part of a document.
     */
    public StyledTextSelection(StyledDocument doc, int start, int end) throws BadLocationException {
        int pos = start;
        while (pos < end) {
            Element run = doc.getCharacterElement(pos);
            int runEnd = Math.min(run.getEndOffset(), end);
            SimpleAttributeSet attrs = new SimpleAttributeSet(run.getAttributes());
            for (Object mark : MARKS) {
                attrs.removeAttribute(mark);
            }
            texts.add(doc.getText(pos, runEnd - pos));
            attributes.add(attrs);
            pos = runEnd;
        }
    }

    /**
     * Inserts the text with its formatting into a document.
     *
     * @return the position after the text inserted
     */
    public int insertInto(Document doc, int pos) throws BadLocationException {
        int at = pos;
        for (int i = 0; i < texts.size(); i++) {
            int length = doc.getLength();
            doc.insertString(at, texts.get(i), attributes.get(i));
            at += doc.getLength() - length;
        }
        return at;
    }

    public String getText() {
        StringBuilder text = new StringBuilder();
        for (String run : texts) {
            text.append(run);
        }
        return text.toString();
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { FLAVOR, DataFlavor.stringFlavor };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (FLAVOR.equals(flavor)) {
            return this;
        }
        if (DataFlavor.stringFlavor.equals(flavor)) {
            return getText();
        }
        throw new UnsupportedFlavorException(flavor);
    }
}
