package sb.biz;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import sb.editor.comp.IdeaComponent;
import sb.kit.XMLStyledDocument;
import sb.model.Booklet;
import sb.model.BookletType;
import sb.model.GroupThingy;
import sb.model.Idea;
import sb.model.Layout;
import sb.model.MediaThingy;
import sb.model.Page;
import sb.model.PageItem;
import sb.model.Selnovik;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.ui.Ruler;
import sb.ui.editor.Editor;
import sb.util.HtmlEditorPane;

public class BookSetupHandler {

    private final Editor editor;

    public BookSetupHandler(Editor editor) {
        this.editor = editor;
    }

    /**
     * Respond to current page layout
     * @param selnovik
     */
    public static void calculateUseableArea(Selnovik selnovik, boolean leftHandPage) {
        Booklet content = selnovik.getContent();
        Layout ps = selnovik.getBookMetadata().getLayout();

        double paperwidth = ps.getBookPage().getWidth();
        double paperheight = ps.getBookPage().getHeight();

        // Left-hand pages start at the outside margin and right-hand pages at the inside margin.
        // The width always subtracts both, so 8.5 wide with margins 1 and 0.5 gives 7.
        if (leftHandPage) {
            selnovik.getUseableArea().x = content.getOutsideMargin();
        } else {
            selnovik.getUseableArea().x = content.getInsideMargin();
        }
        selnovik.getUseableArea().y = content.getTopMargin();
        selnovik.getUseableArea().width = paperwidth - (content.getInsideMargin() + content.getOutsideMargin());
        selnovik.getUseableArea().height = paperheight - (content.getBottomMargin() + content.getTopMargin());
    }

    /**
     * Setup the editor
     * @param editor the editor to set up
     * @param selnovik the booklet to use
     */
    public static void setup(Editor editor, Selnovik selnovik) {
        // Setup always computes the area for a right-hand page.
        boolean paper = false;
        calculateUseableArea(selnovik, paper);
    }

    /**
     * Scales the book content if needed after setting the new page layout 
     * @param selnovik
     * @param newLayout
     * @param oldLayout
     * @param doAutocorrect
     */
    public void doScaling(Selnovik selnovik, Layout newLayout, Layout oldLayout, final boolean doAutocorrect) {
        double oldWidth = oldLayout.getBookPage().getWidth();
        double oldHeight = oldLayout.getBookPage().getHeight();
        double newWidth = newLayout.getBookPage().getWidth();
        double newHeight = newLayout.getBookPage().getHeight();
        double xRatio = newWidth / oldWidth;
        double yRatio = newHeight / oldHeight;

        // Scales by the ratio of the axis that changes less and pads along the other axis. Going
        // from 8.5x11 to 8.5x14: scale = 1 and yPadding = 1, so an idea at y = 7 moves to 7 + 7/14
        // = 7.5.
        if (Math.abs(newWidth - oldWidth) <= Math.abs(newHeight - oldHeight)) {
            //scale based on X
            transformContent(selnovik, xRatio, 0, 1, newWidth, newHeight, doAutocorrect);
        } else {
            transformContent(selnovik, yRatio, 1, 0, newWidth, newHeight, doAutocorrect);
        }
    }

    /**
     * Checks whether scaling to a new layout will put content objects offscreen
     * @param selnovik the loaded booklet
     * @param newLayout the layout properties of the new paper size
     * @param oldLayout the layout properties of the current paper size
     * @return true if one or more pieces of content will be offscreen
     */
    public static boolean checkScalingOffscreen(Selnovik selnovik, Layout newLayout, Layout oldLayout) {
        double oldWidth = oldLayout.getBookPage().getWidth();
        double oldHeight = oldLayout.getBookPage().getHeight();
        double newWidth = newLayout.getBookPage().getWidth();
        double newHeight = newLayout.getBookPage().getHeight();
        double xRatio = newWidth / oldWidth;
        double yRatio = newHeight / oldHeight;

        // This axis choice must match doScaling, or the offscreen check will describe a different
        // transform than the one applied.
        if (Math.abs(newWidth - oldWidth) <= Math.abs(newHeight - oldHeight)) {
            //scale based on X
            return checkContentOffscreen(selnovik, xRatio, 0, 1, newWidth, newHeight);
        } else {
            return checkContentOffscreen(selnovik, yRatio, 1, 0, newWidth, newHeight);
        }
    }

    /**
     * @param selnovik the loaded booklet
     * @param scale ratio of the new width to the old width
     * @param xPadding added horizontal padding
     * @param yPadding added vertical padding
     * @param newWidth the new paper width
     * @param newHeight the new paper height
     * @return true if one or more pieces of content will be offscreen after scaling
     */
    protected static boolean checkContentOffscreen(Selnovik selnovik, double scale, double xPadding, double yPadding, double newWidth, double newHeight) {
        float newx, newy;
        float oldICWidth, oldICHeight;
        Booklet content = selnovik.getContent();

        List v = new ArrayList<>(content.getIdeas());

        Iterator it = content.getIdeas().iterator();
        while (it.hasNext()) {
            Idea id = (Idea) it.next();
            // Ideas are tested only against the bottom edge, after the same scale and padding
            // transformContent applies.
            float newY = (float) (id.getY() * scale);
            float padding = (float) (newY / newHeight * yPadding);
            if (newY + padding > newHeight) {
                return true;
            }
        }

        v = new ArrayList<>(selnovik.getAllThingies());
        for (int i = 0; i < v.size(); i++) {
            Thingy thingy = (Thingy) v.get(i);
            float newICWidth, newICHeight;
            oldICWidth = thingy.getWidth();
            oldICHeight = thingy.getHeight();
            newx = thingy.getX();
            float padding = (float) (newx / newWidth * xPadding);
            newx += padding;
            newy = thingy.getY();
            padding = (float) (newy / newHeight * yPadding);
            newy += padding;

            if (thingy instanceof MediaThingy) {
                newICWidth = oldICWidth;
                newICHeight = oldICHeight;
            } else {
                newICWidth = (float) (oldICWidth * scale);
                newICHeight = (float) (oldICHeight * scale);
            }

            // These bounds are strict, so a position or edge exactly at 0 or at the page size
            // counts as offscreen.
            if (newx <= 0 || newx >= newWidth) {
                return true;
            }
            if (newy <= 0 || newy >= newHeight) {
                return true;
            }

            if (newx + newICWidth <= 0 || newx + newICWidth >= newWidth) {
                return true;
            }
            if (newy + newICHeight <= 0 || newy + newICHeight >= newHeight) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scale the transformed object by a given factor. This corrects any
     * dimension that goes out of bounds.
     * @param scale ratio of the new width to the old width
     * @param xPadding added horizontal padding, where 1 is 1 to 1. 0 is no
     * padding
     * @param yPadding added vertical padding, where 1 is 1 to 1. 0 is no
     * padding
     * @param autoCorrection whether to attempt to autocorrect objects going
     * offscreen
     * @param newWidth the new paper width
     * @param newHeight the new paper height
     */
    protected void transformContent(Selnovik selnovik, double scale, double xPadding, double yPadding,
            double newWidth, double newHeight, boolean autoCorrection) {
        float newx, newy;
        float oldICWidth, oldICHeight;
        Booklet content = selnovik.getContent();

        List v = new ArrayList<>(content.getIdeas());

        //move ideas
        Iterator it = content.getIdeas().iterator();
        while (it.hasNext()) {
            Idea id = (Idea) it.next();
            float newY = (float) (id.getY() * scale);
            float padding = (float) (newY / newHeight * yPadding);
            // With autocorrect, an idea pushed past the bottom is placed 0.01 above the page edge.
            if (newY + padding > newHeight && autoCorrection) {
                id.setY((float) (newHeight - .01));
            } else {
                id.setY(newY + padding);
            }
        }

        //clear old selection
        v.clear();
        // The selection is cleared before objects are resized.
        editor.getSelectionModel().deselectAll();

        // The loops work on a copied list, so changes made during the loop do not touch the list
        // returned by getAllThingies.
        v = new ArrayList<>(selnovik.getAllThingies());

        HtmlEditorPane tempPane = new HtmlEditorPane();

        //resize thingies
        for (int i = 0; i < v.size(); i++) {
            Thingy thingy = (Thingy) v.get(i);
            float newICWidth, newICHeight;
            oldICWidth = thingy.getWidth();
            oldICHeight = thingy.getHeight();
            // Thingy positions are only padded, not multiplied by scale. Widths and heights are
            // scaled.
            newx = thingy.getX();
            float padding = (float) (newx / newWidth * xPadding);
            newx += padding;
            newy = thingy.getY();

            padding = (float) (newy / newHeight * yPadding);
            newy += padding;

            // Media keeps its original size under every transform.
            if (thingy instanceof MediaThingy) {
                newICWidth = oldICWidth;
                newICHeight = oldICHeight;
            } else {
                newICWidth = (float) (oldICWidth * scale);
                newICHeight = (float) (oldICHeight * scale);
            }

            // Positions are clamped before sizes, so the size clamps below measure from the
            // corrected position.
            if (newx < 0 && autoCorrection) {
                newx = 0;
            }
            if (newx > newWidth && autoCorrection) {
                newx = (float) (newWidth - newICWidth);
            }
            if (newy < 0 && autoCorrection) {
                newy = 0;
            }
            if (newy > newHeight && autoCorrection) {
                newy = (float) (newHeight - newICHeight);
            }

            thingy.setX(newx);
            thingy.setY(newy);

            if (newx + newICWidth > newWidth && autoCorrection) {
                newICWidth = (float) (newWidth - newx);
            }
            if (newy + newICHeight > newHeight && autoCorrection) {
                newICHeight = (float) (newHeight - newy);
            }

            thingy.setWidth(newICWidth);
            thingy.setHeight(newICHeight);

            if (thingy instanceof TextThingy) {
                // Each text thingy gets a fresh XMLStyledDocument in the shared pane, so no
                // styling carries over from the previous one.
                tempPane.setDocument(new XMLStyledDocument());
                tempPane.setText(((TextThingy) thingy).getDataAsString());
                tempPane.scaleContent((float) scale);
                ((TextThingy) thingy).setData(tempPane.getText());
            } else if (thingy instanceof GroupThingy) {
                GroupThingy gr = (GroupThingy) thingy;
                gr.clearImages();
            }
        }
    }

    /**
     * Scale the booklet content by a scaling factor, ensuring everything stays
     * onscreen.
     * @param newLayout the layout properties of the new paper size
     * @param oldLayout the layout properties of the current paper size
     */
    public void doScalingOld(Selnovik selnovik, Layout newLayout, Layout oldLayout) {
        float newx, newy;
        float oldICWidth, oldICHeight;
        Booklet content = selnovik.getContent();

        double oldWidth = oldLayout.getBookPage().getWidth();
        double oldHeight = oldLayout.getBookPage().getHeight();
        double newWidth = newLayout.getBookPage().getWidth();
        double newHeight = newLayout.getBookPage().getHeight();

        double xRatio = newWidth / oldWidth;
        double yRatio = newHeight / oldHeight;

        // This older path scales uniformly by the smaller ratio and does no clamping. From 8.5x11
        // to 5.5x8.5: min(0.647, 0.773) = 0.647.
        double scale = Math.min(xRatio, yRatio);

        //process transformation

        List v = new ArrayList<>(content.getIdeas());

        //move ideas
        Iterator it = content.getIdeas().iterator();
        while (it.hasNext()) {
            Idea id = (Idea) it.next();
            id.setY((float) (id.getY() * scale));
        }

        v.clear();

        //clear old selection
        editor.getSelectionModel().deselectAll();

        v = new ArrayList<>(selnovik.getAllThingies());

        HtmlEditorPane tempPane = new HtmlEditorPane();

        //resize thingies
        for (int i = 0; i < v.size(); i++) {
            Thingy thingy = (Thingy) v.get(i);
            float newICWidth, newICHeight;
            oldICWidth = thingy.getWidth();
            oldICHeight = thingy.getHeight();
            newx = (float) (thingy.getX() * scale);
            newy = (float) (thingy.getY() * scale);

            if (thingy instanceof MediaThingy) {
                newICWidth = oldICWidth;
                newICHeight = oldICHeight;
            } else {
                newICWidth = (float) (oldICWidth * scale);
                newICHeight = (float) (oldICHeight * scale);
            }

            thingy.setX(newx);
            thingy.setY(newy);
            thingy.setWidth(newICWidth);
            thingy.setHeight(newICHeight);

            if (thingy instanceof TextThingy) {
                tempPane.setDocument(new XMLStyledDocument());
                tempPane.setText(((TextThingy) thingy).getDataAsString());
                tempPane.scaleContent((float) scale);
                ((TextThingy) thingy).setData(tempPane.getText());
            }
        }
    }

    /**
     * Ensures that ideas/media stay onscreen when switching from a larger to a
     * smaller paper size.
     * @param newLayout the layout properties of the new paper size
     * @param oldLayout the layout properties of the current paper size
     */
    public static void doMove(Selnovik selnovik, Layout newLayout, Layout oldLayout) {
        float newx = 0;
        Booklet content = selnovik.getContent();

        final float overflowX = (float) 0.5;

        double oldWidth = oldLayout.getBookPage().getWidth();
        double oldHeight = oldLayout.getBookPage().getHeight();
        double newWidth = newLayout.getBookPage().getWidth();
        double newHeight = newLayout.getBookPage().getHeight();

        // Nothing moves unless the page shrinks in width or height.
        if (oldWidth <= newWidth && oldHeight <= newHeight) {
            return;
        }

        List toBeMovedX = new ArrayList<>(50);
        List toBeMovedY = new ArrayList<>(50);

        Collection ideas = content.getIdeas();

        //move ideas
        Iterator ideaIt = ideas.iterator();
        while (ideaIt.hasNext()) {
            Idea id = (Idea) ideaIt.next();
            // Ideas have no stored height, so the fixed IdeaComponent.IDEA_HEIGHT is converted
            // from pixels to inches for the bottom test.
            if (id.getY() + Ruler.pixelToInch(IdeaComponent.IDEA_HEIGHT) > newHeight) {
                toBeMovedY.add(id);
            }
        }

        Iterator it = selnovik.getAllThingies().iterator();
        while (it.hasNext()) {
            Thingy thingy = (Thingy) it.next();
            if (thingy.getY() + thingy.getHeight() > newHeight) {
                toBeMovedY.add(thingy);
            }
            if (thingy.getX() + thingy.getWidth() > newWidth) {
                toBeMovedX.add(thingy);
            }
        }

        if (toBeMovedY.size() == 0 && toBeMovedX.size() == 0) {
            return;
        }

        //move items that stick out past the right edge
        for (int i = 0; i < toBeMovedX.size(); i++) {
            if (toBeMovedX.get(i) instanceof Thingy) {
                Thingy thingy = (Thingy) toBeMovedX.get(i);
                if (thingy.getX() + thingy.getWidth() > newWidth) {
                    newx = thingy.getX();
                    // An item narrower than the page is set flush against the right edge. A wider
                    // one starting within 0.25 of the edge is moved to x = 0.5. Otherwise it keeps
                    // its x.
                    if (thingy.getWidth() < newWidth) {//fits in this page
                        newx = (float) (newWidth - thingy.getWidth());
                    } //doesn't fit on this page
                    else if (thingy.getX() > newWidth - 0.25) {
                        newx = overflowX;
                    }
                    thingy.setX(newx);
                }
            }
        }

        //move items on each page that are too low
        List pending = new ArrayList<>(toBeMovedY);
        for (int i = 0; i < pending.size(); i++) {

            List alreadyMoved = new ArrayList<>(50);
            // Stacking starts at 90% of the new height and moves up by stepY for each placed item.
            float bottomY = (float) (0.9 * newHeight);

            Page page = null;
            if (pending.get(i) instanceof Thingy) {
                Thingy thingy = (Thingy) pending.get(i);
                page = thingy.getPage();
            } else {
                Idea id = (Idea) pending.get(i);
                page = id.getPage();
            }

            List pageContents = new ArrayList<>(page.getThingies());
            // Ideas take part in stacking only in BOOK booklets. Otherwise only thingies on the
            // page are moved.
            if (page.getBooklet().getType() == BookletType.BOOK) {
                pageContents.addAll(page.getIdeas());
            }

            // The reversed POSITIONAL_COMPARATOR order decides which item is placed first, at
            // bottomY.
            Collections.sort(pageContents, PageItem.POSITIONAL_COMPARATOR);
            Collections.reverse(pageContents);

            List toBeMovedOnThisPage = new ArrayList<>(pageContents);
            toBeMovedOnThisPage.retainAll(toBeMovedY);

            //move step down each page
            float stepY = (float) 0.25;
            // The step up between stacked items is at most 0.25 and shrinks so that the whole page
            // fits in 80% of the height. With newHeight 8.5 and 40 items: 0.8 * 8.5 / 40 = 0.17.
            stepY = (float) Math.min(stepY, ((0.8 * newHeight) / pageContents.size()));

            //move items on one page to the bottom
            while (toBeMovedOnThisPage.size() > 0) {
                //get next thing to move
                Object o = toBeMovedOnThisPage.get(0);

                // set it at the bottom
                if (o instanceof Thingy) {
                    ((Thingy) o).setY(bottomY);
                } else {
                    ((Idea) o).setY(bottomY);
                }

                //move up for the next one
                alreadyMoved.add(o);
                bottomY -= stepY;

                toBeMovedOnThisPage.remove(o);
                toBeMovedY.remove(o);

                //get next thing to move
                Collections.sort(pageContents, PageItem.POSITIONAL_COMPARATOR);
                Collections.reverse(pageContents);

                int j = 0;
                while (j < pageContents.size()) {
                    // Items sorted ahead of the one just placed now lie past it, so they are
                    // queued and placed above it on later rounds. The scan stops at the placed
                    // item or at anything already placed, so each item is set only once.
                    if (pageContents.get(j).equals(o) || alreadyMoved.contains(pageContents.get(j))) {
                        break;
                    }
                    if (!toBeMovedOnThisPage.contains(pageContents.get(j))) {
                        toBeMovedOnThisPage.add(pageContents.get(j));
                    }
                    if (!toBeMovedY.contains(pageContents.get(j))) {
                        toBeMovedY.add(pageContents.get(j));
                    }
                    j++;
                }

                pageContents.remove(o);
            }
        }
    }
}
