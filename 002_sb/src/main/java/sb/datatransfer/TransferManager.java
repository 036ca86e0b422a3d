package sb.datatransfer;

import java.awt.GraphicsEnvironment;

import javax.swing.TransferHandler;

import sb.ui.editor.Editor;

/**
 * The editor's transfer handlers: one for the surfaces and the objects on
 * them, one for the text in the text boxes.
 */
public class TransferManager {

    private final SBTransferHandler surfaceTransferHandler;

    private final TextTransferHandler textTransferHandler;

    public TransferManager(Editor editor) {
        surfaceTransferHandler = new SBTransferHandler(editor);
        textTransferHandler = new TextTransferHandler(editor);
    }

    /**
     * @return true if things can be dragged and dropped: not without a display
     */
    public boolean isDnDEnabled() {
        return !GraphicsEnvironment.isHeadless();
    }

    public TransferHandler getTextTransferHandler() {
        return textTransferHandler;
    }

    public TransferHandler getSurfaceTransferHandler() {
        return surfaceTransferHandler;
    }
}
