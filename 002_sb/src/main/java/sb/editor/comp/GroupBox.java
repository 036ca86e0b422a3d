package sb.editor.comp;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

import sb.biz.DrmManager;
import sb.model.GroupThingy;
import sb.model.ImageThingy;
import sb.model.LineStyle;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.ui.editor.Editor;
import sb.ui.print.PrintableImageBox;
import sb.ui.print.PrintableTextbox;
import sb.ui.textbox.Textbox;
import sb.util.SEditorPane;

public class GroupBox extends GraphicsBox {
	
	protected Rectangle bounds;
	
	// parent container for all child elements within this group
	protected JLayeredPane content = new JLayeredPane() {
		@Override
		public boolean isShowing() {
			return super.isShowing() || printable;
		}
	};

	// parent editor instance
	private final Editor editor;

	// border of selection
	protected static final BasicStroke borderStroke = new BasicStroke(1f,
			BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 2f, new float[] {
					4f, 3f, 1f, 3f }, 0f);

	/**
	 * The width of the box as of the last time 'setBounds' was called
	 */
	protected int oldWidth;

	/**
	 * The height of the box as of the last time 'setBounds' was called
	 */
	protected int oldHeight;
	
	/**
	 * The flag indicating whether content components are printable.
	 */
	protected boolean printable;

	/**
	 * Class constructor.
	 * 
	 * @param editor
	 * @param thingy
	 */
	public GroupBox(Editor editor, GroupThingy thingy) {
		this(editor, thingy, false);
	}

	/**
	 * Class constructor.
	 * @param editor the editor instance
	 * @param thingy the GroupThingy instance
	 * @param printable the flag indicating whether content components should be printable
	 */
	public GroupBox(Editor editor, GroupThingy thingy, boolean printable) {
		super(editor, thingy);
		oldWidth = -1;
		oldHeight = -1;
		this.editor = editor;
		this.printable = printable;
		init();
	}

	/**
	 * Initialize parent container for content components. 
	 */
	protected void init() {
		setLayout(new BorderLayout());
		add(content);
		GroupThingy thingy = (GroupThingy) getThingy();
		for (Thingy member : thingy.getGroupMembers()) {
			Object groupBox;
			if (printable) {
				if (member instanceof GroupThingy) {
					groupBox = CompFactory.getGroupBox((GroupThingy) member, true);
				} else if (member instanceof TextThingy) {
					groupBox = new PrintableTextbox(editor, (TextThingy) member);
				} else if (member instanceof ImageThingy) {
					groupBox = new PrintableImageBox(editor, (ImageThingy) member);
				} else {
					groupBox = CompFactory.getComponentByPageItem(member);
				}
			} else {
				groupBox = CompFactory.getComponentByPageItem(member);
			}
			if (groupBox != null) {
				JComponent comp = (JComponent)groupBox;
				content.add(comp, JLayeredPane.DEFAULT_LAYER, member.getZ());
			}
		}
	}

	/**
	 * Update bounds of content components. 
	 */
	public void refreshMembersBounds() {
		// reset the boundaries cache
		bounds = null;
		
		// loop content components, refresh and update bounds
		Component[] components = content.getComponents();
		for (Component component : components) {
			PageItemComponent item = (PageItemComponent) component;
			if (component instanceof Textbox) {				
				((Textbox) item).saveTextToThingy();
			} else if (component instanceof GroupBox) {				
				((GroupBox) item).refreshMembersBounds();
			}
			component.setBounds(component.getX(), component.getY(), component.getWidth(), component.getHeight());
		}
		repaint();
	}

	/**
	 * Update content components. 
	 */
	public void refreshTextboxes() {
		Component[] components = content.getComponents();
		for (Component component : components) {
			PageItemComponent item = (PageItemComponent) component;
			if (component instanceof Textbox) {				
				((Textbox) item).refreshText();
			} else if (component instanceof GroupBox) {
				((GroupBox) item).refreshTextboxes();
			}
		}
	}

	/**
	 * Update content components zooming. 
	 * @param zoomValue the zoom value
	 */
	public void setZoom(double zoomValue) {
		Component[] components = content.getComponents();
		for (Component component : components) {
			if (component instanceof Textbox) {			
				((Textbox) component).getTextPane().setZoom(zoomValue);
				((Textbox) component).refreshText();
			} else if (component instanceof PrintableTextbox) {
				((SEditorPane) component).setZoom(zoomValue);
				((PrintableTextbox) component).refreshText();
			} else if (component instanceof GroupBox) {
				((GroupBox) component).setZoom(zoomValue);
			}
		}
	}

	/**
	 * Redirect a mouse click event to the content components.
	 * @param me the source mouse event
	 * @return whether the event was redirected to a textbox
	 */
	public boolean redirectMouseClicked(MouseEvent me) {
		boolean redirect = false;
		Component[] components = content.getComponents();
		Component target = null;
		for (Component component : components) {
			PageItemComponent ic = (PageItemComponent) component;
			Rectangle r = new Rectangle(ic.getX(), ic.getY(),
					ic.getWidth(), ic.getHeight());
			if (r.contains(me.getPoint())) {
				target = component;
				break;
			}
		}
		
		if (target != null) {
			if (target instanceof Textbox) {
				
				Rectangle r = target.getBounds();
				Point p = me.getPoint();
				p.translate(-r.x, -r.y);
				Textbox textBox = (Textbox) target;
				textBox.scrollForMousePress(textBox.checkMousePressForScrollMark(p));
				target.requestFocus();
				redirect = true;
			
			} else if (target instanceof MultimediaComponentBox) {
			
				MediaClipMouseListener listener = MultimediaComponentBox.getListener(editor);
				if (me.getClickCount() == 2) {
					MultimediaComponentBox media = (MultimediaComponentBox) target;
					Thingy thingy = media.getThingy();
					if (!thingy.isEmpty()) {
						listener.playMedia(media);
					}
				}
			}
		}
		return redirect;
	}

	@Override
	public void setForeground(Color col) {
		super.setForeground(col);
		for (Component component : content.getComponents()) {
			component.setForeground(col);
		}

	}

	@Override
	public void setBackground(Color col) {
		super.setBackground(col);
		for (Component component : content.getComponents()) {
			component.setBackground(col);
		}

	}

	@Override
	public void setLineStyle(LineStyle lineStyle) {
		super.setLineStyle(lineStyle);
		
		// content may not be set yet while the superclass is being constructed
		if (content != null) {
			for (Component component : content.getComponents()) {
				if (component instanceof Textbox) {
					((Textbox) component).setLineStyle(lineStyle, false);
				} else {
					((PageItemComponent) component).setLineStyle(lineStyle);
				}
			}
		}
	}

	/**
	 * Handle setting bounds for this component - store the current size.
	 */
	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		oldWidth = width;
		oldHeight = height;
	}

	/**
	 * Handle setting size for this component - resize the content.
	 */
	@Override
	public void setSize(int width, int height) {
		// TODO probably, not the best place to handle oldWidth + oldHeight
		if (oldWidth == -1 && oldHeight == -1){
			oldWidth = width;
			oldHeight = height;
			return;
		}
		
		float fWidth = width;
		float fHeight = height;
		float fOldWidth = oldWidth;
		float fOldHeight = oldHeight;
		float dw = fWidth / fOldWidth;
		float dh = fHeight / fOldHeight;
		if (Float.compare(dw, 1f) == 0 && Float.compare(dh, 1f) == 0)
			return;
		
		for (Component component : content.getComponents()) {
			AbstractPageItemComponent member = (AbstractPageItemComponent) component;
			float icX = member.getX();
			float icY = member.getY();
			float icWidth = member.getWidth();
			float icHeight = member.getHeight();
			icX *= dw;
			icY *= dh;
			icWidth *= dw;
			icHeight *= dh;
			member.setSize(Math.round(icWidth), Math.round(icHeight));
			member.setPosition(Math.round(icX), Math.round(icY));
			if (member.getParent() != null) {
				member.getParent().repaint();
			}
		}

		oldWidth = width;
		oldHeight = height;

		super.setSize(width, height);
	}

	@Override
	public void setEditable(boolean editable) {
		
		for (Component component : content.getComponents()) {
			if (component instanceof Textbox) {
				Textbox textbox = (Textbox) component;
				textbox.setEditable(DrmManager.isEditable(textbox.getTextThingy()) && editable);
			} else if(component instanceof GroupBox) {
				((PageItemComponent) component).setEditable(editable);
			}
		}
	}

	/**
	 * Search for a content component that is represented by given PageItem
	 * 
	 * @param member
	 * @return
	 */
	public PageItemComponent getComponentByMember(Thingy member) {
		for (Component component : content.getComponents()) {
			PageItemComponent pic = (PageItemComponent) component;
			if (pic.getPageItem().equals(member)) {
				return pic;
			} else if (pic instanceof GroupBox) {
				PageItemComponent memberComp = ((GroupBox)pic).getComponentByMember(member);
				if (memberComp != null) {
					return memberComp;
				}
			}
		}
		return null;
	}

	/**
	 * Get a common properties holder object
	 * 
	 * @return the GroupThingy instance
	 */
	public GroupThingy getGroupThingy() {
		return (GroupThingy)getThingy();
	}
	
	/**
	 * Check whether the group contains a textual element inside
	 * @return
	 */
	public boolean hasTextItems() {
		return getGroupThingy().hasTextItems();
	}

	/**
	 * Asks each content item to save its text to the corresponding Thingy
	 */
	public void saveTextToThingy() {
		Component[] components = content.getComponents();
		for (Component component : components) {
			if (component instanceof Textbox) {
				((Textbox) component).saveTextToThingy();
			} else if (component instanceof GroupBox) {				
				((GroupBox) component).saveTextToThingy();
			}
		}
	}
	
	/** 
	 * Make the cached image drawable and calculate it if it needed. 
	 */
	public void dirty() {
		Component[] components = content.getComponents();
		for (Component component : components) {
			if (component instanceof ImageBox) {				
				((ImageBox) component).dirty();
			} else if (component instanceof GroupBox) {				
				((GroupBox) component).dirty();
			}
		}
	}
	
	/**
	 * Returns currently active textbox or null.
	 * 
	 * @return
	 */
	public Textbox getActiveTextbox() {
		for (int i=0;i<content.getComponentCount();++i) {
			Component comp = content.getComponent(i);
			if (comp instanceof Textbox) {
				Textbox tb = (Textbox)comp;
				if (tb.isSelected()) {
					return tb;
				}
			} else if (comp instanceof GroupBox) {
				Textbox tb = ((GroupBox)comp).getActiveTextbox();
				if (tb != null)
					return tb;
			}
		}
		return null;
	}
	
	/**
	 * Process any page number text fields present in content textboxes.
	 */
	public void processPageNumber() {
		Component[] components = content.getComponents();
		for (Component component : components) {
			if (component instanceof Textbox) {
				((Textbox) component).processPageNumber();
			} else if (component instanceof GroupBox) {				
				((GroupBox) component).processPageNumber();
			}
		}
	}
	
	/**
	 * Calculate the height of content items. 
	 */
	@Override
	public int getHeight() {
		if(bounds == null) {
			calculateBounds();
		}
		return (bounds == null) ? super.getHeight() : bounds.height;
	}
	
	/**
	 * Calculate the width of content items. 
	 */
	@Override
	public int getWidth() {
		if(bounds == null) {
			calculateBounds();
		}
		return (bounds == null) ? super.getWidth() : bounds.width;
	}
	
	/**
	 * Calculate the height/width of content elements.
	 */
	public void calculateBounds() {
		if (content != null){
			bounds = null;
			Component[] comps = content.getComponents();
			for (Component comp : comps) {
				if(comp instanceof GroupBox) {
					((GroupBox)comp).calculateBounds();
				}
				if(bounds == null) {
					bounds = new Rectangle(comp.getX(), comp.getY(), comp.getWidth(), comp.getHeight());
				} else {
					bounds.add(new Rectangle(comp.getX(), comp.getY(), comp.getWidth(), comp.getHeight()));
				}
			}
		}
	}

	@Override
	public void paintComponent(Graphics g) {
		if (printable) {
			content.paintComponents(g);
		}
		super.paintComponent(g);
	}
	
}
