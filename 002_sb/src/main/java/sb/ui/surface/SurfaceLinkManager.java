package sb.ui.surface;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import sb.biz.DrmManager;
import sb.editor.comp.BaseTextboxEditorPane;
import sb.model.TextThingy;
import sb.ui.editor.Editor;
import sb.ui.textbox.Textbox;
import sb.ui.undo.BookUndoManager;
import sb.ui.undo.edits.Redisplay;
import sb.ui.undo.edits.link.LinkUnlinkTextboxEdit;

/**
 * The link tool of a page surface: it joins text boxes into chains. The user starts it on a text
 * box (the text of its chain is to flow on); the next click on a text box of a page links that box
 * after it, if it may follow (an empty box on a page of the same kind); a click elsewhere ends the
 * tool. While the tool is on, the cursor over a box tells whether the box can be linked. A surface
 * without an editor (sb.exim.OnlineReader) has one too, only to show the page.
 */
public class SurfaceLinkManager extends MouseAdapter {

    /** The box the text is to flow on from, while the tool is on (one at a time). */
    private static TextThingy linkSource;

    private final Editor editor;

    private final BookletPageSurface surface;

    public SurfaceLinkManager(Editor editor, BookletPageSurface surface) {
        this.editor = editor;
        this.surface = surface;
        if (editor != null) {
            surface.addMouseListener(this);
            surface.addMouseMotionListener(this);
        }
    }

    public Editor getEditor() {
        return editor;
    }

    public BookletPageSurface getSurface() {
        return surface;
    }

    /**
     * Turns the tool on: the text of the chain of the box is to flow on into the box clicked next.
     * The box must be the last of its chain.
     *
     * @return false if no box can follow this one
     */
    public static boolean startLinking(TextThingy source) {
        if (!source.canBeParent()) {
            return false;
        }
        linkSource = source;
        return true;
    }

    /**
     * @return the box the text is to flow on from, null if the tool is off
     */
    public static TextThingy getLinkSource() {
        return linkSource;
    }

    /**
     * Turns the tool off.
     */
    public static void stopLinking() {
        linkSource = null;
    }

    /**
     * @return true if the box can follow the parent in its chain: the parent has no next box, the
     *         box is empty, not linked, not repeated, on a page of the same kind, and the user may
     *         change it
     */
    public static boolean canLink(TextThingy parent, TextThingy child) {
        return parent.canBeParent() && child.canBeChild(parent) && DrmManager.isEditable(child);
    }

    /**
     * Links the box after the parent: the text of the parent's chain flows on into it. The link
     * can be undone; the pages shown are drawn anew.
     *
     * @return false if the box cannot follow the parent
     */
    public static boolean link(Editor editor, TextThingy parent, TextThingy child) {
        if (!canLink(parent, child)) {
            return false;
        }
        editor.getTextEditsManager().acceptChanges();
        Textbox active = editor.getActiveTextbox();
        if (active != null) {
            active.saveTextToThingy();
        }
        linkThingies(editor, parent, child);
        Redisplay.shownPages(editor);
        return true;
    }

    /**
     * Links the thingies, the edit going to the undo list of the active book; nothing is drawn.
     */
    public static void linkThingies(Editor editor, TextThingy parent, TextThingy child) {
        LinkUnlinkTextboxEdit edit = new LinkUnlinkTextboxEdit(editor, new TextThingy[] { parent, child }, true);
        parent.setLinkChild(child);
        child.setLinkParent(parent);
        BookUndoManager manager = editor.getEditorUndoManager().getActiveManager();
        if (manager != null) {
            manager.addEdit(edit);
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        if (linkSource == null) {
            return;
        }
        Textbox target = getTextboxAt(e);
        Cursor cursor;
        if (target == null) {
            cursor = Cursor.getDefaultCursor();
        } else {
            cursor = canLink(linkSource, target.getTextThingy()) ? BaseTextboxEditorPane.canLinkCursor
                    : BaseTextboxEditorPane.cantLinkCursor;
        }
        e.getComponent().setCursor(cursor);
        surface.setCursor(cursor);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (linkSource == null || !SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        TextThingy parent = linkSource;
        stopLinking();
        surface.setCursor(Cursor.getDefaultCursor());
        e.getComponent().setCursor(null);
        Textbox target = getTextboxAt(e);
        if (target == null) {
            return;
        }
        if (!link(editor, parent, target.getTextThingy())) {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /**
     * @return the topmost text box under the mouse (the event may come from a component on the
     *         surface), null if none
     */
    private Textbox getTextboxAt(MouseEvent e) {
        Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), surface);
        for (Component c : surface.getComponents()) {
            if (c instanceof Textbox && c.isVisible() && c.getBounds().contains(p)) {
                return (Textbox) c;
            }
        }
        return null;
    }
}
