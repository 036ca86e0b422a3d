package sb.util;

import java.util.List;

import javax.swing.text.AttributeSet;

import sb.ui.text.TextItemData;

/**
 * SBDocument listener for text insert, removal and text item removal hooks
 */
public interface SBDocumentListener {

    /**
     * Hook on insert. Is called before insert in document. Must return
     * true or false for Frameworks Listeners' chain is not broken
     *
     * @param offs offset of text item
     * @param str string to insert
     * @param attributes text attributes
     * @return boolean flag to perform insert
     */
    boolean preInsertString(int offs, String str, AttributeSet attributes);

    /**
     * Hook on insert. Is called after insert in document. Must return
     * true or false for Frameworks Listeners' chain is not broken
     *
     * @param offs offset of text item
     * @param str string to insert
     * @param attributes text attributes
     * @return true if all fine, false if something went wrong
     */
    boolean postInsertString(int offs, String str, AttributeSet attributes);


    /**
     * Hook on remove. Is called before remove from document. Must return
     * true or false for Frameworks Listeners' chain is not broken
     *
     * @param offs offset of text item
     * @param len length of text item
     * @return true if all fine, false if something went wrong
     */
    boolean preRemove(int offs, int len);

    /**
     * Hook on remove. Is called after remove from document. Must return
     * true or false for Frameworks Listeners' chain is not broken
     *
     * @param offs offset of text item
     * @param len length of text item
     * @return true if all fine, false if something went wrong
     */
    boolean postRemove(int offs, int len);

    /**
     * Hook on text item removal
     *
     * @param textItems text item data
     */
    boolean textItemRemoved(List<TextItemData> textItems);
}
