/*
 * Editor pane that installs a new SBEditorKit when built and keeps it in a protected field for
 * subclasses.
 */
package sb.util;

public class HtmlEditorPane extends SEditorPane {
  protected SBEditorKit xek;
  public HtmlEditorPane() {
    xek = new SBEditorKit();
    setEditorKit(xek);
  }
}
