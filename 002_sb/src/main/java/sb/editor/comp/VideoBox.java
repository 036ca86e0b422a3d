/*
 * Supplies the video icons for a multimedia box. Both images are loaded once, when the class
 * initializes, and every instance shares them. The two getters only return those shared icons.
 */
package sb.editor.comp;

import javax.swing.ImageIcon;

import sb.model.MediaThingy;
import sb.ui.editor.Editor;
import sb.util.bundle.LocaleBundle;

/**
 * box to hold video thingy.
 */
public class VideoBox extends MultimediaComponentBox {
    private static ImageIcon emptyIcon =
        LocaleBundle.loadImageIcon("video-empty64");
    private static ImageIcon normalIcon =
        LocaleBundle.loadImageIcon("video64");

    public VideoBox(Editor editor, MediaThingy mediaThingy) {
		super(editor, mediaThingy);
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
