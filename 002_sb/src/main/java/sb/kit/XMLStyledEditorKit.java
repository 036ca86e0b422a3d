/*
 * Plugs an XML-based text format into Swing's styled editing. For each call, reading and writing
 * go through a KitXMLReader or KitXMLWriter built around the target document, so the kit keeps no
 * state between calls. New documents are XMLStyledDocument instances.
 */
package sb.kit;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.ViewFactory;

import sb.kit.reader.KitXMLReader;
import sb.kit.writer.KitXMLWriter;
import sb.util.SBDocument;

public class XMLStyledEditorKit extends StyledEditorKit
{	
  public Object clone()
   {
      // Returns a fresh kit instead of copying fields, since the kit has no instance fields of its
      // own to carry over.
      return new XMLStyledEditorKit();
   }
   
   public String getContentType()
   {
      return "text/sbml";
   }
   
   public void read(InputStream in, Document doc, int pos) throws IOException, BadLocationException
   { 
      KitXMLReader reader = new KitXMLReader(doc);
      // The stream is decoded with the platform default charset, and the reader inserts the parsed
      // text at pos in doc.
      reader.read(new InputStreamReader(in), pos);
   }
   
   public void read(Reader in, Document doc, int pos) throws IOException , BadLocationException
   { 
      KitXMLReader reader = new KitXMLReader(doc);
      reader.read(in, pos);
   }
   
   public void write(OutputStream out, Document doc, int pos, int len) throws IOException
   {
      // Encodes with the platform default charset, which matches how the stream read path decodes.
      OutputStreamWriter streamWriter = new OutputStreamWriter(out);
      KitXMLWriter writer = new KitXMLWriter(doc);
      writer.write(streamWriter, pos, len);
   }
   
   public void write(Writer out, Document doc, int pos, int len) throws IOException
   {
      KitXMLWriter writer = new KitXMLWriter(doc);
      writer.write(out, pos, len);
   }
   
   public void write(String fileName, Document doc) throws IOException
   {
      KitXMLWriter writer = new KitXMLWriter(doc);
      // Writes the whole document to the named file rather than a pos/len range.
      writer.write(fileName);
   }
   
   public Document createDefaultDocument()
   {
       // Documents made by this kit take the XMLStyledDocument branches in the reader, which
       // insert through superInsertString.
       Document doc = new XMLStyledDocument();
       return doc;
   } 

   public ViewFactory getViewFactory() {
	   return super.getViewFactory();
   }

   // Input attributes never carry the document's system attributes.
   public MutableAttributeSet getInputAttributes() {
	   MutableAttributeSet resAttrs =  super.getInputAttributes();
	   // The kit's input attribute set is changed in place, so system attributes are removed from
	   // it on every call.
	   SBDocument.removeSystemAttributes(resAttrs);
	   return resAttrs;
   }
}
