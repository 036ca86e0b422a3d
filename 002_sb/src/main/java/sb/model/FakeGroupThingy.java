package sb.model;

import sb.util.IdGen;

/**
 * A group thingy that has no parent group thingy and is bound
 * to a fixed page instead.
 */
public class FakeGroupThingy extends GroupThingy {
  private final Page page;

  public FakeGroupThingy(final Page page) {
    super(IdGen.thingy());
    this.page = page;
  }

  public Page getPage() {
    return page;
  }

  public void setData(byte[] data) {
  }
}
