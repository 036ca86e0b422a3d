/*
 * Surface component that can return the Textbox it belongs to.
 */
package sb.editor.comp;

import sb.ui.textbox.Textbox;

public interface TextboxPane extends SurfaceComponent
{
	public Textbox getTextbox();
}
