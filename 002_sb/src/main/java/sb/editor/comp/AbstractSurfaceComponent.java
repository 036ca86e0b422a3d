package sb.editor.comp;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JComponent;

import sb.editor.comp.border.SBBorder;
import sb.ui.surface.Surface;
import sb.ui.surface.rubberband.ShapeUtil;

/**
 * A Surface Component.
 * TODO move other overlapping code from AbstractPageEditItemComponent.
 */
public abstract class AbstractSurfaceComponent extends JComponent implements SurfaceComponent {

	protected boolean selected;
	
	protected Shape outline = new Rectangle();
	
	protected SBBorder border;

	protected AbstractSurfaceComponent() {
	}

	public Shape getOutline() {
		//shapes which can change size with ShapeUtil methods must be treated in a particular way
		ShapeUtil factory = ShapeUtil.get(outline);
		//set the outline to represent the given rectangle
		Rectangle r = new Rectangle(getX(), getY(), getWidth(), getHeight());
		factory.set(outline, r);
		return outline;
	}

	public boolean isSelected() {
		return selected;
	}

	public void select() {
		this.selected = true;
	}

	public void deselect() {
		this.selected = false;
		if (getParent() != null)
			getParent().repaint(getX(), getY(), getWidth(),	getHeight());
	}

	public SBBorder getBorder() {
		return border;
	}

	public void setBorder(SBBorder newBorder) {
		border = newBorder;
	}

	public void setOutline(Shape outline) {
		this.outline = outline;
	}

	/**
	 * Get the parent surface
	 */
	public Surface getSurface() {
		Component comp = this.getParent();
		while (comp != null) {
			if (comp instanceof Surface) {
				return (Surface)comp;
			}
			comp = comp.getParent();
		}
		return null;
	}

	public float getZoomFactor() {
		Surface surface = getSurface();
		if (surface == null) return 1;
		return (float)surface.getZoomFactor();
	}

}
