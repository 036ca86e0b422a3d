/*
 * Base Swing component for an item on a page surface, whose position and size are stored in its
 * PageItem in inches. The getters derive pixels from the model through Ruler scaled by the zoom
 * factor. The setters convert pixels back to inches, write them into the PageItem, and then update
 * the Swing bounds. It also maps points into the parent surface's coordinates and paints a
 * study-link icon for unselected items that carry a link.
 */
package sb.editor.comp;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPanel;

import sb.editor.comp.border.SBBorder;
import sb.editor.comp.border.StyledSelectBorder;
import sb.model.GraphicsThingy;
import sb.model.PageItem;
import sb.ui.Ruler;
import sb.ui.surface.BorderManager;
import sb.ui.surface.Surface;
import sb.ui.surface.TableTopSurface;
import sb.util.FloatDimension;

/**
 * A element placed on a page.
 */
public abstract class AbstractPageItemComponent extends AbstractSurfaceComponent implements PageItemComponent {
	/**Corresponding page element in the model*/
	private PageItem pageItem;

	/**
	 * Starts at the minimum size, 0.28 by 0.28 inches, unless a subclass overrides the minimums.
	 */
	protected FloatDimension defaultSize = new FloatDimension(getMinWidth(), getMinHeight());

	protected AbstractPageItemComponent(PageItem pageItem) {
		// Every page item starts with a StyledSelectBorder bound to this component.
		border = new StyledSelectBorder(this);
		this.pageItem = pageItem;
	}

	/**
	 * By default the item is never in edit state, and setEditState ignores its argument.
	 */
	public boolean isEditState() {
		return false;
	}

	public void setEditState(boolean editState) {
	}

	/**
	 * @param width In pixels
	 * @param height In pixels
	 */
	public void setSize(int width, int height) {
		// The model gets the new size in inches before the Swing bounds are set in pixels.
		pageItem.setWidth(surfaceSizeToPage(width));
		pageItem.setHeight(surfaceSizeToPage(height));
		super.setSize(width, height);
	}

	/**
	 * In inches, matching the PageItem's units.
	 */
	public float getMinWidth() {
		return 0.28f;
	}

	public float getMinHeight() {
		return 0.28f;
	}

	public void setPosition(int x, int y) {
		pageItem.setX(surfaceToPage(x));
		pageItem.setY(surfaceToPage(y));
		setLocation(x, y);
	}

	/**
	 * Derived from the model rather than stored, so a change of zoom changes the reported size
	 * while the PageItem stays untouched.
	 */
	public int getHeight() {
		return pageSizeToSurface(pageItem.getHeight());
	}

	public int getWidth() {
		return pageSizeToSurface(pageItem.getWidth());
	}

	/**
	 * Uses the same scaling as pageToSurface, but the two can be overridden separately.
	 */
	protected int pageSizeToSurface(float sizeInInches) {
		return inchToPixel(sizeInInches);
	}

	protected float surfaceSizeToPage(int sizeInPixels) {
		return pixelToInch(sizeInPixels);
	}

	public int getY() {
		return pageToSurface(pageItem.getY());
	}

	public int getX() {
		return pageToSurface(pageItem.getX());
	}

	/**
	 * Zoom is applied before Ruler converts, so at zoom 2 one inch yields the pixel count Ruler
	 * gives for two inches.
	 */
	public int inchToPixel(float inches) {
		return Ruler.inchToPixel(inches * getZoomFactor());
	}

	/**
	 * This is the inverse of inchToPixel: at zoom 2, Ruler's inch value is halved.
	 */
	public float pixelToInch(int location) {
		return Ruler.pixelToInch(location) / getZoomFactor();
	}	
	
	protected int pageToSurface(float inches) {
		return inchToPixel(inches);
	}

	protected float surfaceToPage(int location) {
		return pixelToInch(location);
	}

	public PageItem getPageItem() {
		return pageItem;
	}

	public void setPageItem(PageItem pageItem) {
		this.pageItem = pageItem;
	}

	public void setWidth(int width) {
		pageItem.setWidth(surfaceToPage(width));
		// Calls the superclass getter for the dimension left unchanged, not this class's
		// model-derived one.
		super.setSize(width,super.getHeight());
	}

	public void setHeight(int height) {
		pageItem.setHeight(surfaceToPage(height));
		super.setSize(super.getWidth(),height);
	}

	public FloatDimension getDefaultSize() {
		return defaultSize;
	}

	public SBBorder getSBBorder() {
		return getBorder();
	}

	/**
	 * A point is a move point when it lies in the border's inner rectangle or on the border
	 * itself, and with no border nothing qualifies.
	 */
	public boolean isMovePoint(Point point) {
		return getSBBorder() != null && (getSBBorder().getInnerRectangle().contains(point) ||
				getSBBorder().isBorderPoint(point));
	}

	/**
	 * Shifts the point in place, first by the outline's origin and then, unless the surface is a
	 * TableTopSurface, by the origin of the panel holding the surface. For example, with the
	 * outline at (10,20) and the holder at (100,50), the point (5,5) becomes (115,75); a null
	 * point or a missing surface leaves it unchanged.
	 */
	public void translateICPoint(Point point) {
		if (point == null) return;
		Surface icParentSurface = getSurface();
		if (icParentSurface != null) {
			Rectangle r = getOutline().getBounds();
			point.translate(r.x, r.y);
			if (!(icParentSurface instanceof TableTopSurface)) {
				// Requires the surface to be a Component whose parent is a JPanel, or the cast
				// fails.
				JPanel surfaceholder = (JPanel)((Component)icParentSurface).getParent();
				point.translate(surfaceholder.getX(), surfaceholder.getY());
			}
		}
	}

	/**
	 * Ignored by default.
	 */
	public void setEditable(boolean editable) {
	}
	
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Drawn after the normal paint so the icon lies on top.
		paintStudyLink(g);
	}

	protected void paintStudyLink(Graphics g) {
		//if this element contains a StudyLink, then draw the link on the surface
		if (getPageItem().getStudyLink() != null && ! isSelected()) {
			//store the previous clip
			Rectangle orig = (Rectangle)g.getClip();

			//copy the clip
			Rectangle newClip = new Rectangle(orig);

			//add icon height to clip and display on bottom corner of object
			newClip.height += BorderManager.STUDY_LINK_ICON.getIconHeight();
			// Most icons below are drawn at y = getHeight, just under the item, so without the
			// taller clip they would fall outside it and not show.
			g.setClip(newClip);

			// Graphic type 7 centers the icon. Type 9 places it a third of the way across, below
			// the item. Every other item places it 10 pixels in, below the item.
			if (pageItem instanceof GraphicsThingy) {
				//placement depends on the graphic type
				if (((GraphicsThingy)pageItem).getGraphicType() == 7) {
					//center the icon in the middle of the component
					g.drawImage(BorderManager.STUDY_LINK_ICON.getImage(),
							Math.round((getWidth()-BorderManager.STUDY_LINK_ICON.getIconWidth())/2f), 
							Math.round((getHeight()-BorderManager.STUDY_LINK_ICON.getIconHeight())/2f), 
							null);
				} 
				else if ((((GraphicsThingy) pageItem).getGraphicType() == 9)) {
						// For a width of 90 and an icon width of 30, x = round(60/3) = 20.
						g.drawImage(BorderManager.STUDY_LINK_ICON.getImage(),
								Math.round((getWidth()-BorderManager.STUDY_LINK_ICON.getIconWidth())/3f),
								getHeight(),
								null);
				} else {
					g.drawImage(BorderManager.STUDY_LINK_ICON.getImage(),
							10,																	 
							getHeight(), 
							null);
				}
			} else {
				// Items that are not graphics use the same fixed spot: 10 pixels in, just below
				// the bottom edge.
				g.drawImage(BorderManager.STUDY_LINK_ICON.getImage(), 
						10, 
						getHeight(), 
						null);
			}
			//set the clip back to what it was
			g.setClip(orig);
		}
	}
}
