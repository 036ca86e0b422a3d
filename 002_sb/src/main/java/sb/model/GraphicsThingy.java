/*
 * A drawn shape thingy whose graphicType is one of LINE, RECT or OVAL, with a line direction kept
 * alongside. setGraphicType rejects any other number, and its int values reach the inherited float
 * dirty check by widening.
 */
package sb.model;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import sb.util.IdGen;

@Entity
@DiscriminatorValue("GR")
public class GraphicsThingy extends Thingy {
  public static final int LINE = 7;
  public static final int RECT = 8;
  public static final int OVAL = 9;

  @Column(name = "line_direction")
  private int lineDirection;

  @Column(name = "graphic_type")
  private int graphicType = LINE;

  GraphicsThingy() {
  }

  public GraphicsThingy(final String identifier) {
    this(identifier, LINE);
  }

  /**
   * New shapes get a one-point line style; only lines get the default direction 8, and other types
   * keep direction 0.
   */
  public GraphicsThingy(final String identifier, final int type) {
    super(identifier);
    setLineStyle(LineStyle.ONE_POINT);
    setGraphicType(type);
    // default direction for new lines
    if (type == LINE)
      setLineDirection(8);
  }

  public int getGraphicType() {
    return graphicType;
  }

  public void setGraphicType(int graphicType) {
    if (graphicType != LINE && graphicType != OVAL && graphicType != RECT)
      throw new IllegalArgumentException(Integer.toString(graphicType));
    checkDirty(this.graphicType, graphicType);
    this.graphicType = graphicType;
  }

  public int getLineDirection() {
    return lineDirection;
  }

  public void setLineDirection(int lineDirection) {
    checkDirty(this.lineDirection, lineDirection);
    this.lineDirection = lineDirection;
  }

  /**
   * The clone gets a new identifier and the same type, then the inherited fields through copyTo,
   * then the line direction.
   */
  public Thingy getClone() {
    GraphicsThingy clone = new GraphicsThingy(IdGen.thingy(), graphicType);
    super.copyTo(clone);
    clone.setLineDirection(getLineDirection());
    return clone;
  }

  public boolean isLine() {
    return graphicType == LINE;
  }

  public boolean isOval() {
    return graphicType == OVAL;
  }

  public boolean isRectangle() {
    return graphicType == RECT;
  }
}
