/*
 * Base for textbox borders: adds prelink and nextlink flags and clears the inherited color at
 * construction.
 */
package sb.editor.comp.border;

import sb.editor.comp.PageItemComponent;

public abstract class AbstractTextboxBorder extends StyledSelectBorder {
    protected boolean prelink;
    protected boolean nextlink;

    protected AbstractTextboxBorder(PageItemComponent pic) {
        super(pic);
        color = null;
    }
}
