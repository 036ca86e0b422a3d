/*
 * Fills in the audio parts of the shared media file chooser: title, icon and size-limit text come
 * from the locale bundle, and accepted types come from the MIME type registry.
 */
package sb.ui;

import java.util.List;

import javax.swing.ImageIcon;

import sb.model.MimeType;
import sb.ui.editor.Editor;
import sb.util.bundle.LocaleBundle;

/**
 * Audio file chooser.
 */
public class AudioFileChooser extends MediaFileChooser {

    public AudioFileChooser(Editor editor) {
        super(editor);
    }

    @Override
    protected String getTitle() {
        return LocaleBundle.loadText("sb.ui.AudioFileChooser.title");
    }

    @Override
    protected ImageIcon getMediaIcon() {
        return LocaleBundle.loadImageIcon("audio16");
    }

    @Override
    protected MimeType[] getMimeTypes() {
        List<MimeType> types = MimeType.getAudioTypes();
        // The array is sized to the list, so toArray fills it rather than allocating a new one.
        return types.toArray(new MimeType[types.size()]);
    }

    @Override
    public String getFileSizeLimitText() {
        return LocaleBundle.loadText("Audio.FileSize.Limit");
    }

    @Override
    protected MimeType getMimeType(String extn) {
        return MimeType.get(extn, "audio");
    }
}
