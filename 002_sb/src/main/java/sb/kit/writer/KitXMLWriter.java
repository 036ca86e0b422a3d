/*
 * Serializes a Swing text Document, or a character range of it, to XML through kXML's XmlWriter,
 * as a document tag holding p tags that hold leaf tags. write(Writer, pos, len) walks the root's
 * paragraph elements and passes each paragraph that overlaps the range to writeParagraphElement.
 * That method writes paragraph attributes and tab stops, an optional bn tag, and then a leaf tag
 * for each leaf overlapping the range via writeLeafElement. The leaf tag name is picked from
 * custom attributes (keyword, wl, page number, page reference, line feed, else plain text),
 * carries character-style attributes and holds the leaf's text prefixed by '_'. write(String)
 * writes the whole document to a file.
 */
package sb.kit.writer;

import java.awt.Color;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

import org.kxml.io.XmlWriter;

import sb.kit.XMLStyledDocument;
import sb.model.LineStyle;
import sb.util.PageNumber;

public class KitXMLWriter {


    /**
     * Source of the element tree and the text, set once in the constructor and only read by every
     * instance write method.
     */
    private Document doc;

    public KitXMLWriter(Document document)
    {
        this.doc = document;
    }

    /**
     * The range is half-open, covering offsets pos up to but not including pos + len, and the
     * output always opens with the XML declaration and one document tag.
     */
    public void write(Writer out, int pos, int len) throws IOException
    {

        XmlWriter xmlWriter = new XmlWriter(out);
        Element root = doc.getDefaultRootElement();

        //write XML header
        xmlWriter.writeRaw("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        //write document tag
        xmlWriter.startTag("document");

        int count = root.getElementCount();
        for (int i = 0; i < count; i++) {
            Element paragraph = root.getElement(i);

            // Overlap test against the half-open range: a paragraph spanning [10,20) with pos=15
            // and len=3 is written, because 20 > 15 and 10 < 18.
            if ((paragraph.getEndOffset() > pos) &&
                    (paragraph.getStartOffset() < pos + len))
                //write paragraph tag
                writeParagraphElement(xmlWriter, pos, len, paragraph);

        }

        // Closes the document tag opened above; every nested tag must already be closed at this
        // point.
        xmlWriter.endTag();

        // Pushes any buffered XML to out; out itself stays open and belongs to the caller.
        xmlWriter.flush();
    }

    public void write(String fileName) throws IOException
    {
        FileWriter fw = null;
        try {
            fw = new FileWriter(fileName);
            // Passes the full length, so every paragraph is written.
            write(fw, 0, doc.getLength());
            fw.flush();
        }
        finally {
            // Closing happens in finally, so the file is released even when writing throws.
            if (fw != null) {
                fw.close();
            }
        }
    }

    /**
     * パラグラフタグを書き出す
     */
    protected void writeParagraphElement(XmlWriter out, int pos, int len,
                                         Element paragraph) throws IOException {
        out.startTag("p");


        // A Swing document's last paragraph ends one past getLength because of its implicit
        // trailing newline, so only that paragraph gets both flags.
        if (paragraph.getEndOffset() > doc.getLength())
        {
            // when it is last paragraph in document we want to write 'partial' and 'last' attributes
            out.attribute("partial", "true");
            out.attribute("last", "true");

        } else if (pos >= paragraph.getStartOffset() &&
                pos + len < paragraph.getEndOffset()) {
            // partial writing. adding attribute partial
            out.attribute("partial", "true");
        }

        // set paragraph attributes
        writeParagraphAttributes(out, paragraph);

        //check if paragraph has bullet or number
        XMLStyledDocument.BNInfo bn = (XMLStyledDocument.BNInfo)
                paragraph.getAttributes().getAttribute("bn-attribute-name");
        // Start offset for the leaves. With a bullet or number, the first bnLength characters are
        // skipped because the bn tag stands for them. For a paragraph starting at 40, bnLength 3
        // and pos 38, pp = max(38, 43) = 43. The leaf length pos + len - pp keeps the range end at
        // pos + len.
        int pp = pos;
        if (bn != null)
        {
            //write bn tag
            writeBN(out, bn);
            // writeBN runs after writeParagraphAttributes because attributes of p must all be
            // written before any child tag is started.
            pp = Math.max(pos, paragraph.getStartOffset() + bn.bnLength);
        }

        int count = paragraph.getElementCount();
        for (int i = 0; i < count; i++) {
            Element leaf = paragraph.getElement(i);
            // The per-leaf clipping against the range is done inside writeLeafElement.
            if ((paragraph.getEndOffset() > pos) &&
                    (paragraph.getStartOffset() < pos + len))
                //write leaf tag
                writeLeafElement(out, pp, pos + len - pp, leaf);
        }

        //ouput end tag
        out.endTag();
    }

    /**
     * Writes paragraph attributes
     * @param out XML writer
     * @param paragraph current paragraph
     * @throws IOException ioexception
     */
    protected static void writeParagraphAttributes(XmlWriter out, Element paragraph) throws IOException {
        // Each attribute is emitted only when getAttribute returns a value, so unset properties
        // are simply absent from the tag.
        AttributeSet attrs = paragraph.getAttributes();

        // 1st line indent
        if (attrs.getAttribute(StyleConstants.ParagraphConstants.FirstLineIndent) != null)
        {
            float fi = StyleConstants.getFirstLineIndent(attrs);
            out.attribute("fi", Float.toString(fi));
        }

        //left indent
        if (attrs.getAttribute(StyleConstants.ParagraphConstants.LeftIndent) != null)
        {
            float li = StyleConstants.getLeftIndent(attrs);
            out.attribute("li", Float.toString(li));
        }

        //rignht intent
        if (attrs.getAttribute(StyleConstants.ParagraphConstants.RightIndent) != null){
            float ri = StyleConstants.getRightIndent(attrs);
            out.attribute("ri", Float.toString(ri));
        }

        // line spacing
        if (attrs.getAttribute(StyleConstants.ParagraphConstants.LineSpacing) != null)
        {
            float ls = StyleConstants.getLineSpacing(attrs);
            out.attribute("ls", Float.toString(ls));
        }

        // space above
        if (attrs.getAttribute(StyleConstants.ParagraphConstants.SpaceAbove) != null)
        {
            float sa = StyleConstants.getSpaceAbove(attrs);
            out.attribute("sa", Float.toString(sa));
        }

        // space below
        if (attrs.getAttribute(StyleConstants.ParagraphConstants.SpaceBelow) != null)
        {
            float spaceBelow = StyleConstants.getSpaceBelow(attrs);
            out.attribute("sb", Float.toString(spaceBelow));
        }

        // alignment
        if (attrs.getAttribute(StyleConstants.ParagraphConstants.Alignment) != null)
        {
            int align = StyleConstants.getAlignment(attrs);
            // The value is StyleConstants' integer alignment code, written as is.
            out.attribute("align", Integer.toString(align));
        }

        // Tab stop width attribute(default tab stop width)
        if (attrs.getAttribute("DefaultTabStopWidth") != null)
        {
            // The attribute value must be an Integer; any other type makes this cast throw.
            Integer tsWidth = (Integer)attrs.getAttribute("DefaultTabStopWidth");
            out.attribute("tswidth", tsWidth.toString());
        }

        // write Tabset tag
        writeTabSet(out, paragraph);
    }

    /**
     * Write tabset for the paragraph
     */
    protected static void writeTabSet(XmlWriter out, Element paragraph) throws IOException
    {
        AttributeSet attrs = paragraph.getAttributes();

        // if has tabset attribute , write tabset tag
        if (attrs.getAttribute(StyleConstants.ParagraphConstants.TabSet) != null)
        {
            TabSet ts = StyleConstants.getTabSet(attrs);
            // Each TabStop becomes an empty tabstop tag inside one tabset tag, in TabSet order.
            out.startTag("tabset");
            int count = ts.getTabCount();
            for (int i = 0; i < count; i++)
            {
                TabStop t = ts.getTab(i);
                out.startTag("tabstop");

                // Alignment and leader are TabStop's integer constants, and the position is a
                // float in the tab set's units.
                out.attribute("align", Integer.toString(t.getAlignment()));
                out.attribute("lead", Integer.toString(t.getLeader()));
                out.attribute("pos", Float.toString(t.getPosition()));

                out.endTag();
            }
            out.endTag();
        }
    }

    /**
     * Write text and leaf attributes
     */
    protected void writeLeafElement(XmlWriter out, int pos, int len,
                                    Element leaf) throws IOException {
        // Skips a leaf lying wholly outside [pos, pos+len). A leaf [5,8) with pos 8 is skipped
        // since 8 <= 8.
        if (leaf.getEndOffset() <= pos || leaf.getStartOffset() >= pos + len) {
            return;
        }

        String kwId, wlId;
        PageNumber number;
        String pageRef;
        Boolean lineFeed;

        kwId = (String)leaf.getAttributes().getAttribute("sbkw");
        wlId = (String)leaf.getAttributes().getAttribute("sbwl");
        number = (PageNumber)leaf.getAttributes().getAttribute("sbpgnm");
        pageRef = (String)leaf.getAttributes().getAttribute("sbpgref");
        lineFeed = (Boolean)leaf.getAttributes().getAttribute("lineFeed");


        // Tag choice has a fixed precedence: keyword id, then wl id, then page number, then page
        // reference, then line feed, else plain text t.
        if (kwId != null)
        {
            out.startTag("kw");
            out.attribute("id", kwId);
        }
        else if (wlId != null)
        {
            out.startTag("wl");
            out.attribute("id", wlId);

        }
        else if (number != null)
        {
            out.startTag("pn");
            // Only the page-number type is stored as an attribute; the number itself is not
            // written.
            out.attribute("pn_type", number.getType().toString());
        }
        else if (pageRef != null)
        {
            out.startTag("pref");
            out.attribute("id", pageRef);
        }
        else if (lineFeed != null)
        {
            out.startTag("br");
        }
        else {
            out.startTag("t");
        }

        //write leaf attributes
        writeLeafAttributes(out, leaf);

        // Clips the leaf to the requested range. A leaf [5,15) with pos 8 and len 4 gives start 8
        // and end 12, so four characters are read.
        int start = Math.max(pos, leaf.getStartOffset());
        int end = Math.min(pos + len, leaf.getEndOffset());
        try {
            String text = doc.getText(start, end - start);
            // The overlap check above guarantees at least one character, so charAt on the last
            // index is in range. A paragraph's closing newline sits in its last leaf and is
            // dropped here.
            if (text.charAt(text.length()-1) == '\n')
            // strip last newline
              text = text.substring(0, text.length()-1);
            // text is written with a leading '_'
            if (number == null)
            {
                // A leaf whose only character was the stripped newline still writes "_".
                out.write('_' + text);
            }
            else {
                // page numbers are written as a fixed 0
                out.write("_0");
            }
        } catch( BadLocationException ex) {
            // Turns the BadLocationException into an IOException so callers only deal with the
            // method's declared exception.
            throw new IOException("Incorrect offset in the document START=" +
                    pos + " LENTH=" + len);
        }

        out.endTag();
    }

    /**
     * Write leaf attributes
     */
    protected static void writeLeafAttributes(XmlWriter out, Element leaf) throws IOException {
        // Same rule as for paragraphs: only attributes that are present are written.
        AttributeSet attrs = leaf.getAttributes();

        // bold
        if (attrs.getAttribute(StyleConstants.CharacterConstants.Bold) != null)
        {
            out.attribute("b", Boolean.toString(StyleConstants.isBold(attrs)));
        }

        // background color
        if (attrs.getAttribute(StyleConstants.CharacterConstants.Background) != null)
        {
            // getRGB yields a signed ARGB int, so opaque red is written as -65536. The underline
            // colour below uses hex instead.
            out.attribute("bg", Integer.toString(StyleConstants.getBackground(attrs).getRGB()));
        }

        //font family
        if (attrs.getAttribute(StyleConstants.CharacterConstants.Family) != null)
        {
            String fontFamily = StyleConstants.getFontFamily(attrs);
            out.attribute("font", fontFamily);
        }

        // forefground(font) color
        if (attrs.getAttribute(StyleConstants.CharacterConstants.Foreground) != null)
        {
            out.attribute("fg", Integer.toString(StyleConstants.getForeground(attrs).getRGB()));
        }

        // italic
        if (attrs.getAttribute(StyleConstants.CharacterConstants.Italic) != null)
        {
            out.attribute("i", Boolean.toString(StyleConstants.isItalic(attrs)));
        }

        // font size
        if (attrs.getAttribute(StyleConstants.CharacterConstants.Size) != null)
        {
            int fontSize = StyleConstants.getFontSize(attrs);
            out.attribute("fs", Integer.toString(fontSize));
        }

        // strikethrough
        if (attrs.getAttribute(StyleConstants.CharacterConstants.StrikeThrough) != null)
        {
            out.attribute("strike", Boolean.toString(StyleConstants.isStrikeThrough(attrs)));
        }

        // doublestrikethrough
        if (attrs.getAttribute("DoubleStrikeThrough") != null)
        {
            // Written with the stored value's toString, whatever its type.
            out.attribute("dstrike",attrs.getAttribute("DoubleStrikeThrough").toString());
        }

        // subscript
        if (attrs.getAttribute(StyleConstants.CharacterConstants.Subscript) != null)
        {
            out.attribute("sub", Boolean.toString(StyleConstants.isSubscript(attrs)));
        }

        // superscript
        if (attrs.getAttribute(StyleConstants.CharacterConstants.Superscript) != null)
        {
            out.attribute("super", Boolean.toString(StyleConstants.isSuperscript(attrs)));
        }

        // underline
        if (attrs.getAttribute(StyleConstants.CharacterConstants.Underline) != null)
        {
            out.attribute("u", Boolean.toString(StyleConstants.isUnderline(attrs)));
        }

        // line style
        if (attrs.getAttribute("UnderlineLineStyle") != null)
        {
            LineStyle ls = (LineStyle)attrs.getAttribute("UnderlineLineStyle");
            // The line style is stored by its index, not by name.
            out.attribute("uls", Integer.toString(ls.getIndex()));
        }

        // line color
        if (attrs.getAttribute("UnderlineLineColor") != null)
        {
            Color c = (Color)attrs.getAttribute("UnderlineLineColor");
            out.attribute("ulc", colorToHex(c));
        }
    }

    /**
     * Writes bn tag
     */
    protected static void writeBN(XmlWriter out, XMLStyledDocument.BNInfo bn) throws IOException{
        out.startTag("bn");
        // type 0 is a bullet, anything else a number
        if (bn.bnType == 0) {
            out.attribute("type", "bullet");
        }
        else{
            out.attribute("type", "number");
            out.attribute("text", Integer.toString(bn.bnNumber));
        }
        out.endTag();
    }

    /**
     * Builds "#rrggbb" from two lowercase hex digits per component and drops alpha. For example,
     * Color(10,255,0) gives "#0aff00", with 10 padded from "a" to "0a".
     */
    public static String colorToHex(Color color)
    {
        StringBuffer colorstr = new StringBuffer("#");

        // Red
        String hex = Integer.toHexString(color.getRed());
        if (hex.length() > 2)
            colorstr.append(hex.substring(0,2));
        else if (hex.length() < 2){
            colorstr.append('0');
            colorstr.append(hex);
        }
        else
            colorstr.append(hex);
        // Green
        hex = Integer.toHexString(color.getGreen());
        if (hex.length() > 2)
            colorstr.append(hex.substring(0,2));
        else if (hex.length() < 2){
            colorstr.append('0');
            colorstr.append(hex);
        }
        else
            colorstr.append(hex);
        // Blue
        hex = Integer.toHexString(color.getBlue());
        if (hex.length() > 2)
            colorstr.append(hex.substring(0,2));
        else if (hex.length() < 2){
            colorstr.append('0');
            colorstr.append(hex);
        }
        else
            colorstr.append(hex);

        return colorstr.toString();
    }
}
