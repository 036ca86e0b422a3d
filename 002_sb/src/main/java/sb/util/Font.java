/*
 * Holds a character attribute set and converts it to and from markup using a throwaway
 * HtmlEditorPane. The string constructor loads the markup into the pane and keeps a copy of the
 * attributes of the first character. A null or empty string leaves the set null. toXml inserts a
 * short sample string carrying the stored attributes into a new pane and returns the pane's whole
 * text, or null if the insert fails.
 */
package sb.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;

/**
 * Holds font attributes as an attribute set. 
 * 
 *
 */
public class Font {

    private AttributeSet fontAttributeSet;
    
    public Font(String xmlString) {
        if (xmlString != null && xmlString.length() > 0) {
            HtmlEditorPane textHolder = new HtmlEditorPane();
            textHolder.setText(xmlString);
            SBDocument doc = (SBDocument) textHolder.getDocument();        
            // Copied into a SimpleAttributeSet so the attributes no longer depend on the temporary
            // pane's document.
            fontAttributeSet = new SimpleAttributeSet(doc.getCharacterElement(0).getAttributes());
        }
    }  
    
    public Font(AttributeSet fontAttributeSet) {
        this.fontAttributeSet = fontAttributeSet;
    }
    
    
    public AttributeSet getFontAttributeSet() {
        return fontAttributeSet;
    }
    
    public void setFontAttributeSet(AttributeSet fontAttributeSet) {
        this.fontAttributeSet = fontAttributeSet;
    }
    
    public String toXml() {
        HtmlEditorPane textHolder = new HtmlEditorPane();
        try {
            // The sample text only serves to carry the attributes; the returned string is the full
            // serialized document, not just the attributes.
            textHolder.getDocument().insertString(0, "test", fontAttributeSet);
            return textHolder.getText();
        } catch (BadLocationException e) {
            return null;
        }
    }
}
