package sb.biz;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;

import sb.model.Booklet;
import sb.model.BookletType;
import sb.model.Selnovik;
import sb.ui.editor.Editor;
import sb.ui.editor.outline.OutlineEditorTreeModel;

/**
 * Manages outline views. For a given book, content or studyguide outline tree 
 * model is stored in this class.
 */
public class ViewManager {

    private final Map<Booklet, OutlineEditorTreeModel> outlineTreeModels = new HashMap<Booklet, OutlineEditorTreeModel>();
    private final Editor editor;

    public ViewManager(Editor editor) {
        this.editor = editor;
    }

    /*
     * Creates and stores the outline tree model for the booklet.
     */
    public void addViewSet(Booklet booklet) {
        // Outline View
        JLabel root = new JLabel();
        if (booklet.isBook()) {
            root.putClientProperty("BookletType", BookletType.BOOK);
        } else {
            root.putClientProperty("BookletType", BookletType.SG);
        }

        OutlineEditorTreeModel model =
                new OutlineEditorTreeModel(booklet, new DefaultMutableTreeNode(root));
        outlineTreeModels.put(booklet, model);
    }

    /*
     * Creates and stores the outline tree models for the content and
     * the study guide of the selnovik.
     */
    public void addViewSet(Selnovik selnovik) {
        // Outline View
        JLabel root = new JLabel();
        root.putClientProperty("BookletType", BookletType.BOOK);

        OutlineEditorTreeModel model =
                new OutlineEditorTreeModel(selnovik.getContent(), new DefaultMutableTreeNode(root));

        outlineTreeModels.put(selnovik.getContent(), model);

        root = new JLabel();
        root.putClientProperty("BookletType", BookletType.SG);

        model = new OutlineEditorTreeModel(selnovik.getStudyGuide(), new DefaultMutableTreeNode(root));

        outlineTreeModels.put(selnovik.getStudyGuide(), model);
    }

    public OutlineEditorTreeModel getOutlineView(Booklet booklet) {
        return outlineTreeModels.get(booklet);
    }

    /**
     * Removes the outline tree models of the selnovik.
     *
     * @param selnovik the selnovik whose views are removed
     */
    public void removeViewSet(Selnovik selnovik) {
        outlineTreeModels.remove(selnovik.getStudyGuide());
        outlineTreeModels.remove(selnovik.getContent());
    }
}
