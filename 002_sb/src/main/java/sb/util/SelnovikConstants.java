/*
 * Collects application-wide constants as interface fields, which are implicitly public, static and
 * final. They cover the settings bundle, shared date formats, font defaults, attribute and UI key
 * strings, encodings, file extensions and message patterns. The bundle and both formatters are
 * created once, when the interface is first initialized, and every user then shares those same
 * instances.
 */
package sb.util;

import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

/**
 * Selnovik constants. Constants are common for the entire application (global ones).
 */
public interface SelnovikConstants
{
    /** Settings. */
    ResourceBundle SETTINGS = ResourceBundle.getBundle("selnovik-settings");
    /**
     * Key string only; its value and its use by readers of this constant are not defined here.
     */
    String LAST_START_TIME = "LAST_START_TIME";
    /** ISO 8601 date format with time zone. */
    SimpleDateFormat ISO8601TZ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    /** ISO 8601 date format. */
    SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Font family name used as the default; it is given here only as a plain family string.
     */
    String DEFAULT_FONT_FAMILY = "Lucida Sans";
    String FONT_SANS_SERIF = "SansSerif";

    /**
     * Default font size, kept as a plain int next to the default family above.
     */
    int DEFAULT_FONT_SIZE = 12;

    /**
     * Single-letter flag values, Y for yes and N for no, kept as strings rather than booleans.
     */
    String Y = "Y";
    String N = "N";

    String FRONT_COVER = "frontCover";

    String APPENDIX = "appendix";

    String TOC = "toc";

    String GLOSSARY = "glossary";

    String BACK_COVER = "backCover";

    String NODECHANGED = "nodechanged";
    String NODEREMOVED = "noderemoved";
    String NODEADDED = "nodeadded";

    /** selection */
    String SELECTION = "selection";

    String UNDERLINE_COLOR = "UNDERLINE-COLOR";
    String BTN_COLOR = "btnColor";
    String COMBO = "combo";

    String LINE_STYLE = "LineStyle";

    /** some uimanagers  */
    String UIMANAGER_LIST_BACKGROUND = "List.background";
    /**
     * Key for the standard Swing look-and-feel defaults table.
     */
    String UIMANAGER_BUTTON_DARK_SHADOW = "Button.darkShadow";
    /**
     * Standard Swing defaults keys that hold the localized undo and redo prefixes.
     */
    String UNDO_TEXT = "AbstractUndoableEdit.undoText";
    String REDO_TEXT = "AbstractUndoableEdit.redoText";
    String CLOSE = "Close";
    String HELP = "Help";

    String ENC_UTF_8 = "UTF-8";
    String ENC_ISO_8859 = "ISO-8859-1";

    String EXT_RDF = ".rdf";
    String EXT_SEF = ".sef";
    String EXT_SBK = ".sbk";
    String EXT_JAR = ".jar";
    String EXT_GIF = ".gif";
    String EXT_JPG = ".jpg";
    String EXT_PNG = ".png";
    String EXT_ICNS = ".icns";

    /**
     * Empty string.
     */
    String EMPTY_STRING = "";

    /**
     * Zero margin width.
     */
    int DEFAULT_MARGIN_WIDTH = 0;
    String DASH = "-";

    /**
     * Selnovik fullscreen.
     **/
    String SELNOVIK_FULLSCREEN = "SelnovikFullscreen";

    String EXT_UNPACK = ".unpack";
    String FONT = "font";
    String DATABASE_FILE = "Database.zip";

    /**
     * Holds MessageFormat-style placeholders: {0} is followed by {1} and {2} inside parentheses.
     */
    String PATTERN_USER_FORMATTING = "{0}({1} {2})";
    /**
     * Swing renders text that starts with html tags as HTML, so the three filled-in values appear
     * bold.
     */
    String PATTERN_FULL_NAME = "<html><b>{0} {1} ({2})</b></html>";
    String BTN_LINE_COLOR = "btnLineColor";
    String BTN_COLORING = "btnColoring";
    String BTN_FONT = "FONT";

    /** toolbar 	 */
    String TBR_BTN_HIGHLIGHT = "tbr.btn.Highlight";

}
