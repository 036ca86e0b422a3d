/*
 * Decides drags and drops on a component by asking the component's own TransferHandler. dragEnter
 * and dragOver share checkDrag, so the drag feedback matches what drop will accept. drop asks
 * canImport again before it calls importData. Whatever action the user drags with is accepted only
 * as link or copy, never as move.
 */
package sb.datatransfer;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetAdapter;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.apache.log4j.Logger;

/**
 * Drop listener that hands what is dropped on a component to the component's
 * own {@link TransferHandler}; drags the handler cannot take are refused.
 */
public class BasicSBDropHandler extends DropTargetAdapter {

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        checkDrag(dtde);
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
        checkDrag(dtde);
    }

    private static void checkDrag(DropTargetDragEvent dtde) {
        Component component = dtde.getDropTargetContext().getComponent();
        TransferHandler handler = getTransferHandler(component);
        // The cast cannot fail here: getTransferHandler returns a handler only for a JComponent,
        // and the null test short-circuits first.
        if (handler != null && handler.canImport((JComponent) component, dtde.getCurrentDataFlavors())) {
            dtde.acceptDrag(acceptedAction(dtde.getDropAction()));
        } else {
            dtde.rejectDrag();
        }
    }

    public void drop(DropTargetDropEvent dtde) {
        Component component = dtde.getDropTargetContext().getComponent();
        TransferHandler handler = getTransferHandler(component);
        if (handler == null || !handler.canImport((JComponent) component, dtde.getCurrentDataFlavors())) {
            dtde.rejectDrop();
            return;
        }
        // The drop is accepted before its data is read, as the drag and drop protocol requires.
        dtde.acceptDrop(acceptedAction(dtde.getDropAction()));
        boolean imported = false;
        try {
            Transferable transferable = dtde.getTransferable();
            imported = handler.importData((JComponent) component, transferable);
        } catch (RuntimeException e) {
            Logger.getLogger(BasicSBDropHandler.class).error("Drop failed", e);
        } finally {
            // This runs in finally so the drag source always hears the outcome, even after a
            // failure.
            dtde.dropComplete(imported);
        }
    }

    /**
     * Files dragged from file managers come as copy, move or link; any of
     * them is taken as a reference to the files.
     */
    private static int acceptedAction(int dropAction) {
        // For example, a move from a file manager is accepted as a copy.
        return dropAction == DnDConstants.ACTION_LINK ? DnDConstants.ACTION_LINK : DnDConstants.ACTION_COPY;
    }

    private static TransferHandler getTransferHandler(Component component) {
        if (component instanceof JComponent) {
            return ((JComponent) component).getTransferHandler();
        }
        return null;
    }
}
