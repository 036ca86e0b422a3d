/*
 * Maps MIME descriptions to file extensions for audio, video, image and document formats, and
 * decides from a file's extension whether it is supported audio or video. Each constant holds its
 * description and an ordered list of extensions whose first entry is the primary one. Lookups by
 * extension scan the constants in declaration order. get(ext, primaryType) resolves "ogg" to OGV
 * or OGA depending on the requested primary type.
 */
package sb.model;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * MIME types
 */
public enum MimeType implements Serializable {

    //
    // Audio
    //

    MP3("audio/mpeg", "mp3"),
    WAV("audio/x-wav", "wav"),
    M4A("audio/aac", "m4a"),
    OGG("audio/x-vorbis+ogg", "ogg"),
    OGA("audio/x-vorbis+ogg", "oga"),
    FLAC("audio/flac", "flac"),
    AU("audio/basic", "au"),
    M4B("audio/aac", "m4b"),
    MIDI("audio/midi", "midi", "mid"),
    AIFF("audio/x-aiff", "aiff", "aif"),
    GSM("audio/x-gsm", "gsm"),

    //
    // Video
    //

    AVI("video/x-msvideo", "avi"),
    MPEG("video/mpeg", "mpeg", "mpg"),
    MP4("video/mp4", "mp4"),
    GPP("video/3gp", "3gp"),
    SWF("video/swf", "swf"),
    QT("video/quicktime", "qt"),
    MOV("video/quicktime", "mov"),
    OGV("video/x-theora+ogg", "ogv"),

    //
    // Images
    //

    TIFF("image/tiff", "tiff", "tif"),
    BMP("image/bmp", "bmp"),
    GIF("image/gif", "gif"),
    PNG("image/png", "png"),
    JPEG("image/jpeg", "jpeg", "jpg"),

    //
    // Documents
    //

    RTF("application/rtf", "rtf"),
    SEF("application/selnovik", "sef"),
    SBK("application/selnovik-keys", "sbk"),
    PS("application/postscript", "ps"),
    PDF("application/pdf", "pdf"),
    JAR("application/java-archive", "jar"),
    ZIP("application/zip", "zip");

    private static final String VIDEO = "video";
    private static final String AUDIO = "audio";
    private static final String SLASH = "/";

    /**
     * Filled once, in the order the constructor receives them, so index 0 is the primary
     * extension; for example, JPEG lists "jpeg" before "jpg".
     */
    private List<String> extensions = new LinkedList<String>();
    private String description;

    private MimeType(String description, String... extensions) {
        this.extensions.addAll(Arrays.asList(extensions));
        this.description = description;
    }

    /**
     * Get the primary extension for file thingyType.
     * Use this if you need a fileExtension string associated with this filetype.
     *
     * @return fileExtension for thingyType
     */
    public String getPrimaryExtension() {
        // Every constant passes at least one extension, so index 0 always exists.
        return extensions.get(0);
    }

    public List<String> getExtensions() {
        return extensions;
    }

    public String getDescription() {
        return description;
    }

    public String toString() {
        return new ToStringBuilder(this).
                append("fileExtension", getPrimaryExtension()).
                append("description", getDescription()).
                toString();
    }

    public static boolean isSupportedVideo(File file) {
        return isSupportedMedia(file, VIDEO);
    }

    public static boolean isSupportedAudio(File file) {
        return isSupportedMedia(file, AUDIO);
    }

    /**
     * The extension is the text after the last dot, lowercased; a name without a dot uses the
     * whole name. Tracing "clip.OGG" with "video": ext becomes "ogg", OGG lists it, get("ogg",
     * "video") gives OGV, and "video/x-theora+ogg" starts with "video", so the result is true.
     * With a null mediaType, any known extension passes.
     */
    public static boolean isSupportedMedia(File file, String mediaType) {
        String name = file.getName();
        int index = name.lastIndexOf('.') + 1;
        String ext = name.substring(index).toLowerCase();
        for (MimeType mimeType : MimeType.values()) {
            if (mimeType.getExtensions().contains(ext)) {
                if (mediaType == null || get(ext, mediaType).getDescription().startsWith(mediaType)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static MimeType get(String ext) {
        for (MimeType type : MimeType.values()) {
            // The argument is lowercased before comparison, so a null ext throws
            // NullPointerException. The first constant in declaration order that lists the
            // extension wins, and null is returned when none does.
            if (type.getExtensions().contains(ext.toLowerCase())) {
                return type;
            }
        }
        return null;
    }

    /**
     * Since some file extensions can be used for more than one mime type we must ask for other meta primaryTypes too.
     */
    public static MimeType get(String ext, String primaryType) {
        MimeType mtype = get(ext);
        // The comparison ignores case. Any primaryType other than "video", including "audio",
        // yields OGA.
        if (mtype == OGG) {
            return primaryType.equalsIgnoreCase("video") ? OGV : OGA;
        }
        return mtype;
    }

    public boolean isTypeOf(File file) {
        String name = file.getName();
        int index = name.lastIndexOf('.') + 1;
        // Derives the extension the same way as isSupportedMedia but checks only this constant's
        // list; for example, MPEG matches both "a.mpg" and "a.MPEG".
        String ext = name.substring(index).toLowerCase();

        for (String mimeType : this.extensions)
            if (mimeType.equals(ext))
                return true;

        return false;
    }

    /**
     * Builds a new list in declaration order, running MP3 through GSM, by checking each constant's
     * primary type.
     */
    public static List<MimeType> getAudioTypes() {
        List<MimeType> ret = new ArrayList<MimeType>();
        for (MimeType type : MimeType.values()) {
            if (type.isAudio())
                ret.add(type);
        }
        return ret;
    }

    public boolean isVideo() {
        // Takes the text before the first slash and compares it exactly and case-sensitively;
        // "video/quicktime" gives "video".
        return description.split(SLASH)[0].equals(VIDEO);
    }

    public boolean isAudio() {
        return description.split(SLASH)[0].equals(AUDIO);
    }
}
