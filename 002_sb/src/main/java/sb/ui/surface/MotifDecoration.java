package sb.ui.surface;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import sb.biz.UserManager;
import sb.dao.DaoManager;
import sb.model.SelnovikUser;

/**
 * A motif: the colour scheme of a book, stored by name in its booklets. It gives the colour of the
 * covers of new books and the background of the table top the book lies on. The user's default
 * motif is taken for books without one.
 */
public class MotifDecoration {

    private static final Logger log = Logger.getLogger(MotifDecoration.class);

    /** The motifs by name, the first is the default until the user chooses one. */
    private static final Map<String, Color> MOTIFS = new LinkedHashMap<String, Color>();

    static {
        MOTIFS.put("Blue", new Color(0x3d5f8c));
        MOTIFS.put("Green", new Color(0x4a7346));
        MOTIFS.put("Red", new Color(0x8c3d3d));
        MOTIFS.put("Brown", new Color(0x7a5a3c));
        MOTIFS.put("Grey", new Color(0x5e666e));
    }

    private static String defaultMotifName = MOTIFS.keySet().iterator().next();

    private final String motifName;

    /**
     * @param motifName the name of the motif; an unknown name or null gives the default motif
     */
    public MotifDecoration(String motifName) {
        this.motifName = isMotif(motifName) ? motifName : getMotifName();
    }

    public String getName() {
        return motifName;
    }

    public Color getColor() {
        return getMotifColor(motifName);
    }

    /**
     * Paints the motif background over the given area: the motif colour, lighter at the top.
     */
    public void paint(Graphics g, int width, int height) {
        Graphics2D g2 = (Graphics2D) g;
        Paint old = g2.getPaint();
        Color color = getColor();
        g2.setPaint(new GradientPaint(0, 0, color.brighter(), 0, Math.max(1, height), color));
        g2.fillRect(0, 0, width, height);
        g2.setPaint(old);
    }

    /**
     * @return true if a motif has the given name
     */
    public static boolean isMotif(String motifName) {
        return motifName != null && MOTIFS.containsKey(motifName);
    }

    /**
     * Sets the default motif.
     *
     * @param motifName name of a motif (an unknown name is ignored)
     * @param save true to store it as the active user's default motif
     */
    public static void setDefaultMotifName(String motifName, boolean save) {
        if (!isMotif(motifName)) {
            log.warn("Unknown motif " + motifName);
            return;
        }
        defaultMotifName = motifName;
        if (save) {
            SelnovikUser user = UserManager.getActiveUser();
            boolean started = DaoManager.startTransaction();
            DaoManager.getUserDao().makePersistent(user);
            user.setParameter(SelnovikUser.PARAM_DEFAULT_MOTIF_NAME, motifName);
            DaoManager.commitTransaction(started);
        }
    }

    /**
     * @return the name of the default motif
     */
    public static String getMotifName() {
        return defaultMotifName;
    }

    /**
     * @param motifName name of a motif
     * @return the colour of the motif, that of the default motif for an unknown name
     */
    public static Color getMotifColor(String motifName) {
        Color color = (motifName == null) ? null : MOTIFS.get(motifName);
        return (color != null) ? color : MOTIFS.get(defaultMotifName);
    }
}
