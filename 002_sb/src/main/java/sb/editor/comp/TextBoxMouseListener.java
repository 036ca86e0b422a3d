/*
 * Mouse handling for textboxes on the surface. On press and release the listener first finds the
 * target Textbox, either from the event source or from the first selected text thingy. It then
 * applies the highlight tool to the selection, forwards the event to the surface, and on Mac opens
 * the context menu if the event is a popup trigger. A click ends any running outline-tree edit.
 * Mouse movement updates the tooltip from the text under the pointer. Drags are forwarded to the
 * surface.
 */
package sb.editor.comp;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JPopupMenu;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.log4j.Logger;

import sb.biz.DrmManager;
import sb.model.Selnovik;
import sb.model.TextThingy;
import sb.ui.cutpaste.CutCopyUtils;
import sb.ui.editor.Editor;
import sb.ui.editor.outline.OutlineEditorTree;
import sb.ui.editor.toolbar.FormattingToolBar;
import sb.ui.surface.SelectionModel;
import sb.ui.textbox.Textbox;
import sb.util.Platform;
import sb.util.SBDocument;
import sb.util.SBEditorKit;
import sb.widget.ColorStripeIcon;

public class TextBoxMouseListener extends PageItemComponentListener implements MouseMotionListener
{
    private final Editor editor;

    public TextBoxMouseListener(final Editor editor)
    {
        this.editor = editor;
    }

    public void mouseDragged(MouseEvent e)
    {
        PageItemComponentListener.dispatchToSurface(e);
    }

    /**
     * Only BaseTextboxEditorPane sources are handled. The pointer is mapped to a document offset,
     * and the pane's tip for that offset becomes the tooltip; a null or empty tip clears it.
     */
    public void mouseMoved(MouseEvent me)
    {
        if (me.getSource() instanceof BaseTextboxEditorPane)
        {
            BaseTextboxEditorPane tp = (BaseTextboxEditorPane) me.getSource();
            String tip = tp.getTip(tp.viewToModel(me.getPoint()));

            if (tip != null && tip.length() > 0) {
                tp.setToolTipText(tip);
            } else {
                tp.setToolTipText(null);
            }
            PageItemComponentListener.dispatchToSurface(me);

            return;
        }
    }

    public void mouseClicked(MouseEvent me)
    {
        Logger.getLogger("surface.click").debug("TextBoxMouseListener.mouseClicked: "+me.getPoint());
        if (!(me.getSource() instanceof BaseTextboxEditorPane))
        {
            return;
        }

        // Stops editing in both outline trees, the one fetched with true and the one fetched with
        // false, but only while an active book exists and is unpublished. The second tree may be
        // absent.
        Selnovik selnovik = editor.getActiveBook();
        if (selnovik != null && !selnovik.isPublished()) {
            OutlineEditorTree outlineTree = editor.getEditorTabPane().getOutlineEditorTree(true);
            if (outlineTree.isEditing()) {
                outlineTree.stopEditing();
            }
            outlineTree = editor.getEditorTabPane().getOutlineEditorTree(false);
            if (outlineTree != null && outlineTree.isEditing()) {
                outlineTree.stopEditing();
            }
        }
    }

    public void mousePressed(MouseEvent me)
    {
        // Lookup order: a BaseTextboxEditorPane source gives its textbox through TextboxPane; a
        // Textbox source is used as it is; otherwise the first selected item is used if it is a
        // text thingy. If none of these match, the event is neither highlighted nor forwarded.
        Textbox target = null;
        if (me.getSource() instanceof BaseTextboxEditorPane)
        {
            target = ((TextboxPane) me.getSource()).getTextbox();
        }
        else if (me.getSource() instanceof Textbox)
        {
            target = (Textbox)me.getSource();
        }
        else if (editor.getSelectionModel().get(0) instanceof TextThingy)
        {
            TextThingy textThingy = (TextThingy)editor.getSelectionModel().get(0);
            target = (Textbox)editor.getSurfaceManager().getRenderedComponent(textThingy);
        }
        else
        {
            return;
        }

        // The highlight works on the selection as it stands before the surface receives the event.
        handleHighlight(target);

        super.mousePressed(me);

        // The popup trigger is checked on both press and release, since AWT may report it on
        // either one.
        if (Platform.isMac() && me.isPopupTrigger())
        {
            showPopupMacHack(me, target);
        }
    }

    /**
     * Same as mousePressed: the same target lookup, highlight and Mac popup check, with the
     * release forwarded through the superclass.
     */
    public void mouseReleased(MouseEvent me)
    {
        Textbox target;
        if (me.getSource() instanceof BaseTextboxEditorPane)
        {
            target = ((TextboxPane)me.getSource()).getTextbox();
        }
        else if (me.getSource() instanceof Textbox)
        {
            target = (Textbox)me.getSource();
        }
        else if (editor.getSelectionModel().get(0) instanceof TextThingy)
        {
            TextThingy textThingy = (TextThingy)editor.getSelectionModel().get(0);
            target = (Textbox)editor.getSurfaceManager().getRenderedComponent(textThingy);
        }
        else
        {
            return;
        }

        handleHighlight(target);
        super.mouseReleased(me);

        if (Platform.isMac() && me.isPopupTrigger())
        {
            showPopupMacHack(me, target);
        }
    }

    /**
     * Selects the textbox if needed and shows its context menu on Mac.
     */
    protected void showPopupMacHack(MouseEvent me, Textbox target)
    {
        TextThingy textThingy = target.getTextThingy();
        boolean editable = DrmManager.isEditable(textThingy);

        // Selection events are turned off while this box is selected and all others are
        // deselected, so listeners do not see the halfway state. They are turned back on
        // afterwards.
        if (!target.isSelected())
        {
            SelectionModel selectionModel = target.getEditor().getSelectionModel();
            selectionModel.setDisableEvents(true);
            selectionModel.select(textThingy, target.getSurface().getPage(), editable);
            selectionModel.deselectAllExcluding(textThingy, target.getSurface().getPage());
            selectionModel.setDisableEvents(false);
        }

        JPopupMenu popupMenu;
        // When text is selected, the highlighted-text menu is shown; otherwise the general text
        // popup is shown.
        if (CutCopyUtils.isTextSelected(editor, textThingy))
        {
            popupMenu = getHilightedTextPopup(target, editable);
        }
        else
        {
            popupMenu = editor.getPopupManager().getTextPopup(textThingy, editable, false);
        }

        popupMenu.show(target, me.getX(), me.getY());
    }

    protected JPopupMenu getHilightedTextPopup(Textbox textbox, boolean editable)
    {
        // All three flags start false and stay false when the selection is null or only
        // whitespace, or when the thingy has no book. wl and kw tell whether the selected text is
        // one of the book's weblinks or keywords. pn tells whether a page-numbering element sits
        // at the caret.
        boolean wl = false;
        boolean kw = false;
        boolean pn = false;
        String selectedText = textbox.getSelectedText();

        if (selectedText != null && selectedText.trim().length() > 0)
        {
            Selnovik selnovik = textbox.getTextThingy().getBook();
            if (selnovik != null)
            {
                wl = selnovik.isWeblink(selectedText);
                kw = selnovik.isKeyword(selectedText);
                SBDocument doc = textbox.getDocument();
                pn = doc.getPageNumberingElement(textbox.getCaretPosition()) != null;
            }
        }

        return editor.getPopupManager().getHilightedTextPopup(textbox.getTextThingy(), wl, kw, pn, editable, editor.isPatternView());
    }

    protected void handleHighlight(Textbox target)
    {
        FormattingToolBar toolbar = editor.getFormattingToolBar();

        // Acts only while the highlight button is toggled on.
        if (toolbar.getHighlightButton().isSelected()){
            ColorStripeIcon hbutton = (ColorStripeIcon) toolbar.getHighlightButton().getIcon();

            // If the highlight color differs from the font color button's background, that color
            // is applied as background. If the two colors match, the other branch removes the
            // background from the selection instead.
            if (!hbutton.getColor().equals(toolbar.getFontColorButton().getBackground())){

                String text = target.getSelectedText();
                if (text != null && text.length() > 0) {

                    Color highlight = hbutton.getColor();

                    MutableAttributeSet attr = new SimpleAttributeSet();
                    StyleConstants.setBackground(attr, highlight);

                    SBDocument doc = target.getDocument();
                    SBEditorKit kit = (SBEditorKit) target.getEditorKit();
                    int start = target.getSelectionStart();
                    int end = target.getSelectionEnd();
                    // An empty range skips the document change, but the input attributes below are
                    // still updated.
                    if (start != end) {
                        doc.setCharacterAttributes(start, end - start,
                                attr, false);
                    }
                    // Adding the color to the input attributes makes newly typed text carry the
                    // same background.
                    MutableAttributeSet inputAttributes = kit.getInputAttributes();
                    inputAttributes.addAttributes(attr);

                    // The styled text is saved back to the thingy, and the change is recorded as a
                    // Background operation.
                    target.saveTextToThingy();

                    editor.getTextEditsManager().addOperation(StyleConstants.Background);
                }
            } else if (editor.getActiveTextbox()!=null){
                String text = target.getSelectedText();
                if (text != null && text.length() > 0) {
                    SBDocument doc = target.getDocument();
                    int start = target.getSelectionStart();
                    int end = target.getSelectionEnd();
                    doc.removeCharacterAttribute(start, end - start,
                            StyleConstants.Background);
                    editor.getTextEditsManager().addOperation(StyleConstants.Background);

                }
            }
        }
    }
}
