package sb.biz;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import sb.editor.comp.PageItemComponent;
import sb.editor.comp.ThingyComponentImpl;
import sb.model.Booklet;
import sb.model.GraphicsThingy;
import sb.model.Page;
import sb.model.PageItem;
import sb.model.Selnovik;
import sb.model.Thingy;
import sb.ui.editor.BookletState;
import sb.ui.editor.Editor;
import sb.ui.surface.SelectionModel;
import sb.ui.surface.StudyGuideSurface;
import sb.ui.surface.SurfaceManager;
import sb.ui.surface.TableTopSurface;
import sb.util.comparator.ZOrderComparator;

/**
 * A helper class to handle z-ordering of thingies.
 */
public class ZOrderHandler {

    private final Editor editor;

    public ZOrderHandler(Editor editor) {
        this.editor = editor;
    }

    /**
     * Reorder thingies by changing it's z values. The list of thingies passed
     * specify which thingies must be moved.
     *
     * @param selection a list of thingies to order by z value
     * @param direction <i>true</i> for forward, <i>false</i> for backward.
     * @param toFront   <i>true</i> for send to front if <code>direction</code> is
     *                  <i>true</i> or send to back if <code>(direction == false)</code>.
     */
    public void reorder(List<Thingy> selection, boolean direction, boolean toFront) {
        // Reorder thingies
        List<Thingy> pageThingies = new LinkedList<Thingy>(editor.getSelectionModel().getPage().getAllPageThingiesAndRepeatingThingies());

        //sort the two lists of page Items
        Collections.sort(selection, ZOrderComparator.getPageItemSorder());
        // Both lists are sorted in place, so the caller's selection list comes back reordered and
        // must be modifiable. The page list is a copy, so the removals in toForward/toBackward do
        // not touch the page.
        Collections.sort(pageThingies, ZOrderComparator.getPageItemSorder());

        if (direction) {
            if (toFront) {
                toFront(pageThingies, selection);
            } else {
                //Going forward..
                //go to Front only if the single selected thingy intersects
                //exactly one other thingy which has a smaller z-Index
                if (isJumpToFront(pageThingies, selection)) {
                    toFront(pageThingies, selection);
                } else {
                    toForward(pageThingies, selection);
                }
            }
        } else {
            if (toFront) {
                toBack(pageThingies, selection);
            } else {
                //reverse both lists before moving backward
                Collections.reverse(pageThingies);
                Collections.reverse(selection);
                toBackward(pageThingies, selection);
            }
        }

        // Runs even when no z value changed, for example when no candidate was found.
        updateEditor(selection);
    }

    public void updateEditor(List<Thingy> selection) {
        SurfaceManager surfaceManager = editor.getSurfaceManager();
        boolean table = false;
        boolean book = false;
        boolean studyguide = false;
        Selnovik selnovik = null;
        // Update Editor
        for (Thingy thingy : selection) {
            // Only the book of the last content or study guide thingy is kept, so with several
            // books only that one is re-rendered.
            if (thingy.isContent()) {
                selnovik = thingy.getBook();
                book = true;
            } else if (thingy.isStudyGuide()) {
                selnovik = thingy.getBook();
                studyguide = true;
            } else {
                table = true;
            }
        }

        if (table) {
            if (editor.isFullScreen()) {
                editor.getRenderer().renderTableTop(surfaceManager.getBookTableTopSurfaceFS());
            } else {
                editor.getRenderer().renderTableTop(surfaceManager.getBookTableTopSurface());
            }
        }

        if (selnovik != null) {
            if (book) {
                BookletState contentState = editor.getBookState(selnovik).getContentState();
                TableTopSurface tableTopSurface = surfaceManager.getBookTableTopSurface();
                if (editor.isFullScreen()) {
                    tableTopSurface = surfaceManager.getBookTableTopSurfaceFS();
                }
                editor.getRenderer().render(selnovik.getContent(), contentState, tableTopSurface);
            }

            if (studyguide) {
                if (surfaceManager.isSGDoubleSided()) {
                    Booklet studyGuide = selnovik.getStudyGuide();
                    BookletState sgState = editor.getBookState().getStudyGuideState();
                    TableTopSurface tableTopSurface = surfaceManager.getSgTableTopSurface();
                    if (editor.isFullScreen()) {
                        tableTopSurface = surfaceManager.getSgTableTopSurfaceFS();
                    }
                    editor.getRenderer().renderPagePair(studyGuide,
                            sgState, sgState.getWestPageIndex(), tableTopSurface);
                } else {
                    StudyGuideSurface studyGuideSurface = surfaceManager.getStudyGuideSurface();
                    if (editor.isFullScreen()) {
                        studyGuideSurface = surfaceManager.getStudyGuideSurfaceFS();
                    }
                    editor.getRenderer().renderStudyGuidePage(
                            editor.getActiveSgPage(), studyGuideSurface);
                }
            }
        }

        // Must come after rendering, because getRenderedComponent looks up the components of the
        // new render.
        restoreSelection(editor, selection);
    }

    /**
     * Restore selected PageItems in the new surface.
     *
     * @param editor    the editor
     * @param selection the list of previously selected thingies
     */
    protected static void restoreSelection(Editor editor, List<Thingy> selection) {

        SelectionModel selectionModel = editor.getSelectionModel();

        // disable selection event firing
        selectionModel.setDisableEvents(true);

        // each page item must be selected and fired as ONE event
        selectionModel.deselectAll();

        // Re-sorts the caller's list into reverse comparator order, whatever order reorder left it
        // in.
        Collections.sort(selection, Collections.reverseOrder(ZOrderComparator.getPageItemSorder()));
        for (PageItem pageItem : selection) {
            // find new pageitem component to select
            PageItemComponent component = editor.getSurfaceManager()
                    .getRenderedComponent(pageItem);

            // With no rendered component the item is selected through the model. For a Thingy,
            // getPageSafe is used for its page.
            if (component == null) {
                Page page = (pageItem instanceof Thingy) ?
                        ((Thingy) pageItem).getPageSafe() : pageItem.getPage();
                selectionModel.select(pageItem, page);
            } else {
                // select without reordering the thingy component
                if (component instanceof ThingyComponentImpl) {
                    ThingyComponentImpl thingyComponent = (ThingyComponentImpl) component;
                    // The previous flag is restored so that an outer setting of ignoreReordering
                    // survives this select.
                    boolean wasIgnoring = thingyComponent.isIgnoreReordering();
                    thingyComponent.setIgnoreReordering(true);
                    selectionModel.select(component);
                    thingyComponent.setIgnoreReordering(wasIgnoring);

                } else {
                    selectionModel.select(component);
                }
            }
        }

        // If a select call throws, this line is never reached and events stay disabled.
        selectionModel.setDisableEvents(false);
    }


    /**
     * Jumping to the front only happens for a single selection that overlaps exactly one other
     * thingy, and that thingy is already in front (lower z). Zero, or two or more, overlaps fall
     * back to a one-step move. Bounds are not corrected here, so a zero-width or zero-height line
     * never counts as overlapping.
     */
    private static boolean isJumpToFront(List<Thingy> pageThingies, List<Thingy> selection) {
        if (selection.size() == 1) {

            Thingy thingy = selection.get(0);
            // selected Thingy
            Rectangle2D rectangle = new Rectangle2D.Float(thingy.getX(), thingy.getY(),
                    thingy.getWidth(), thingy.getHeight());
            List<Thingy> intersectThingies = new ArrayList<Thingy>(0);

            for (Thingy pageThingy : pageThingies) {

                Rectangle2D currRect = new Rectangle2D.Float(pageThingy.getX(),
                        pageThingy.getY(), pageThingy.getWidth(), pageThingy.getHeight());

                if (!pageThingy.equals(thingy) && currRect.intersects(rectangle)) {
                    intersectThingies.add(pageThingy);
                }
            }

            if (intersectThingies.size() == 1) {

                Thingy intersectThingy = intersectThingies.get(0);

                return (intersectThingy.getZ() < thingy.getZ());
            }
        }

        return false;
    }


    /**
     * Moves each selected thingy forward by swapping its z value with an
     * intersecting page thingy.
     *
     * @param page       the page thingies
     * @param selections the selected thingies which will be moved forward
     */
    protected static void toForward(List<Thingy> page, List<Thingy> selections) {
        Thingy candidateThingy = null;

        // Selected thingies are removed so they only ever swap with unselected ones. Later
        // selections see z values already changed by earlier swaps.
        page.removeAll(selections);
        for (Thingy selection : selections) {
            candidateThingy = null;
            Rectangle2D.Float selectedPosition = new Rectangle2D.Float(selection.getX(),
                    selection.getY(), selection.getWidth(), selection.getHeight());
            correctBounds(selection, selectedPosition);

            // try to find first intersecting thingy, starting in front.
            for (Thingy pageThingy : page) {
                Rectangle2D.Float pagePosition = new Rectangle2D.Float(pageThingy.getX(),
                        pageThingy.getY(), pageThingy.getWidth(), pageThingy.getHeight());
                correctBounds(pageThingy, pagePosition);

                // Lower z is further front, since toFront gives the selection the smallest values.
                if (pageThingy.getZ() < selection.getZ()) {
                    // A held candidate always has a lower z than the selection, so
                    // isBetterCandidate returns true. The last overlapping match in list order
                    // replaces earlier ones.
                    if (selectedPosition.intersects(pagePosition) &&
                            isBetterCandidate(selection, candidateThingy)) {
                        // now we have a candidate for swapping Z values
                        candidateThingy = pageThingy;
                    }
                }
            }

            if (candidateThingy != null) {
                // swap values
                swapZPositions(selection, candidateThingy);
            }
        }

    }

    /**
     * Swaps Z properties of the 2 objects
     */
    private static void swapZPositions(Thingy selectedThingy, Thingy candidateThingy) {
        // Only two z values are exchanged, so the set of z values on the page stays the same.
        // toFront/toBack instead renumber everything.
        int oldZ = selectedThingy.getZ();
        selectedThingy.setZ(candidateThingy.getZ());
        candidateThingy.setZ(oldZ);
    }

    /**
     * A simple candidate determination: either thingy is null
     * or the candidate has a lower z-value than the selected one.
     */
    private static boolean isBetterCandidate(Thingy selectedThingy, Thingy candidateThingy) {
        // True when either argument is null, or when the second has the lower z.
        return ((candidateThingy == null) || (selectedThingy == null) ||
                (candidateThingy.getZ() < selectedThingy.getZ()));
    }


    /**
     * Moves each selected thingy backward by swapping its z value with an
     * intersecting page thingy.
     *
     * @param page       the page thingies
     * @param selections the selected thingies which will be moved backward
     */
    protected static void toBackward(List<Thingy> page, List<Thingy> selections) {

        Thingy candidateThingy = null;

        page.removeAll(selections);
        for (Thingy selThingy : selections) {
            candidateThingy = null;
            Rectangle2D.Float selectedPosition = new Rectangle2D.Float(selThingy.getX(),
                    selThingy.getY(), selThingy.getWidth(), selThingy.getHeight());
            correctBounds(selThingy, selectedPosition);

            // try to find first intersecting thingy, starting in front.
            for (Thingy pageThingy : page) {
                Rectangle2D.Float pagePosition = new Rectangle2D.Float(pageThingy.getX(),
                        pageThingy.getY(), pageThingy.getWidth(), pageThingy.getHeight());
                correctBounds(pageThingy, pagePosition);

                if (pageThingy.getZ() > selThingy.getZ()) {
                    // The arguments are swapped compared with toForward, so the test becomes
                    // selThingy.z < candidate.z, which every held candidate meets. The last match
                    // wins.
                    if (selectedPosition.intersects(pagePosition) &&
                            isBetterCandidate(candidateThingy, selThingy)) {
                        // a candidate for z-swap found
                        candidateThingy = pageThingy;
                    }
                }
            }

            if (candidateThingy != null) {
                // swap values
                swapZPositions(selThingy, candidateThingy);
            }
        }
    }

    /**
     * Corrects the size of a line thingy: a horizontal line with 0 height or
     * a vertical line with 0 width gets a size of 0.1 so that it can intersect
     * with other objects.
     *
     * @param thingy the thingy
     * @param bounds the bounds to correct
     */
    protected static void correctBounds(Thingy thingy, Rectangle2D.Float bounds) {
        // Rectangle2D.intersects is false for a rectangle with zero width or height, so a flat
        // line would never overlap anything. Height is checked first: a line with both at zero
        // only gets height 0.1 and stays empty.
        if (thingy instanceof GraphicsThingy &&
                ((GraphicsThingy) thingy).isLine()) {
            if (Float.compare(bounds.height, 0) == 0) {
                bounds.height = 0.1f;
            } else if (Float.compare(bounds.width, 0) == 0) {
                bounds.width = 0.1f;
            }
        }
    }

    /**
     * Reorder the thingies as follow:
     * - All selected thingies are adjusted to z-value that is same as selection index within selection
     * - All thingies on page which are not selected are placed behind the last selected item .
     *
     * @param pageThingies the list of all page thingies
     * @param selection    the selected thingies
     */
    protected static void toFront(List<Thingy> pageThingies, List<Thingy> selection) {
        // set z representation for the selected page items
        for (int i = 0; i < selection.size(); i++) {
            // For example, with 5 page thingies and 2 selected, the selection gets 0 and 1 and the
            // others get 2, 3 and 4.
            selection.get(i).setZ(i);
        }

        int count = selection.size();

        for (Thingy thingy : pageThingies) {
            // pageThingies also holds the selected thingies; they are skipped so they keep the
            // values set above.
            if (!selection.contains(thingy)) {
                thingy.setZ(count);
                count++;
            }
        }
    }

    /**
     * Reorder thingies behind the selected thingies. All the selected thingies are swapped to
     * behind all unselected thingies AND the z order values for the selected thingies are
     * in reversed sorting order of the selection.
     *
     * @param pageThingies  the list of all page thingies
     * @param selectedItems the selected thingies
     */
    protected static void toBack(List<Thingy> pageThingies, List<Thingy> selectedItems) {

        // For example, with 5 page thingies and 2 selected, selection[1] gets 4, selection[0] gets
        // 3 and the others get 0, 1 and 2. The ranges only stay apart if every selected thingy is
        // in pageThingies.
        int count = pageThingies.size() - 1;

        // set z representation for the selected page items
        for (int i = selectedItems.size() - 1; i >= 0; i--) {
            selectedItems.get(i).setZ(count);
            count--;
        }

        int ucount = 0;

        for (Thingy thingy : pageThingies) {
            if (!selectedItems.contains(thingy)) {
                thingy.setZ(ucount);
                ucount++;
            }
        }
    }
}
