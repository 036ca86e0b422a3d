/*
 * Links an array of printable textboxes to one shared chain editor pane so text flows through them
 * as consecutive sections. Construction numbers each non-null box by its position and points it
 * back at this chain. init then walks the linked thingies from chainTop through getLinkChild. It
 * turns each one's size into an inner width and height and hands the arrays to the root
 * LinkedBlockView's initSections. addTextbox appends a box and reruns init so the sections match
 * the new length.
 */
package sb.ui.text.view;

import sb.editor.comp.ChainEditorPane;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.ui.print.PrintableTextbox;
import sb.ui.textbox.Textbox;

public class PrintableChain {

    ChainEditorPane editor;
    PrintableTextbox[] list;
    TextThingy chainTop;

    public PrintableChain(PrintableTextbox[] list, ChainEditorPane edit, TextThingy top) {
        this.list = list;
        for (int i = 0; i < list.length; i++) {
            if (list[i] != null) {
                list[i].setOrder(i);
                list[i].setChain(this);
            }
        }
        editor = edit;

        editor.setOpaque(false);

        editor.addComponentListener(Textbox.scrollMarksListener);
        chainTop = top;
        editor.setSize(1000, 1000);
        init();
    }

    public void init() {
        // Without a top thingy no sections are set, so the view stays in its unlinked layout.
        if (chainTop == null) return;
        float[] widths = new float[list.length];
        float[] heights = new float[list.length];
        TextThingy thingy = chainTop;
        for (int i = 0; i < list.length; i++) {
            widths[i] = getInnerWidth(thingy) - 6;
            // A null thingy yields 0 from both helpers, so a missing link gives a section of -6.
            heights[i] = getInnerHeight(thingy) - 6;
            thingy = thingy.getLinkChild();
        }

        // Relies on the first child of the editor's root view being a LinkedBlockView; any other
        // view type makes the cast fail.
        LinkedBlockView view = (LinkedBlockView) (editor.getUI().getRootView(editor).getView(0));
        view.initSections(widths, heights);
    }

    public static int getInnerWidth(Thingy thingy) {
        if (thingy == null) return 0;
        int thickness = getBorderThickness(thingy) + 1;
        float w = thingy.getWidth();

        // Example: width 2 with no line style gives thickness 1, so 144 - 3 - 2 = 139.
        return Math.round(72 * w) - 3 - 2 * thickness;
    }

    public static int getInnerHeight(Thingy thingy) {
        if (thingy == null) return 0;
        int thickness = getBorderThickness(thingy) + 1;
        float h = thingy.getHeight();

        return Math.round(72 * h) - 2 * thickness;
    }

    public static int getBorderThickness(Thingy thingy) {
        if (thingy != null && thingy.getLineStyle() != null) {
            // The line size less one, clamped at 0 and rounded; size 3 gives 2.
            return Math.round(Math.max(0, thingy.getLineStyle().getSize() - 1));
        }
        return 0;
    }

    public ChainEditorPane getEditor() {
        return editor;
    }


    /**
     * Grows the array by one, appends tb (which must be non-null), numbers it and links it to this
     * chain. It then recomputes every section.
     */
    public void addTextbox(PrintableTextbox tb) {
        PrintableTextbox[] newList = new PrintableTextbox[list.length + 1];
        System.arraycopy(list, 0, newList, 0, list.length);
        list = newList;
        list[list.length - 1] = tb;
        list[list.length - 1].setOrder(list.length - 1);
        list[list.length - 1].setChain(this);
        init();
    }

    public PrintableTextbox getPrintableTextbox(int index) {
        return list[index];
    }

    /**
     * Matches by identity, not equals, and returns -1 when tb is not in the chain.
     */
    public int getIndex(PrintableTextbox tb) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] == tb) return i;
        }
        return -1;
    }

    public int getSize() {
        return list.length;
    }
}
