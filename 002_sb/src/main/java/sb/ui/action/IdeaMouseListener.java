package sb.ui.action;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import sb.ui.editor.Editor;

/**
 * Mouse handling of the idea headings on a page: clicking selects an idea, a double click edits
 * its heading.
 */
public class IdeaMouseListener extends MouseAdapter {

    private static final String OBJECTS_JOB = "objects on the page (issue 10)";

    private final Editor editor;

    /**
     * @param editor the editor, null when ideas are only shown
     */
    public IdeaMouseListener(Editor editor) {
        this.editor = editor;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (editor != null) {
            throw new UnsupportedOperationException(OBJECTS_JOB);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (editor != null) {
            throw new UnsupportedOperationException(OBJECTS_JOB);
        }
    }
}
