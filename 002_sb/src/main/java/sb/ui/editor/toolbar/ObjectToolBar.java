/*
 * Builds the object tool bar in three groups: insert-tool toggle buttons, the line style field,
 * and the two colour buttons. The line style field applies a typed name through findStyle. The
 * colour buttons open palette windows that the object actions own. refresh pulls the selection's
 * style and colours and the actions' enabled states into these widgets; it runs once at the end of
 * construction and again on every change the selection processor reports.
 */
package sb.ui.editor.toolbar;

import java.awt.Color;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sb.model.LineStyle;
import sb.model.PageItem;
import sb.model.Thingy;
import sb.ui.LineStyleDialog;
import sb.ui.editor.Editor;
import sb.ui.editor.ObjectActions;
import sb.ui.surface.SurfaceTool;
import sb.util.bundle.LocaleBundle;
import sb.widget.ColorStripeIcon;
import sb.widget.DialogComboBox;
import sb.widget.WidgetManager;

/**
 * The tool bar of the objects on the pages: the insert tools, and the line style, line colour
 * and fill colour of the selection. The line style field drops down the list of styles (a name
 * typed into it is taken as well); the colour buttons drop down a palette and show the colour of
 * the selection in the stripe of their icon.
 */
public class ObjectToolBar extends JToolBar {

    /**
     * Kept so that refresh can reach the action manager and the selection model each time it runs.
     */
    private final Editor editor;

    private final DialogComboBox lineStyleBox;

    private final JButton lineColorButton;

    private final JButton fillColorButton;

    /**
     * The icons are kept so refresh can change their stripe colour in place without rebuilding the
     * buttons.
     */
    private final ColorStripeIcon lineColorIcon;

    private final ColorStripeIcon fillColorIcon;

    public ObjectToolBar(final Editor editor) {
        this.editor = editor;
        setFloatable(false);
        setRollover(true);
        final ObjectActions actions = editor.getActionManager().getObjectActions();
        // The order of this array sets the left-to-right order of the toggle buttons.
        for (SurfaceTool tool : new SurfaceTool[] { SurfaceTool.INSERT_TEXT, SurfaceTool.INSERT_IMAGE,
                SurfaceTool.INSERT_LINE, SurfaceTool.INSERT_RECTANGLE, SurfaceTool.INSERT_OVAL, SurfaceTool.INSERT_AUDIO,
                SurfaceTool.INSERT_VIDEO, SurfaceTool.INSERT_IDEA }) {
            add(WidgetManager.getToolbarToggleButton(actions.getToolAction(tool)));
        }
        addSeparator();

        LineStyleDialog styles = actions.getLineStyleDialog();
        // Starts with empty text; the final refresh in the constructor fills in the style of the
        // selection.
        lineStyleBox = WidgetManager.getDialogComboBox("sb.ui.editor.toolbar.ObjectToolBar.lineStyle", "", styles);
        final JTextField field = lineStyleBox.getComboBoxTextField();
        field.setColumns(8);
        field.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LineStyle style = findStyle(field.getText());
                if (style != null) {
                    actions.applyLineStyle(style);
                } else {
                    // For a name that matches no style, refresh rewrites the field with the
                    // selection's current style name, dropping what was typed.
                    refresh();
                }
            }
        });
        add(lineStyleBox);

        lineColorIcon = new ColorStripeIcon(LocaleBundle.getImageIcon("format-stroke-color", false), null);
        lineColorButton = colorButton(actions.getLineColor().getValue(javax.swing.Action.NAME), lineColorIcon,
                actions.getLineColorDialog());
        fillColorIcon = new ColorStripeIcon(LocaleBundle.getImageIcon("format-fill-color", false), null);
        fillColorButton = colorButton(actions.getFillColor().getValue(javax.swing.Action.NAME), fillColorIcon,
                actions.getFillColorDialog());
        add(lineColorButton);
        add(fillColorButton);

        // From here on, every selection change reruns refresh, so the fields follow the selected
        // object.
        editor.getSelectionProcessor().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                refresh();
            }
        });
        // Sets the first state, since the listener fires only on later changes.
        refresh();
    }

    private JButton colorButton(Object tip, ColorStripeIcon icon, final Window palette) {
        final JButton button = WidgetManager.getButton();
        button.setIcon(icon);
        button.setToolTipText(String.valueOf(tip));
        button.setFocusable(false);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The palette opens with its top-left corner at the button's bottom-left corner; a
                // button at screen (200, 40) with height 24 puts the palette at (200, 64).
                Point p = button.getLocationOnScreen();
                palette.setLocation(p.x, p.y + button.getHeight());
                palette.setVisible(true);
            }
        });
        return button;
    }

    /**
     * @return the line style with the name typed (in the user's language), null if none
     */
    private static LineStyle findStyle(String name) {
        for (LineStyle style : LineStyle.values()) {
            // The typed text is trimmed and compared to each localised style name, ignoring case;
            // the first match in values() order wins.
            if (LineStyleDialog.styleName(style).equalsIgnoreCase(name.trim())) {
                return style;
            }
        }
        return null;
    }

    /**
     * Shows the line style and colours of the selected object and enables the fields for it.
     */
    public void refresh() {
        ObjectActions actions = editor.getActionManager().getObjectActions();
        PageItem item = editor.getSelectionModel().get();
        // Without a selection, or with an item that is not a Thingy, the field is blanked and both
        // stripes get a null colour.
        Thingy thingy = (item instanceof Thingy) ? (Thingy) item : null;
        // Enabling follows the object actions, not whether a Thingy is selected, so a field can be
        // enabled while it shows no style.
        boolean enabled = actions.getLineStyle().isEnabled();
        lineStyleBox.getComboBoxTextField().setEnabled(enabled);
        lineStyleBox.getBtnShellDlg().setEnabled(enabled);
        LineStyle style = thingy == null ? null : thingy.getLineStyle();
        lineStyleBox.getComboBoxTextField().setText(style == null ? "" : LineStyleDialog.styleName(style));
        lineColorButton.setEnabled(actions.getLineColor().isEnabled());
        fillColorButton.setEnabled(actions.getFillColor().isEnabled());
        Color line = thingy == null ? null : thingy.getForegroundColor();
        Color fill = thingy == null ? null : thingy.getBackgroundColor();
        lineColorIcon.setColor(line);
        fillColorIcon.setColor(fill);
        // Repainting is needed because the icon colour changed without the button being told.
        lineColorButton.repaint();
        fillColorButton.repaint();
    }
}
