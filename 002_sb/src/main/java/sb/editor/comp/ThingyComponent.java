/*
 * Page item component tied to a Thingy, giving its data as bytes or as a string.
 */
package sb.editor.comp;

import sb.model.Thingy;

public interface ThingyComponent extends PageItemComponent
{
    byte[] getData();
    
    String getDataAsString();
    
    Thingy getThingy();
}
