package sb.ui.cutpaste;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sb.biz.DrmManager;
import sb.datatransfer.PageItemsSelection;
import sb.datatransfer.SBTransferHandler;
import sb.editor.comp.BaseTextboxEditorPane;
import sb.editor.comp.PageItemComponent;
import sb.model.PageItem;
import sb.model.Selnovik;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.ui.editor.Editor;
import sb.ui.editor.EditorActionManager;
import sb.ui.surface.Surface;
import sb.ui.textbox.Textbox;
import sb.util.bundle.LocaleBundle;

/**
 * What the editor's Cut, Copy and Paste do: in a text box with text
 * selected, they work on the text; else on the objects selected. Paste puts
 * text into the text box typed in and objects onto the paste surface.
 */
public final class CutCopyUtils {

    private CutCopyUtils() {
    }

    /**
     * @return true if text is selected in the shown box of the thingy
     */
    public static boolean isTextSelected(Editor editor, TextThingy textThingy) {
        PageItemComponent component = editor.getSurfaceManager().getRenderedComponent(textThingy);
        return component instanceof Textbox && isTextSelected(editor, (Textbox) component);
    }

    public static boolean isTextSelected(Editor editor, Textbox textbox) {
        return textbox != null && textbox.getSelectionStart() != textbox.getSelectionEnd();
    }

    /**
     * Keeps Cut, Copy and Paste enabled for what the user selects, and makes
     * the page of the objects selected the one pasted onto.
     */
    public static void followSelection(final Editor editor) {
        editor.getSelectionProcessor().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                refreshActions(editor);
                Surface surface = editor.getSurfaceManager().getSurfaceForPage(editor.getSelectionModel().getPage());
                if (surface != null) {
                    editor.getPasteHandler().setPasteSurface(surface);
                }
            }
        });
    }

    /**
     * Enables Copy if text or objects are selected, Cut if the user may also
     * change them, and Paste if the user may change the book.
     */
    public static void refreshActions(Editor editor) {
        Selnovik book = editor.getActiveBook();
        boolean editable = book != null && editor.isEditable(book);
        BaseTextboxEditorPane pane = getTextPane(null);
        List<Thingy> thingies = editor.getSelectionModel().getThingies();
        EditorActionManager actions = editor.getActionManager();
        if (hasSelectedText(pane)) {
            actions.getCopy().setEnabled(true);
            actions.getCut().setEnabled(editable && pane.isEditable());
        } else {
            actions.getCopy().setEnabled(book != null && !thingies.isEmpty());
            actions.getCut().setEnabled(editable && !thingies.isEmpty()
                    && DrmManager.isEditable(new ArrayList<PageItem>(thingies)));
        }
        actions.getPaste().setEnabled(editable);
    }

    private static Clipboard getClipboard() {
        return Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    /**
     * @param source the component an action came from
     * @return the text pane the action works in: the source, or else the
     *         component that has the focus, if it is the pane of a text box
     */
    private static BaseTextboxEditorPane getTextPane(Object source) {
        if (source instanceof BaseTextboxEditorPane) {
            return (BaseTextboxEditorPane) source;
        }
        Component focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        return focus instanceof BaseTextboxEditorPane ? (BaseTextboxEditorPane) focus : null;
    }

    private static boolean hasSelectedText(BaseTextboxEditorPane pane) {
        return pane != null && pane.getSelectionStart() != pane.getSelectionEnd();
    }

    public static void copy(Editor editor, Object source) {
        BaseTextboxEditorPane pane = getTextPane(source);
        if (hasSelectedText(pane)) {
            editor.getTransferManager().getTextTransferHandler().exportToClipboard(pane, getClipboard(),
                    TransferHandler.COPY);
            return;
        }
        List<Thingy> thingies = editor.getSelectionModel().getThingies();
        if (!thingies.isEmpty()) {
            getClipboard().setContents(new PageItemsSelection(thingies), null);
        }
    }

    /**
     * Cuts the text selected, or the objects selected if the user may delete
     * them.
     */
    public static void cut(Editor editor, Object source) {
        BaseTextboxEditorPane pane = getTextPane(source);
        if (hasSelectedText(pane)) {
            editor.getTransferManager().getTextTransferHandler().exportToClipboard(pane, getClipboard(),
                    pane.isEditable() ? TransferHandler.MOVE : TransferHandler.COPY);
            return;
        }
        List<Thingy> thingies = new ArrayList<Thingy>(editor.getSelectionModel().getThingies());
        if (thingies.isEmpty() || !DrmManager.isEditable(new ArrayList<PageItem>(thingies))) {
            return;
        }
        getClipboard().setContents(new PageItemsSelection(thingies), null);
        editor.getEditorUndoManager().beginCompound(LocaleBundle.getText("sb.ui.cutpaste.CutCopyUtils.cut"));
        try {
            editor.getPageItemsHandler().delete(thingies);
        } finally {
            editor.getEditorUndoManager().endCompound();
        }
    }

    /**
     * Pastes text into the text box typed in, objects (and image files)
     * onto the paste surface.
     */
    public static void paste(Editor editor, Object source) {
        Transferable contents = getClipboard().getContents(null);
        if (contents == null) {
            return;
        }
        BaseTextboxEditorPane pane = getTextPane(source);
        TransferHandler textHandler = editor.getTransferManager().getTextTransferHandler();
        if (pane != null && !contents.isDataFlavorSupported(PageItemsSelection.FLAVOR)
                && textHandler.canImport(pane, contents.getTransferDataFlavors())) {
            textHandler.importData(pane, contents);
            return;
        }
        Surface surface = editor.getPasteHandler().getPasteSurface();
        if (surface == null || surface.getPage() == null) {
            surface = editor.getSurfaceManager().getEastBookPageSurface();
        }
        SBTransferHandler handler = (SBTransferHandler) editor.getTransferManager().getSurfaceTransferHandler();
        if (handler.canImport(null, contents.getTransferDataFlavors())) {
            handler.importData(contents, surface, null);
        }
    }
}
