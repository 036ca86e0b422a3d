/*
 * Shows tooltip text in a styled editor pane that wraps long text. Every tooltip shares one UI
 * delegate, whose own editor pane is painted through a cell renderer pane. getPreferredSize does
 * the real work: it reads back the text of an HtmlEditorPane document holding the tip and adds a
 * leading space. It loads that text into the shared pane with the tooltip font, then measures a
 * separate copy capped at 500 pixels wide. Painting relies on that call having run first for the
 * current tip, since paint only draws whatever text the shared pane holds.
 */
package sb.widget;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Locale;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

import sb.util.HtmlEditorPane;

/**
 * Tooltip that lays out its text with an editor pane, wrapping long text.
 */
public class HyperTextToolTip extends JToolTip { 

	public HyperTextToolTip(Locale local) {
		ComponentLocalizer.localize(this, local);
		
		setOpaque(true);
		updateUI();
	}

	public void updateUI() {
		setUI(htmlToolTipUI.createUI());
	}

	static class htmlToolTipUI extends BasicToolTipUI {

		/**
		 * One instance serves every tooltip, so editorPane and f are state shared across them.
		 */
		static final htmlToolTipUI sharedInstance = new htmlToolTipUI();
		protected CellRendererPane rendererPane;
		private JEditorPane editorPane;  
		/**
		 * Read once, when the shared instance is created.
		 */
		Font f = UIManager.getFont("ToolTip.font");
		
		htmlToolTipUI() {
			rendererPane = new CellRendererPane();

			editorPane = new JEditorPane();
			editorPane.setEditorKit(new StyledEditorKit());
			editorPane.setBackground(UIManager.getColor("ToolTip.background"));
			editorPane.setForeground(UIManager.getColor("ToolTip.foreground"));
			editorPane.setBorder(new LineBorder(UIManager.getColor("ToolTip.foreground")));
			rendererPane.add(editorPane);
		}
		
		private static void setTooltipFont(JEditorPane pane, Font f) {
			StyledDocument doc = (StyledDocument) pane.getDocument();
			SimpleAttributeSet attrs = new SimpleAttributeSet();
			StyleConstants.setFontFamily(attrs, f.getFontName());
			StyleConstants.setFontSize(attrs, f.getSize());
			// Replacing attributes over the whole document gives every character the same family
			// and size.
			doc.setCharacterAttributes(0, doc.getLength(), attrs, true);					
		}

		public static ComponentUI createUI() {
			return sharedInstance;
		}

		public void installUI(JComponent c) {
			super.installUI(c);
			c.add(rendererPane);
		}

		public void uninstallUI(JComponent c) {
			super.uninstallUI(c);
			c.remove(rendererPane);
		}

		public void paint(Graphics g, JComponent c) {
			Dimension size = c.getSize();
			// Drawn one pixel inside the tooltip; the last argument makes the renderer validate
			// the pane before painting it.
			rendererPane.paintComponent(g, editorPane, c, 1, 1, size.width - 1, size.height - 1, true);
		}

		public Dimension getPreferredSize(JComponent c) {
			
			String tipText = ((JToolTip) c).getTipText();
			// A null or empty tip gets a zero size.
			if (tipText == null || tipText.length() == 0) {
				return new Dimension(0, 0);
			}
			
			HtmlEditorPane dummyPane = new HtmlEditorPane();
			dummyPane.setText(tipText);
			String text = null;
			try {
				text = ' ' + dummyPane.getDocument().getText(0, dummyPane.getDocument().getLength());
			}
			catch (BadLocationException ex) {
				ex.printStackTrace();
			}
			
			JEditorPane pane = new JEditorPane();
			pane.setEditorKit(new StyledEditorKit());

			// Fills the shared pane that paint will draw; the local pane is only used for
			// measuring.
			editorPane.setText(text);
			pane.setText(text);

			setTooltipFont(pane, f);
			setTooltipFont(editorPane, f);			

			Dimension dim = pane.getPreferredSize();

			// For text preferring 800 pixels, the pane is given a width of 500, so
			// getPreferredSize rewraps it and returns a taller height, and the width is then
			// pinned to 500; text preferring 300 keeps width 300.
			if (dim.width>500) {
				pane.setSize(new Dimension(500, Integer.MAX_VALUE));
				dim = pane.getPreferredSize();
				dim.width=500;
				dim.height += 0;
			}
			else {
    			pane.setSize(new Dimension(dim.width, Integer.MAX_VALUE));
    			dim = pane.getPreferredSize();
			}

			return dim;
		}

		/**
		 * Minimum and maximum both return the preferred size, so the tooltip stays at the measured
		 * size.
		 */
		public Dimension getMinimumSize(JComponent c) {
			return c.getPreferredSize();
			
		}

		public Dimension getMaximumSize(JComponent c) {
			return c.getPreferredSize();
		}
	}
}
