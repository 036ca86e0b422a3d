package sb.ui.undo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoableEdit;

import sb.ui.editor.Editor;
import sb.ui.textbox.Textbox;
import sb.ui.undo.edits.TextContentEdit;
import sb.util.bundle.LocaleBundle;

/**
 * Listens to the edits of the documents of the editor's text boxes. The text box the user types in
 * is the context: its edits are collected until they are accepted (the caret or the focus leaves
 * the box, the page is turned, a formatting action is done), and accepting writes the text of the
 * box into its text thingy, so that the book holds what was typed.
 * <p>
 * Text put into documents by the program itself (reading a thingy's text, laying out a chain,
 * replacing all) is not an edit of the user: the static flags tell the manager to ignore it.
 * <p>
 * For undo, what is accepted at once is one edit of the active book: the text of the box before
 * and after. Typing in a box is so grouped until the user leaves the box, turns the page or
 * formats the text; a formatting action is an edit of its own, named after it.
 */
public class TextEditsManager implements UndoableEditListener {

    /** While true no edit of a text document is followed. */
    public static boolean ignoreTextEdits;

    /** While true the removals of text are not followed. */
    public static boolean ignoreDeleteEdits;

    /** While true the edits other than plain insertions and removals (attribute changes) are not followed. */
    public static boolean ignoreComplexTextEdits;

    private final Editor editor;

    /** The text box the user types in, null if none. */
    private Textbox context;

    /** True when the text of the context changed since it was accepted last. */
    private boolean changed;

    /** The text (kit XML) of the context when it was last accepted or taken as the starting point. */
    private String originalContent;

    /** The formatting done since the last accept (a StyleConstants key), null for typing. */
    private Object operation;

    /** For a formatting that is switched on or off (bold...): true if it was switched on. */
    private boolean attrsState = true;

    /** True while the edits accepted are kept in {@link #cached} instead of the book's undo list. */
    private boolean cacheEdits;

    private final List<UndoableEdit> cached = new ArrayList<UndoableEdit>();

    public TextEditsManager(Editor editor) {
        this.editor = editor;
    }

    /**
     * An edit happened in the document of a text box: unless it is to be ignored, the context (the
     * active text box when none is set) has changed.
     */
    public void undoableEditHappened(UndoableEditEvent e) {
        UndoableEdit edit = e.getEdit();
        if (isIgnored(edit)) {
            return;
        }
        if (context == null) {
            updateContext(false);
        }
        if (context == null || context.getDocument() != e.getSource()) {
            return;
        }
        if (!changed) {
            changed = true;
            // what is typed can be undone before it is accepted
            editor.getEditorUndoManager().refreshActions();
        }
    }

    /**
     * @return true if the text of the context changed since it was accepted last
     */
    public boolean hasChanges() {
        return changed && context != null;
    }

    /**
     * @return the name of the edit the changes not yet accepted will be
     */
    public String getChangesName() {
        return getOperationName();
    }

    private static boolean isIgnored(UndoableEdit edit) {
        if (ignoreTextEdits) {
            return true;
        }
        if (edit instanceof DocumentEvent) {
            DocumentEvent.EventType type = ((DocumentEvent) edit).getType();
            if (ignoreDeleteEdits && DocumentEvent.EventType.REMOVE.equals(type)) {
                return true;
            }
            return ignoreComplexTextEdits && DocumentEvent.EventType.CHANGE.equals(type);
        }
        return ignoreComplexTextEdits;
    }

    /**
     * Accepts the changes of the context: its text is written into its thingy.
     */
    public void acceptChanges() {
        if (changed && context != null) {
            changed = false;
            context.saveTextToThingy();
            String before = originalContent;
            originalContent = context.getTextThingy().getDataAsString();
            if (before != null && !before.equals(originalContent)) {
                record(new TextContentEdit(editor, context.getTextThingy(), before, originalContent,
                        getOperationName()));
            } else {
                editor.getEditorUndoManager().refreshActions();
            }
        }
        operation = null;
        attrsState = true;
    }

    private void record(UndoableEdit edit) {
        if (cacheEdits) {
            cached.add(edit);
        } else {
            BookUndoManager manager = editor.getEditorUndoManager().getActiveManager();
            if (manager != null) {
                manager.addEdit(edit);
            }
        }
    }

    private String getOperationName() {
        String key = "sb.ui.undo.TextEditsManager." + (operation == null ? "typing" : operation.toString());
        String name = attrsState ? null : LocaleBundle.getText(key + ".off");
        if (name == null) {
            name = LocaleBundle.getText(key);
        }
        return name == null ? LocaleBundle.getText("sb.ui.undo.TextEditsManager.format") : name;
    }

    /**
     * Makes the editor's active text box the context.
     *
     * @param keepOriginal true to keep the original content taken so far (the text was changed by
     *            the program, not typed), false to take the text of the new context as it is now
     */
    public void updateContext(boolean keepOriginal) {
        Textbox active = editor.getActiveTextbox();
        if (active != context) {
            acceptChanges();
            context = active;
            changed = false;
            if (!keepOriginal) {
                updateOriginalContent();
            }
        }
    }

    /**
     * Takes the text the context has in its thingy as the original content;
     * a new box, which has no text yet, has the empty text.
     */
    public void updateOriginalContent() {
        String text = (context == null) ? null : context.getTextThingy().getDataAsString();
        originalContent = (context != null && text == null) ? "" : text;
    }

    /**
     * Forgets the context (its text box goes away). Changes not accepted are dropped.
     *
     * @param keepOriginal true to keep the original content
     */
    public void clearContent(boolean keepOriginal) {
        context = null;
        changed = false;
        if (!keepOriginal) {
            originalContent = null;
        }
    }

    /**
     * @return the text box the user types in, null if none
     */
    public Textbox getContext() {
        return context;
    }

    /**
     * @return the text of the context when it was last accepted or taken as the starting point
     */
    public String getOriginalContent() {
        return originalContent;
    }

    /**
     * @param cacheEdits true to keep the edits accepted from now on in the list of
     *            {@link #getCached()} (for a caller that groups them into its own edit), false to
     *            add them to the active book's undo list again
     */
    public void setCacheEdits(boolean cacheEdits) {
        this.cacheEdits = cacheEdits;
    }

    /**
     * @return the list of the edits kept while caching; the caller clears it
     */
    public List<UndoableEdit> getCached() {
        return cached;
    }

    /**
     * Names the changes of the context accepted next after a formatting action.
     *
     * @param operation the StyleConstants key of the attribute changed
     */
    public void addOperation(Object operation) {
        this.operation = operation;
    }

    /**
     * @param state true if the formatting of the next operation was switched on, false if off
     */
    public void setAttrsState(boolean state) {
        attrsState = state;
    }
}
