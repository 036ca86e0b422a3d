/*
 * Audio kind of multimedia box whose only job is to supply its two icons, the empty one and the
 * normal one. Both are loaded once for the class from the locale bundle and shared by every
 * instance.
 */
package sb.editor.comp;

import javax.swing.ImageIcon;

import sb.model.MediaThingy;
import sb.ui.editor.Editor;
import sb.util.bundle.LocaleBundle;

public class AudioBox extends MultimediaComponentBox {
	
	private static final ImageIcon emptyIcon = LocaleBundle.loadImageIcon("audio-empty64");
	private static final ImageIcon normalIcon = LocaleBundle.loadImageIcon("audio64");
	
	public AudioBox(Editor editor, MediaThingy thingy){
		super(editor,thingy);
	}

	@Override
	public ImageIcon getEmptyIcon() {
		return emptyIcon;
	}

	@Override
	public ImageIcon getNormalIcon() {
		return normalIcon;
	}

}
