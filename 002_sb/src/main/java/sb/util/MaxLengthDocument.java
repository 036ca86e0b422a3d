package sb.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A plain text document that holds at most a given number of characters;
 * an insertion that would exceed it is cut to the room left.
 */
public class MaxLengthDocument extends PlainDocument {

    private final int maxLength;

    public MaxLengthDocument(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
        if (str == null) {
            return;
        }
        int room = maxLength - getLength();
        if (room <= 0) {
            return;
        }
        super.insertString(offset, str.length() > room ? str.substring(0, room) : str, a);
    }
}
