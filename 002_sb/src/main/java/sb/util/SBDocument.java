package sb.util;

import java.awt.Color;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.apache.log4j.Logger;

import sb.biz.Permissions;
import sb.kit.XMLStyledDocument;
import sb.ui.UIException;
import sb.ui.action.AutoreplaceQuoteListener;
import sb.ui.text.TextItemData;
import sb.ui.textbox.Textbox;

public class SBDocument extends XMLStyledDocument {
    public static final String GLYPH_PAINTER_USE = "glyph-painter-use";
    public static final String GLYPH_PAINTER_KERNED = "glyph-painter-kerned";
    public static final String GLYPH_PAINTER_SUN = "glyph-painter-sun";
    /**
     * Shared by all documents and read only in the no-argument constructor, so a change affects
     * documents created afterwards.
     */
    protected static String usedPainter = GLYPH_PAINTER_KERNED;

    public static final String SBWL = "sbwl";
    public static final String SBKW = "sbkw";

    protected List<SBDocumentListener> lstSbDocumentListeners = new ArrayList<SBDocumentListener>();

    private boolean listenersEnabled = true;
    private int maxLength = Integer.MAX_VALUE;

    public SBDocument() {
        this.putProperty(GLYPH_PAINTER_USE, usedPainter);
    }

    public SBDocument(String text) {
        // This constructor does not set the glyph painter property.
        sbInsertString(0, text, new SimpleAttributeSet());
    }

    public String getText() {
        return sbGetText(0, getLength());
    }

    public String sbGetText(int offset, int length) {
        try {
            return getText(Math.max(0, offset), Math.max(0, length));
        } catch (BadLocationException e) {
            throw new UIException(e);
        }
    }

    public void sbInsertString(int offs, String str, AttributeSet attributes) {
        try {
            insertString(offs, str, attributes);
        } catch (BadLocationException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException {
        // At or over the limit, the insert is dropped with a beep and no hook is fired.
        if (getLength() >= maxLength) {
            //limit exceeded: no insert
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        if (getLength() + str.length() > maxLength) {
            //limit will be exceeded: partial insert
            str = str.substring(0, maxLength - getLength());
            Toolkit.getDefaultToolkit().beep();
        }

        //hooks
        if (!firePreInsertString(offs, str, attributes)) {
            firePostInsertString(offs, str, attributes);
            return;
        }

        // Text typed into a bullet/number prefix, or into a text item other than a single space at
        // its boundary, is dropped without firing hooks.
        if (!isInsideBN(offs) && canInsertIntoTextItem(offs, str)) {
            Logger.getRootLogger().debug("SBDocument.insertString");
            if (isInsidePageNumber(offs - 1)) {
                // Text strictly inside a page number is skipped for user edits. Otherwise the page
                // number marker is stripped so new text does not join it.
                if (offs != 0 && isInsidePageNumber(offs) && offs != getLength() && userChanges) {
                    //skip
                } else {
                    SimpleAttributeSet attrs = new SimpleAttributeSet(attributes);
                    attrs.removeAttribute("sbpgnm");
                    super.insertString(offs, convertApostrophes(offs, str), attrs);
                }
            } else {
                MutableAttributeSet attrs = new SimpleAttributeSet(attributes);
                // At a paragraph start, keyword/weblink markers are cleared so typed text does not
                // extend a text item. This only happens when the caller passed a mutable set.
                if (offs == getParagraphElement(offs).getStartOffset() && attributes instanceof MutableAttributeSet && (attrs.isDefined(SBKW) || attrs.isDefined(SBWL))) {
                        resetAttributes(attrs);
                }
                super.insertString(offs, convertApostrophes(offs, str), attrs);
            }

            // Listeners receive the string before quote conversion, so its characters can differ
            // from what was stored.
            firePostInsertString(offs, str, attributes);
        }
    }


    /**
     * Clears markers, bold and underline. The foreground is removed only when it is one of the
     * text item colours, so user colours survive.
     */
    public static void resetAttributes(MutableAttributeSet attrs) {
        attrs.removeAttribute(SBKW);
        attrs.removeAttribute(SBWL);
        StyleConstants.setBold(attrs, false);
        StyleConstants.setUnderline(attrs, false);
        Color foreground = StyleConstants.getForeground(attrs);
        if (foreground.equals(SBEditorKit.KEYWORD_COLOR) ||
            foreground.equals(SBEditorKit.WEBLINK_COLOR)) {
            attrs.removeAttribute(StyleConstants.Foreground);
        }
    }

    public void sbRemove(int offs, int len) {
        try {
            remove(offs, len);
        } catch (BadLocationException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void remove(int offs, int len) throws BadLocationException {
        // Unlike insert, a veto here returns without firing the post-remove hooks.
        if (!firePreRemove(offs, len)) {
            return;
        }

        Logger.getRootLogger().debug("SBDocument.remove");
        Element currElement = getCharacterElement(offs);
        // Ignores the element's trailing newline when deciding whether the deletion ends at the
        // element edge.
        int end = currElement.getEndOffset();
        if ("\n".equals(getText(end - 1, 1))) {
            end--;
        }
        boolean elementEdge = offs == currElement.getStartOffset() || offs + len == end;
        int textItemsCount = countTextItemsInSelection(offs, len);
        //Handling delete within one textItem
        if (isInsideTextItem(offs) && isInsideTextItem(offs + len - 1) && textItemsCount == 1) {
            if (elementEdge) {
                //remove whole bookmarks
                if (Permissions.isTextItemCreationAllowed()) {
                    int[] bounds = getTextItemBounds(offs);
                    int startOffset = bounds[0];
                    int endOffset = bounds[1];
                    boolean kwFlag = currElement.getAttributes().isDefined(SBKW);
                    // The text is read before removal so listeners get the deleted content.
                    String text = sbGetText(startOffset, endOffset - startOffset);
                    super.remove(startOffset, endOffset - startOffset);

                    List<TextItemData> textItemDatas = new ArrayList<TextItemData>(1);
                    TextItemData data = new TextItemData(startOffset, text, kwFlag);
                    textItemDatas.add(data);

                    fireTextItemRemoved(textItemDatas);
                }
            }
        }
        // Handling around textItem delete
        else if (isAroundTextItem(offs, len)) {
            if (Permissions.isTextItemCreationAllowed()) {
                List<Element> textItems = getTextItemsInSelection(offs, len);
                List<TextItemData> textItemDatas = new ArrayList<TextItemData>(textItems.size());
                for (Element element : textItems) {
                    int startOffset = element.getStartOffset();
                    int endOffset = element.getEndOffset();
                    String text = sbGetText(startOffset, endOffset - startOffset);
                    TextItemData data = new TextItemData(startOffset, text, element.getAttributes().isDefined(SBKW));
                    textItemDatas.add(data);
                }
                super.remove(offs, len);
                fireTextItemRemoved(textItemDatas);
            }
        }
        //Checks on delete within one textItem
        else if ((isInsideTextItem(offs) || isInsideTextItem(offs + len - 1)) && textItemsCount == 1) {
            //skip
        }
        //Handling page number delete
        else if (canDeletePageNumber(offs, len) || !userChanges) {
            super.remove(offs, len);
        }
        // Runs for every branch above, including those that removed nothing.
        firePostRemove(offs, len);
    }

    /**
     * Remove text item formatting from text item.
     *
     * @param textItemStartOffset start offset of text item
     * @param textItemEndOffset end offset of text item
     * @param insertOffset offset where new text item formatting
     * should be removed.
     */
    private void removeTextItemFormatting(int textItemStartOffset, int textItemEndOffset,
                                          int insertOffset, MutableAttributeSet attrs) {
        // Rewrites the span with the given attributes, working from the end so earlier offsets
        // stay valid. For item 10..20 and insertOffset 14: copy "14..20" to 20, drop 14..20, drop
        // 10..14, then reinsert "10..14" at 10. The text is unchanged and only the attributes
        // differ. Calls go to super, so hooks, the length limit and quote conversion are bypassed.
        String firstText =  sbGetText(textItemStartOffset, insertOffset - textItemStartOffset);
        String lastText = sbGetText(insertOffset, textItemEndOffset - insertOffset);
        try {
            super.insertString(textItemEndOffset, lastText, attrs);
            super.remove(insertOffset, textItemEndOffset - insertOffset);
            super.remove(textItemStartOffset, insertOffset - textItemStartOffset);
            super.insertString(textItemStartOffset, firstText, attrs);
        } catch (BadLocationException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Is specified offset inside a textItem
     *
     * @param offset an offset in the document
     * @return true if it is a weblink or keyword
     */
    public boolean isInsideTextItem(int offset) {
        return isInsideWeblink(offset) || isInsideKeyword(offset);
    }

    /**
     * Returns list of elements witch are textItems
     *
     * @param offs offset to check from
     * @param len length of checking area
     * @return list of elements
     */
    public List<Element> getTextItemsInSelection(int offs, int len) {
        // Scans the whole document. An element carrying both markers appears twice in the result.
        List<Element> textItems = getElementsWithAttr(SBKW);
        textItems.addAll(getElementsWithAttr(SBWL));

        Iterator<Element> iterator = textItems.iterator();
        while (iterator.hasNext()) {
            Element element = iterator.next();
            if (element.getEndOffset() > offs && element.getStartOffset() < offs + len) {
                //in selection
            } else {
                iterator.remove();
            }
        }
        return textItems;
    }

    /**
     * Count textItems in selection
     *
     * @param offs offset to check from
     * @param len length of checking area
     * @return number of textItems
     */
    public int countTextItemsInSelection(int offs, int len) {
        // Counts marked elements, not items, so an item split into several runs counts more than
        // once. The break guards against a position that does not advance.
        int count = 0;
        Element elem;
        int end = offs + len;
        int pos = offs;
        while (pos < end) {
            elem = getCharacterElement(pos);
            AttributeSet attributes = elem.getAttributes();
            if (attributes.isDefined(SBKW) || attributes.isDefined(SBWL)) {
                count++;
            }
            if (pos == elem.getEndOffset()) {
                break;
            } else {
                pos = elem.getEndOffset();
            }
        }
        return count;
    }

    public boolean isInsideWeblink(int offset) {
        // The offset equal to the length maps to the final newline element, so it is never treated
        // as inside.
        if (offset == getLength()) {
            return false;
        }
        Element elem = getCharacterElement(offset);
        return elem.getAttributes().isDefined(SBWL);
    }

    public boolean isInsideKeyword(int offset) {
        if (offset == getLength()) {
            return false;
        }
        Element elem = getCharacterElement(offset);
        return elem.getAttributes().isDefined(SBKW);
    }

    public boolean isInsideBN(int offset) {
        if (offset == getLength()) {
            return false;
        }
        Element par = getParagraphElement(offset);
        MutableAttributeSet sas = (MutableAttributeSet) par.getAttributes();
        BNInfo bn = (BNInfo) sas.getAttribute("bn-attribute-name");
        // True only within the leading bullet/number string of the paragraph, measured by its
        // length.
        if (bn != null && offset >= par.getStartOffset() && offset < par.getStartOffset() + bn.getString().length()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isInsidePageNumber(int offset) {
        if (offset == getLength()) {
            return false;
        }
        Element elem = getCharacterElement(offset);
        return elem.getAttributes().isDefined("sbpgnm");
    }

    public boolean canDeletePageNumber(int offset, int len) {
        Element elem;
        int offs = offset;
        // An empty range returns true.
        while (offs < offset + len && offs < getLength()) {
            elem = getCharacterElement(offs);
            MutableAttributeSet sas = (MutableAttributeSet) elem.getAttributes();
            if (sas.isDefined("sbpgnm")) {
                // The last element extends past getLength(), so its end is clamped before the
                // containment test.
                int end = Math.min(elem.getEndOffset(), getLength());
                if (elem.getStartOffset() >= offset && end <= offset + len) {
                    //ok
                } else {
                    return false;
                }
            }
            offs = elem.getEndOffset();
        }
        return true;
    }

    public boolean isInsidePageRef(int offset) {
        Element elem = getCharacterElement(offset);
        AttributeSet sas = elem.getAttributes();
        return sas.isDefined("sbpgref");
    }


    /**
     * Checks if a specified string can be inserted at the specified position or
     * it is inside text item and can not be inserted
     *
     * @param offs position to insert from
     * @param str	string to check
     * @return	true if it is not inside text item and false if it is inside
     */
    public boolean canInsertIntoTextItem(int offs, String str) {
        if (isInsideTextItem(offs)) {
            Element elem = getCharacterElement(offs);
            return (offs == elem.getStartOffset()
                    || offs == elem.getEndOffset()) && " ".equals(str);
        } else {
            return true;
        }
    }

    /**
     * Checks if a selection has page number inside
     *
     * @param offset position to check from
     * @param len	length of selection
     * @return	true if there is a page number inside
     */
    public boolean hasPageNumber(int offset, int len) {
        Element elem;
        int offs = offset;
        int endOffs = Math.min(offset + len, getLength());
        while (offs < endOffs) {
            elem = getCharacterElement(offs);
            if (elem.getAttributes().isDefined("sbpgnm")) {
                return true;
            }
            offs = elem.getEndOffset();
        }
        return false;
    }

    /**
     * Checks if a selection has textItem beginning inside it
     *
     * @param offset position to check from
     * @param len	length of selection
     * @return	true if it is around
     */
    public boolean isAroundTextItem(int offset, int len) {
        Element elem;
        int start = offset;
        int end = Math.min(offset + len, getLength());
        while (start < end) {
            elem = getCharacterElement(start);
            AttributeSet attributes = elem.getAttributes();
            if (attributes.isDefined(SBKW) || attributes.isDefined(SBWL)) {
                // True when the selection starts exactly at a marked run or reaches any marked run
                // after its first position.
                if (start == elem.getStartOffset() || start > offset) // text item starts here or in the middle of selection
                {
                    return true;
                }
            }
            start = elem.getEndOffset();
        }
        return false;
    }

    public boolean isAroundPageNumber(int offset, int len) {
        Element elem;
        int start = offset;
        int end = Math.min(offset + len, getLength());
        while (start < end) {
            elem = getCharacterElement(start);
            AttributeSet attributes = elem.getAttributes();
            if (attributes.isDefined("sbpgnm")) {
                return true;
            }
            start = elem.getEndOffset();
        }
        return false;
    }

    /**
     * Returns the position of the first textItem in a selection
     *
     * @param offset position to check from
     * @param len	length of selection
     * @return	position of the first textItem, or offset if there is none
     */
    public int getTextItemInSelection(int offset, int len) {
        Element elem;
        int start = offset;
        int end = Math.min(offset + len, getLength());
        while (start < end) {
            elem = getCharacterElement(start);
            AttributeSet attributes = elem.getAttributes();
            if (attributes.isDefined(SBKW) || attributes.isDefined(SBWL)) {
                return start;
            }
            start = elem.getEndOffset();
        }
        // Returning offset when nothing is found cannot be told apart from an item starting at
        // offset.
        return offset;
    }

    /**
     * Sets default font attributes to the end of document
     * or for the whole document if necessary
     *
     * @param attributes	Attribute set
     */
    public void setDefaultFontAttributes(AttributeSet attributes) {
        setDefaultFontAttributes(attributes, false);
    }

    /**
     * @param attributes attributes to set
     * @param all true if font attributes should be set on the whole document
     */
    public void setDefaultFontAttributes(AttributeSet attributes, boolean all) {
        if (all) {
            setCharacterAttributes(0, getLength(), attributes, true);
        } else {
            // Length 1 at the end covers the implicit final newline, so the attributes apply to
            // text typed at the end.
            setCharacterAttributes(getLength(), 1, attributes, true);
        }
    }

    /**
     * @param type identifier that stored in attribute set
     * @return list of elements with specified attribute
     */
    public List<Element> getElementsWithAttr(Object type) {
        List<Element> list = new ArrayList<Element>();
        Element elem;
        int start = 0;
        // Uses <= to include the final element, and skips elements that hold only a newline.
        while (start <= getLength()) {
            elem = getCharacterElement(start);
            AttributeSet attrs = elem.getAttributes();
            if (attrs.isDefined(type)) {
                try {
                    String text = getText(elem.getStartOffset(), elem.getEndOffset() - elem.getStartOffset());
                    if (!"\n".equals(text)) {
                        list.add(elem);
                    }
                } catch (BadLocationException e) {
                }
            }
            start = elem.getEndOffset(); // go to next element
        }
        return list;
    }

    /**
     * Convert apostrophes and double quotes to opening and closing typographic quotes
     *
     * @param offset position to insert from
     * @param str the string to insert
     */
    private String convertApostrophes(int offset, String str) {
        if (!AutoreplaceQuoteListener.isAutoreplace()) {
            return str;
        }
        // Each replacement keeps the length at one char, so indices in str and result stay
        // aligned. A quote after whitespace or at document start opens, any other quote closes.
        StringBuffer result = new StringBuffer(str);
        int index = str.indexOf("'");
        int start;
        while (index >= 0) {
            if (isPreviousCharSpace(offset, str, index)) {
                result.replace(index, index + 1, "\u2018");
            } else {
                result.replace(index, index + 1, "\u2019");
            }
            start = index + 1;
            index = str.indexOf("'", start);
        }

        index = str.indexOf("\"");
        int start1;
        while (index >= 0) {
            if (isPreviousCharSpace(offset, str, index)) {
                result.replace(index, index + 1, "\u201c");
            } else {
                result.replace(index, index + 1, "\u201d");
            }
            start1 = index + 1;
            index = str.indexOf("\"", start1);
        }
        return result.toString();
    }

    /**
     * @param offset the start of the string
     * @param str the string to insert
     * @param index the index in the string
     * @return <code>true</code> if the character preceding the one
     * with the specified index is whitespace or the start of the document
     */
    protected boolean isPreviousCharSpace(int offset, String str, int index) {
        if (index == 0) {
            if (offset == 0) {
                return true;
            }
            // At index 0 the decision reads the document character just before the insert offset.
            return Character.isWhitespace(sbGetText(offset - 1, 1).charAt(0));
        } else {
            return Character.isWhitespace(str.charAt(index - 1));
        }
    }

    /**
     * Get bounds of text item
     *
     * @param pos	position of text item
     * @return bounds of text item ([-1,-1] if not a text item)
     */
    public int[] getTextItemBounds(int pos) {
        int[] bounds = new int[]{-1, -1};
        Element word = getCharacterElement(pos);
        Object attribute = null;
        if (word.getAttributes().isDefined(SBKW)) {
            attribute = SBKW;
        } else if (word.getAttributes().isDefined(SBWL)) {
            attribute = SBWL;
        }
        if (attribute == null) {
            return bounds;
        }
        bounds[0] = word.getStartOffset();
        bounds[1] = word.getEndOffset();

        Object id = null;
        if (word.getAttributes().isDefined(attribute)) {
            id = word.getAttributes().getAttribute(attribute);
        }
        if (id != null) {
            // find the beginning of the word
            int index = bounds[0];

            Object currId;

            // Walks back and forth over neighbouring runs with the same random id, because later
            // formatting can split one item into several elements.
            do {
                word = getCharacterElement(index - 1);

                if (word.getAttributes().isDefined(attribute)) {
                    currId = word.getAttributes().getAttribute(attribute);

                    if (id.equals(currId)) {
                        index = word.getStartOffset();
                    }
                } else {
                    currId = null;
                }
            } while (index - 1 >= 0 && id.equals(currId));

            bounds[0] = index;

            // find the end of the word
            index = bounds[1];

            do {
                word = getCharacterElement(index);

                if (word.getAttributes().isDefined(attribute)) {
                    currId = word.getAttributes().getAttribute(attribute);

                    if (id.equals(currId)) {
                        index = word.getEndOffset();
                    }
                } else {
                    currId = null;
                }
            } while (index + 1 < getLength() && id.equals(currId));
            bounds[1] = index;
        }
        bounds[1] = Math.min(getLength(), bounds[1]);
        return bounds;
    }

    /**
     * Mark keyword text
     *
     * @param start start index
     * @param length	length of keyword
     */
    public void markKeyword(int start, int length) {
        markTextItem(start, length, SBKW, SBEditorKit.KEYWORD_COLOR);
    }

    /**
     * Mark text item text
     *
     * @param start start index
     * @param length	length of text item
     * @param type text item attribute (keyword or weblink)
     * @param color text item color
     */
    private void markTextItem(int start, int length, String type, Color color) {
        assert type.equals(SBKW) || type.equals(SBWL);

        Element elem = getCharacterElement(start);
        SimpleAttributeSet attrs = new SimpleAttributeSet(elem.getAttributes());
        attrs = (SimpleAttributeSet) attrs.clone();
        // Returns without change when the first character already carries this marker, even if the
        // rest of the range does not.
        if (attrs.isDefined(type)) {
            return;
        }
        attrs.removeAttribute("UnderlineLineStyle");
        attrs.removeAttribute("UnderlineLineColor");
        // A random id lets getTextItemBounds tell apart adjacent items of the same type.
        attrs.addAttribute(type, String.valueOf(Math.random()));
        StyleConstants.setForeground(attrs, color);
        StyleConstants.setUnderline(attrs, true);
        // Replace mode applies the attributes found at start to the whole range, so other
        // formatting inside the range is overwritten.
        setCharacterAttributes(start, length, attrs, true);
    }

    /**
     * Mark weblink text
     *
     * @param start start index
     * @param length	length of weblink
     */
    public void markWeblink(int start, int length) {
        markTextItem(start, length, SBWL, SBEditorKit.WEBLINK_COLOR);
    }

    public static String getUsedPainter() {
        return usedPainter;
    }

    /**
     * @param painter glyph painter for the document
     */
    public static void setUsedPainter(String painter) {
        SBDocument.usedPainter = painter;
    }


    public void addSBDocumentListener(SBDocumentListener lst) {
        lstSbDocumentListeners.add(lst);
    }

    public void removeSBDocumentListener(SBDocumentListener lst) {
        lstSbDocumentListeners.remove(lst);
    }

    public SBDocumentListener[] getSbDocumentListeners() {
        return lstSbDocumentListeners.toArray(new SBDocumentListener[lstSbDocumentListeners.size()]);
    }

    /**
     * Hook on insert. Is called before insert in document. Returns true
     * if all handlers say true
     *
     * @param offs offset of text item
     * @param str string to insert
     * @param attributes text attributes
     * @return boolean flag to perform insert
     */
    public boolean firePreInsertString(int offs, String str, AttributeSet attributes) {
        // &= calls every listener even after one returns false. With listeners disabled the result
        // is true, so the operation proceeds.
        boolean res = true;
        if (listenersEnabled) {
            // Adding or removing listeners from inside a callback fails while this loop iterates
            // the live list.
            for (SBDocumentListener listener : lstSbDocumentListeners) {
                res &= listener.preInsertString(offs, str, attributes);
            }
        }
        return res;
    }

    /**
     * Hook on insert. Is called after insert in document. Returns true
     * if all handlers say true
     *
     * @param offs offset of text item
     * @param str string to insert
     * @param attributes text attributes
     * @return true if all fine, false if something went wrong
     */
    public boolean firePostInsertString(int offs, String str, AttributeSet attributes) {
        boolean res = true;
        if (listenersEnabled) {
            for (SBDocumentListener listener : lstSbDocumentListeners) {
                res &= listener.postInsertString(offs, str, attributes);
            }
        }
        return res;
    }


    /**
     * Hook on remove of text item. Is called when the latter is removed.
     * Returns true if all handlers say true
     *
     * @param textItems text item data
     * @return true if all fine, false if something went wrong
     */
    public boolean fireTextItemRemoved(List<TextItemData> textItems) {
        boolean res = true;
        if (listenersEnabled) {
            for (SBDocumentListener listener : lstSbDocumentListeners) {
                res &= listener.textItemRemoved(textItems);
            }
        }
        return res;
    }


    /**
     * Hook on remove. Is called before remove in document. Returns true
     * if all handlers say true
     *
     * @param offs offset of removed text
     * @param len length of removed text
     * @return true if all fine, false if something went wrong
     */
    public boolean firePreRemove(int offs, int len) {
        boolean res = true;
        if (listenersEnabled) {
            for (SBDocumentListener listener : lstSbDocumentListeners) {
                res &= listener.preRemove(offs, len);
            }
        }
        return res;
    }

    /**
     * Hook on remove. Is called after remove in document. Returns true
     * if all handlers say true
     *
     * @param offs offset of removed text
     * @param len length of removed text
     * @return true if all fine, false if something went wrong
     */
    public boolean firePostRemove(int offs, int len) {
        boolean res = true;
        if (listenersEnabled) {
            for (SBDocumentListener listener : lstSbDocumentListeners) {
                res &= listener.postRemove(offs, len);
            }
        }
        return res;
    }

    /**
     * Enables/disabled all document listeners
     *
     * @param listenersEnabled boolean flag
     */
    public void setListenersEnabled(boolean listenersEnabled) {
        this.listenersEnabled = listenersEnabled;
    }

    public void markKeywords(String text) {
        markKeywords(text, null);
    }

    public void markKeywords(String text, List<int[]> kwBounds) {
        if (kwBounds == null) {
            String word = text.toUpperCase();
            String searchString = word;
            String documentText = getText().toUpperCase();
            int currIndex = 0;

            // Case-insensitive, whole-word matches only. The search advances past each match, so
            // matches never overlap.
            while ((currIndex = documentText.indexOf(searchString, currIndex)) > -1) {
                if (WordsProcessor.isWholeWord(documentText, currIndex, currIndex + searchString.length())) {
                    markKeyword(currIndex, text.length());
                }
                currIndex = currIndex + searchString.length();
            }
        } else {
            for (int[] bounds : kwBounds) {
                // Only the start of each bound is used, and the length always comes from text.
                markKeyword(bounds[0], text.length());
            }
        }
    }

    public static void removeTextItems(SBDocument doc, int startOffset, int endOffset, int insertPos) {
        MutableAttributeSet attrs = new SimpleAttributeSet(doc.getCharacterElement(startOffset).getAttributes());
        resetAttributes(attrs);
        doc.removeTextItemFormatting(startOffset, endOffset, insertPos, attrs);
    }

    @Override
    public java.awt.Font getFont(AttributeSet attr) {
        int style = 0;
        if (StyleConstants.isBold(attr))
            style |= java.awt.Font.BOLD;
        if (StyleConstants.isItalic(attr))
            style |= java.awt.Font.ITALIC;
        String family = (String) attr.getAttribute(StyleConstants.FontFamily);
        // if the family is null, the default font family is applied
        if (family == null)
            family = StyleConstants.getFontFamily(Textbox.defaultFontAttrs);
        int size = StyleConstants.getFontSize(attr);
        // Super- and subscript text is drawn 2 points smaller, e.g. 12 becomes 10.
        if(StyleConstants.isSuperscript(attr) || StyleConstants.isSubscript(attr)){
            size -=2;
        }
        return ((StyleContext) getAttributeContext()).getFont(family, style, size);
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        // Existing text is not trimmed; the limit applies only to later inserts.
        this.maxLength = maxLength;
    }

    public Element getPageNumberingElement(int pos) {
        Element res = getCharacterElement(pos);
        if (res.getAttributes().isDefined("sbpgnm")) {
            return res;
        }
        // Also checks the preceding character, so a caret just after a page number still finds it.
        if (pos > 0) {
            res = getCharacterElement(pos - 1);
            if (res.getAttributes().isDefined("sbpgnm")) {
                return res;
            }
        }
        return null;
    }
}
