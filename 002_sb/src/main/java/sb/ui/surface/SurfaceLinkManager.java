package sb.ui.surface;

import sb.ui.editor.Editor;

/**
 * The link tool of a page surface: it joins text boxes into chains. A surface without an editor
 * (sb.exim.OnlineReader) has one too, only to show the page.
 */
public class SurfaceLinkManager {

    private final Editor editor;

    private final BookletPageSurface surface;

    public SurfaceLinkManager(Editor editor, BookletPageSurface surface) {
        this.editor = editor;
        this.surface = surface;
    }

    public Editor getEditor() {
        return editor;
    }

    public BookletPageSurface getSurface() {
        return surface;
    }
}
