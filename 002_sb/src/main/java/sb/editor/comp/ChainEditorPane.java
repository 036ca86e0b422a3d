/*
 * Edits a chain of linked textboxes, tying editor-wide state to focus and forwarding mouse input
 * to the surface that holds the active textbox. When focus arrives, the chain's active textbox
 * becomes the editor's active one. A later event-queue task then enables formatting actions and
 * loads the formatting toolbar from the input attributes. Losing focus disables those actions and,
 * when the loss is permanent, accepts pending text edits. One static adapter sends presses and
 * popup releases to the surface and ignores caret updates on the chain between press and release,
 * while painting can be clipped to a single section of the linked block view.
 */
package sb.editor.comp;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyledEditorKit;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import sb.biz.DrmManager;
import sb.model.PageItem;
import sb.model.Selnovik;
import sb.ui.cutpaste.CutCopyUtils;
import sb.ui.editor.Editor;
import sb.ui.editor.outline.OutlineEditorTree;
import sb.ui.surface.BookletPageSurface;
import sb.ui.surface.StudyGuideSurface;
import sb.ui.surface.Surface;
import sb.ui.text.view.Chain;
import sb.ui.text.view.LinkedBlockView;
import sb.ui.textbox.Textbox;

public class ChainEditorPane extends BaseTextboxEditorPane implements FocusListener, MouseMotionListener {

    /**
     * Only stored and returned here; defaults to true.
     */
    protected boolean needControlPoints = true;

    protected Chain chain;
    /**
     * One adapter instance is shared by every pane; it finds its pane from the event source, so it
     * keeps no per-pane state.
     */
    static final MouseAdapter ma = new ChainMouseAdapter();
    protected boolean isPrintable;
    /**
     * Index of the single section to paint; -1 (the default) or the chain's last index means the
     * whole pane is painted, see paint.
     */
    private int visibleSection = -1;

    /**
     * Creates a pane that is not printable.
     */
    public ChainEditorPane(Editor editor) {
        this(editor, false);
    }

    /**
     * Registers the shared adapter for presses and releases, and this pane itself for focus and
     * motion events.
     */
    public ChainEditorPane(Editor editor, boolean printable) {
        super(editor);
        this.isPrintable = printable;
        addMouseListener(ma);
        addFocusListener(this);
        addMouseMotionListener(this);
    }

    public boolean isPrintable() {
        return isPrintable;
    }

    public boolean isNeedControlPoints() {
        return needControlPoints;
    }

    public void setNeedControlPoints(boolean value) {
        this.needControlPoints = value;
    }

    public Chain getChain() {
        return chain;
    }

    public void setChain(Chain newChain) {
        this.chain = newChain;
    }

    /**
     * Skips scrolling when the requested rectangle lies outside the active textbox's slot. With
     * active box bounds y=100 and height=50: a request ending at y 90 is dropped because the box
     * starts below it. A request ending at 140 scrolls, because 100+50-3=147 is not below 140. A
     * request ending at 150 is dropped unless the box is the chain's last.
     */
    @Override
    public void scrollRectToVisible(Rectangle aRect) {
        if (chain != null) {
            Textbox active = chain.getActiveTextbox();
            if (active != null) {
                int ind = chain.getIndex(active);
                // A textbox that the chain cannot find gives a negative index, and nothing is
                // scrolled.
                if (ind < 0) {
                    return;
                }
                Rectangle bounds = chain.getTextboxBounds(ind);
                if (bounds.y > aRect.y + aRect.height) {
                    return;
                }
                if (bounds.y + bounds.height - 3 < aRect.y + aRect.height && ind < chain.getSize() - 1) {
                    return;

                }
            }
        }
        super.scrollRectToVisible(aRect);
    }

    /**
     * Assumes a chain has been set, since getChain() is dereferenced directly; the action and
     * toolbar updates run in a later event-queue task, after this handler returns.
     */
    public void focusGained(FocusEvent e) {
        editor.setActiveTextbox(getChain().getActiveTextbox());
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                Selnovik selnovik = editor.getActiveBook();
                if (selnovik != null) {
                    // In layout view, formatting is enabled when the active book is unpublished
                    // and DRM-editable. In other views, justify, cut and copy are enabled only
                    // when the focused textbox's own book is editable and is also the active book.
                    if (editor.isLayoutView()) {
                        if (!selnovik.isPublished() && DrmManager.isEditable(selnovik)) {
                            editor.getActionManager().getJustifyAlign().setEnabled(true);
                            editor.getEditorStateManager().setFormattingEnabled(true);
                        }
                    } else {
                        Selnovik parentSelnovik = getTextbox().getTextThingy().getBook();
                        boolean editable = !parentSelnovik.isPublished() && DrmManager.isEditable(parentSelnovik);
                        if (editable && selnovik.equals(parentSelnovik)) {
                            editor.getActionManager().getJustifyAlign().setEnabled(true);
                            editor.getActionManager().getCut().setEnabled(true);
                            editor.getActionManager().getCopy().setEnabled(true);
                        }
                    }
                    // Refreshes the text edit context and its baseline content, then pushes the
                    // kit's current input attributes into both the character and paragraph
                    // controls.
                    editor.getTextEditsManager().updateContext(false);
                    editor.getTextEditsManager().updateOriginalContent();
                    MutableAttributeSet attrs = ((StyledEditorKit) getEditorKit()).getInputAttributes();
                    editor.getFormattingToolBar().setCharacterAttributes(attrs);
                    editor.getFormattingToolBar().setParagraphAttributes(attrs);
                    // The repaint is queued one pass later still; the owning surface is repainted
                    // when there is one, otherwise only this pane.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            if (getSurface() != null) {
                                ((Component)getSurface()).repaint();
                            } else {
                                repaint();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Justify is disabled and the character controls are cleared on every focus loss, temporary or
     * not. Cut and copy are disabled only in pattern view, and only when no text stays selected in
     * the textbox.
     */
    public void focusLost(FocusEvent e) {
        editor.getActionManager().getJustifyAlign().setEnabled(false);
        if (editor.isPatternView() && !CutCopyUtils.isTextSelected(editor, getTextbox())) {
            editor.getActionManager().getCut().setEnabled(false);
            editor.getActionManager().getCopy().setEnabled(false);
        }
        editor.getFormattingToolBar().setCharacterAttributes(null);
        // Permanent losses commit pending text edits. Formatting stays enabled when focus moved
        // into the editor field of the font size or font name combo, so those controls remain
        // usable.
        if (!e.isTemporary()) {
            Component opp = e.getOppositeComponent();
            if (opp != editor.getFormattingToolBar().getFontSizeCombo().getEditor().getEditorComponent() &&
                    opp != editor.getFormattingToolBar().getFontNameCombo().getEditor().getEditorComponent()) {

                editor.getEditorStateManager().setFormattingEnabled(false);
            }

            editor.getTextEditsManager().acceptChanges();

            // In layout view the active textbox is repainted, and alignment is switched off when
            // its text item has no book.
            if (editor.isLayoutView()) {
                final Textbox textbox = getChain().getActiveTextbox();
                if (textbox != null) {
                    textbox.repaint();
                    if (textbox.getTextThingy().getBook() == null) {
                        editor.getActionManager().setAlign(false);
                    }
                }
            }
        }
        editor.getActionManager().getJustifyAlign().setEnabled(false);
        editor.getFormattingToolBar().resetParagraphAttributes();
    }

    /**
     * Drags are passed to the surface through PageItemComponentListener.
     */
    public void mouseDragged(MouseEvent e) {
        PageItemComponentListener.dispatchToSurface(e);
    }

    /**
     * Booklet page surfaces update the main editor's rulers only in layout view, while study guide
     * surfaces update the study guide panel's rulers in any view; both update the status bar. The
     * cursor update and surface dispatch happen even when no textbox is active.
     */
    public void mouseMoved(MouseEvent e) {
        if (getChain().getActiveTextbox() != null) {
            Surface surface = getChain().getActiveTextbox().getSurface();
            if (surface instanceof BookletPageSurface  && editor.isLayoutView()) {
                editor.getHorizontalRuler().mouseMoved(e);
                editor.getVerticalRuler().mouseMoved(e);
                editor.getStatusBar().mouseMoved(e);
            } else if (surface instanceof StudyGuideSurface) {
                editor.getStudyGuidePanel().getHorizontalRuler().mouseMoved(e);
                editor.getStudyGuidePanel().getVerticalRuler().mouseMoved(e);
                editor.getStatusBar().mouseMoved(e);
            }
        }
        handleCursor(e);
        PageItemComponentListener.dispatchToSurface(e);
    }

    /**
     * Repaints every textbox in the chain, skipping null slots; requires a chain to be set.
     */
    public void updateChain() {
        int size = chain.getSize();
        for (int i = 0; i < size; i++) {
            Textbox link = chain.getTextbox(i);
            if (link != null) {
                link.repaint();
            }
        }
    }
    
    /**
     * Returns null when no chain is set; otherwise the active textbox, or else the chain's textbox
     * at the index returned by getNearestVisible(0).
     */
    public Textbox getTextbox() {
        if (chain == null) {
            return null;
        }

        if (chain.getActiveTextbox() != null) {
            return chain.getActiveTextbox();
        }

        return chain.getTextbox(chain.getNearestVisible(0));
    }

    /**
     * Clips only when a section is selected and it is not the chain's last. With 3 boxes,
     * visibleSection 0 or 1 is clipped, while 2 or -1 paints everything. The previous clip is
     * restored so later painting on the same Graphics is unaffected.
     */
    @Override
    public void paint(Graphics g) {
        if (getVisibleSection() >= 0 && getVisibleSection() != getChain().getSize() - 1) {
            Shape oldClip = g.getClip();
            g.setClip(getSectionClip());
            super.paint(g);
            g.setClip(oldClip);
        } else {
            super.paint(g);
        }
    }

    /**
     * Expects the root view's first child to be a LinkedBlockView. The section start, and the
     * fixed height when one exists, are scaled by the view zoom; without fixed heights the pane
     * height is used. Example: border thickness 2, section start 100 at zoom 1.5 and fixed height
     * 40 give y=3+2+150=155 and height 60-1=59.
     */
    private Rectangle getSectionClip() {
        int thickness = 0;
        thickness += Chain.getBorderThickness(getTextbox().getThingy());
        LinkedBlockView view = (LinkedBlockView) getUI().getRootView(this).getView(0);
        float y = view.getSectionStart(getVisibleSection()) * (float) view.getZoom();
        float h;
        if (view.getFixedHeights() != null) {
            h = view.getFixedHeights()[getVisibleSection()] * (float) view.getZoom();
        } else {
            h = getHeight();
        }

        Rectangle clip = new Rectangle(1, 3 + thickness + (int) y, getWidth() - thickness - 2, (int) h - 1);
        return clip;
    }

    public int getVisibleSection() {
        return visibleSection;
    }

    public void setVisibleSection(int visibleSection) {
        this.visibleSection = visibleSection;
    }

    /**
     * Caret updates on the chain are ignored from a press until its release. A press on an
     * editable textbox is redispatched to that textbox's surface component.
     */
    public static class ChainMouseAdapter extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            ChainEditorPane edit = (ChainEditorPane) e.getSource();
            edit.getChain().setIgnoreCaretUpdate(true);

            Textbox textBox = edit.getTextbox();
            if (textBox != null && textBox.isEditable()) {
                ((Component) textBox.getSurface()).dispatchEvent(e);
            }
        }

        /**
         * Handles sources that are not a pane. For those, a popup trigger over an outline tree
         * node whose user object is a PageItem shows that item's popup at the click point.
         */
        public void mouseReleased(MouseEvent e) {
            ChainEditorPane edit = null;
            if (e.getSource() instanceof ChainEditorPane) {
                edit = (ChainEditorPane) e.getSource();
            }

            // On a pane, popup triggers go to the active textbox's surface when that box is
            // editable.
            if (e.isPopupTrigger()) {
                if (edit != null) {
                    Textbox tb = edit.getTextbox();
                    if (tb.isEditable()) {
                        ((Component) tb.getSurface()).dispatchEvent(e);
                    }
                } else {
                    if (e.getComponent() instanceof OutlineEditorTree) {
                        OutlineEditorTree tree = (OutlineEditorTree) e.getComponent();
                        TreePath tp = tree.getPathForLocation(e.getX(), e.getY());
                        Editor editor = tree.getEditor();
                        if (tp != null) {
                            Object obj = ((DefaultMutableTreeNode) tp.getLastPathComponent()).getUserObject();
                            if (obj instanceof PageItem) {
                                PageItem pageItem = (PageItem) obj;
                                boolean editable = !DrmManager.isEditable(pageItem);
                                JPopupMenu popup = editor.getPopupManager().getPopup(pageItem, editable, true);
                                if (popup != null) {
                                    popup.show(e.getComponent(), e.getX(), e.getY());
                                }
                            }
                        }
                    }
                }
            }

            // Caret updates are re-enabled only when the source was a pane, ending the suppression
            // begun in mousePressed.
            if (edit != null) {
                edit.getChain().setIgnoreCaretUpdate(false);
            }
        }

        /**
         * Maps a point to a model offset through this pane's LinkedBlockView, passing the bounds
         * of the editor pane that belongs to the textbox's chain.
         */
        private static int getClickCaretPosition(ChainEditorPane edit, Textbox tb, Point p) {
            LinkedBlockView bv = (LinkedBlockView) edit.getUI().getRootView(edit).getView(0);

            return bv.viewToModel(p.x, p.y, tb.getChain().getEditorPane().getBounds());
        }
    }
}
