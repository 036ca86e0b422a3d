package sb.ui.editor.patternview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sb.editor.comp.PageItemComponent;
import sb.model.Page;
import sb.model.PageItem;
import sb.model.Selnovik;
import sb.model.Thingy;
import sb.ui.editor.Editor;
import sb.ui.surface.Renderer;
import sb.ui.surface.SwingSurface;

/**
 * The pattern view: the pages of the active book's content one below the other on {@link PatternViewSurface}s, the
 * text of linked boxes flowing through the whole view. It follows the {@link PatternViewModel}: a new book is
 * rendered anew, a new active item is scrolled into sight.
 */
public class PatternViewPanel extends JPanel implements ChangeListener {

    private final Editor editor;

    private final PatternRenderer renderer;

    private final JPanel pages = new JPanel();

    private final JScrollPane scroll;

    private final List<PatternViewSurface> surfaces = new ArrayList<PatternViewSurface>();

    private Selnovik shownBook;

    /**
     * Listens to the pattern view model from construction on; stateChanged ignores changes while
     * the editor is not in pattern view.
     */
    public PatternViewPanel(Editor editor) {
        super(new BorderLayout());
        this.editor = editor;
        renderer = new PatternRenderer(editor);
        pages.setLayout(new GridBagLayout());
        pages.setBackground(Color.gray);
        // The pages sit at NORTH of a holder so that they keep their preferred height and stay at
        // the top, instead of stretching over a short view.
        JPanel holder = new JPanel(new BorderLayout());
        holder.add(pages, BorderLayout.NORTH);
        scroll = new JScrollPane(holder);
        // One arrow or wheel step scrolls 16 pixels.
        scroll.getVerticalScrollBar().setUnitIncrement(16);
        add(scroll, BorderLayout.CENTER);
        editor.getPvModel().addChangeListener(this);
    }

    /**
     * @return the surfaces of the pages shown, empty while the view is not shown
     */
    public List<PatternViewSurface> getSurfaces() {
        return surfaces;
    }

    /**
     * Renders the pages of the book of the model.
     */
    public void render() {
        // Drops the surfaces of the previous book first, so their page item components are removed
        // before new ones are made.
        clear();
        shownBook = editor.getPvModel().getBook();
        if (shownBook == null) {
            return;
        }
        int row = 0;
        for (Page page : shownBook.getContent().getPages()) {
            PatternViewSurface surface = new PatternViewSurface(editor);
            surface.setPage(page);
            surfaces.add(surface);
            // One page per row, centred and at its own size; 2 pixels above and below leave a 4
            // pixel gray gap between pages.
            pages.add(surface, new GridBagConstraints(0, row++, 1, 1, 0, 0, GridBagConstraints.CENTER,
                    GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));
        }
        // Rendered only after every page has its surface, so that linked text can flow across all
        // of them.
        renderer.renderPages(surfaces);
        pages.revalidate();
        pages.repaint();
        // Deferred by showActiveItem, so it scrolls only once the new pages have been laid out.
        showActiveItem();
    }

    /**
     * Removes the pages shown.
     */
    public void clear() {
        for (SwingSurface surface : surfaces) {
            surface.removePageItemComponents();
        }
        surfaces.clear();
        pages.removeAll();
        // Null makes the next model change with a book render it anew.
        shownBook = null;
    }

    /**
     * The model changed: another book is rendered, another active item is scrolled to.
     */
    public void stateChanged(ChangeEvent e) {
        if (!editor.isPatternView()) {
            return;
        }
        // Books are compared by identity: only a different book object is rendered again.
        if (editor.getPvModel().getBook() != shownBook) {
            render();
        } else {
            showActiveItem();
        }
    }

    /**
     * Scrolls the active item of the model into sight; without one the page the layout view is turned to.
     */
    private void showActiveItem() {
        final PageItem item = editor.getPvModel().getActivePageItem();
        // Runs later so that the bounds of the surfaces are valid after revalidate; validate
        // forces the layout if it is still pending.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                pages.validate();
                if (item == null) {
                    // the west page of the spread, the east one if that is a cover
                    int index = Math.max(0, editor.getContentState().getWestPageIndex());
                    // Steps past a cover only when a next surface exists.
                    if (index + 1 < surfaces.size() && surfaces.get(index).getPage().getPageType().isCover()) {
                        index++;
                    }
                    // An index past the last page scrolls nowhere.
                    if (index < surfaces.size()) {
                        pages.scrollRectToVisible(surfaces.get(index).getBounds());
                    }
                    return;
                }
                // A Thingy gives its page through getPageSafe.
                Page page = (item instanceof Thingy) ? ((Thingy) item).getPageSafe() : item.getPage();
                for (PatternViewSurface surface : surfaces) {
                    if (surface.getPage() != null && surface.getPage().equals(page)) {
                        PageItemComponent pic = surface.findComponent(item);
                        Rectangle rect = surface.getBounds();
                        // Without a component for the item, the whole page is scrolled into sight.
                        if (pic != null) {
                            // The component's bounds are in its parent's coordinates;
                            // scrollRectToVisible on pages needs pages' coordinates, which the
                            // surface bounds already are.
                            rect = SwingUtilities.convertRectangle(((Component) pic).getParent(),
                                    ((Component) pic).getBounds(), pages);
                        }
                        pages.scrollRectToVisible(rect);
                        // Only the first surface of the item's page counts; an item on no shown
                        // page scrolls nothing.
                        return;
                    }
                }
            }
        });
    }

    /**
     * Renders all pages of the view together, so that linked text flows from page to page.
     */
    private static class PatternRenderer extends Renderer {

        PatternRenderer(Editor editor) {
            super(editor);
        }

        /**
         * Order matters: every page is filled, then boxes are linked across all pages, and only
         * then are the items laid out.
         */
        void renderPages(List<PatternViewSurface> surfaces) {
            for (PatternViewSurface surface : surfaces) {
                fill(surface);
            }
            linkTextboxes(surfaces.toArray(new SwingSurface[surfaces.size()]));
            for (PatternViewSurface surface : surfaces) {
                surface.layoutItems();
            }
        }
    }
}
