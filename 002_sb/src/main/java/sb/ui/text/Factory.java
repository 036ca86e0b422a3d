package sb.ui.text;

import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.ParagraphView;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import sb.ui.text.view.LinkedBlockView;
import sb.ui.text.view.SBLabelView;
import sb.ui.text.view.SBLabelViewSUN;
import sb.ui.text.view.SBParagraphView;
import sb.util.SBDocument;

/**
 * The Factory Class serves as factory, which can generate
 * various types of views.
 */
public class Factory implements ViewFactory {

    private boolean scalable = false;
    private int leftBodyInset = 3;
    private int rightBodyInset = 3;

    /**
     * Construct a <code>Factory</code> instance.
     *
     * @param scalable scalable flag passed to the section views.
     *
     * @param leftBodyInset the left inset passed to the section views.
     *
     * @param rightBodyInset the right inset passed to the section views.
     */
    public Factory(boolean scalable, int leftBodyInset, int rightBodyInset) {
        this.scalable = scalable;
        this.leftBodyInset = leftBodyInset;
        this.rightBodyInset = rightBodyInset;
    }

    /**
     * Create a view for the specified element.
     *
     * @param elem the element to create a view for.
     */
    public View create(Element elem) {
        String kind = elem.getName();
        if (kind != null) {
            if (kind.equals("content")) {
                if (elem.getDocument() instanceof SBDocument) {
                    SBDocument doc=(SBDocument) elem.getDocument();
                    Object param=doc.getProperty("glyph-painter-use");

                    if ((param != null)&&(param == "glyph-painter-sun")) {
                        return new SBLabelViewSUN(elem, null);
                    } else {
                        return new SBLabelView(elem);
                    }
                }

                return new SBLabelView(elem);
            } else if (kind.equals("paragraph")) {
                if (elem.getDocument() instanceof SBDocument) {
                    SBDocument doc=(SBDocument) elem.getDocument();
                    Object param=doc.getProperty("glyph-painter-use");

                    if ((param != null)&&(param == "glyph-painter-sun")) {
                        return new ParagraphView(elem);
                    } else {
                        return new SBParagraphView(elem);
                    }
                }
                return new SBParagraphView(elem);
            } else if (kind.equals("section")) {
                return new LinkedBlockView(elem, View.Y_AXIS, scalable, leftBodyInset, rightBodyInset);
            } else if (kind.equals("component")) {
                return new ComponentView(elem);
            } else if (kind.equals("icon")) {
                return new IconView(elem);
            }
        }
        // default to text display
        return new LabelView(elem);
    }
}
