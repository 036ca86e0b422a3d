package sb.ui.editor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import sb.model.Booklet;
import sb.model.Selnovik;
import sb.ui.Ruler;
import sb.ui.editor.toolbar.PageNavigationToolBar;
import sb.ui.surface.StudyGuideSurface;
import sb.ui.surface.SurfaceManager;
import sb.ui.surface.TableTopSurface;

/**
 * The study guide half of the editor: its navigation tool bar and the study
 * guide page with its rulers, or, for a double sided study guide, its spread
 * on a table top.
 */
public class StudyGuidePanel extends JPanel {

    private static final String SINGLE = "single";

    private static final String DOUBLE = "double";

    private final Editor editor;

    private final PageNavigationToolBar navigationToolBar;

    private final Ruler horizontalRuler;

    private final Ruler verticalRuler;

    private final CardLayout cards = new CardLayout();

    private final JPanel surfaces = new JPanel(cards);

    private final JScrollPane single;

    private final JScrollPane spread;

    public StudyGuidePanel(Editor editor) {
        super(new BorderLayout());
        this.editor = editor;
        SurfaceManager surfaceManager = editor.getSurfaceManager();
        navigationToolBar = new PageNavigationToolBar(editor);
        horizontalRuler = new Ruler(Ruler.HORIZONTAL);
        verticalRuler = new Ruler(Ruler.VERTICAL);

        // a page surface sits in a holder panel
        JPanel holder = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        holder.add(surfaceManager.getStudyGuideSurface());
        single = new JScrollPane(holder);
        single.setColumnHeaderView(horizontalRuler);
        single.setRowHeaderView(verticalRuler);
        spread = new JScrollPane(surfaceManager.getSgTableTopSurface());
        surfaces.add(single, SINGLE);
        surfaces.add(spread, DOUBLE);
        ComponentListener resize = new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                fitZoom();
            }
        };
        single.getViewport().addComponentListener(resize);
        spread.getViewport().addComponentListener(resize);

        add(navigationToolBar, BorderLayout.NORTH);
        add(surfaces, BorderLayout.CENTER);
    }

    public PageNavigationToolBar getNavigationToolBar() {
        return navigationToolBar;
    }

    public StudyGuideSurface getStudyGuideSurface() {
        return editor.getSurfaceManager().getStudyGuideSurface();
    }

    public TableTopSurface getTableTopSurface() {
        return editor.getSurfaceManager().getSgTableTopSurface();
    }

    public Ruler getHorizontalRuler() {
        return horizontalRuler;
    }

    public Ruler getVerticalRuler() {
        return verticalRuler;
    }

    /**
     * Zooms the study guide page (or spread) of the active book so that it
     * fills the room for it.
     */
    public void fitZoom() {
        Selnovik book = editor.getActiveBook();
        if (book == null || book.getStudyGuide() == null) {
            return;
        }
        Booklet studyGuide = book.getStudyGuide();
        Dimension room = single.getViewport().getExtentSize();
        if (room.width > 0 && room.height > 0) {
            double zoom = fit(room, (float) (studyGuide.getWidthInInches() / 2), (float) studyGuide
                    .getHeightInInches());
            getStudyGuideSurface().setZoomFactor(zoom);
            horizontalRuler.setZoomFactor(zoom);
            verticalRuler.setZoomFactor(zoom);
            single.getViewport().getView().revalidate();
        }
        room = spread.getViewport().getExtentSize();
        if (room.width > 0 && room.height > 0) {
            float width = (float) (studyGuide.getWidthInInches() + 0.5);
            float height = (float) (studyGuide.getHeightInInches() + .25);
            getTableTopSurface().setZoomFactor(fit(room, width, height));
            getTableTopSurface().fitBookSize(width, height);
        }
    }

    /**
     * Puts the zero of the rulers at the corner of the study guide page.
     */
    public void alignRulers() {
        StudyGuideSurface surface = getStudyGuideSurface();
        horizontalRuler.setOrigin(surface.getX());
        verticalRuler.setOrigin(surface.getY());
    }

    /**
     * @return the zoom factor that fits an area of the given inches into the
     *         room
     */
    private static double fit(Dimension room, float width, float height) {
        return Math.min((room.width - 1) / (width * Editor.PIXELS_PER_INCH), (room.height - 1)
                / (height * Editor.PIXELS_PER_INCH));
    }

    /**
     * Shows the study guide of the active book as it is set (one page, or a
     * spread when double sided) and enables its navigation for the page
     * shown.
     */
    public void processUIState() {
        Selnovik book = editor.getActiveBook();
        boolean doubleSided = editor.getSurfaceManager().isSGDoubleSided();
        cards.show(surfaces, doubleSided ? DOUBLE : SINGLE);
        if (book != null && book.getStudyGuide() != null) {
            BookletState state = editor.getStudyGuideState(book);
            int index = doubleSided ? state.getWestPageIndex() : state.getActivePageIndex();
            navigationToolBar.refreshGotoField(index);
            navigationToolBar.setButtonStatus(index);
        } else {
            navigationToolBar.refreshGotoField(-1);
            navigationToolBar.setButtonStatus(-1);
        }
        revalidate();
        repaint();
    }
}
