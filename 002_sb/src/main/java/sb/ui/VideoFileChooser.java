/*
 * Specialises MediaFileChooser for video. It supplies a localized title, an icon, the
 * file-size-limit text and a fixed set of accepted MIME types. It also supplies an extension
 * lookup restricted to the video category.
 */
package sb.ui;

import javax.swing.ImageIcon;

import sb.model.MimeType;
import sb.ui.editor.Editor;
import sb.util.bundle.LocaleBundle;

/**
 * Video file chooser.
 */
public class VideoFileChooser extends MediaFileChooser {

  /**
   * A single static array shared by every instance. getMimeTypes returns this same array, so a
   * change made through it affects every chooser.
   */
  protected static final MimeType[] mimeTypes =  {
      MimeType.MPEG, MimeType.MP4, MimeType.MOV, MimeType.QT, MimeType.AVI, MimeType.GPP,
      MimeType.SWF, MimeType.OGG, MimeType.OGV
  };

  public VideoFileChooser(Editor editor) {
    super(editor);
  }

  protected String getTitle() {
    return LocaleBundle.loadText("sb.ui.VideoFileChooser.title");
  }

  protected ImageIcon getMediaIcon() {
    return LocaleBundle.loadImageIcon("video16");
  }

  protected MimeType[] getMimeTypes() {
    return mimeTypes;
  }

  @Override
  public String getFileSizeLimitText() {
    return LocaleBundle.loadText("Video.FileSize.Limit");
  }

  /**
   * Resolves the extension with the category fixed to "video".
   */
  protected MimeType getMimeType(String extn) {
    return MimeType.get(extn, "video");
  }
}
