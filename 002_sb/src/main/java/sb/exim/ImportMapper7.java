/*
 * Maps one imported key/value pair onto a Thingy, handling three keys itself and passing every
 * other key to ImportMapper8. "derivative" is dropped, "mime_type_id" goes through a fixed numeric
 * table to a MimeType stored on a media item, and "line_style_key" becomes a LineStyle by index.
 * For these three keys it returns the object it was given.
 */
package sb.exim;

import sb.model.LineStyle;
import sb.model.MediaThingy;
import sb.model.MimeType;
import sb.model.Thingy;

public class ImportMapper7 extends ImportMapper8 {

    @Override
    public Thingy map(Thingy thingy, String key, String value) {
        if (key.equals("derivative")) {
            // ignored
        } else if (key.equals("mime_type_id")) {
            // Any class other than exactly Thingy or MediaThingy is returned unchanged, before its
            // value is parsed.
            if (thingy.getClass() != Thingy.class && 
                    thingy.getClass() != MediaThingy.class) {
                return thingy;
            }
            // A non-numeric value makes Integer.parseInt throw NumberFormatException.
            MimeType mimeType = getMimeTypeById(Integer.parseInt(value));
            MediaThingy mediaThingy = (MediaThingy) thingy;
            mediaThingy.setMimeType(mimeType);
            
        } else if (key.equals("line_style_key")) {
            LineStyle lineStyle = 
                LineStyle.getByIndex(Integer.parseInt(value));
            thingy.setLineStyle(lineStyle);
            
        } else {
            return super.map(thingy, key, value);
        }
        return thingy;
    }

    private static MimeType getMimeTypeById(int id) {
        MimeType type;
        // Two pairs of ids share a type: 3 and 11 give MP3, and 7 and 10 give MPEG.
        switch (id) {
            case 1:
                type = MimeType.WAV;
                break;
            case 2:
                type = MimeType.AU;
                break;
            case 3:
            case 11: // aka mp3
                type = MimeType.MP3;
                break;
            case 4:
                type = MimeType.MIDI;
                break;
            case 5:
                type = MimeType.AIFF;
                break;
            case 6:
                type = MimeType.AVI;
                break;
            case 7: // aka mpg or mpeg
            case 10:
                type = MimeType.MPEG;
                break;
            case 8:
                type = MimeType.MP4;
                break;
            case 9:
                type = MimeType.MOV;
                break;
            case 12:
                type = MimeType.GSM;
                break;
            default:
                // Ids outside 1 to 12 fail; the id is appended without a space, as in "type not
                // found13".
                throw new ImportException("type not found" + id);
        }
        return type;
    }
}
