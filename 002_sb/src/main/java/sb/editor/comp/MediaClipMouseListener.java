/*
 * Handles double left-clicks on media boxes. An empty clip opens the file chooser that matches the
 * box type so media can be added. A filled clip is handed to the shared media player action.
 * Before either, any name edit running in the outline tree is stopped, so it is committed first.
 * Press and release handling is inherited from PageItemComponentListener.
 */
package sb.editor.comp;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import sb.model.Page;
import sb.model.Selnovik;
import sb.model.Thingy;
import sb.ui.MediaFileChooser;
import sb.ui.editor.Editor;
import sb.ui.editor.ShowMediaPlayerAction;
import sb.ui.editor.outline.OutlineEditorTree;

public class MediaClipMouseListener extends PageItemComponentListener
{
    private final Editor editor;

    public MediaClipMouseListener(final Editor editor)
    {
        this.editor = editor;
    }

    /**
     * Reuses the one player action kept by the action manager. The clip must be set before the
     * action runs, because the action is fired with a null event and gets its clip only from that
     * setter.
     */
    protected void playMedia(MultimediaComponentBox media)
    {
        ShowMediaPlayerAction playerAction = editor.getActionManager().getShowMediaPlayerAction();
        playerAction.setClip(media.getMediaThingy());
        playerAction.actionPerformed(null);
    }

    /**
     * Picks the chooser by the box's runtime type; only VideoBox and AudioBox are mapped to a
     * chooser.
     */
    private MediaFileChooser getFileChooser(MultimediaComponentBox media)
    {
        if (media instanceof VideoBox)
            return editor.getVideoFileChooser();
        else if (media instanceof AudioBox)
            return editor.getAudioFileChooser();
        else
            assert false;
        return null;
    }

    /**
     * Media can be added only when the thingy has no book or its book is not published. The
     * surface shows a wait cursor during the chooser call, and the saved cursor is put back
     * afterwards. The surface's undoable flag is passed on, so the addition follows that surface's
     * undo setting.
     */
    protected void addMedia(MultimediaComponentBox media){
        Selnovik selnovik = media.getThingy().getBook();
        if (selnovik==null || !selnovik.isPublished()) {
            Container surface = (Container) media.getSurface();
            Cursor cur = surface.getCursor();
            surface.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            boolean undoable = media.getSurface().isUndoable();
            getFileChooser(media).addMedia(media.getMediaThingy(), undoable);
            surface.setCursor(cur);
        }
    }

    protected void stopOutlineEditorEditing(final Thingy thingy)
    {
            // Runs only when an active book exists and is unpublished, and only for pages in a
            // booklet. The booklet's isBook flag selects which outline tree is stopped.
            if (editor.getActiveBook() != null && !editor.getActiveBook().isPublished()) {
            Page page = thingy.getPageSafe();
            if (page.getBooklet() != null) {
                OutlineEditorTree outlineTree = editor.getEditorTabPane().getOutlineEditorTree(page.getBooklet().isBook());
                if (outlineTree.isEditing()) {
                    outlineTree.stopEditing();
                }
            }
        }
    }

    public void mouseClicked(MouseEvent me)
    {
        if (!SwingUtilities.isLeftMouseButton(me))
        {
            return;
        }

        // A single click does nothing here; only a double click acts.
        if (me.getClickCount() == 2)
        {
            // The cast relies on this listener being added only to MultimediaComponentBox
            // instances.
            MultimediaComponentBox media = (MultimediaComponentBox) me.getComponent();
            Thingy thingy = media.getThingy();
            stopOutlineEditorEditing(thingy);

            if (thingy.isEmpty())
            {
                // Adding media also needs the surface to allow interaction; playback has no such
                // check.
                if (media.getSurface().isInteractionEnabled())
                {
                    addMedia(media);
                }
            }
            else
            {
                playMedia(media);
            }
        }
    }
}
