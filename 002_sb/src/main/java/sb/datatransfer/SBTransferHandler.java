package sb.datatransfer;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.apache.log4j.Logger;

import sb.editor.comp.PageItemComponent;
import sb.model.PageItem;
import sb.model.Thingy;
import sb.ui.Ruler;
import sb.ui.editor.Editor;
import sb.ui.surface.Surface;
import sb.util.bundle.LocaleBundle;

/**
 * Transfer of objects on the surfaces of the editor: the objects selected
 * are cut or copied (as {@link PageItemsSelection}), and objects and image
 * files are pasted or dropped onto a page through the editor's
 * {@link sb.ui.cutpaste.PasteHandler}. Objects moved away (cut, or dragged
 * and dropped elsewhere) are deleted from their page.
 */
public class SBTransferHandler extends TransferHandler {

    private final Editor editor;

    /** The objects being cut or dragged. */
    private List<Thingy> exported;

    public SBTransferHandler(Editor editor) {
        this.editor = editor;
    }

    @Override
    public int getSourceActions(JComponent c) {
        return COPY_OR_MOVE;
    }

    /**
     * @return the objects selected, or the object of the component if none is selected; null if
     *         there are none
     */
    @Override
    protected Transferable createTransferable(JComponent c) {
        List<Thingy> thingies = new ArrayList<Thingy>(editor.getSelectionModel().getThingies());
        if (thingies.isEmpty() && c instanceof PageItemComponent) {
            PageItem item = ((PageItemComponent) c).getPageItem();
            if (item instanceof Thingy) {
                thingies.add((Thingy) item);
            }
        }
        if (thingies.isEmpty()) {
            return null;
        }
        exported = thingies;
        return new PageItemsSelection(thingies);
    }

    /**
     * Objects moved away are deleted (one edit, "Cut").
     */
    @Override
    protected void exportDone(JComponent c, Transferable data, int action) {
        if (action == MOVE && exported != null) {
            editor.getEditorUndoManager().beginCompound(LocaleBundle.getText("sb.ui.cutpaste.CutCopyUtils.cut"));
            try {
                editor.getPageItemsHandler().delete(exported);
            } finally {
                editor.getEditorUndoManager().endCompound();
            }
        }
        exported = null;
    }

    @Override
    public boolean canImport(JComponent c, DataFlavor[] flavors) {
        for (DataFlavor flavor : flavors) {
            if (PageItemsSelection.FLAVOR.equals(flavor)) {
                return true;
            }
        }
        return SefTransferHandler.hasFiles(flavors);
    }

    /**
     * Pastes onto the page of the component's surface, where the originals
     * were.
     */
    @Override
    public boolean importData(JComponent c, Transferable t) {
        return importData(t, getSurface(c), null);
    }

    /**
     * Pastes objects, or the images of files, onto the page of a surface.
     *
     * @param at where (in inches on the page), null for where the originals were (for files: the
     *            top left corner)
     * @return true if anything was put on the page
     */
    public boolean importData(Transferable t, Surface surface, Point2D.Float at) {
        if (surface == null) {
            return false;
        }
        try {
            if (t.isDataFlavorSupported(PageItemsSelection.FLAVOR)) {
                PageItemsSelection selection = (PageItemsSelection) t.getTransferData(PageItemsSelection.FLAVOR);
                return !editor.getPasteHandler().paste(selection, surface, at).isEmpty();
            }
            return !editor.getPasteHandler().pasteImages(SefTransferHandler.getFiles(t), surface, at).isEmpty();
        } catch (UnsupportedFlavorException e) {
            Logger.getLogger(SBTransferHandler.class).error("", e);
        } catch (IOException e) {
            Logger.getLogger(SBTransferHandler.class).error("", e);
        }
        return false;
    }

    /**
     * @return the surface the component lies on (or is), null if none
     */
    public static Surface getSurface(Component c) {
        for (Component parent = c; parent != null; parent = parent.getParent()) {
            if (parent instanceof Surface) {
                return (Surface) parent;
            }
        }
        return null;
    }

    /**
     * Takes drops on a surface or on an object lying on one: objects and
     * image files are put on the page where they are dropped.
     */
    public static class SBDropTarget extends DropTarget {

        public SBDropTarget(Editor editor, JComponent component) {
            super(component, DnDConstants.ACTION_COPY_OR_MOVE, new Listener(editor));
        }
    }

    private static class Listener extends DropTargetAdapter {

        private final Editor editor;

        Listener(Editor editor) {
            this.editor = editor;
        }

        @Override
        public void dragEnter(DropTargetDragEvent dtde) {
            checkDrag(dtde);
        }

        @Override
        public void dragOver(DropTargetDragEvent dtde) {
            checkDrag(dtde);
        }

        private void checkDrag(DropTargetDragEvent dtde) {
            Component component = dtde.getDropTargetContext().getComponent();
            if (getSurface(component) != null
                    && getHandler().canImport((JComponent) component, dtde.getCurrentDataFlavors())) {
                dtde.acceptDrag(dtde.getDropAction());
            } else {
                dtde.rejectDrag();
            }
        }

        private SBTransferHandler getHandler() {
            return (SBTransferHandler) editor.getTransferManager().getSurfaceTransferHandler();
        }

        public void drop(DropTargetDropEvent dtde) {
            Component component = dtde.getDropTargetContext().getComponent();
            Surface surface = getSurface(component);
            SBTransferHandler handler = getHandler();
            if (surface == null || !handler.canImport((JComponent) component, dtde.getCurrentDataFlavors())) {
                dtde.rejectDrop();
                return;
            }
            boolean files = !dtde.isDataFlavorSupported(PageItemsSelection.FLAVOR);
            dtde.acceptDrop(files ? DnDConstants.ACTION_COPY : dtde.getDropAction());
            boolean imported = false;
            try {
                Point point = SwingUtilities.convertPoint(component, dtde.getLocation(), (Component) surface);
                double zoom = surface.getZoomFactor();
                Point2D.Float at = new Point2D.Float((float) (Ruler.pixelToInch(point.x) / zoom),
                        (float) (Ruler.pixelToInch(point.y) / zoom));
                imported = handler.importData(dtde.getTransferable(), surface, at);
            } catch (RuntimeException e) {
                Logger.getLogger(SBTransferHandler.class).error("Drop failed", e);
            } finally {
                dtde.dropComplete(imported);
            }
        }
    }
}
