/*
 * Provides the shared base for the styled editor panes that sit inside text boxes on page
 * surfaces. A static block builds the link cursor, and the constructor wires drag and drop, the
 * document handler, the caret and mouse listeners and, when an editor is given, the key bindings.
 * On mouse movement, handleCursor maps the pointer to a document offset to pick the cursor and
 * sets the tool tip text from getTip, which reads the "sbwl" and "sbkw" character attributes and
 * looks the word up in the page's book. Linked text boxes form a chain through their SBEditorKit
 * previous and next panes, which selectLinkedTextboxes walks from the head.
 */
package sb.editor.comp;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

import sb.biz.UserManager;
import sb.dialog.EducatingDialog;
import sb.model.Keyword;
import sb.model.PageItem;
import sb.model.Selnovik;
import sb.model.SelnovikUser;
import sb.model.Thingy;
import sb.model.Weblink;
import sb.ui.action.SelectAllAction;
import sb.ui.editor.Editor;
import sb.ui.surface.BookletPageSurface;
import sb.ui.surface.BorderManager;
import sb.ui.surface.Surface;
import sb.ui.surface.SurfaceCursor;
import sb.ui.surface.SwingSurface;
import sb.ui.surface.TableTopSurface;
import sb.ui.textbox.Textbox;
import sb.ui.textbox.TextboxCaretListener;
import sb.ui.textbox.TextboxKeywordMouseListener;
import sb.util.AlignmentAction;
import sb.util.BoldAction;
import sb.util.HtmlEditorPane;
import sb.util.ItalicAction;
import sb.util.SBDocument;
import sb.util.SBEditorKit;
import sb.util.SEditorPane;
import sb.util.UnderlineAction;
import sb.util.bundle.LocaleBundle;
import sb.widget.HyperTextToolTip;
import sb.widget.WidgetManager;

/**
 * Base class for the text boxes. Shows tool tips for keywords and weblinks in the text.
 */
public abstract class BaseTextboxEditorPane extends SEditorPane implements TextboxPane {

	/** editor of sb editor */
	protected Editor editor;
	
	/** cursor for links */
	public static Cursor canLinkCursor;
	
	/** cursor */
	public static final Cursor cantLinkCursor = SurfaceCursor.INVALID_CURSOR;
	
	/** cursor */
	public static final Cursor textCursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
	
	/** cursor */
	public static final Cursor pointerCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	
	/** cursor */
	public static final Cursor helpCursor = SurfaceCursor.HELP_CURSOR;
	
	/** html pane for the tool tip */
	protected HtmlEditorPane tooltipPane;
	
	/** current cursor */
	protected Cursor currentCursor;
	
	/** html tool tip */
	protected HyperTextToolTip tooltip;
	
	/** flag if the mouse button is pressed */
	public boolean isMousePressed;

	
	static {
		/*
		 * If the toolkit prefers another cursor size than the icon has, the icon is drawn
		 * into an image of the preferred size first.
		 */
		ImageIcon img = LocaleBundle.loadImageIcon("icn.canlink");
		// The icon size is compared with the toolkit's preferred cursor size, because a custom
		// cursor image that does not match may be rendered differently by the platform.
		final int imWidth = img.getIconWidth();
		final int imHeight = img.getIconHeight();
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension bestSize = tk.getBestCursorSize(imWidth, imHeight);
		if ((bestSize.width != imWidth) || (bestSize.height != imHeight)) {
			// The icon is drawn unscaled at the top-left of a transparent image of the preferred
			// size, so a 16x16 icon with a 32x32 best size fills only the top-left quarter, and a
			// larger icon is clipped. The hot spot stays at (0,0) in both branches.
			BufferedImage cursorImage = new BufferedImage(bestSize.width, bestSize.height,
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = cursorImage.createGraphics();
			g2.drawImage(img.getImage(), 0, 0, null);
			canLinkCursor = tk.createCustomCursor(cursorImage, new Point(0, 0), "Can link");
			cursorImage.flush();
			cursorImage = null;
			g2.dispose();
		} else {
			canLinkCursor = tk.createCustomCursor(img.getImage(), new Point(0, 0), "Can link");
		}
		img = null;
    }
	
	/**
	 * constructor
	 * @param editor sb editor
	 */
	protected BaseTextboxEditorPane(Editor editor) {
		super();
		this.editor = editor;
		// This pane is never shown; getTip uses it as a scratch document to build the styled HTML
		// for weblink tool tips.
		tooltipPane = new HtmlEditorPane();
		
		setOpaque(false);
		// createToolTip returns this single instance, so every tool tip of the pane reuses the
		// same component.
		tooltip = WidgetManager.getHTMLToolTip("");
		// The default transfer handler is cleared first, so without an editor or with drag and
		// drop disabled the pane has no transfer handler at all.
		setTransferHandler(null);
		// initKeys reads the editor's action manager, so keys are bound only when an editor
		// exists.
		if(editor != null) {
			initKeys();
		}
		if(editor != null && editor.getTransferManager().isDnDEnabled()) {
			setDragEnabled(true);
			setTransferHandler(editor.getTransferManager().getTextTransferHandler());
		}
		if (editor != null && getDocument() instanceof SBDocument) {
			((SBDocument)getDocument()).addSBDocumentListener(editor.getTextboxDocumentHandler());
		}
		// Both listeners are fetched per editor and are added even when the editor is null.
		addCaretListener(TextboxCaretListener.getInstance(editor));
		addMouseListener(TextboxKeywordMouseListener.getInstance(editor));
	}

	/**
	 * set text to the pane
	 * @param text text
	 */
	@Override
	public void setText(String text) {
		// After the text is replaced, the undo listener and the text box document handler are
		// attached to whatever document the pane holds at that point.
		super.setText(text);
		if(editor != null) {
			getDocument().addUndoableEditListener(editor.getTextEditsManager());
			if (getDocument() instanceof SBDocument) {
				((SBDocument)getDocument()).addSBDocumentListener(editor.getTextboxDocumentHandler());
			}
		}
	}
	
	/**
	 * @override
	 * @see java.awt.Component#setSize(int, int)
	 */
	@Override
	public void setSize(int width, int height) {
		// Every requested size is reduced by one pixel in each direction, so setSize(100, 50)
		// yields a 99x49 pane.
		super.setSize(width - 1, height - 1);
	}
		
	/**
	 * @override
	 * @see sb.editor.comp.TextboxPane#getSurface()
	 */
	public Surface getSurface() {
		return getTextbox().getSurface();
	}
	
	/**
	 * check if the text box is empty
	 * @return true if no characters in the text box
	 */
	public boolean isEmpty() {
		// Whitespace and line breaks count as characters, so a pane holding only a newline is not
		// empty.
		return getDocument().getLength() == 0;
	}
		
	/**
	 * @override
	 * @see javax.swing.JComponent#createToolTip()
	 */
	@Override
	public JToolTip createToolTip() {
		return tooltip;
	}
	
	/**
	 * set up the keyboard bindings of the editor actions
	 */
	protected void initKeys() {
		
		// Only the first character of each bundle text is used. It is widened to an int and
		// therefore taken as a virtual key code, so an uppercase 'C' (67) matches VK_C, while a
		// lowercase letter maps to a different key.
		String copyText = LocaleBundle.loadText("textbox.keyStroke.C");
		String cutText = LocaleBundle.loadText("textbox.keyStroke.X");
		String pasteText = LocaleBundle.loadText("textbox.keyStroke.V");

		// getInputMap returns the WHEN_FOCUSED map, so these bindings act only while this pane has
		// focus.
		ActionMap actions = getActionMap();
		InputMap inputs= getInputMap();

		KeyStroke keyStroke = KeyStroke.getKeyStroke(copyText.charAt(0), KeyEvent.CTRL_MASK);
		inputs.put(keyStroke, "CopyAction");
		actions.put("CopyAction", editor.getActionManager().getCopy());

		keyStroke = KeyStroke.getKeyStroke(cutText.charAt(0), KeyEvent.CTRL_MASK);
		inputs.put(keyStroke, "CutAction");
		actions.put("CutAction", editor.getActionManager().getCut());

		keyStroke = KeyStroke.getKeyStroke(pasteText.charAt(0), KeyEvent.CTRL_MASK);
		inputs.put(keyStroke, "PasteAction");

		// Shift+Insert is a second stroke bound to the same paste action key.
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_MASK);
		inputs.put(keyStroke, "PasteAction");

		actions.put("PasteAction", editor.getActionManager().getPaste());

		//for text condition box support select all action
		actions.put("select-all", new SelectAllAction(editor));

		//bold
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_MASK);
		inputs.put(keyStroke, "BoldAction");
		actions.put("BoldAction", new BoldAction(editor));

		//italic
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK);
		inputs.put(keyStroke, "ItalicsAction");
		actions.put("ItalicsAction", new ItalicAction(editor));

		//underline
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK);
		inputs.put(keyStroke, "UnderlineAction");
		actions.put("UnderlineAction", new UnderlineAction(editor));

		//align left
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK);
		inputs.put(keyStroke, "left-justify");
		actions.put("left-justify", editor.getActionManager().getLeftAlign());

		//align right
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK);
		inputs.put(keyStroke, "RightJustify");
		actions.put("RightJustify", editor.getActionManager().getRightAlign());

		//align center
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_MASK);
		inputs.put(keyStroke, "CenterParagraph");
		actions.put("CenterParagraph", editor.getActionManager().getCenterAlign());

		//justified text
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_J, KeyEvent.CTRL_MASK);
		inputs.put(keyStroke, "JustifyParagraph");
		actions.put("JustifyParagraph", editor.getActionManager().getJustifyAlign());

		//replace the default underline action
		actions.put("font-underline", new UnderlineAction(editor));

		//replace the default justify action
		actions.put("justify", new AlignmentAction(editor, "justify", StyleConstants.ALIGN_JUSTIFIED));

		//remove the Ctrl+H binding from the whole input map chain
		KeyStroke hKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_MASK);
		// The binding is removed from every map in the parent chain. For own, parent and root
		// maps, the loop clears own and then parent and stops at root because it has no parent,
		// and the final remove clears root, so no map still resolves Ctrl+H.
		inputs.remove(hKeyStroke);
		while(inputs.getParent() != null) {
			inputs.remove(hKeyStroke);
			inputs = inputs.getParent();
		}
		inputs.remove(hKeyStroke);
	}
	
	/**
	 * remove key bindings ctrl+C, ctrl+X, ctrl+V
	 */
	public void removeBindings() {
		
		String copyText = LocaleBundle.loadText("textbox.keyStroke.C");
		String cutText = LocaleBundle.loadText("textbox.keyStroke.X");
		String pasteText = LocaleBundle.loadText("textbox.keyStroke.V");

		// Each stroke is removed from the pane's map and every parent map. Shift+Insert and the
		// action map entries are left in place.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(copyText.charAt(0), KeyEvent.CTRL_MASK);
		InputMap map = getInputMap();
		while (map != null) {
			map.remove(keyStroke);
			map = map.getParent();
		}

		keyStroke = KeyStroke.getKeyStroke(cutText.charAt(0), KeyEvent.CTRL_MASK);
		map = getInputMap();
		while (map != null) {
			map.remove(keyStroke);
			map = map.getParent();
		}

		keyStroke = KeyStroke.getKeyStroke(pasteText.charAt(0), KeyEvent.CTRL_MASK);
		map = getInputMap();
		while (map != null) {
			map.remove(keyStroke);
			map = map.getParent();
		}
	}
	

	
	/**
	 * select the range in all linked text boxes of the chain
	 * @param selStart selection start
	 * @param selEnd selection end
	 */
	public void selectLinkedTextboxes(int selStart, int selEnd) {
		// The pane's editor kit must be an SBEditorKit, since the chain of linked panes is reached
		// only through it.
		SBEditorKit kit = (SBEditorKit) this.getEditorKit();
		JEditorPane pane = this;
		
		// go back to the first pane of the chain
		while(kit.getPreviousPane() != null ) {
			pane = kit.getPreviousPane();
			kit = (SBEditorKit) pane.getEditorKit();
		}
		
		kit = (SBEditorKit) pane.getEditorKit();
		// The same start and end offsets are applied to each pane's own document. For a chain A,
		// B, C entered from B, the first loop moves back to A, this loop selects A and B, and C is
		// handled after the loop.
		while(kit.getNextPane() != null ) {
			pane.select(selStart, selEnd);
			final JEditorPane invPane = pane;
			// Showing the selection is queued on the event thread, so it runs after the current
			// event has finished instead of during it.
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					invPane.getCaret().setSelectionVisible(true);
					invPane.repaint();
				}
			});
			pane = kit.getNextPane();
			kit = (SBEditorKit) pane.getEditorKit();
		}
		// The tail pane has no next pane and exits the loop before being selected, so it is
		// selected here. The final copy lets the anonymous Runnable capture it.
		pane.select(selStart, selEnd);
		final JEditorPane invPane = pane;
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				invPane.getCaret().setSelectionVisible(true);
				invPane.repaint();
			}
		});	
		
	}

	
	
	/**
	 * set weblink or keyword cursor
	 * @param e mouse event
	 **/	
	protected void handleCursor(MouseEvent e){
		SBDocument doc = (SBDocument)this.getDocument();
		// The mouse point is mapped to the nearest document offset, which drives both the cursor
		// choice and the tool tip lookup.
		int pos = this.getUI().viewToModel(this,e.getPoint());		
		// Weblink takes priority over keyword, then the study link. Otherwise the event is
		// converted into surface coordinates and passed to the surface so it can set its own
		// cursor.
		if ( doc.isInsideWeblink(pos) ) {
			this.setCursor(this.pointerCursor);
		} else if ( doc.isInsideKeyword(pos) ) {
			this.setCursor(this.helpCursor);
		} else if (this.getTextbox() != null && isStudyLinkPoint(e)) {
			SurfaceCursor.setHandCursor((Component) e.getSource());
		} else if (this.getTextbox() != null) {
			SwingSurface surf = (SwingSurface) this.getTextbox().getSurface();
			MouseEvent pMouseEvent = SwingUtilities.convertMouseEvent(e.getComponent(), e, surf);
			surf.mouseMove(pMouseEvent);
		}
		// The tool tip is updated on every call whatever branch ran. An empty or null tip becomes
		// null, which turns the tool tip off for that component.
		String tip = getTip(pos);
		JComponent target = (JComponent) e.getComponent();		
		if(tip != null && tip.length() > 0) {
			target.setToolTipText(tip);
		} else {
			target.setToolTipText(null);
		} 
	}
	
	/**
	 * check if the event point is on the study link
	 * @param event event
	 * @return true if point is in the study link
	 */
	protected boolean isStudyLinkPoint(MouseEvent event) {
		// The caller must ensure a text box exists, because it is dereferenced before the surface
		// null check.
		Textbox textbox = getTextbox();
		SwingSurface surface = (SwingSurface) textbox.getSurface();
		if (surface == null) {
			return false;
		}
		BorderManager borderManager = surface.getBorderManager();
		PageItem pageItem = textbox.getPageItem();
		Component source = (Component) event.getSource();
		Point point = event.getPoint();
		// The border manager works in surface coordinates, so the point is converted from the
		// event source before testing.
		point = SwingUtilities.convertPoint(source, point, surface);
		return borderManager.isStudyLinkPoint(point, pageItem);
	}
	
	/**
	 * Refreshes the repeated text in the repeat text thingy
	 * @param textbox textbox
	 */
	public static void refreshRepeatedTextBox(Textbox textbox) {
		// The text box's page item must be a Thingy. Only direct children of the opposing booklet
		// page are visited.
		Thingy thingy = (Thingy) textbox.getPageItem();
		Surface parent = textbox.getSurface();
		if ((parent != null) && (parent instanceof BookletPageSurface)){
			BookletPageSurface surface = (BookletPageSurface) parent;
			TableTopSurface tableTopSurface = surface.getTableTopSurface();
			BookletPageSurface opposingSurface = tableTopSurface.getOpposingSurface(surface);
			if(opposingSurface != null){
				for (Component component : opposingSurface.getComponents()){
					if (component instanceof Textbox){
						Textbox currTextbox = (Textbox) component;
						// Matching copies are refreshed and take the source's text-thingy
						// background, foreground and line style before repainting.
						if (currTextbox.getPageItem().equals(thingy)){
							currTextbox.refreshText();
							currTextbox.setBackground(textbox.getTextThingy().getBackgroundColor());
							currTextbox.setForeground(textbox.getForeground());
							currTextbox.setLineStyle(textbox.getLineStyle());
							currTextbox.repaint();
						}
					} else if (component instanceof GroupBox &&
							((GroupBox) component).getGroupThingy().getAllTextThingies().contains(thingy)){
						((GroupBox) component).refreshTextboxes();
					}
				}
			}
		}
	}
	
	/**
	 * get tool tip
	 * @param pos position
	 * @return tip string
	 */
	public String getTip(int pos) {
		// An empty string is returned when neither keywords nor weblinks are viewed, when the pane
		// has no text box, or when no link attribute is found.
		String descr = "";
		boolean viewkeyword = editor.isViewKeyword();
		boolean viewweblink = editor.isViewWeblink();
		if(!viewkeyword && !viewweblink) {
			return descr;
		} else if(getTextbox() == null) {
			return descr;
		}
		
		Surface surface = getTextbox().getSurface();
		SBDocument doc = (SBDocument) getDocument();
		Element elem = doc.getCharacterElement(pos);
		// At the end of the document the element at pos is not a text run, so the last character
		// is used instead.
		if(pos == doc.getLength()) {
			elem = doc.getCharacterElement(pos - 1);
		}
		// The previous character is also checked so a pointer just right of a link still counts.
		// If a link covers offsets 5 to 9 (end offset 10) and the pointer maps to 10, the element
		// at 10 has no link attribute but the one at 9 does.
		Element prevElem = doc.getCharacterElement(pos - 1);

		AttributeSet attrs = elem.getAttributes();
		AttributeSet prevAttrs = prevElem.getAttributes();
		                                
		if(attrs.isDefined("sbwl") || 
			attrs.isDefined("sbkw")) {					
			//the mouse is on it.
		} else if(prevAttrs.isDefined("sbwl") || 
			prevAttrs.isDefined("sbkw")) {
			attrs = prevAttrs;
			elem = prevElem;
		} else {
			return "";
		}
		
		try {                                                                                                                            
			Selnovik selnovik = surface.getPage().getBook();
			if(selnovik != null) {
				
				// An element's end offset can exceed the document length by one because of the
				// trailing newline. For start 15, end 21 and length 20, len goes from 6 to 5, so
				// getText stays in range.
				int len = elem.getEndOffset() - elem.getStartOffset();
				if(elem.getStartOffset() + len > doc.getLength()) {
					len = doc.getLength() - elem.getStartOffset();
				}
				String word = doc.getText(elem.getStartOffset(), len);
				
				// Keywords are checked first. If a run carries "sbkw" while keywords are hidden,
				// the weblink branch can still apply when it also carries "sbwl".
				if(attrs.isDefined("sbkw") && viewkeyword) {
					Keyword kw = selnovik.getKeywordByName(word);
					if(kw != null) {
						descr = kw.getDescription();
					}
				} else if(attrs.isDefined("sbwl") && viewweblink) {
					Weblink wl = selnovik.getWeblinkByText(word);
					if(wl != null) {
						// setText must come first because it replaces the pane's content. The URL
						// line is then inserted at offset 0 above the description, and a bold
						// 11-point label is appended at the end.
						tooltipPane.setText(wl.getDescription());
						MutableAttributeSet inputAttrs = ((StyledEditorKit) tooltipPane.getEditorKit())
								.getInputAttributes();
						inputAttrs = new SimpleAttributeSet(inputAttrs);
						Document docPane = tooltipPane.getDocument();
						docPane.insertString(0, wl.getUrl() + '\n', inputAttrs);
						inputAttrs = new SimpleAttributeSet();
						StyleConstants.setBold(inputAttrs, true);
						StyleConstants.setFontSize(inputAttrs, 11);
						docPane.insertString(docPane.getLength(), '\n' + LocaleBundle.loadText("tooltip.TextPane.weblink"),
								inputAttrs);
						// The tip is the HTML text of the scratch pane, not the plain description.
						descr = tooltipPane.getText();
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including a bad document offset, is rethrown unchecked so the mouse
			// handler does not have to declare it.
			throw new RuntimeException("Unable to retrieve tooltip", e);
		}
		
		return descr;
	}
	
	/**
	 * in case of linked textboxes select all linked textboxes
	 */
	public void select() {
		// The caret is read before focus moves so the position used for the linked selection is
		// the one from before focusing.
		int caret = getCaretPosition();
		if(getTextbox() != null) {
			getTextbox().getTextPane().requestFocusInWindow();
			Thingy thingy = getTextbox().getPageItem() instanceof Thingy ?
				(Thingy) getTextbox().getPageItem() : null;
			
			// For a restricted thingy the educating dialog is only shown, and focus and selection
			// still proceed.
			if(thingy != null && thingy.isRestricted(UserManager.getActiveUser())){
				String message = LocaleBundle.getText("lbl.AlteringMustUseObjectsAboutDialog.Message");
				EducatingDialog.showMessage(editor, "lbl.AlteringMustUseObjectsAboutDialog.Title", message, "Restrictions",
						SelnovikUser.Education.MUST_USE_OBJECT_UPDATING, false);
			}

			if(getTextbox().hasNextLink() ) {
				// Passing the caret as both ends collapses the selection to that offset in every
				// pane of the chain.
				selectLinkedTextboxes(caret, caret);
			}
		} else {
			requestFocusInWindow();
		}
	}
		
}
