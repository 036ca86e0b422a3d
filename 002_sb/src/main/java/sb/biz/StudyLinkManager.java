package sb.biz;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.undo.UndoableEdit;

import sb.editor.comp.PageItemComponent;
import sb.editor.comp.TextboxPane;
import sb.model.Booklet;
import sb.model.BookletType;
import sb.model.GraphicsThingy;
import sb.model.Idea;
import sb.model.ImageThingy;
import sb.model.MediaThingy;
import sb.model.Page;
import sb.model.PageItem;
import sb.model.Selnovik;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.ui.editor.Editor;
import sb.ui.editor.outline.OutlineEditorTreeModel;
import sb.ui.surface.Surface;
import sb.ui.surface.SurfaceTool;
import sb.ui.undo.edits.StudyLinkEdit;

/**
 * This class is used to check the allow-ability of Study Link
 *
 */
public class StudyLinkManager {

    protected Editor editor;
    
    /*
     *  The item that can be linked to.  This is the item
     *  The user is adding a link to.  
     */
    private PageItem linkableItem;

    public StudyLinkManager(Editor e) {
        editor = e;
    }

    public StudyLinkManager() {
    }


    public PageItem getLinkableItem() {
        return linkableItem;
    }


    public void setLinkableItem(PageItem item) {
        this.linkableItem = item;
    }

    /**
     * Checks the mouse pointer's location in the tree and whether a
     * link can be added to that object.
     *
     * The user can only add a link if the tree belongs to the same
     * selnovik but a different booklet type than the linkable item,
     * and the item under the pointer is of the same kind.
     *
     * @param tree The outline tree
     * @param me The mouse event, or null to use the tree selection
     * @return true to allow it, false to deny
     */
    public boolean isStudyLinkAllowed(JTree tree, MouseEvent me) {

        if (linkableItem == null) {
            return false;
        }

        OutlineEditorTreeModel outlineTreeModel =
            (OutlineEditorTreeModel) tree.getModel();

        Selnovik linkableBook = linkableItem.getBooklet().getSelnoVik();
        Selnovik linkToBook = outlineTreeModel.getBooklet().getSelnoVik();

        if (!linkableBook.equals(linkToBook)) {
            return false;
        }

        BookletType linkableType = linkableItem.getBooklet().getType();
        BookletType linkToType = outlineTreeModel.getBooklet().getType();
        
        if (linkableType.equals(linkToType)) {
            return false;
        }        

        TreePath treePath;

        //no mouse event: use the current selection
        if (me == null) {
            treePath = tree.getSelectionPath();
        } else {
            treePath = tree.getPathForLocation(me.getX(), me.getY());
        }

        if (treePath == null) {
            return false;
        }

        //get the icon the user is hovering over
        DefaultMutableTreeNode dmtn =
            (DefaultMutableTreeNode) treePath.getLastPathComponent();

        Object o = dmtn.getUserObject();

        if (o instanceof PageItem) {

            //Check to see if it's already linked
            if (((PageItem) o).getStudyLink() != null) {
                return false;
            }

            //not allowed to link a Thingy to a PageItem and vice versa
            if (o instanceof Thingy ^ linkableItem instanceof Thingy) {
                return false;
            } else {
                return true;
            }

        } else {
            return false;
        }
    }


    /**
     * Checks the mouse pointer's location in pages and whether a
     * link can be added to that object.
     *
     * The user can only add a link if
     * the page that pointer is pointing
     * to is in a different booklet type than the linkable item,
     * and the item type is the same.
     *
     * @param o The surface, or a PageItemComponent, or a TextboxPane
     * @return true to allow it, false to deny
     */
    public boolean isStudyLinkAllowed(Object o) {

        if (linkableItem == null) {
            return false;
        }

        Selnovik linkToBook = null; 

        Page p;
        Booklet b;

        //Depending on the object we're hovering over, we'll get
        //either the page item or the page itself;
        //one way or the other, we'll get the Selnovik
        boolean blnOkToLink = true;

        if (o instanceof Surface) {
            p = ((Surface) o).getPage();
            b = ((Surface) o).getPage()
                    .getBooklet();
            if (b != null) {
                linkToBook = b.getSelnoVik();
            }
        } else {

            PageItem po = null;

            if (o instanceof PageItemComponent) {
                po = ((PageItemComponent) o).getPageItem();
            } else if (o instanceof TextboxPane) {
                po = ((TextboxPane) o).getTextbox().getPageItem();
            }

            if (po == null) {
                return false;
            }
            
          //If it is a Thingy but contained in a group, use GroupThingy.
        	if (po instanceof Thingy && ((Thingy) po).getGroupThingy() != null)
        	{
        		po = ((Thingy) po).getGroupThingy();
        	}

            //Check if it is already linked
            if (po.getStudyLink() != null) {
                return false;
            }

            p = po.getPage();
            b = po.getBooklet();
            if (b != null) {
                linkToBook = b.getSelnoVik();
            }
            blnOkToLink =
                ((po.getStudyLink() == null) &&
                (!(po instanceof Thingy ^ linkableItem instanceof Thingy)));
        }

        // TODO - this only checks selnovik (not booklet) equality
        Selnovik linkableBook = linkableItem.getBooklet().getSelnoVik();
        //an item without a booklet cannot be linked
        if (linkToBook == null || !linkableBook.equals(linkToBook)) {
            return false;
        }

        BookletType linkableType = linkableItem.getBooklet().getType();
        BookletType linkToType = b.getType();
        
        if (linkableType.equals(linkToType)) {
            return false;
          
        }
        
        if (linkableItem instanceof Idea) {
        return ((p != null) &&
                (p.getPageType().isContentTypePage()) &&
                (blnOkToLink));
        }
        else { return ((!linkableType.equals(linkToType)) &&
                (blnOkToLink)); 
        }

    }

    /**
     * Finds the insert tool that corresponds to the type of the
     * linkable item.
     *
     * @return tool to use
     */
    public SurfaceTool detectLinkTool() {
        SurfaceTool tool = null;

        if (linkableItem instanceof Idea) {
            tool = SurfaceTool.INSERT_IDEA;
        } else if (linkableItem instanceof TextThingy) {
            tool = SurfaceTool.INSERT_TEXT;
        } else if (linkableItem instanceof ImageThingy) {
            tool = SurfaceTool.INSERT_IMAGE;
        } else if (linkableItem instanceof GraphicsThingy) {

            switch (((GraphicsThingy) linkableItem).getGraphicType()) {
                case 7:
                    tool = SurfaceTool.INSERT_LINE;
                    break;

                case 8:
                    tool = SurfaceTool.INSERT_RECTANGLE;
                    break;
                case 9:
                    tool = SurfaceTool.INSERT_OVAL;
                    break;
                default:
                    break;
            }
        } else if (linkableItem instanceof MediaThingy) {
            switch (((MediaThingy) linkableItem).getMediaType()) {
                case 1:
                    tool = SurfaceTool.INSERT_AUDIO;
                    break;
                case 2:
                    tool = SurfaceTool.INSERT_VIDEO;
                    break;
                default:
                    break;
            }
        } else {
            tool = SurfaceTool.INSERT_TEXT;
        }

        return tool;
    }


    /**
     * Checks to see if the linkable item is the same as the
     * one about to be deleted.
     *
     * If so, resets the Link tool data.
     *
     * @param pi deleted item
     */
    public void checkTool(PageItem pi) {

        if (linkableItem != null) {
            if (linkableItem.equals(pi)) {
                resetTool();
            }
        }

    }

    /**
     * Clears the linkable item and deactivates the study link tool
     * if it is the active one.
     */
    public void resetTool() {
        linkableItem = null;
        if (editor.getSurfaceManager().getActiveTool() != null) {
            if (
                    ((Object) editor.getSurfaceManager().getActiveTool()).equals(
                            SurfaceTool.STUDY_LINK)) {
                editor.setActiveTool(null);
            }
        }
    }

    /**
     * This method breaks the link between the linked items.  This
     * should be used any time we want to delete the reference to
     * a non-existent outline item, or delete the study guide item.
     * 
     *
     * @param pageItem  It could be a study guide item or outline item
     *
     * @return undo-able edit containing the original link information
     */
    public UndoableEdit breakLink(PageItem pageItem) {

        UndoableEdit ult = null;

        PageItem linked = pageItem.getStudyLink();

        if (linked != null) {
            linked.setStudyLink(null);
            pageItem.setStudyLink(null);
            PageItemComponent mediaComponent =
                editor.getSurfaceManager().getRenderedComponent(linked);
            if (mediaComponent != null) {
                ((Component) mediaComponent.getSurface()).repaint();
            }
            editor.getOutlineEditorTree(linked.getBooklet().isBook())
                .updateCellRenderers();
            ult = new StudyLinkEdit(editor, pageItem, linked, false);
        }

        return ult;
    }

}
