/*
 * Keeps an ordered run of Textbox components that share one ChainEditorPane, so one document flows
 * through them section by section. It also rewrites the links between the TextThingy objects
 * behind them. The array index of each Textbox is its order, and the same order walks the
 * TextThingy links from chainTop through getLinkChild; init turns those thingies' sizes into the
 * section sizes of the pane's LinkedBlockView. Caret events from the pane reach
 * updateActiveTextbox, which marks the box holding the caret active or turns the page to it. The
 * static unlink methods change parent/child links and collect undoable edits for them.
 */
package sb.ui.text.view;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

import sb.editor.comp.ChainEditorPane;
import sb.kit.XMLStyledDocument;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.ui.editor.Editor;
import sb.ui.textbox.Textbox;
import sb.ui.undo.TextEditsManager;
import sb.ui.undo.edits.link.LinkUnlinkTextboxEdit;
import sb.ui.undo.edits.link.UnlinkByDelete;
import sb.util.SBDocument;

public class Chain implements CaretListener {
    /**
     * Textboxes by order; entries may be null, and removeTail(0) sets the array itself to null.
     */
    protected Textbox[] list;
    protected ChainEditorPane editorPane;
    protected TextThingy chainTop;
    protected int lastCaretPos;
    /**
     * While true, caretUpdate does nothing; set around caret moves that must not change the active
     * box.
     */
    protected boolean ignoreCaretUpdate;
    /**
     * When false, a caret landing in a section whose box has no surface does not turn the page.
     */
    protected boolean navigationEnabled = true;

    /**
     * Null entries get no order or chain. The pane is sized and given its caret listener before
     * init builds the sections.
     */
    public Chain(Textbox[] list, ChainEditorPane editorPane, TextThingy chainTop) {
        this.list = list;
        for (int i = 0; i < list.length; i++) {
            if (list[i]!=null){
                list[i].setOrder(i);
                list[i].setChain(this);
            }
        }
        this.editorPane = editorPane;
        this.editorPane.setOpaque(false);
        this.editorPane.setChain(this);
        this.editorPane.addComponentListener(Textbox.scrollMarksListener); // add listener for scoll marks to display if they are needed when textbox is resized
        this.chainTop = chainTop;
        this.editorPane.setSize(1000,1000); // force layout in sections
        this.editorPane.addCaretListener(this);
        init();
    }

    public void init() {
        if (chainTop == null) return;
        // Sized to the list but filled only for as many thingies as the link chain holds; the
        // remaining entries stay 0.
        float[] widths = new float[list.length];
        float[] heights = new float[list.length];
        TextThingy thingy = chainTop;
        for (int i = 0; i < list.length; i++) {
            // Each section is 6 smaller than the thingy's inner width and height.
            widths[i] = getInnerWidth(thingy) - 6f;
            heights[i] = getInnerHeight(thingy) - 6f;
            thingy = thingy.getLinkChild();
            if (thingy == null) break;
        }
        // The first child of the root view must be a LinkedBlockView, or the cast throws.
        LinkedBlockView view = (LinkedBlockView) editorPane.getUI().getRootView(editorPane).getView(0);
        view.initSections(widths, heights);
    }

    public boolean isNavigationEnabled() {
        return navigationEnabled;
    }

    public void setNavigationEnabled(boolean navigationEnabled) {
        this.navigationEnabled = navigationEnabled;
    }

    /**
     * Scales the width by 72, then subtracts 3 and the border thickness plus one on each side.
     * Example: width 2.0 with line size 3 gives thickness 2+1=3, so 144 - 3 - 6 = 135.
     */
    public static int getInnerWidth(Thingy thingy) {
        if (thingy == null) return 0;
        int thickness = getBorderThickness(thingy) + 1;
        float w = thingy.getWidth();
        return Math.round(w * 72) - 3 - 2 * thickness;
    }

    /**
     * Like getInnerWidth but without the fixed 3; height 2.0 with no line style gives thickness
     * 0+1, so 144 - 2 = 142.
     */
    public static int getInnerHeight(Thingy thingy) {
        if (thingy == null) return 0;
        int thickness = getBorderThickness(thingy) + 1;
        float h = thingy.getHeight();
        return Math.round(h * 72) - 2 * thickness;
    }

    /**
     * Line size minus one, clamped at zero and rounded; sizes 0 and 1 both give 0, and 2.6 gives
     * 2.
     */
    public static int getBorderThickness(Thingy thingy){
        if (thingy == null || thingy.getLineStyle()==null) return 0;
        return Math.round(Math.max(0, thingy.getLineStyle().getSize() - 1));
    }

    public void deactivateAll() {
        if (list != null && list.length > 0) {
            for (int i = 0; i < list.length; i++) {
                if (list[i] != null) list[i].setActive(false);
            }
            // A single editor repaint covers all boxes; the editor is taken from the nearest box
            // with a surface, searching from order 0.
            Textbox textbox = list[getNearestVisible(0)];
            if (textbox != null && textbox.getEditor()!=null) {
                textbox.getEditor().repaint();
            }
        }
    }

    public void deactivateAllExcluding(Textbox tb) {
        if (list != null && list.length > 0) {
            for (int i = 0; i < list.length; i++) {
                if (list[i] != null && list[i]!=tb) list[i].setActive(false);
            }
            Textbox textbox = list[getNearestVisible(0)];
            if (textbox != null) textbox.getEditor().repaint();
        }
    }

    public void caretUpdate(CaretEvent e) {
        if (!ignoreCaretUpdate) updateActiveTextbox(e.getDot());
    }

    public void updateActiveTextbox(final int pos) {
        try {
            // The caret position is mapped against the pane's bounds moved to the origin, and the
            // bottom edge of that rectangle picks the section order.
            LinkedBlockView view = (LinkedBlockView) editorPane.getUI().getRootView(editorPane).getView(0);
            Rectangle editorRect = editorPane.getBounds();
            editorRect.x = 0;
            editorRect.y = 0;
            Rectangle r = view.superModelToView(pos, editorRect).getBounds();
            if (r==null) return;
            int y = (int) (r.y + r.height);
            int order = view.getOrder(y);
            // If the section's own box has no surface, the nearest box that has one supplies the
            // editor used to turn pages.
            final int visibleOrder = getNearestVisible(order);
            if (order == visibleOrder) {
                list[visibleOrder].setActive(true);
            } else {
                final Editor ed = list[visibleOrder].getEditor();
                if (navigationEnabled && ed!=null) {
                    final TextThingy targetThingy = getThingyByOrder(order);
                    final Textbox activeTb = getActiveTextbox();
                    // Caret events are muted before the deferred run, so the caret moves it makes
                    // do not re-enter this method.
                    ignoreCaretUpdate = true;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            int caretPos;
                            if (activeTb != null) {
                                // The active box's text is saved before the page turns and its
                                // caret position is carried over; without an active box the
                                // original position is used.
                                activeTb.saveTextToThingy();
                                caretPos = activeTb.getCaretPosition();
                            } else {
                                caretPos = pos;
                            }
                            if (targetThingy != null) ed.getPagesHandler().turn(targetThingy);
                            // at once and with the focus: the keys typed while the page turns go on into the text
                            Textbox tb = (Textbox) ed.getSurfaceManager().getRenderedComponent(targetThingy);
                            if (tb != null && tb.getChain() != null) {
                                // The position is clamped to the target document's length so it
                                // cannot pass the end.
                                tb.getChain().getEditorPane().setCaretPosition(
                                        Math.min(caretPos,
                                                tb.getChain().getEditorPane().getDocument().getLength()));
                                tb.getChain().getEditorPane().requestFocusInWindow();
                            }
                        }
                    });
                }
            }
            Textbox textbox = list[getNearestVisible(0)];
            if (textbox != null) textbox.getEditor().repaint();
            lastCaretPos = pos;
            // Pending text changes are accepted later on the event thread, through the pane's own
            // textbox editor if it has one, else through the nearest visible box's editor.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (editorPane.getTextbox() != null) {
                        editorPane.getTextbox().getEditor().getTextEditsManager().acceptChanges();
                    } else if (textbox!=null) {
                        textbox.getEditor().getTextEditsManager().acceptChanges();
                    }
                }
            });
        } catch (BadLocationException ex) {
            // A position outside the document is only logged; no box is activated and nothing is
            // repainted.
            ex.printStackTrace();
        }

    }

    /**
     * Follows link children order times from chainTop and returns null when the chain is shorter.
     * Example: order 0 gives chainTop and order 2 gives chainTop's child's child.
     */
    public TextThingy getThingyByOrder(int order) {
        TextThingy result = chainTop;
        for (int i = 0; i < order; i++) {
            if (result == null) return null;
            result = result.getLinkChild();
        }
        return result;
    }

    public ChainEditorPane getEditorPane() {
        return editorPane;
    }

    /**
     * Grows the array by one, puts tb at the new last order and rebuilds the sections for the
     * longer chain.
     */
    public void addTextbox(Textbox tb) {
        Textbox[] newList = new Textbox[list.length + 1];
        System.arraycopy(list, 0, newList, 0, list.length);
        list = newList;
        list[list.length - 1] = tb;
        list[list.length - 1].setOrder(list.length - 1);
        list[list.length - 1].setChain(this);
        init();
    }

    public Textbox getTextbox(int index) {
        return list[index];
    }

    /**
     * Compares by identity; returns -1 when tb is not in the list.
     */
    public int getIndex(Textbox tb) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] == tb) return i;
        }
        return -1;
    }

    /**
     * Searches down from order to 0 for a non-null box with a surface, then up from order+1; if
     * none is found, order comes back unchanged. Example: with three boxes where only index 2 has
     * a surface, order 0 gives 2. order must be below list.length.
     */
    public int getNearestVisible(int order) {
        for (int i = order; i >= 0; i--) {
            if (list[i] != null && list[i].getSurface() != null) return i;
        }
        for (int i = order + 1; i < list.length; i++) {
            if (list[i] != null && list[i].getSurface() != null) return i;
        }
        return order;
    }

    public int getSize() {
        return list.length;
    }

    public Textbox getActiveTextbox() {
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                if (list[i] != null && list[i].isActive()) return list[i];
            }
        }
        return null;
    }

    public void removeTail(int index) {
        // Text edit recording is switched off through the shared static flag for the whole
        // removal.
        TextEditsManager.ignoreTextEdits = true;
        if (list != null && list.length > 0) {
            for (int i = index + 1; i < list.length; i++) {
                if (list[i] != null) {
                    // Each box past index leaves the chain, gets its own text pane back in its
                    // scroll viewport and reloads its text.
                    list[i].setOrder(0);
                    list[i].setChain(null);
                    list[i].getScroll().getViewport().add(list[i].getTextPane());
                    list[i].getScroll().getViewport().revalidate();
                    list[i].refreshText();
                }
            }
            Textbox textbox = list[getNearestVisible(0)];
            if (textbox != null) textbox.getEditor().repaint();
            // Removing from 0 dissolves the chain: the first box is detached too, and list and
            // chainTop are cleared.
            if (index == 0) {
                list[0].setOrder(0);
                list[0].setChain(null);
                list[0].getScroll().getViewport().add(list[0].getTextPane());
                list[0].getScroll().getViewport().revalidate();
                list[0].refreshText();
                list = null;
                chainTop = null;
            } else {
                // The new length counts TextThingy links from chainTop, so the links after the
                // kept part must already be cut for the array to shrink; the whole document is
                // then refreshed.
                Textbox[] newList = new Textbox[recalculateListLength()];
                System.arraycopy(list, 0, newList, 0, newList.length);
                list = newList;
                init();
                ( (XMLStyledDocument) editorPane.getDocument()).refresh(0, editorPane.getDocument().getLength());
            }
        }
        TextEditsManager.ignoreTextEdits = false;
    }

    /**
     * Truncates the array to the boxes before tb without detaching the dropped boxes; nothing
     * happens unless tb sits at index 2 or later.
     */
    public void removeTail(Textbox tb) {
        int index = -1;
        for (int i = 0; i < list.length; i++) {
            if (list[i] == tb) {
                index = i;
                break;
            }
        }
        if (index > 1) {
            TextEditsManager.ignoreTextEdits = true;
            Textbox[] newList = new Textbox[index];
            System.arraycopy(list, 0, newList, 0, newList.length);
            list = newList;
            init();
            ( (XMLStyledDocument) editorPane.getDocument()).refresh(0, editorPane.getDocument().getLength());
            TextEditsManager.ignoreTextEdits = false;
        }
    }

    protected int recalculateListLength() {
        int res = 0;
        // Counts chainTop and every link child after it; 0 when chainTop is null.
        for (TextThingy thingy = chainTop; thingy != null; thingy = thingy.getLinkChild()) { res++; }
        return res;
    }

    public void selectAll() {
        // Caret events are muted during selectAll so the selection does not switch the active box.
        ignoreCaretUpdate = true;
        editorPane.selectAll();
        if (list != null && list.length > 0) {
            Textbox textbox = list[getNearestVisible(0)];
            if (textbox != null) {
                // In full screen the full-screen window is repainted instead of the editor.
                if (textbox.getEditor().isFullScreen()) textbox.getEditor().getFullScreenWindow().repaint();
                else
                    textbox.getEditor().repaint();
            }
        }
        ignoreCaretUpdate = false;
    }

    public boolean isIgnoreCaretUpdate() {
        return ignoreCaretUpdate;
    }

    public void setIgnoreCaretUpdate(boolean value) {
        ignoreCaretUpdate = value;
    }

    /**
     * x is always 0; width and height stay 0 when the view has no fixed size for this index.
     */
    public Rectangle getTextboxBounds(int index) {
        Rectangle result = new Rectangle();
        LinkedBlockView bv = (LinkedBlockView) editorPane.getUI().getRootView(editorPane).getView(0);
        result.y = (int) bv.getSectionStart(index);
        if (bv.fixedHeights != null && bv.fixedHeights.length > index) {
            result.height = (int) bv.fixedHeights[index];
            result.width = (int) bv.fixedWidths[index];
        }
        return result;
    }

    /**
     * Repaints every box, then the editor once through the nearest visible box.
     */
    public void updateChain() {
        int size = getSize();
        for (int i = 0; i < size; i++) {
            Textbox link = getTextbox(i);
            if (link != null) link.repaint();
        }
        if (list != null && list.length > 0) {
            Textbox textbox = list[getNearestVisible(0)];
            if (textbox != null) textbox.getEditor().repaint();
        }
    }

    /**
     * Same as the three-argument form with mergeChain true.
     */
    public static java.util.List<UndoableEdit> unlinkThingy(Editor editor, TextThingy thingy) {
        return unlinkThingy(editor, thingy, true);
    }

    /**
     * Walks from thingy down its link children while the current one has a child; thingy must not
     * be null. The first rendered textbox met ends the walk and the method returns. The result is
     * empty when thingy has no link child.
     */
    public static java.util.List<UndoableEdit> unlinkThingy(Editor editor, final TextThingy thingy, boolean mergeChain) {
        List<UndoableEdit> deeds = new ArrayList<UndoableEdit>(0);
        TextThingy child;
        for (TextThingy currentThingy = thingy; currentThingy.getLinkChild() != null; currentThingy = child) {
            Textbox tb = (Textbox) editor.getSurfaceManager().getRenderedComponent(currentThingy);
            if (tb != null) {
                // A starting thingy with both a parent and a child is taken out of the middle, and
                // its neighbours are joined.
                if (mergeChain && thingy.getLinkParent() != null && thingy.getLinkChild() != null) {
                    unlinkWithMerge(thingy, deeds, editor);
                } else {
                    // Links past the starting thingy lose their parent and get a fresh document,
                    // so they no longer show the chain's text.
                    if(!currentThingy.equals(thingy)) {
                      currentThingy.setLinkParent(null);
                      tb.getTextPane().setDocument(new SBDocument());
                    }
                    tb.unlink(false);
                }
                // Edits recorded in the active undo manager's cache during the unlink are moved
                // into the result, and the cache is cleared.
                deeds.addAll(editor.getEditorUndoManager().getActiveManager().getCache());
                editor.getEditorUndoManager().getActiveManager().clearCache();
                return deeds;
            } else {
                if (mergeChain && thingy.getLinkParent() != null && thingy.getLinkChild() != null) {
                    unlinkWithMerge(thingy, deeds, editor);
                    deeds.addAll(editor.getEditorUndoManager().getActiveManager().getCache());
                    editor.getEditorUndoManager().getActiveManager().clearCache();
                    return deeds;
                } else {
                    // With no rendered box, each link is cut and recorded one at a time, and the
                    // walk continues from the child. Example: A→B→C with none rendered and
                    // mergeChain false yields two edits, A–B and B–C.
                    child = currentThingy.getLinkChild();
                    TextThingy[] links = {currentThingy, child};
                    deeds.add(new LinkUnlinkTextboxEdit(editor, links, false));
                    currentThingy.setLinkChild(null);
                    child.setLinkParent(null);
                    Textbox tbChild = (Textbox) editor.getSurfaceManager().getRenderedComponent(child);
                    if (tbChild != null) tbChild.getTextPane().setDocument(new SBDocument());
                }
            }
        }
        return deeds;
    }

    /**
     * Both link pairs are read and recorded before the links are rewritten, because afterwards
     * thingy has neither a parent nor a child.
     */
    private static void unlinkWithMerge(TextThingy thingy, List<UndoableEdit> deeds, Editor editor) {
        TextThingy[] chainMembers = new TextThingy[2];
        chainMembers[0] = thingy;
        chainMembers[1] = thingy.getLinkChild();
        deeds.add(new LinkUnlinkTextboxEdit(editor, chainMembers, false));
        chainMembers = new TextThingy[2];
        chainMembers[0] = thingy.getLinkParent();
        chainMembers[1] = thingy;
        deeds.add(new LinkUnlinkTextboxEdit(editor, chainMembers, false));
        thingy.getLinkParent().setLinkChild(thingy.getLinkChild());
        thingy.getLinkChild().setLinkParent(thingy.getLinkParent());
        thingy.setLinkParent(null);
        thingy.setLinkChild(null);
    }

    /**
     * Returns null when thingy is not linked. A middle thingy is cut out and its neighbours are
     * joined, as in unlinkWithMerge, with both edits collected in an UnlinkByDelete.
     */
    public static CompoundEdit unlinkTextbox(Editor editor, TextThingy thingy) {
        CompoundEdit unlinkEdit = null;
        if (thingy.isLinked()) {
            if (thingy.getLinkParent() != null && thingy.getLinkChild() != null) {
                unlinkEdit = new UnlinkByDelete();
                TextThingy[] chainMembers = new TextThingy[2];
                chainMembers[0] = thingy;
                chainMembers[1] = thingy.getLinkChild();
                unlinkEdit.addEdit(new LinkUnlinkTextboxEdit(editor, chainMembers, false));
                chainMembers = new TextThingy[2];
                chainMembers[0] = thingy.getLinkParent();
                chainMembers[1] = thingy;
                unlinkEdit.addEdit(new LinkUnlinkTextboxEdit(editor, chainMembers, false));
                thingy.getLinkParent().setLinkChild(thingy.getLinkChild());
                thingy.getLinkChild().setLinkParent(thingy.getLinkParent());
                thingy.setLinkParent(null);
                thingy.setLinkChild(null);
            } else {
                List<UndoableEdit> unlinkDeeds;
                // Here thingy has at most one neighbour. A tail is unlinked from its parent onward
                // with merging off, and a head is unlinked from itself onward.
                if (thingy.getLinkParent() != null) {
                    unlinkDeeds = unlinkThingy(editor, thingy.getLinkParent(), thingy.getLinkChild()!=null);
                } else {
                    unlinkDeeds = unlinkThingy(editor, thingy);
                }
                if (unlinkDeeds != null) {
                    unlinkEdit = new UnlinkByDelete();
                    for (UndoableEdit unlinkDeed : unlinkDeeds) {
                        unlinkEdit.addEdit(unlinkDeed);
                    }
                }
            }
        }
        return unlinkEdit;
    }
}
