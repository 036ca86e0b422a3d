package sb.ui.surface;

import java.util.ArrayList;
import java.util.List;

import sb.editor.comp.PageItemComponent;
import sb.model.Idea;
import sb.model.Page;
import sb.model.PageItem;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.ui.editor.Editor;

/**
 * The surfaces of the editor: the table top of the book, the table top of the study guide (when
 * the study guide is shown as spreads) and the single study guide page, each also for the full
 * screen window; and the tool the user works with on them.
 */
public class SurfaceManager {

    private final Editor editor;

    private final TableTopSurface bookTableTopSurface;

    private final TableTopSurface sgTableTopSurface;

    private final StudyGuideSurface studyGuideSurface;

    /* the surfaces of the full screen window */

    private final TableTopSurface bookTableTopSurfaceFS;

    private final TableTopSurface sgTableTopSurfaceFS;

    private final StudyGuideSurface studyGuideSurfaceFS;

    private boolean sgDoubleSided;

    private SurfaceTool activeTool;

    /**
     * @param editor the editor
     * @param tableTopPage the page of the items the user keeps on the table top
     */
    public SurfaceManager(Editor editor, Page tableTopPage) {
        this.editor = editor;
        bookTableTopSurface = new TableTopSurface(editor, tableTopPage);
        sgTableTopSurface = new TableTopSurface(editor, tableTopPage);
        studyGuideSurface = new StudyGuideSurface(editor);
        bookTableTopSurfaceFS = new TableTopSurface(editor, tableTopPage);
        sgTableTopSurfaceFS = new TableTopSurface(editor, tableTopPage);
        studyGuideSurfaceFS = new StudyGuideSurface(editor);
        for (BookletPageSurface s : new BookletPageSurface[] { bookTableTopSurface.getWestBookPageSurface(),
                bookTableTopSurface.getEastBookPageSurface(), sgTableTopSurface.getWestBookPageSurface(),
                sgTableTopSurface.getEastBookPageSurface(), bookTableTopSurfaceFS.getWestBookPageSurface(),
                bookTableTopSurfaceFS.getEastBookPageSurface(), sgTableTopSurfaceFS.getWestBookPageSurface(),
                sgTableTopSurfaceFS.getEastBookPageSurface() }) {
            s.setLinkManager(new SurfaceLinkManager(editor, s));
        }
    }

    public TableTopSurface getBookTableTopSurface() {
        return bookTableTopSurface;
    }

    public TableTopSurface getSgTableTopSurface() {
        return sgTableTopSurface;
    }

    public StudyGuideSurface getStudyGuideSurface() {
        return studyGuideSurface;
    }

    public BookletPageSurface getWestBookPageSurface() {
        return bookTableTopSurface.getWestBookPageSurface();
    }

    public BookletPageSurface getEastBookPageSurface() {
        return bookTableTopSurface.getEastBookPageSurface();
    }

    /**
     * @return the table top of the book in the full screen window
     */
    public TableTopSurface getBookTableTopSurfaceFS() {
        return bookTableTopSurfaceFS;
    }

    /**
     * @return the table top of the double sided study guide in the full screen window
     */
    public TableTopSurface getSgTableTopSurfaceFS() {
        return sgTableTopSurfaceFS;
    }

    /**
     * @return the single study guide page in the full screen window
     */
    public StudyGuideSurface getStudyGuideSurfaceFS() {
        return studyGuideSurfaceFS;
    }

    /**
     * @return true if the study guide is shown as spreads on its table top, false if it is shown a
     *         page at a time on the study guide surface
     */
    public boolean isSGDoubleSided() {
        return sgDoubleSided;
    }

    public void setSGDoubleSided(boolean sgDoubleSided) {
        this.sgDoubleSided = sgDoubleSided;
    }

    public SurfaceTool getActiveTool() {
        return activeTool;
    }

    public void setActiveTool(SurfaceTool activeTool) {
        this.activeTool = activeTool;
    }

    /**
     * @return the surfaces in use: the book's table top and pages (the pages of the pattern view while
     *         it is shown), and the study guide's spread or single page; those of the full screen
     *         window while it is shown
     */
    public List<SwingSurface> getSurfaces() {
        List<SwingSurface> result = new ArrayList<SwingSurface>();
        boolean fullScreen = editor != null && editor.isFullScreen();
        if (fullScreen) {
            addTableTop(result, bookTableTopSurfaceFS);
        } else if (editor != null && editor.isPatternView()) {
            result.addAll(editor.getPatternViewPanel().getSurfaces());
        } else {
            addTableTop(result, bookTableTopSurface);
        }
        if (sgDoubleSided) {
            addTableTop(result, fullScreen ? sgTableTopSurfaceFS : sgTableTopSurface);
        } else {
            result.add(fullScreen ? studyGuideSurfaceFS : studyGuideSurface);
        }
        return result;
    }

    private static void addTableTop(List<SwingSurface> result, TableTopSurface tableTop) {
        result.add(tableTop.getWestBookPageSurface());
        result.add(tableTop.getEastBookPageSurface());
        result.add(tableTop);
    }

    /**
     * @return the surface showing the page, null if it is not shown
     */
    public Surface getSurfaceForPage(Page page) {
        if (page == null) {
            return null;
        }
        for (SwingSurface surface : getSurfaces()) {
            if (page.equals(surface.getPage())) {
                return surface;
            }
        }
        return null;
    }

    /**
     * @return the component showing the item (also a member of a group or an idea), null if the item
     *         is not shown
     */
    public PageItemComponent getRenderedComponent(PageItem pageItem) {
        for (SwingSurface surface : getSurfaces()) {
            PageItemComponent pic = surface.findComponent(pageItem);
            if (pic != null) {
                return pic;
            }
        }
        return null;
    }

    public PageItemComponent getRenderedComponent(Thingy thingy) {
        return getRenderedComponent((PageItem) thingy);
    }

    public PageItemComponent getRenderedComponent(TextThingy thingy) {
        return getRenderedComponent((PageItem) thingy);
    }

    public PageItemComponent getRenderedComponent(Idea idea) {
        return getRenderedComponent((PageItem) idea);
    }
}
