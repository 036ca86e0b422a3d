/*
 * Renders an Idea as its name laid out in an off-screen HTML pane, underlined with a dashed gray
 * line and, when anchored, marked with a lock icon scaled by zoom and pages per sheet. The
 * component's geometry comes from the idea's book rather than from callers: x from the inside or
 * outside margin chosen by page parity, width from the surface or book page width less margins,
 * and height from the pane's preferred height with the text wrapped to the content width. Height
 * is cached and recomputed when it is reset to -1 or the idea's name no longer matches the pane's
 * text; setSize and setPosition replace requested values with these computed ones.
 */
package sb.editor.comp;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import sb.model.Booklet;
import sb.model.Idea;
import sb.model.Layout;
import sb.model.LineStyle;
import sb.model.Selnovik;
import sb.ui.Ruler;
import sb.ui.UIException;
import sb.ui.action.IdeaMouseListener;
import sb.ui.editor.Editor;
import sb.ui.editor.patternview.PatternViewSurface;
import sb.ui.surface.StudyGuideSurface;
import sb.ui.surface.Surface;
import sb.util.FontConverter;
import sb.util.HtmlEditorPane;
import sb.util.SBDocument;
import sb.util.bundle.LocaleBundle;
import sb.widget.WidgetManager;

/**
 * Component for rendering an Idea.
 * 
 */
public class IdeaComponent extends AbstractPageItemComponent {

	/** Editor instance */
	protected final Editor editor;
	
	/** X coordinate - computed in computeX() */
	protected int x;
	
	/** Cached height, -1 if it has to be recalculated */
	protected int height = -1;
	
	/** True if this Idea is "anchored" to the text it references and thus has lock! */
	private boolean anchored;
	
	/** Default height in pixels */
	public static final int IDEA_HEIGHT = 32 * FontConverter.DPI / 72;
	
	/**
	 * Holds the idea name for measuring in calculateHeight and is painted straight onto this
	 * component's graphics in render.
	 */
	private HtmlEditorPane tmpTa;
	
	/** Lock icon */
	private static final ImageIcon icon = LocaleBundle.loadImageIcon("lock16");
	/**
	 * Lock icon pre-scaled for the zoom stored in oldZoom, rebuilt only when that effective zoom
	 * changes.
	 */
	private BufferedImage scaledImage;
	private double oldZoom;
	
	/** Text attributes for the idea name */
	protected SimpleAttributeSet ideaTextAttrs = new SimpleAttributeSet();
	/**
	 * Unzoomed text height from the last calculateHeight, starting at the default idea height.
	 */
	protected int originalHeight = IDEA_HEIGHT;
	
	/**
	 * Selection range copied into tmpTa on every paint.
	 */
	protected int selStart;
	protected int selEnd;
	
	/**
	 * Shared by every instance and created once, with the editor of the first component built.
	 */
	private static IdeaMouseListener listener;


	/**
	 * Create an IdeaComponent that represents the given Idea.
	 * 
	 * @param editor the editor instance, may be null
	 * @param anchored true to show the idea as anchored
	 * @param idea The PageItem
	 */
	public IdeaComponent(Editor editor, boolean anchored, Idea idea) {
		super(idea);
		this.editor = editor;
		if (listener == null) {
			listener = new IdeaMouseListener(editor);
		}
		addMouseListener(listener);
		tmpTa = new HtmlEditorPane(); 
		setOpaque(true);
		setBorder(null); 
		WidgetManager.localize(this);
		setOpaque(false);
		setLayout(null);
		this.anchored=anchored;
		// The component is drawn as anchored if either the argument or the idea itself says so.
		if (getIdea().isAnchored()) {
			this.anchored = true;
		}
		initTempTextArea();
	}

	public Idea getIdea() {
		return (Idea)getPageItem();
	}
	
	protected void initTempTextArea() {
		// hack for when editor is null
		Selnovik activeSelnovik = getIdea().getBook();
		// Without an editor, the idea's own book must be non-null or the metadata lookups below
		// fail.
		if (editor != null && activeSelnovik == null) {
			activeSelnovik = editor.getActiveBook();
		}
		if (editor != null) {
			tmpTa.setSize(editor.getSurfaceManager()
					.getEastBookPageSurface().getWidth(), Integer.MAX_VALUE);
		} else {
			double w =activeSelnovik.getBookMetadata().
					getLayout().getBookPage().getWidth();
			tmpTa.setSize(Ruler.inchToPixel((float) w), Integer.MAX_VALUE);
		}
		tmpTa.setOpaque(false);
		tmpTa.setBackground(null);
		int pps = activeSelnovik.getBookMetadata().getLayout().getPagesPerSheet();

		// Twelve points converted to pixels at FontConverter.DPI; with eight pages per sheet it
		// drops to three quarters, so a 24-pixel size becomes 18 by integer arithmetic.
		int originalFontSize = 12;
		originalFontSize = originalFontSize * FontConverter.DPI / 72;
		if (pps == 8) {
			originalFontSize = (originalFontSize * 3) / 4;
		}

		StyleConstants.setFontFamily(ideaTextAttrs, "SansSerif");
		StyleConstants.setFontSize(ideaTextAttrs, (int) originalFontSize);
		try {
			tmpTa.getDocument().remove(0, tmpTa.getDocument().getLength());
			tmpTa.getDocument().insertString(0, getIdea().getName(), ideaTextAttrs);
		} catch (BadLocationException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		render(g);
	}
	
	public void render(Graphics g) {
		if ((editor != null) && (editor.isIdeasShown())) {
			Graphics2D g2 = (Graphics2D) g;
		
			double zoom = getZoomFactor();
			AffineTransform old = ((Graphics2D) g).getTransform();
			
			// shift text down depending on the border of the idea
			double shift = 0;
			// The pane is scaled first, so this border inset shift is also multiplied by zoom.
			if (getBorder() != null) {
				shift = getBorder().getBorderInsets(this).top;
			}
			
			g2.scale(zoom, zoom);
			g2.translate(shift, shift);
			tmpTa.setSelectionStart(selStart);
			tmpTa.setSelectionEnd(selEnd);
			tmpTa.getCaret().setSelectionVisible(true);
			tmpTa.paint(g2);
			// Restoring the transform makes the underline and icon use unscaled component pixels.
			g2.setTransform(old);
			float[] dash1 = { 5f };
			float strokethickness = 3.5f;
			Selnovik activeSelnovik = editor.getActiveBook();
			// With no active book, the text is painted but the underline and lock are skipped.
			if (activeSelnovik == null) {
				return;
			}
			int pps = activeSelnovik.getBookMetadata().getLayout().getPagesPerSheet();
	
			// Stroke is only thinned when zoomed out; at zoom 0.5 on a two-per-sheet layout, 3.5
			// becomes 3.5 × 0.5 × 0.77 ≈ 1.35.
			if (zoom < 1) {
				strokethickness = (float) (strokethickness * zoom * getPPSScale(pps));
			}
			
			BasicStroke bs = new BasicStroke(strokethickness, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_MITER, 5f, dash1, 2f);
			g2.setColor(Color.gray);
			g2.setStroke(bs);
			int x1 = 1;
			int x2 = getWidth() - 2;
			int y = getHeight() - 1;
			g2.drawLine(x1, y, x2, y);
	
			if (anchored) {
				// The icon shrinks for dense layouts at every zoom, unlike the stroke.
				zoom *= getPPSScale(pps);
				int scaledWidth = (int) (icon.getIconWidth() * zoom);
				int scaledHeight = (int) (icon.getIconHeight() * zoom);
				if (scaledImage == null || Double.compare(zoom, oldZoom) != 0) {
					scaledImage = GraphicsEnvironment
							.getLocalGraphicsEnvironment().getDefaultScreenDevice()
							.getDefaultConfiguration()
							.createCompatibleImage(scaledWidth, scaledHeight,
									Transparency.TRANSLUCENT);
					Graphics2D gc = scaledImage.createGraphics();
					gc.scale(zoom, zoom);
					gc.drawImage(icon.getImage(), 0, 0, null);
					gc.dispose();
					scaledImage.flush();
					oldZoom = zoom;
				}
				
				// Centers the icon vertically: for height 40 and a 16-pixel icon, y = (39 − 16) /
				// 2 = 11.
				y -= scaledHeight;
				y /= 2;
				g2.drawImage(scaledImage,
						(int) (getWidth() - scaledWidth * 1.5 - strokethickness), y, null);
			}
		}
	}

	/**
	 * Two pages per sheet scale to 0.77, four or eight to 0.5, any other count stays at 1.
	 */
	protected static double getPPSScale(int pps) {
		switch (pps) {
		case 2:
			return 0.77d;
		case 4:
			return 0.5d;
		case 8:
			return 0.5d;
		default:
			return 1d;
		}
	}
	
	public void setIdea(Idea idea) {
		setPageItem(idea);
		// Forces the next getHeight to re-measure for the new idea.
		height=-1;
	}

	protected void computeX() {
		
		Selnovik selnovik = getIdea().getBook();
		Surface surface = getSurface();
		// No surface or book leaves x at 0, which makes getX recompute on every call.
		if (surface == null || selnovik == null) {
			x = 0;
			return;
		}
		
		// in the pattern view the idea starts at a fixed left margin
		if (surface instanceof PatternViewSurface) {
			x = Ruler.inchToPixel(0.5f * getZoomFactor());
		} else {
			Idea idea = (Idea)getPageItem();

			Booklet content = null;
			if (idea.getPage().isStudyGuidePage() && !(surface instanceof StudyGuideSurface)) {
				content = selnovik.getStudyGuide();
			} else {
				content = selnovik.getContent();
			}

			// Even indexes use the inside margin and odd use the outside; a page not in the
			// booklet gives -1, which is odd and so takes the outside margin.
			int index = content.getPages().indexOf(idea.getPage());
			
			if (index % 2 == 0) {
				x = (int) (selnovik.getContent().getInsideMargin() * Editor.PIXELS_PER_INCH * getZoomFactor());
			}
			else {
				x = (int) (selnovik.getContent().getOutsideMargin() * Editor.PIXELS_PER_INCH * getZoomFactor());
			}
		} 
	}

	public void setSurface(Surface surface) {
	}
	
	float oldOutsideMargin = -1;
	float oldInsideMargin = -1;
	
	@Override
	public int getX() {
		
		Selnovik book = getPageItem().getBook();
		if (book == null) {
			computeX();
			return x;
		}
		float ins = book.getContent().getInsideMargin();
		float out = book.getContent().getOutsideMargin();
		
		// x is only recomputed when unset or when either margin differs from the values last used.
		if (x == 0 || oldInsideMargin != ins || oldOutsideMargin != out) {
			computeX();
			oldInsideMargin = (float) ins;
			oldOutsideMargin = (float) out;
		}
		return x;
	}

	@Override
	public int getWidth() {
		Selnovik selnovik = getPageItem().getBook();
		// Without a book or surface the idea has zero width.
		if (selnovik == null || this.getSurface() == null) {
			return 0;
		}
		
		if (editor != null && editor.isLayoutView()) {
			if (getSurface() instanceof StudyGuideSurface) {
				// Study guide surfaces subtract the outside margin on both sides, using the
				// surface's zoom.
				return this.getSurface().getWidth() - 2 *
				(int) (selnovik.getContent().getOutsideMargin()
						* Editor.PIXELS_PER_INCH * getSurface().getZoomFactor());
			}
			else {
				return
						this.getSurface().getWidth() - (int) (selnovik.getContent().
								getOutsideMargin() * Editor.PIXELS_PER_INCH * getZoomFactor())
								- (int) (selnovik.getContent().getInsideMargin()
										* Editor.PIXELS_PER_INCH * getZoomFactor());
			}
		} else {
			// Outside layout view the width is the full book page width, without margins.
			Layout layout = selnovik.getBookMetadata().getLayout();

			return Ruler.inchToPixel((float) layout.getBookPage().getWidth());
		}
	}
	
	public int getOriginalHeight() {
		return originalHeight;
	}
	
	@Override
	public int getHeight() {
		String text = null;
		try {
			 text = tmpTa.getDocument().getText(0, tmpTa.getDocument().getLength());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// A failed read leaves text null, which never equals the name and so forces recalculation.
		if (height==-1 || !getIdea().getName().equals(text)) {
			height=calculateHeight();
		}
		
		return this.height;
	}
	
	public int calculateHeight() {
		// Three pixels of padding per side plus any border top inset.
		int thickness = 3;
		if (getBorder() != null) {
			thickness += getBorder().getBorderInsets(this).top;
		}
		try {
			SBDocument doc = new SBDocument();
			// Replaces the pane's document with a fresh one holding only the current name, so the
			// getHeight comparison matches until the name changes.
			tmpTa.setDocument(doc);
			doc.insertString(0, getIdea().getName(),
					ideaTextAttrs);
		} catch (BadLocationException ex) {
			throw new UIException(ex);
		}
		
		Selnovik selnovik = getPageItem().getBook();
		// Returns 0 after the document is refilled, so the pane text is current even without a
		// book.
		if (selnovik == null) {
			return 0;
		}
		
		int width = Ruler.inchToPixel((float) selnovik.getActualArea().getWidth());
		// THE MARGIN is
		// outside margin + inside margin + thickness...
		width -= Ruler.inchToPixel(selnovik.getContent().getOutsideMargin());
		width -= Ruler.inchToPixel(selnovik.getContent().getInsideMargin());
		if (anchored) {
			width -= IdeaComponent.icon.getIconWidth();
		}
		// The huge height leaves wrapping to the width alone, so the preferred height counts the
		// wrapped lines.
		tmpTa.setSize(width - 2 * thickness, 10000);
		
		double zoom = this.getZoomFactor();
		originalHeight = (int) tmpTa.getPreferredSize().getHeight();
		
		// For text 20 pixels tall, thickness 3 and zoom 1.5, the result is (20 + 6) × 1.5 = 39.
		return (int) ((originalHeight + thickness * 2) * zoom);
	}
	
	/**
	 * Ignores the requested size and uses the computed width and height.
	 */
	@Override
	public void setSize(int width, int height) {
		super.setSize(getWidth(), getHeight());
	}

	@Override
	public void setPosition(int x, int y) {
		// Only y is kept: it is stored on the idea in unzoomed inches, while x is always
		// recomputed from the margins.
		this.getIdea().setY(Ruler.pixelToInch(y) / getZoomFactor());
		computeX();
		super.setLocation(getX(), getY());
	}
	
	public LineStyle getLineStyle() {
		return null;
	}

	public void setLineStyle(LineStyle style) {
	}
	
	public void setIdeaTitle(String s) {
		this.getIdea().setName(s);
		this.height=-1;
	}
	
	/**
	 * Updates only the idea's flag; the anchored field used for drawing and width is set in the
	 * constructor.
	 */
	public void setAnchor(boolean b) {
		this.getIdea().setAnchored(b);
	}

	public String getIdeaTitle() {
		return this.getIdea().getName();
	}
	
	public boolean isAnchored() {
		return this.getIdea().isAnchored();
	}
	
	public JEditorPane getTextPane() {
		return tmpTa;
	}
	
	public void setSelectionEnd(int index) {
		selEnd = index;
	}
	
	public void setSelectionStart(int index) {
		selStart = index;
	}
	
	public int getSelectionStart() {
		return selStart;
	}
	
	public int getSelectionEnd() {
		return selEnd;
	}
	
	public Editor getEditor() {
		return this.editor;
	}
}
