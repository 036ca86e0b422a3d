/*
 * Turns a tagged-text stream into styled Swing text in two passes. First, read skips to the first
 * start tag and builds a tree of XMLNode objects whose attribute sets already hold converted Swing
 * style attributes. Then it walks that tree to insert the text: the root's children are paragraphs
 * and their children are runs. Each insertion step returns its length, so the next one starts
 * right after it. The doc field is shared by every insertion step, and _root holds the tree from
 * the latest read.
 */
package sb.kit.reader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

import org.kxml.Attribute;
import org.kxml.parser.ParseEvent;
import org.kxml.parser.XmlParser;

import sb.kit.XMLStyledDocument;
import sb.model.LineStyle;
import sb.util.PageNumber;
import sb.util.PageNumberType;

/** This class reads XML elements using ParseEvents.  It
 *  recognizes the styles of the XMLDocument and
 *  puts the text in the given document at the given
 *  offset.  It first builds an XMLNode tree from the
 *  parse events, then processes that into the given document.
 */
 public class KitXMLReader
 {
 	  public static final String TAG_TABSET = "tabset"; //$NON-NLS-1$
 	  public static final String TAG_BN = "bn"; //$NON-NLS-1$
 	  public static final String TAG_KW = "kw"; //$NON-NLS-1$
 	  public static final String TAG_TABSTOP = "tabstop"; //$NON-NLS-1$
 	  public static final String TAG_T = "t"; //$NON-NLS-1$
 	  public static final String TAG_BR = "br"; //$NON-NLS-1$
 	 public static final String TAG_WL = "wl"; //$NON-NLS-1$
     public static final String TAG_PN = "pn"; //$NON-NLS-1$
 	  
 	  public static final String ATTR_FI = "fi"; //$NON-NLS-1$
 	  public static final String ATTR_LI = "li"; //$NON-NLS-1$
 	  public static final String ATTR_RI = "ri"; //$NON-NLS-1$
 	  public static final String ATTR_LS = "ls"; //$NON-NLS-1$
 	  public static final String ATTR_SA = "sa"; //$NON-NLS-1$
 	  public static final String ATTR_SB = "sb"; //$NON-NLS-1$
 	  public static final String ATTR_ALIGN = "align"; //$NON-NLS-1$
 	  public static final String ATTR_TSWIDTH = "tswidth"; //$NON-NLS-1$
 	  public static final String ATTR_B = "b"; //$NON-NLS-1$
 	  public static final String ATTR_BG = "bg"; //$NON-NLS-1$
 	  public static final String ATTR_FONT = "font"; //$NON-NLS-1$
 	  public static final String ATTR_FG = "fg"; //$NON-NLS-1$
 	  public static final String ATTR_I = "i"; //$NON-NLS-1$
 	  public static final String ATTR_FS = "fs"; //$NON-NLS-1$
 	  public static final String ATTR_STRIKE = "strike"; //$NON-NLS-1$
 	  public static final String ATTR_DSTRIKE = "dstrike"; //$NON-NLS-1$
 	  public static final String ATTR_SUB = "sub"; //$NON-NLS-1$
 	  public static final String ATTR_SUPER = "super"; //$NON-NLS-1$
 	  public static final String ATTR_U = "u"; //$NON-NLS-1$
 	  public static final String ATTR_ULS = "uls"; //$NON-NLS-1$
 	  public static final String ATTR_ULC = "ulc"; //$NON-NLS-1$
 	  public static final String ATTR_ID = "id"; //$NON-NLS-1$
 	  public static final String ATTR_LEAD = "lead"; //$NON-NLS-1$
 	  public static final String ATTR_POS = "pos"; //$NON-NLS-1$
 	  public static final String ATTR_TYPE = "type"; //$NON-NLS-1$
 	  public static final String ATTR_TEXT = "text"; //$NON-NLS-1$
      public static final String ATTR_PN_TYPE = "pn_type"; //$NON-NLS-1$
 	  public static final String BULLET = "bullet"; //$NON-NLS-1$
 	  public static final String PREF = "pref"; //$NON-NLS-1$
 	  public static final String LAST = "last"; //$NON-NLS-1$
 	  public static final String HEX = "0x"; //$NON-NLS-1$
 	  public static final String P = "p"; //$NON-NLS-1$
 	  public static final String NUMBER = "number"; //$NON-NLS-1$
 	  public static final String DOCUMENT = "document"; //$NON-NLS-1$
 	  public static final String PARTIAL = "partial"; //$NON-NLS-1$
 
 	  /**
 	   * Target of every insertion. It is fixed at construction, so one reader serves one document.
 	   */
 	  protected Document doc;
 	  /**
 	   * Root of the tree built by the most recent read, replaced on each call.
 	   */
 	  protected XMLNode _root;
 	  
 	  /** Constructor -- created to read into the given document.
 	   */
 	  public KitXMLReader(Document document)
 	  {
 	    doc = document;
 	  }
 
 	  /** Reads the XML styled text and inserts it at the given insert offset.
 	   */
 	  public void read(Reader in, int offset) throws IOException, BadLocationException
 	  {
 	    XmlParser parser = new XmlParser(in);
 	    ParseEvent pe = parser.read();
 	    String line = null;
 
 	    // Skip ahead to the first start tag
 	    while(pe.getType() != 64)
 	    {
 	      pe = parser.read();
 	      if(pe.getType() == 128) // text
 	      {
 		    line = pe.getText();
 	      }
 	      else if (pe.getType() == 8) // end of input without a start tag
 	      {
 		    // Fallback for input with no tags: the rest of the reader is inserted line by line as
 		    // plain text. The default font family and size are applied only when the target is an
 		    // XMLStyledDocument.
 		    BufferedReader br = new BufferedReader(in);
 		    int offs = offset;
 		    SimpleAttributeSet attrs = new SimpleAttributeSet();
 		    if (doc instanceof XMLStyledDocument)
 		    {
 			    StyleConstants.setFontFamily(attrs, defaultFontFamily);
 			    StyleConstants.setFontSize(attrs, defaultFontSize);
 		    }
 		    try {
 		      for(br.reset(); br.ready();)
 		      {
 			    line = br.readLine();
 			    doc.insertString(offs, line, attrs);
 			    // readLine strips line terminators, so offs advances by the visible text only; for
 			    // lines "ab" then "c", the inserts land at offset and offset+2.
 			    offs += line.length();
 		      }
 		    } catch (IOException ex) {
 				// Haven't got the proper tags for this document
 				// Just use the line and quit
 		      if(line != null)
 		    	  doc.insertString(offs, line, attrs);
 		    }
 		    return;
         }
 	    }
 
 	    // The first start tag becomes the root, and everything up to its matching end tag becomes
 	    // its subtree.
 	    _root = new XMLNode(pe.getName(), "", null);         //$NON-NLS-1$
 	    parseAttributes(pe, _root);
 	    parseDocument(parser, _root);
 	    processDocument(_root, offset);
 	  }
 
 	  protected static void parseAttributes(ParseEvent pe, XMLNode node)
 	  {
 	    // Attributes land in node.attrs on top of the default font family and size set by the
 	    // XMLNode constructor, so font and fs attributes override those defaults.
 	    int count = pe.getAttributeCount();
 	    for(int i=0;i<count;i++)
 	    {
 	      Attribute attribute = pe.getAttribute(i);
 	      convertAndSaveXMLAttributeToDocAttributes(attribute, node.attrs);
 	    }
 	  }
 
 	  protected static void convertAndSaveXMLAttributeToDocAttributes(Attribute xmlAttr, SimpleAttributeSet docAttrs)
 	  {
 	    // The raw string value is always stored under the XML name first, so names with no branch
 	    // below still appear in the set as strings.
 	    docAttrs.addAttribute(xmlAttr.getName(), xmlAttr.getValue());
 	    
 	    String name = xmlAttr.getName();
 	    String value = xmlAttr.getValue();
 
 	    // Numbers are parsed without checks, so a malformed value throws NumberFormatException out
 	    // of read. Booleans use Boolean.valueOf, so anything other than "true" in any letter case
 	    // gives false.
 	    if(name.equals(ATTR_FI))
 	      StyleConstants.setFirstLineIndent(docAttrs, Float.parseFloat(value));
 	    else if(name.equals(ATTR_LI))
 	      StyleConstants.setLeftIndent(docAttrs, Float.parseFloat(value));
 	    else if(name.equals(ATTR_RI))
 	      StyleConstants.setRightIndent(docAttrs, Float.parseFloat(value));
 	    else if(name.equals(ATTR_LS))
 	      StyleConstants.setLineSpacing(docAttrs, Float.parseFloat(value));
 	    else if(name.equals(ATTR_SA))
 	      StyleConstants.setSpaceAbove(docAttrs, Float.parseFloat(value));
 	    else if(name.equals(ATTR_SB))
 	      StyleConstants.setSpaceBelow(docAttrs, Float.parseFloat(value));
 	    else if(name.equals(ATTR_ALIGN))
 	      StyleConstants.setAlignment(docAttrs, Integer.parseInt(value));
 	    else if(name.equals(PARTIAL))
 	      docAttrs.addAttribute(PARTIAL, value);
 	    else if(name.equals(ATTR_TSWIDTH))
 	      docAttrs.addAttribute("DefaultTabStopWidth", new Integer(value));
 	    else if(name.equals(ATTR_B))
 	      StyleConstants.setBold(docAttrs, Boolean.valueOf(value).booleanValue());
 	    else if(name.equals(ATTR_BG))
 	      StyleConstants.setBackground(docAttrs, new Color(Integer.parseInt(value)));
 	    else if(name.equals(ATTR_FONT))
 	      StyleConstants.setFontFamily(docAttrs, value);
 	    else if(name.equals(ATTR_FG))
 	      StyleConstants.setForeground(docAttrs, new Color(Integer.parseInt(value)));
 	    else if(name.equals(ATTR_I))
 	      StyleConstants.setItalic(docAttrs, Boolean.valueOf(value).booleanValue());
 	    else if(name.equals(ATTR_FS))
 	      StyleConstants.setFontSize(docAttrs, Integer.parseInt(value));
 	    else if(name.equals(ATTR_STRIKE))
 	      StyleConstants.setStrikeThrough(docAttrs, Boolean.valueOf(value).booleanValue());
 	    else if(name.equals(ATTR_DSTRIKE))
 	      docAttrs.addAttribute("DoubleStrikeThrough", Boolean.valueOf(value));
 	    else if(name.equals(ATTR_SUB))
 	      StyleConstants.setSubscript(docAttrs, Boolean.valueOf(value).booleanValue());
 	    else if(name.equals(ATTR_SUPER))
 	      StyleConstants.setSuperscript(docAttrs, Boolean.valueOf(value).booleanValue());
 	    else if(name.equals(ATTR_U))
 	      StyleConstants.setUnderline(docAttrs, Boolean.valueOf(value).booleanValue());
 	    else if(name.equals(ATTR_ULS))
 	    {
 	        // Underline style and colour go under plain string keys, not StyleConstants keys.
 	        // Unlike bg and fg, which are decimal integers such as 16711680 for pure red, the
 	        // underline colour is hex text.
 	        LineStyle ls = LineStyle.getByIndex(Integer.parseInt(value));
 	        docAttrs.addAttribute("UnderlineLineStyle", ls);
 	    }
 	    else if(name.equals(ATTR_ULC))
 	    {
 	        // hexToColor accepts the value with or without a leading '#'.
 	        Color c = hexToColor(value);
 	        docAttrs.addAttribute("UnderlineLineColor", c);
 	    }
 	  }
 
 	  protected void parseDocument(XmlParser parser, XMLNode root)
 	    throws IOException
 	  {
 	    // Reads events until the end tag that closes the root. Each nested start tag goes to
 	    // parseNode, which consumes its own end tag, so the end tag seen here is the root's. Text
 	    // directly inside the root is ignored.
 	    ParseEvent pe = parser.read();
 
 	    while(pe.getType() != 16) // end tag
 	    {
 	      if(pe.getType() == 64) // start tag
 		    parseNode(parser, root, pe);
 
 	      pe = parser.read();
 	    }
 	  }
 
 	  protected void parseNode (XmlParser parser, XMLNode root, ParseEvent nodeEvent)
 	    throws IOException
 	  {
 	    // The constructor links the node into root's children, so the tree keeps document order.
 	    XMLNode node = new XMLNode(nodeEvent.getName(), nodeEvent.getText(), root);
 	    parseAttributes(nodeEvent, node);
 
 	    ParseEvent pe = parser.read();
 	    // Recursion mirrors nesting: a child start tag builds a subtree that consumes events
 	    // through its own end tag before this loop resumes.
 	    while(pe.getType() != 16) // end tag
 	    {
 	      if(pe.getType() == 64) // start tag
 		    parseNode(parser, node, pe);
 	      else if(pe.getType() == 128) // text
 	      {
 		    // Only the last text event inside the tag is kept, and its first character is dropped,
 		    // so text "xabc" becomes "abc".
 		    node.content = pe.getText();
 		    if(node.content != null)
 		    	node.content = node.content.substring(1);
 	      }
 	      pe = parser.read();
 	    }
 	  }
 
 	  protected void processDocument(XMLNode root, int offset) throws BadLocationException
 	  {
 	    int len = 0;
 	    // Each child of the root is a paragraph, and offset+len chains them: if the first
 	    // paragraph inserts "ab" plus a newline (3 characters), the second starts at offset+3.
 	    ListIterator it = root.children.listIterator();
 
 	    for(; it.hasNext();)
 	    {
 	      XMLNode par = (XMLNode)it.next();
 	      len += processParagraph(par, offset+len);
 	    }
 	  }
 
 	  protected int processParagraph(XMLNode par, int offset) throws BadLocationException
 	  {
 	    int len = 0;
 	    // Ends up as the attributes of the last text-bearing child, which style the
 	    // paragraph-ending newline. It stays null when the paragraph has only tabset or bn
 	    // children.
 	    SimpleAttributeSet parAttrs = null;
 	    TabSet ts = null;
 	    XMLStyledDocument.BNInfo bn = null;
 	    
 	    ListIterator it = par.children.listIterator();
 	    for(; it.hasNext();)
 	    {
 	      XMLNode leaf = (XMLNode)it.next();
 
 	      // Tabset and bn children insert nothing themselves. They are applied after the runs,
 	      // once the paragraph's start and length are known.
 	      if(leaf.name.equals(TAG_TABSET))
 	      {
 		    ts = processTabSet(leaf);
 	      }
 	      else if(leaf.name.equals(TAG_BN))
 	    	  bn = processBN(leaf);
 	      else if(leaf.name.equals(TAG_KW)) {
 	    	  // Keyword runs copy their id under the sbkw key before insertion, so the inserted
 	    	  // text carries it. The wl and pref runs do the same under their own keys.
 	    	  leaf.attrs.addAttribute("sbkw", leaf.attrs.getAttribute(KitXMLReader.ATTR_ID));	    		     
 	    		     len += processText(leaf, offset + len);
 	    		     parAttrs = leaf.attrs;
 	      }
 	      else if(leaf.name.equals(TAG_WL)) {
 	    	  leaf.attrs.addAttribute("sbwl", leaf.attrs.getAttribute(KitXMLReader.ATTR_ID));	    		     
 	    		     len += processText(leaf, offset + len);
 	    		     parAttrs = leaf.attrs;
 	      }
 	      else if(leaf.name.equals(TAG_PN)) {
 	            if (leaf.attrs.getAttribute(ATTR_PN_TYPE) != null) {
 	                 // A pn_type value must exactly name a PageNumberType constant, or valueOf
 	                 // throws. Without the attribute an arabic PageNumber is used, and both cases
 	                 // stamp the current time.
 	                 PageNumber numberType = new PageNumber(PageNumberType.valueOf((String)leaf.attrs.getAttribute(ATTR_PN_TYPE)), 
 	                		 System.currentTimeMillis());
 	    	        leaf.attrs.addAttribute("sbpgnm", numberType);
 	            }
 	            else {
 	                leaf.attrs.addAttribute("sbpgnm", new PageNumber(PageNumberType.arabic, System.currentTimeMillis()));                                  
 	            }
 	             
	    		     len += processText(leaf, offset + len);
	    		     parAttrs = leaf.attrs;
	      }          
	      else if(leaf.name.equals(PREF)) {
	    	  leaf.attrs.addAttribute("sbpgref", leaf.attrs.getAttribute(KitXMLReader.ATTR_ID));	    		     
	    		     len += processText(leaf, offset + len);
	    		     parAttrs = leaf.attrs;
	      }
	      else if(leaf.name.equals(TAG_BR))
	      {
		    // A br run is inserted like any other run, with its text content, but flagged with
		    // lineFeed.
		    leaf.attrs.addAttribute("lineFeed", Boolean.TRUE);	    		     
		    len += processText(leaf, offset + len);
		    parAttrs = leaf.attrs;
	      }
	      else {
		    len += processText(leaf, offset + len);
		    parAttrs = leaf.attrs;
	      }
	    }
            
            // Full paragraphs get a newline, tab set, bullet/number and paragraph attributes. A
            // partial paragraph marked last gets all of these except the newline, and a partial
            // one without last only contributes its runs.
            if(par.attrs.getAttribute(PARTIAL) == null || par.attrs.getAttribute(LAST) != null)
	    {
	      if(par.attrs.getAttribute(PARTIAL) == null)
	      {
		if (doc instanceof XMLStyledDocument)
	        (((XMLStyledDocument)doc)).superInsertString(offset+len, "\n", parAttrs);
		else
                  doc.insertString(offset+len, "\n", parAttrs);
		// Counts the newline so the caller's next paragraph starts after it.
		len++;		// for newline
	      }
	      if(ts != null)
		StyleConstants.setTabSet(par.attrs, ts);
	      if(bn != null)
	      {
		if (doc instanceof XMLStyledDocument) {
		  // The bullet or number goes in front of the paragraph at offset and borrows the
		  // character attributes of the text already there.
		  AttributeSet oldSet = ((StyledDocument)doc).getCharacterElement(offset).getAttributes();
		  SimpleAttributeSet attrs = new SimpleAttributeSet(oldSet);
		  // The bullet/number text takes the paragraph's character style without system attributes.
		  XMLStyledDocument.removeSystemAttributes(attrs);
		  ((XMLStyledDocument) doc).superInsertString(offset, bn.getString(), attrs);
		} else {
		  doc.insertString(offset, bn.getString(), null);
		}
		// The returned length includes the label: a two-character label plus "ab" and a newline
		// gives 5.
		len += bn.getString().length();
		// The BNInfo is stored on the paragraph attributes, which setParagraphAttributes then
		// merges (replace is false) into the paragraph at offset.
		par.attrs.addAttribute("bn-attribute-name", bn);
	      }
	      ((StyledDocument)doc).setParagraphAttributes(offset, 1, par.attrs, false);
	    }
	    return len;
	  }

	  protected static TabSet processTabSet(XMLNode tabSetNode)
	  {
	    // Builds one TabStop per child, in child order. Each child must carry align, lead and pos,
	    // or the parse calls throw. A tabset with no children yields null, so no tab set is
	    // applied.
	    int size = tabSetNode.children.size();
	    TabStop[] stops = new TabStop[size];
	    TabSet ts = null;
	    int count = 0;

	    ListIterator it = tabSetNode.children.listIterator();
	    for(; it.hasNext();)
	    {
	      XMLNode tabStopNode = (XMLNode)it.next();

	      String s = (String)tabStopNode.attrs.getAttribute(ATTR_ALIGN);
	      int align = Integer.parseInt(s);
	      s = (String)tabStopNode.attrs.getAttribute(ATTR_LEAD);
	      int lead = Integer.parseInt(s);
	      s = (String)tabStopNode.attrs.getAttribute(ATTR_POS);
	      float pos = Float.parseFloat(s);
	      stops[count] = new TabStop(pos, align, lead);
	      count++;
	    }
	    if(size != 0)
	      ts = new TabSet(stops);

	    return ts;
	  }

	  protected static XMLStyledDocument.BNInfo processBN(XMLNode node)
	  {
		  // A type of "bullet" gives kind 0 with number 1. Any other type gives kind 1 and reads
		  // the start number from text, so text "3" gives 3. A missing type attribute makes equals
		  // throw.
		  String attrText = (String) node.attrs.getAttribute(ATTR_TYPE);
		  int type = 1; // number
		  int number = 1;
		  if(attrText.equals(BULLET))
			  type = 0; // bullet
		  else
		  {
			  attrText = (String) node.attrs.getAttribute(ATTR_TEXT);
			  number = Integer.parseInt(attrText);
		  }
		  return new XMLStyledDocument.BNInfo(type, number);
	  }
	  
	  protected int processText(XMLNode text, int offset)
	    throws BadLocationException
	  {
	    // Returns the number of characters inserted so callers can chain offsets; a node with null
	    // content inserts nothing and returns 0.
	    if(text.content != null) {
	      if (doc instanceof XMLStyledDocument){
	        (((XMLStyledDocument)doc)).superInsertString(offset, text.content, text.attrs);
	      } else
                doc.insertString(offset, text.content, text.attrs);
	      return text.content.length();
	    }
	    return 0;
	  }

	  // Simple dump routine that echoes the parse tree.
	  protected static void showNode(XMLNode root, int level)
	  {
	    String s="";
	    // Indents one space per tree level and prints name, content and child count to standard
	    // error, then recurses into the children.
	    for(int i=0; i<level; i++)
	      s += ' ';
	    System.err.println(s + root.name + ' ' + root.content + ' ' + root.children.size());

	    ListIterator it = root.children.listIterator();
	    for(; it.hasNext();)
	    {
	      XMLNode child = (XMLNode)it.next();
	      showNode(child, level+1);
	    }
	  }

	  /** A node of the parse tree: tag name, attributes, text content and children.
	   */
	  class XMLNode
	  {
	    public String name;
	    /**
	     * Every node's set starts with the default font family and size, so each run carries them
	     * unless its own font or fs attribute overrides them.
	     */
	    public SimpleAttributeSet attrs = new SimpleAttributeSet();
	    public List children = new LinkedList();
	    public String content = "";
	    public XMLNode parent;

	    XMLNode(String nodeName, String nodeContent, XMLNode nodeParent)
	    {
		    StyleConstants.setFontFamily(attrs, defaultFontFamily);
		    StyleConstants.setFontSize(attrs, defaultFontSize);

	      name = nodeName;
	      content = nodeContent;
	      parent = nodeParent;

	      // Self-registration keeps children in parse order; the root has no parent and registers
	      // nowhere.
	      if(nodeParent != null)
		    nodeParent.children.add(this);
	    }

	  }

	  /** Default font used for the text that is read.
	   */
	  protected static final String defaultFontFamily = "Lucida Sans";
	  /**
	   * Applied by every XMLNode and by the plain-text fallback in read when the target is an
	   * XMLStyledDocument.
	   */
	  protected static final int defaultFontSize = 12;

	  /**
	   * converts a hexadecimal string to a color
	   * @param value the hex string
	   * @return the AWT Color, or null if the string cannot be decoded
	   */
	public static Color hexToColor(String value) {
		// A leading '#' is stripped and at most six digits are kept, so "#FF0000" becomes
		// "0xFF0000"; values without '#' are used as they are.
		String digits = (value.charAt(0) == '#') ? value.substring(1, Math
				.min(value.length(), 7)) : value;
		String hstr = HEX + digits;
		Color c;
		try {
			c = Color.decode(hstr);
		} catch (NumberFormatException nfe) {
			// Text that Color.decode rejects gives null instead of an exception.
			c = null;
		}
		return c;
	}
}
