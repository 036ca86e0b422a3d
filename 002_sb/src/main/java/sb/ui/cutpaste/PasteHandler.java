package sb.ui.cutpaste;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import sb.biz.DrmManager;
import sb.biz.PageItemsHandler;
import sb.biz.Permissions;
import sb.biz.UserManager;
import sb.datatransfer.PageItemsSelection;
import sb.model.GroupThingy;
import sb.model.ImageThingy;
import sb.model.Page;
import sb.model.PageItem;
import sb.model.Selnovik;
import sb.model.Thingy;
import sb.ui.editor.Editor;
import sb.ui.surface.SelectionModel;
import sb.ui.surface.Surface;
import sb.ui.surface.SwingSurface;
import sb.util.FontConverter;
import sb.util.HashCache;
import sb.util.IdGen;
import sb.util.bundle.LocaleBundle;
import sb.util.comparator.ZOrderComparator;

/**
 * Puts cut or copied objects, and image files, onto a page: by default onto
 * the page surface the user worked on last (the pages handler sets it when a
 * page is turned to), or where they are dropped. Pasted objects are new
 * objects (new codes) in the place the originals had; pasted again and again
 * onto the same surface, or onto the page the originals still lie on, each
 * paste lies a little lower and to the right of the one before, so that they
 * do not hide each other. A paste is one edit for undo.
 */
public class PasteHandler {

    /** Distance in inches between repeated pastes. */
    public static final float OFFSET = 0.25f;

    private final Editor editor;

    private Surface pasteSurface;

    /** Pastes onto the paste surface since its locations were reset. */
    private int pasteCount;

    public PasteHandler(Editor editor) {
        this.editor = editor;
    }

    public Surface getPasteSurface() {
        return pasteSurface;
    }

    /**
     * Makes the surface the one pasted objects go to; a new surface starts
     * with fresh locations.
     */
    public void setPasteSurface(Surface surface) {
        if (surface != pasteSurface) {
            pasteSurface = surface;
            resetLocations();
        }
    }

    /**
     * A press of the mouse on the surface makes it the one pasted onto.
     */
    public void watch(final SwingSurface surface) {
        surface.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                setPasteSurface(surface);
            }
        });
    }

    /**
     * The next paste goes where the objects were copied from again.
     */
    public void resetLocations() {
        pasteCount = 0;
    }

    /**
     * @return true if objects may be put on the page: the user may create
     *         objects and change the page's book
     */
    public static boolean isPastable(Page page) {
        if (page == null || !Permissions.isObjectCreationAllowed()) {
            return false;
        }
        Selnovik book = page.getBook();
        return book == null || (!book.isPublished() && DrmManager.isEditable(book));
    }

    /**
     * Pastes copies of the objects onto the page of the surface.
     *
     * @param dropPoint where the objects are dropped (their top left corner), in inches on the
     *            page; null to paste them where the originals were
     * @return the objects pasted, none if the page takes none
     */
    public List<Thingy> paste(PageItemsSelection selection, Surface surface, Point2D.Float dropPoint) {
        Page page = surface == null ? null : surface.getPage();
        List<Thingy> pasted = new ArrayList<Thingy>();
        if (!isPastable(page)) {
            return pasted;
        }
        List<Thingy> copies = new ArrayList<Thingy>(selection.getCopies());
        Rectangle2D.Float area = PageItemsHandler.getCommonBounds(copies);
        float dx;
        float dy;
        if (dropPoint != null) {
            dx = dropPoint.x - area.x;
            dy = dropPoint.y - area.y;
        } else {
            setPasteSurface(surface);
            int step = pasteCount++;
            if (holdsSource(page, selection)) {
                step++;
            }
            dx = step * OFFSET;
            dy = step * OFFSET;
        }
        dx = keepOnPage(area.x, area.width, dx, page.getWidth());
        dy = keepOnPage(area.y, area.height, dy, page.getHeight());
        // the back objects go on the page first: each insert puts an object in front
        Collections.sort(copies, Collections.reverseOrder(ZOrderComparator.getPageItemSorder()));
        for (Thingy copy : copies) {
            Thingy thingy = copy.getClone();
            makeOriginal(thingy);
            thingy.setX(copy.getX() + dx);
            thingy.setY(copy.getY() + dy);
            pasted.add(thingy);
        }
        insert(pasted, page, LocaleBundle.getText("sb.ui.cutpaste.PasteHandler.paste"));
        return pasted;
    }

    /**
     * Puts the images of the files onto the page of the surface, each at its
     * size at 100 % (made smaller to fit on the page), the first at the drop
     * point and the next ones each a little lower and to the right. Files
     * that are not images are left out.
     *
     * @param dropPoint in inches on the page; null for the top left corner of the page
     * @return the image objects made
     */
    public List<Thingy> pasteImages(List<File> files, Surface surface, Point2D.Float dropPoint) {
        Page page = surface == null ? null : surface.getPage();
        List<Thingy> pasted = new ArrayList<Thingy>();
        if (!isPastable(page)) {
            return pasted;
        }
        Point2D.Float at = dropPoint == null ? new Point2D.Float(0, 0) : dropPoint;
        for (File file : files) {
            ImageThingy image = readImage(file, page);
            if (image != null) {
                float offset = pasted.size() * OFFSET;
                image.setX(at.x + keepOnPage(at.x, image.getWidth(), offset, page.getWidth()));
                image.setY(at.y + keepOnPage(at.y, image.getHeight(), offset, page.getHeight()));
                pasted.add(image);
            }
        }
        if (!pasted.isEmpty()) {
            Collections.reverse(pasted);
            insert(pasted, page, LocaleBundle.getText("sb.ui.cutpaste.PasteHandler.images"));
        }
        return pasted;
    }

    /**
     * @return an image object of the picture in the file, null if the file holds none
     */
    private static ImageThingy readImage(File file, Page page) {
        BufferedImage picture;
        byte[] bytes;
        try {
            picture = ImageIO.read(file);
            if (picture == null) {
                return null;
            }
            InputStream in = new FileInputStream(file);
            try {
                bytes = HashCache.streamToBytes(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.getLogger(PasteHandler.class).info("Not an image: " + file, e);
            return null;
        }
        float width = (float) picture.getWidth() / FontConverter.DPI;
        float height = (float) picture.getHeight() / FontConverter.DPI;
        float scale = Math.min(1f, Math.min(page.getWidth() / width, page.getHeight() / height));
        ImageThingy image = new ImageThingy(IdGen.thingy());
        image.setOwnerUserCode(UserManager.getActiveUser().getUserCode());
        if (page.getBook() != null) {
            image.copySecurityProperties(page.getBook());
        }
        String name = file.getName();
        image.setName(name.length() > 100 ? name.substring(0, 100) : name);
        image.setWidth(width * scale);
        image.setHeight(height * scale);
        image.setData(bytes);
        return image;
    }

    /**
     * @return the shift, changed so that the object (if it fits) stays on the page
     */
    private static float keepOnPage(float position, float size, float shift, float pageSize) {
        if (size > pageSize) {
            return shift;
        }
        if (position + shift + size > pageSize) {
            return pageSize - size - position;
        }
        if (position + shift < 0) {
            return -position;
        }
        return shift;
    }

    /**
     * @return true if an object copied still lies on the page
     */
    private static boolean holdsSource(Page page, PageItemsSelection selection) {
        for (Thingy thingy : page.getAllPageThingiesAndRepeatingThingies()) {
            if (selection.isSource(thingy)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A pasted object (and each member of a pasted group) is an object of its
     * own, not a version of the one it was copied from.
     */
    private static void makeOriginal(Thingy thingy) {
        thingy.setPrimePageItemCode(thingy.getPageItemCode());
        if (thingy instanceof GroupThingy) {
            for (Thingy member : ((GroupThingy) thingy).getGroupMembers()) {
                makeOriginal(member);
            }
        }
    }

    /**
     * Inserts the objects (the front one last) as one edit, and selects them.
     */
    private void insert(List<Thingy> thingies, Page page, String presentationName) {
        PageItemsHandler handler = editor.getPageItemsHandler();
        editor.getEditorUndoManager().beginCompound(presentationName);
        try {
            for (Thingy thingy : thingies) {
                handler.insert(thingy, page);
            }
        } finally {
            editor.getEditorUndoManager().endCompound();
        }
        SelectionModel selection = editor.getSelectionModel();
        selection.setDisableEvents(true);
        selection.deselectAll();
        for (PageItem item : thingies) {
            selection.select(item, page);
        }
        selection.setDisableEvents(false);
    }
}
