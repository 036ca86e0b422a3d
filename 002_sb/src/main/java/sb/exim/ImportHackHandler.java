/*
 * Repairs books read from older file versions. Two static version tests decide which repairs
 * apply. deboldKeywords strips bold from keyword elements by round-tripping each text thingy
 * through one shared HTML editor pane. The removal methods drop thingies with negative width or
 * height from the pages and repeat patterns of both the content and study guide booklets.
 */
package sb.exim;

import java.util.Collection;
import java.util.LinkedList;

import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import sb.model.Booklet;
import sb.model.Page;
import sb.model.Selnovik;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.model.ThingyRepeatPattern;
import sb.util.HashCache;
import sb.util.HtmlEditorPane;
import sb.util.SBDocument;

public class ImportHackHandler {

    /**
     * One pane shared by every instance and call, created on first use by getTb and reused for
     * each text thingy.
     */
    private static HtmlEditorPane tb = null;

    // Files of version 8 and below need the bolding removed from
    // their keywords.
    public static boolean isKeywordBoldingHackVersion(int version) {
        // Version 8 and below need the repair: 8 gives true, 9 gives false.
        return (version <= 8);
    }

    // Files of versions below 12 may contain thingies with negative
    // width or height values.
    public static boolean isNegativeWidthHeightVersion(int version) {
        // Strictly below 12: 11 gives true, 12 gives false, matching the file version 12 that
        // BookMetadataWriter writes.
        return (version < 12);
    }

    /**
     * Loads each text thingy, repeating ones included, into the shared pane as text. It removes
     * bold from every element that carries the sbkw attribute, then stores the pane's text back.
     * Each thingy's data is rewritten even when it holds no keywords.
     */
    void deboldKeywords(Selnovik selnovik) {

        Collection<TextThingy> textThingies = selnovik.getAllTextThingiesAndRepeatingTextThingies();

        for(TextThingy thingy : textThingies) {
            // use a text pane to do object oriented manipulations
            // of our data.. veryyy slow
            getTb().setText(HashCache.bytesToString(thingy.getData()));
            SBDocument doc = (SBDocument) getTb().getDocument();
            Collection<Element> keywordElems = doc.getElementsWithAttr("sbkw");
            for (Element element : keywordElems) {
                // uncheck bold
                SimpleAttributeSet textAttrs = new SimpleAttributeSet(element.getAttributes());
                textAttrs.removeAttribute(StyleConstants.Bold);

                int length = element.getEndOffset() - element.getStartOffset();

                // Replace mode puts the copied attributes, minus Bold, in place of the element's
                // set instead of merging them, so the old bold flag does not survive.
                doc.setCharacterAttributes(element.getStartOffset(), length, textAttrs, true);
            }
            thingy.setData(getTb().getText());
        }
    }

    public void removeNegativeWidthHeightThingies(Selnovik selnovik) {
        removeNegativeWidthHeightThingiesFromPages(selnovik.getContent());
        removeNegativeWidthHeightThingiesFromPages(selnovik.getStudyGuide());
        
        removeNegativeWidthHeightRepeatingThingies(selnovik.getContent());
        removeNegativeWidthHeightRepeatingThingies(selnovik.getStudyGuide());
    }

    private void removeNegativeWidthHeightRepeatingThingies(Booklet booklet) {
        // Iterates over a copy so removing patterns from the booklet does not disturb the loop.
        Collection<ThingyRepeatPattern> thingyRepeatPatterns = new LinkedList<ThingyRepeatPattern>(booklet.getThingyRepeatPatterns());
        for (ThingyRepeatPattern trp : thingyRepeatPatterns) {
            Thingy thingy = trp.getThingy();
            // A pattern is dropped when its thingy has a negative height or width; zero sizes are
            // kept.
            if (thingy.getHeight() < 0 || thingy.getWidth() < 0) {
                booklet.removeRepeatPattern(trp);
            } // end if
        } // end for
    }

    private void removeNegativeWidthHeightThingiesFromPages(Booklet booklet) {
        for (Page page : booklet.getPages()) {
            // Iterates over a copy of each page's thingies so page.removeThingy can change the
            // page during the loop.
            Collection<Thingy> thingies = new LinkedList<Thingy>(page.getThingies());
            for (Thingy thingy : thingies){
                if(thingy.getHeight() < 0 || thingy.getWidth() < 0){
                    page.removeThingy(thingy);
                } // end if
            } // end for
        } // end for
    }
    private static HtmlEditorPane getTb() {
        if(tb == null) {
            tb = new HtmlEditorPane();
        }

        return tb;
    }

}
