package sb.biz;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;

import org.apache.log4j.Logger;

import sb.editor.comp.ChainEditorPane;
import sb.model.TextThingy;
import sb.ui.editor.Editor;
import sb.ui.text.view.Chain;
import sb.ui.text.view.LinkedBlockView;
import sb.ui.textbox.Textbox;
import sb.util.SBDocument;
import sb.util.SBEditorKit;

/**
 * Measures how many textboxes the text of a linked text chain needs.
 */
public class AutofillMeasurer {
	
	protected Editor editor;
	
	public AutofillMeasurer(Editor editor) {
		this.editor = editor;
	}
	
	/**
	 * Returns the number of textboxes needed, or 0 if the measuring fails.
	 */
	public int calculateTextboxCount(TextThingy textThingy) {
		try {
			ChainEditorPane pane = initTextPane(textThingy);
			
			LinkedBlockView bv = (LinkedBlockView) pane.getUI().getRootView(pane).getView(0);
			SBDocument doc = (SBDocument) pane.getDocument();
			
			// Find the widest tb
			int maxWidth = (int) bv.getFixedWidths()[0];
			for (int i = 1; i < bv.getFixedWidths().length; i++)
				if (maxWidth < bv.getFixedWidths()[i])
					maxWidth = (int) bv.getFixedWidths()[i];
			
			float[] heights = bv.getFixedHeights();
			
			// Find the first tb after a particular block
			int sumHeight = 0;
			for (int i = 0; i < heights.length - 1; i++) {
				sumHeight += heights[i];
			}
			
			View par = bv.getViewAtPoint(sumHeight + 1);
			int pos = par.viewToModel(0, sumHeight + 1, new Rectangle(0, 0, maxWidth, 163835));
			
			int rowIndex = par.getViewIndex(pos, Position.Bias.Forward);
			
			int tbCount = 1;
			
			float availableHeight = 0;
			int tbHeight = (int) heights[heights.length - 2];
			
			// The number of tbs is the number of rows that have to wrap to get to the end of the block
			while (true) {
				View row = par.getView(rowIndex);
				
				float rowHeight = row.getPreferredSpan(View.Y_AXIS);
				if (availableHeight + rowHeight > tbHeight) {
					availableHeight = rowHeight;
					tbCount++;
				}
				else {
					availableHeight += rowHeight;
				}
				
				rowIndex++;
				
				if (rowIndex == par.getViewCount()) {
					if (par.getEndOffset() >= doc.getLength())
						break;
					
					availableHeight += StyleConstants.getSpaceBelow(par.getAttributes());
					par = bv.getView(bv.getViewIndex(par.getEndOffset(), Position.Bias.Forward));
					availableHeight += StyleConstants.getSpaceAbove(par.getAttributes());
					rowIndex = 0;
				}
			}
			
			return tbCount + 1;
		}
		catch (Exception ex) {
			Logger.getLogger(this.getClass()).error("", ex);
		}
		
		return 0;
	}
	
	/**
	 * Create a ChainEditorPane that contains all of the TextThingy data.
	 */
	protected ChainEditorPane initTextPane(TextThingy textThingy) throws IOException, BadLocationException {
		// Get the linked thingies to determine the sizes of
		// the text boxes in the chain
		TextThingy thingy = textThingy;
		TextThingy topThingy = thingy.getChainTop();
		TextThingy nextThingy = topThingy.getLinkChild();
		int count = 1;
		
		// Count the number of consecutive linked TextThingy's
		while (nextThingy != null) {
			count++;
			thingy = nextThingy;
			nextThingy = thingy.getLinkChild();
		}
		
		// Create the ChainEditorPane and set its data
		ChainEditorPane pane = new ChainEditorPane(editor);
		pane.setEditorKit(new SBEditorKit(true));
		Textbox [] arr = new Textbox[count];
		new Chain(arr, pane, topThingy);
		
		LinkedBlockView bv = (LinkedBlockView) pane.getUI().getRootView(pane).getView(0);
		float [] widths = bv.getFixedWidths();
		float [] heights = bv.getFixedHeights();
		String thingyText = thingy.getDataAsString();
		SBDocument doc = new SBDocument();
		Reader r = new StringReader(thingyText);
		EditorKit kit = pane.getEditorKit();
    	kit.read(r, doc, 0);
    	pane.setDocument(doc);
    	
    	if (widths != null) {
	    	float [] widthsNew = new float[widths.length + 1];
	    	System.arraycopy(widths, 0, widthsNew, 0, widths.length);
	    	widthsNew[widthsNew.length - 1] = widthsNew[widthsNew.length - 2];
	    	
	    	float [] heightsNew = new float[heights.length + 1];
	    	System.arraycopy(heights, 0, heightsNew, 0, heights.length);
	    	heightsNew[heightsNew.length - 1] = Short.MAX_VALUE;
	    	
	    	bv = (LinkedBlockView) pane.getUI().getRootView(pane).getView(0);
	    	bv.initSections(widthsNew, heightsNew);
	    	doc.refresh(0, doc.getLength());
    	}
    	
		return pane;
	}
}
