package sb.ui.textbox;

import javax.swing.JScrollPane;

/**
 * The scroll pane inside the border line of a text box; it shows the box's text pane, the text
 * pane of its chain or a section of that. It has no scroll bars: the box's scroll marks scroll it.
 */
public class TextboxScrollPane extends JScrollPane {

    private final Textbox textbox;

    public TextboxScrollPane(Textbox textbox) {
        super(VERTICAL_SCROLLBAR_NEVER, HORIZONTAL_SCROLLBAR_NEVER);
        this.textbox = textbox;
        setBorder(null);
        setViewportBorder(null);
        setOpaque(false);
        getViewport().setOpaque(false);
    }

    public Textbox getTextbox() {
        return textbox;
    }
}
