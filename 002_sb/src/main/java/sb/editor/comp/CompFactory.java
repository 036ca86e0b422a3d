/*
 * Builds the Swing components for page items, all bound to one shared editor that setEditor
 * installs. Each method constructs the component and, when an editor is set and drag and drop is
 * enabled, attaches the editor's surface transfer handler and a new drop target. Text components
 * are filled from their model, or from the editor's imported text, while TextEditsManager ignore
 * flags are set and afterwards restored.
 */
package sb.editor.comp;

import javax.swing.JComponent;

import sb.biz.DrmManager;
import sb.datatransfer.SBTransferHandler;
import sb.model.GraphicsThingy;
import sb.model.GroupThingy;
import sb.model.Idea;
import sb.model.ImageThingy;
import sb.model.MediaThingy;
import sb.model.PageItem;
import sb.model.TextThingy;
import sb.ui.editor.Editor;
import sb.ui.surface.Surface;
import sb.ui.textbox.Textbox;
import sb.ui.undo.TextEditsManager;

/**
 * Component factory. Static.
 *
 */
public class CompFactory {

    /**
     * Shared by every factory method. Until setEditor is called it is null: components are built
     * with a null editor and get no transfer setup.
     */
    private static Editor editor;


    public static void setEditor(Editor editor) {
        CompFactory.editor = editor;
    }


    public static GroupBox getGroupBox(GroupThingy groupThingy, boolean printable) {
        GroupBox groupBox = new GroupBox(editor, groupThingy, printable);
        if (editor != null && editor.getTransferManager().isDnDEnabled()) {
            groupBox.setTransferHandler(editor.getTransferManager().getSurfaceTransferHandler());
            groupBox.setDropTarget(new SBTransferHandler.SBDropTarget(editor, groupBox));
        }
        return groupBox;
    }
    
    /**
     * Returns an anonymous, non-printable GroupBox whose getSurface always reports the given
     * surface.
     */
    public static GroupBox createFakeGroupBox(final GroupThingy groupThingy, final Surface surface) {
        GroupBox groupBox = new GroupBox(editor, groupThingy, false) {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        if (editor != null && editor.getTransferManager().isDnDEnabled()) {
            groupBox.setTransferHandler(editor.getTransferManager().getSurfaceTransferHandler());
            groupBox.setDropTarget(new SBTransferHandler.SBDropTarget(editor, groupBox));
        }
        return groupBox;
    }

    /**
     * All three ignore flags are set while the text loads. Afterwards all three are set back to
     * the saved value of ignoreTextEdits, so the delete and complex flags end up matching it.
     */
    public static Textbox getTextBox(TextThingy textThingy, boolean scalable) {
        Textbox textbox = new Textbox(editor, textThingy, scalable);
        boolean ignore = TextEditsManager.ignoreTextEdits;
        TextEditsManager.ignoreTextEdits = true;
        TextEditsManager.ignoreDeleteEdits = true;
        TextEditsManager.ignoreComplexTextEdits = true;
        // Imported text, when the editor has any, replaces the refreshed model text.
        textbox.refreshText();
        if (editor != null && editor.getImportedTextContent() != null) {
            textbox.setText(editor.getImportedTextContent());
        }
        TextEditsManager.ignoreTextEdits = ignore;
        TextEditsManager.ignoreDeleteEdits = ignore;
        TextEditsManager.ignoreComplexTextEdits = ignore;
        if (editor != null && editor.getTransferManager().isDnDEnabled()) {
            textbox.setTransferHandler(editor.getTransferManager().getSurfaceTransferHandler());
            textbox.setDropTarget(new SBTransferHandler.SBDropTarget(editor, textbox));
        }
        return textbox;
    }

    /**
     * Chooses the component class from the item's runtime type. Returns null, with no transfer
     * setup, for null, for an unrecognized type, or for a GraphicsThingy that is not a line,
     * rectangle or oval.
     */
    public static PageItemComponent getComponentByPageItem(PageItem pageItem) {

        PageItemComponent component = null;

        if (pageItem instanceof GroupThingy) {
            component = new GroupBox(editor, (GroupThingy) pageItem);

        } else if (pageItem instanceof TextThingy) {
            // Text items become scalable Textboxes whose editable flag, enabled state and text
            // pane editability all follow DrmManager.isEditable. Only ignoreTextEdits is toggled
            // around the text load here.
            component = new Textbox(editor, (TextThingy) pageItem, true);
            boolean editable = DrmManager.isEditable(pageItem);
            component.setEditable(editable);
            ((Textbox)component).setEnabled(editable);
            ((Textbox)component).getTextPane().setEditable(editable);
            boolean ignore = TextEditsManager.ignoreTextEdits;
            TextEditsManager.ignoreTextEdits = true;
            ((Textbox)component).refreshText();
            if (editor != null && editor.getImportedTextContent() != null) {
                ((Textbox)component).setText(editor.getImportedTextContent());
            }
            TextEditsManager.ignoreTextEdits = ignore;

        } else if (pageItem instanceof ImageThingy) {
            component = new ImageBox(editor, (ImageThingy) pageItem);

        } else if (pageItem instanceof MediaThingy) {
            MediaThingy mediaThingy = (MediaThingy) pageItem;
            // Media that is not audio becomes a video box.
            if (mediaThingy.isAudio()) {
                component = new AudioBox(editor, mediaThingy);
            } else {
                component = new VideoBox(editor, mediaThingy);
            }

        } else if (pageItem instanceof GraphicsThingy) {
            GraphicsThingy thingy = (GraphicsThingy) pageItem;
            if (thingy.isLine()) {
                component = new LineGraphicsBox(editor, thingy);
            } else if (thingy.isRectangle()) {
                component = new RectangleGraphicsBox(editor, thingy);
            } else if (thingy.isOval()) {
                component = new OvalGraphicsBox(editor, thingy);
            }

        } else if (pageItem instanceof Idea) {
            Idea idea = (Idea) pageItem;
            component = new IdeaComponent(editor, idea.isAnchored(), idea);
        }

        // Every component built above is also a JComponent, which this cast relies on.
        if (component != null && editor != null && editor.getTransferManager().isDnDEnabled()) {
            JComponent comp = ((JComponent)component);
            comp.setTransferHandler(editor.getTransferManager().getSurfaceTransferHandler());
            comp.setDropTarget(new SBTransferHandler.SBDropTarget(editor, comp));
        }

        return component;
    }
}
