package sb.widget;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;

import sb.model.Units;
import sb.ui.action.SBAction;
import sb.ui.action.ToolbarDoubleButtonHighlighterListener;
import sb.util.LocaleManager;
import sb.util.Platform;
import sb.util.SEditorPane;
import sb.util.bundle.LocaleBundle;

/**
 * Builds Swing components that already carry the orientation of the factory locale. Changing the
 * locale affects only components created afterwards.
 */
public class BaseWidgetFactory {

    private Locale locale;

    /**
     * Sets the locale used for the created components.
     *
     * @param locale
     *          factory locale
     */
    public void setLocale(final Locale locale) {
        // Read on every create call, so components made before this call keep their old
        // orientation.
        this.locale = locale;
    }

    /**
     * Class constructor.
     *
     * @param locale
     *          factory locale, all the created components will use
     *          this locale by default
     */
    public BaseWidgetFactory(final Locale locale) {
        setLocale(locale);
    }

    /** --------------------------------------------------------------- */
    /** ---------------------- CREATE WIDGETS ------------------------- */
    /** --------------------------------------------------------------- */
    /**
     * Creates a {@code BevelBorder}.
     *
     * @param soft ignored
     * @param type the bevel type
     * @return The bevel border
     *
     */
    public BevelBorder getBevelBorder(final String soft, final int type) {
        // The soft argument plays no part; only the bevel type reaches the border.
        return new BevelBorder(type);
    }

    /**
     * Creates and initializes {@code Box} component.
     *
     * @param axis
     *          the axis along which the Box's children will be laid out;
     *          this axis must be X_AXIS or Y_AXIS.
     * @return The box
     */
    public Box getBox(final int axis) {

        final Box result = new Box(axis);
        ComponentLocalizer.localize(result, locale);

        return result;
    }

    /**
     * Creates an <code>JButton</code> with its properties
     * based on a key into the <code>LocaleBundle</code>.
     * For this key the text, icon, mnemonic, hotkey and the tooltip are set
     *
     * @param tooltip
     *          the identifier of the desired resource item to load
     *
     * @return The instantiated button
     */
    public JButton getButton(final String tooltip) {

        final JButton result = new JButton();
        AbstractButtonLocalizer.localize(result, locale, tooltip);
        // Only on macOS is the button made non-opaque, so it paints no background of its own
        // there. Other platforms keep the default.
        if (Platform.isMac()) {
            result.setOpaque(false);
        }

        return result;
    }

    /**
     * Creates an <code>JButton</code> with its text
     * properties based on a key into the <code>LocaleBundle</code>.
     * For this key the text, mnemonic and hotkey are set.
     *
     * @param resourceKey
     *          the identifier of the desired resource item to load
     *
     * @return The instantiated button
     */
    public JButton getTextButton(final String resourceKey) {

        final JButton result = new JButton();
        AbstractButtonLocalizer.localizeText(result, locale, resourceKey);
        if (Platform.isMac()) {
            result.setOpaque(false);
        }

        return result;
    }

    /**
     * Creates an <code>JButton</code> with its properties
     * Apply locale to button, but not set action
     *
     * @return The instantiated button
     */
    public JButton getButton() {

        final JButton result = new JButton();
        // Localizes with no resource key, leaving text empty for callers such as getOkButton to
        // fill in.
        AbstractButtonLocalizer.localize(result, locale, null);
        if (Platform.isMac()) {
            result.setOpaque(false);
        }

        return result;
    }

    /**
     * Creates an <code>JButton</code> with its properties
     * based on a key into the <code>LocaleBundle</code>.
     * For this key the text, mnemonic, hotkey and the tooltip are set
     *
     * @return The instantiated button
     */
    public JButton getOkButton() {

        // Built through getButton so the macOS opacity rule applies before the fixed OK text key
        // is set.
        final JButton result = getButton();
        AbstractButtonLocalizer.localizeText(result, locale, "btn.Default.Ok");

        return result;
    }

    /**
     * Creates an <code>JButton</code> with its properties
     * based on a key into the <code>LocaleBundle</code>.
     * For this key the text, mnemonic, hotkey and the tooltip are set
     *
     * @return The instantiated button
     */
    public JButton getCancelButton() {

        final JButton result = getButton();
        AbstractButtonLocalizer.localizeText(result, locale, "btn.Default.Cancel");

        return result;
    }

    /**
     * Creates an <code>JButton</code> without its properties.
     * After setting an action, all its properties gets updated
     * based on a key into the <code>LocaleBundle</code> with the actions key.
     * For this key the text, icon, mnemonic, hotkey and the tooltip are set.
     *
     * @param action
     *          the identifier of the desired resource item to load
     *
     * @return The instantiated button
     */
    public JButton getButton(final Action action) {

        final JButton result = new JButton();
        // A null action yields a plain button. The instanceof test below is also false for null,
        // so no hot key is applied either.
        if (null != action) {
            result.setAction(action);
        }
        if (action instanceof SBAction) {
            final String key = ((SBAction) action).getActionKey();
            if (null != key) {
                // Applied after setAction, which copies the action's properties onto the button
                // and could otherwise replace what was set before it.
                LocaleBundle.setHotKeySafe(result, key);
            }
        }
        if (Platform.isMac()) {
            result.setOpaque(false);
        }

        return result;
    }

    /**
     * Creates an <code>JButton</code> with its properties
     * based on a key into the <code>LocaleBundle</code>.
     * For this key the text, icon, mnemonic, hotkey and the tooltip are set
     *
     * @param resourceKey
     *          the identifier of the desired resource item to load
     *
     * @return The instantiated button
     */
    public JButton getToolbarButton(final String resourceKey) {

        final JButton result = new JButton();
        AbstractButtonLocalizer.localize(result, locale, resourceKey);
        // The icon is loaded from the same key after localizing. Unlike getButton, toolbar buttons
        // are never made non-opaque on macOS.
        result.setIcon(LocaleBundle.loadImageIcon(resourceKey));
        result.setMargin(new Insets(0, 0, 0, 0));

        return result;
    }

    /**
     * Creates an <code>JButton</code> without its properties.
     * After setting an action, all its properties gets updated
     * based on a key into the <code>LocaleBundle</code> with the actions key.
     * For this key the text, icon, mnemonic, hotkey and the tooltip are set.
     *
     * @param action
     *          the identifier of the desired resource item to load
     *
     * @return The instantiated button
     */
    public JButton getToolbarButton(final Action action) {

        final JButton result = new JButton();
        ComponentLocalizer.localize(result, locale);
        result.setAction(action);
        if (action instanceof SBAction) {
            final String key = ((SBAction) action).getActionKey();
            if (null != key) {
                LocaleBundle.setHotKeySafe(result, key);
            }
            // The action's "id" value becomes the component name. A non-String value there fails
            // this cast.
            result.setName((String) action.getValue("id"));
        }
        result.setMargin(new Insets(0, 0, 0, 0));
        // Checked after setAction because the icon comes from the action. Actions without an icon
        // keep their text; iconed ones show the icon only.
        if (null != result.getIcon()) {
            result.setText(null);
        }

        return result;
    }

    /**
     * Creates an <code>JToggleButton</code> with its properties
     * based on a key into the <code>LocaleBundle</code>.
     * For this key the text, icon, mnemonic, hotkey and the tooltip are set.
     *
     * @param resourceKey
     *          the identifier of the desired resource item to load
     *
     * @return The instantiated button
     */
    public JToggleButton getToolbarToggleButton(final String resourceKey) {

        final JToggleButton result = new JToggleButton();
        AbstractButtonLocalizer.localize(result, locale, resourceKey);
        result.setIcon(LocaleBundle.loadImageIcon(resourceKey));
        result.setMargin(new Insets(0, 0, 0, 0));

        return result;
    }

    /**
     * Creates an <code>JToggleButton</code> without its properties.
     * After setting an action, all its properties gets updated
     * based on a key into the <code>LocaleBundle</code> with the actions key.
     * For this key the text, icon, mnemonic, hotkey and the tooltip are set.
     *
     * @param action
     *          the identifier of the desired resource item to load
     *
     * @return The instantiated button
     */
    public JToggleButton getToolbarToggleButton(final Action action) {

        final JToggleButton result = new JToggleButton();
        ComponentLocalizer.localize(result, locale);
        result.setAction(action);
        if (action instanceof SBAction) {
            final String key = ((SBAction) action).getActionKey();
            if (null != key) {
                LocaleBundle.setHotKeySafe(result, key);
            }
            // The action's "id" value becomes the component name; it must be a String or null.
            result.setName((String) action.getValue("id"));
        }
        // Text is cleared only when the action supplied an icon, so icon-less toggles stay
        // readable.
        if (null != result.getIcon()) {
            result.setText(null);
        }
        result.setMargin(new Insets(0, 0, 0, 0));

        return result;
    }

    /**
     * Creates an <code>JCheckBox</code> with its text
     * properties based on a key into the <code>LocaleBundle</code>.
     * For this key the text, mnemonic and hotkey are set.
     *
     * @param resourceKey
     *          the identifier of the desired resource item to load
     *
     * @return The instantiated check box
     */
    public JCheckBox getCheckBox(final String resourceKey) {

        final JCheckBox result = new JCheckBox();
        AbstractButtonLocalizer.localizeText(result, locale, resourceKey);

        return result;
    }

    /**
     * Creates an <code>JCheckBoxMenuItem</code> with its properties
     * based on a key into the <code>LocaleBundle</code>.
     * For this key the text is set.
     *
     * @param resourceKey
     *          the identifier of the desired resource item to load
     *
     * @return The instantiated menu item
     */
    public JCheckBoxMenuItem getCheckBoxMenuItem(final String resourceKey) {

        // The constructor shows the raw key as text until localizeText below replaces it.
        final JCheckBoxMenuItem result = new JCheckBoxMenuItem(resourceKey);
        // Menu entries built here use a fixed 11 point SansSerif plain font, independent of the
        // look and feel.
        result.setFont(
                new Font("SansSerif",
                         Font.PLAIN, 11));
        AbstractButtonLocalizer.localizeText(result, locale, resourceKey);

        return result;
    }

    /**
     * Creates an <code>JCheckBoxMenuItem</code> with its properties
     * based on a key into the <code>LocaleBundle</code>.
     * For this key the text, mnemonic and hotkey are set.
     *
     * @param action
     *          the identifier of the desired resource item to load
     *
     * @return The instantiated menu item
     */
    public JCheckBoxMenuItem getCheckBoxMenuItem(final Action action) {

        final JCheckBoxMenuItem result = new JCheckBoxMenuItem(action);
        result.setFont(
                new Font("SansSerif",
                         Font.PLAIN, 11));
        // Only SBAction carries a resource key; other actions keep the name they supply
        // themselves.
        if (action instanceof SBAction) {
            AbstractButtonLocalizer.localizeText(
                    result, locale, ((SBAction) action).getActionKey());
        }

        return result;
    }

    /**
     * Creates an <code>JComboBox</code> without properties.
     *
     * @return The instantiated combo box
     */
    public JComboBox getComboBox() {

        final JComboBox result = new SComboBox();
        ComponentLocalizer.localize(result, locale);

        return result;
    }

    /**
     * Creates an <code>JEditorPane</code> without properties.
     * 
     * @return The instantiated editor pane
     */
    public JEditorPane getEditorPane(final String editionType) {

        return new SEditorPane(locale, editionType);
    }

    public JEditorPane getEditorPane() {

        // Same as getEditorPane(String) with a null edition type.
        return new SEditorPane(locale, null);
    }

    /**
     * Creates an {@code JFrame} without properties.
     * 
     * @return The instantiated {@code JFrame}
     */
    public JFrame getFrame(final String frameName) {

        return new SFrame(locale, frameName);
    }

    /**
     * Creates an <code>JLabel</code> with its properties based
     * on a key into the <code>LocaleBundle</code> with {@code tooltip}.
     * For this key the text, mnemonic, hotkey and icon are set.
     *
     * @param tooltip
     *          the identifier of the desired tooltip resource item to load
     *
     * @return The instantiated label
     */
    public JLabel getIconLabel(final String tooltip) {

        JLabel result = getTextLabel(tooltip);
        result.setIcon(LocaleBundle.getImageIcon(tooltip));

        return result;
    }

    /**
     * Creates an <code>JLabel</code> without properties.
     * 
     * @return The instantiated label
     */
    public JLabel getTextLabel() {

        JLabel result = new JLabel();
        ComponentLocalizer.localize(result, locale);

        return result;
    }

    /**
     * Creates an <code>JLabel</code> with its text properties
     * based on a {@code resourceKey}.
     * For this key the text, mnemonic and hotkey are set.
     *
     * @param resourceKey
     *          the identifier of the desired resource item to load
     *
     * @return The instantiated label
     */
    public JLabel getTextLabel(final String resourceKey) {

        final JLabel result = getTextLabel();
        // The key is kept as the component name; the text comes from the bundle under that key.
        result.setName(resourceKey);
        result.setText(LocaleBundle.getText(resourceKey));
        LocaleBundle.setHotKeySafe(result, resourceKey);

        return result;
    }

    /**
     * Creates an <code>JLabel</code> without properties.
     *
     * @return The instantiated label
     */
    public JLabel getLabel() {

        final JLabel result = new JLabel();
        ComponentLocalizer.localize(result, locale);

        return result;
    }

    /**
     * Returns a new JList component.
     *
     * @param listName
     *          list name
     *
     * @return A new list
     */
    public JList getList(final String listName) {

        final JList result = new JList<>();
        result.setName(listName);
        ComponentLocalizer.localize(result, locale);

        return result;
    }

    /**
     * Creates an <code>JMenu</code> with its properties based on a key
     * into the <code>LocaleBundle</code>.
     * For this key the text, mnemonic and hotkey are set.
     *
     * @param resourceKey
     *          the identifier of the desired resource item to load
     *
     * @return The menu instance
     */
    public JMenu getMenu(final String resourceKey) {

        final JMenu result = new JMenu();
        result.setFont(new Font("SansSerif", Font.PLAIN,
                                11));
        AbstractButtonLocalizer.localizeText(result, locale, resourceKey);
        result.setFocusable(false);

        return result;
    }

    /**
     * Creates an <code>JMenuItem</code> with its properties
     * based on a key into the <code>LocaleBundle</code>.
     * For this key the text, mnemonic and hotkey are set.
     *
     * @param resourceKey
     *          the identifier of the desired resource item to load
     *
     * @return The instantiated menu item
     */
    public JMenuItem getMenuItem(final String resourceKey) {

        final JMenuItem result = new JMenuItem();
        AbstractButtonLocalizer.localizeText(result, locale, resourceKey);
        result.setFont(new Font("SansSerif", Font.PLAIN,
                                11));
        // Menu items never take keyboard focus; the same applies to menus built by getMenu.
        result.setFocusable(false);

        return result;
    }

    /**
     * Creates an <code>JMenuItem</code> with its properties
     * based on a key into the <code>LocaleBundle</code>.
     * For this key the text, mnemonic and hotkey are set.
     *
     * @param action
     *          needed action
     *
     * @return The instantiated menu item
     */
    public JMenuItem getMenuItem(final Action action) {

        final JMenuItem result = new JMenuItem(action);
        result.setFont(new Font("SansSerif",
                                Font.PLAIN, 11));
        result.setFocusable(false);
        // Localization and naming apply only to SBAction; other actions keep their own text.
        if (null != action && action instanceof SBAction) {
            AbstractButtonLocalizer.localizeText(
                    result, locale, ((SBAction) action).getActionKey());
            result.setName((String) action.getValue("id"));
        }
        // Cleared last, after the action and localization may have set one, so menu items never
        // show an icon. The tree refresh in ComponentLocalizer clears it again.
        result.setIcon(null);

        return result;
    }

    /**
     * Creates an <code>JPanel</code> without properties.
     *
     * @return The instantiated panel
     */
    public JPanel getPanel() {

        final JPanel result = new JPanel();
        ComponentLocalizer.localize(result, locale);

        return result;
    }

    /**
     * Creates an <code>JPasswordField</code> with its text
     * properties based on a key into the <code>LocaleBundle</code> 
     * with {@code tooltip}.
     *
     * @param tooltip
     *          the identifier of the desired tooltip resource item to load
     *
     * @return The instantiated field
     */
    public JPasswordField getPasswordField(final String tooltip) {

        final JPasswordField result = new JPasswordField();
        // The key's text becomes the field's initial content, not a tooltip. A null key leaves the
        // field empty.
        if (null != tooltip) {
            result.setText(LocaleBundle.getText(tooltip));
        }
        ComponentLocalizer.localize(result, locale);

        return result;
    }

    /**
     * Create an <code>JPopupMenu</code> instance without properties.
     *
     * @return The popup menu instance
     */
    public JPopupMenu getPopupMenu() {

        final JPopupMenu result = new JPopupMenu();
        ComponentLocalizer.localize(result, locale);

        return result;
    }

    /**
     * Creates an <code>JProgressBar</code> without properties.

     * @return The progress bar instance
     */
    public JProgressBar getProgressBar() {

        final JProgressBar result = new JProgressBar();
        ComponentLocalizer.localize(result, locale);

        return result;
    }

    /**
     * Creates an <code>JRadioButton</code> with its text
     * properties based on a key into the <code>LocaleBundle</code>.
     * For this key the text, mnemonic and hotkey are set.
     *
     * @param resourceKey
     *          the identifier of the desired resource item to load
     *
     * @return The instantiated  button
     */
    public JRadioButton getRadioButton(final String resourceKey) {

        final JRadioButton result = new JRadioButton();
        AbstractButtonLocalizer.localizeText(result, locale, resourceKey);

        return result;
    }

    /**
     * Create an <code>JScrollPane</code> instance.
     *
     * @param component
     *          the {@link Component} to add to the scroll pane's viewport
     *
     * @return The scroll pane instance
     */
    public JScrollPane getScrollPane(final Component component) {

        final JScrollPane result = new JScrollPane(component);
        ComponentLocalizer.localize(result, locale);
        // Every move over the vertical bar sets the default cursor on it explicitly. A cursor set
        // on the scroll pane or its content therefore does not show over the bar.
        result.getVerticalScrollBar().addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent me) {
                JScrollBar sb = (JScrollBar) me.getSource();
                sb.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });

        return result;
    }

    public JSpinner getSpinner() {
        return new SSpinner(this.locale);
    }

    /**
     * Create an <code>JTabbedPane</code> instance.
     *
     * @return The tabbed pane instance
     */
    public JTabbedPane getTabbedPane() {

        final JTabbedPane result = new JTabbedPane();
        ComponentLocalizer.localize(result, locale);

        return result;
    }

    public JTable getTable() {

        // Unlike the other widgets, the table takes its locale from LocaleManager, so setLocale on
        // this factory has no effect on it.
        return new STable(LocaleManager.getLocale(), null);
    }

    /**
     * Creates an <code>JTextArea</code> with specified resource key.
     *
     * @return The instantiated text area
     */
    public JTextArea getTextArea(final String resourceKey) {

        return new STextArea(this.locale, resourceKey);
    }

    public JTextArea getTextArea() {

        return new STextArea(this.locale);
    }

    /**
     * Creates an {@code JTextField} with its text
     * properties based on a key into the {@code LocaleBundle}.
     *
     * @param resourceKey
     *          the key used to set the {@code JTextField} localize properties
     *
     * @return The instantiated text field
     */
    public JTextField getTextField(final String resourceKey) {

        final JTextField result = getTextField();

        // The hot key becomes the focus accelerator, so Alt plus that character moves focus here.
        // With no hot key, no accelerator is set.
        Character hotkey = LocaleBundle.getHotKey(resourceKey);
        if (null != hotkey) {
            result.setFocusAccelerator(hotkey);
        }

        // The key's text becomes the field content.
        result.setText(LocaleBundle.getText(resourceKey));

        return result;
    }

    public JTextField getTextField() {

        final JTextField result = new JTextField();
        ComponentLocalizer.localize(result, locale);

        return result;
    }

    public JTextPane getTextPane(final String text) {

        final JTextPane result = new JTextPane();
        ComponentLocalizer.localize(result, locale);
        // The argument is used as a resource key, not as literal text.
        result.setText(LocaleBundle.getText(text));

        return result;
    }

    public JToggleButton getToggleButton(final String resourceKey) {

        final JToggleButton result = new JToggleButton();
        AbstractButtonLocalizer.localize(result, locale, resourceKey);

        return result;
    }

    /**
     * Create an <code>JToolBar</code> instance.
     *
     * @return The tool bar instance
     */
    public JToolBar getToolBar() {

        final JToolBar result = new JToolBar();
        ComponentLocalizer.localize(result, locale);

        return result;
    }

    /** --------------------------------------------------------------- */
    /** ---------------------- CUSTOM WIDGETS ------------------------- */
    /** --------------------------------------------------------------- */
    /**
     * Creates a Separator with a defined {@code orientation}.
     * This is WidgetFactory's pattern method.
     *
     * @param orientation
     *          the orientation of the desired {@code Separator} item
     *
     * @return The instantiated separator
     */
    public Separator getSeparator(final int orientation) {

        final Separator result = new Separator(orientation);
        ComponentLocalizer.localize(result, locale);

        return result;
    }

    /**
     * Creates a DialogComboBox.
     * This is WidgetFactory's pattern method.
     *
     * @param buttonID
     *          the identifier of the desired DialogComboBox item to load
     * @param buttonTitle
     *          the title of the dialog
     * @param parent
     *          the parent window
     *
     * @return The instantiated DialogComboBox
     */
    public DialogComboBox getNewComboBox(
            final String buttonID,
            final String buttonTitle, final Window parent) {

        return new DialogComboBox(this.locale, buttonID, buttonTitle, parent);
    }

    /**
     * Creates an html tool tip with specified locale.
     *
     * @return the newly created html tool tip.
     */
    public HyperTextToolTip getHTMLToolTip(String baseUrl) {
        // The baseUrl argument plays no part; only the factory locale is passed on.
        return new HyperTextToolTip(this.locale);
    }

    protected static int getArrowButtonWidth() {
        // Arrow width in pixels: 15 on Unix, 11 everywhere else.
        return Platform.isUnix() ? 15 : 11;
    }
    
    /**
     * Gives the arrow a fixed width and copies the companion's minimum, preferred and maximum
     * heights, so both line up in a toolbar. Heights are read once at call time; later size
     * changes to the companion are not followed.
     */
    private static void setArrowButtonSize(final AbstractButton arrowButton, final AbstractButton srcButton) {
        final int width = getArrowButtonWidth();
        arrowButton.setMaximumSize(
                new Dimension(width, srcButton.getMaximumSize().height));
        arrowButton.setMinimumSize(
                new Dimension(width, srcButton.getMinimumSize().height));
        arrowButton.setPreferredSize(
                new Dimension(width, srcButton.getPreferredSize().height));
    }
    
    public JButton getToolbarMoreButton(final AbstractButton companion) {
        // Created from the fixed down-arrow key, with the zero margin of every toolbar button.
        final JButton result = getToolbarButton("tbr.btn.DownArrow");
        final ToolbarDoubleButtonHighlighterListener doubleButtonHighlighter =
            new ToolbarDoubleButtonHighlighterListener(companion, result);
        result.addMouseListener(doubleButtonHighlighter);
        companion.addMouseListener(doubleButtonHighlighter);
        setArrowButtonSize(result, companion);
        
        return result;
    }
    
    public UnitNumberSpinner getUnitNumberSpinner() {
        // The spinner always starts in inches.
        return new UnitNumberSpinner(Units.INCH);
    }
}
