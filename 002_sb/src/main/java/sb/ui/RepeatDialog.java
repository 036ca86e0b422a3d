package sb.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import sb.model.RepeatType;
import sb.util.bundle.LocaleBundle;

/**
 * Asks on which content pages an object is to be repeated: from which page to which, on all of
 * them or only the odd or the even ones.
 */
public class RepeatDialog {

    private static final String KEY = "sb.ui.RepeatDialog";

    private static final RepeatType[] TYPES = { RepeatType.ALL, RepeatType.ODD, RepeatType.EVEN };

    private final Component owner;

    private final JSpinner start;

    private final JSpinner end;

    private final JComboBox type = new JComboBox();

    /**
     * @param page the number of the content page the object is on, the first page proposed
     * @param pageCount the number of content pages
     */
    public RepeatDialog(Component owner, int page, int pageCount) {
        this.owner = owner;
        int first = Math.max(1, Math.min(page, pageCount));
        start = new JSpinner(new SpinnerNumberModel(first, 1, Math.max(1, pageCount), 1));
        end = new JSpinner(new SpinnerNumberModel(Math.max(first, pageCount), 1, Math.max(1, pageCount), 1));
        for (RepeatType t : TYPES) {
            type.addItem(LocaleBundle.getText(KEY + "." + t.name()));
        }
    }

    /**
     * Shows the dialog.
     *
     * @return true if the user confirmed a valid range
     */
    public boolean showDialog() {
        JPanel panel = new JPanel(new GridBagLayout());
        addRow(panel, 0, KEY + ".start", start);
        addRow(panel, 1, KEY + ".end", end);
        addRow(panel, 2, KEY + ".type", type);
        while (true) {
            int result = JOptionPane.showConfirmDialog(owner, panel, LocaleBundle.getText(KEY),
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (result != JOptionPane.OK_OPTION) {
                return false;
            }
            if (getStart() <= getEnd()) {
                return true;
            }
            JOptionPane.showMessageDialog(owner, LocaleBundle.getText(KEY + ".badRange"), LocaleBundle.getText(KEY),
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    private static void addRow(JPanel panel, int row, String key, Component field) {
        JLabel label = new JLabel(LocaleBundle.getText(key));
        label.setLabelFor(field);
        panel.add(label, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(2, 0, 2, 8), 0, 0));
        panel.add(field, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
    }

    public int getStart() {
        return ((Integer) start.getValue()).intValue();
    }

    public int getEnd() {
        return ((Integer) end.getValue()).intValue();
    }

    public RepeatType getRepeatType() {
        return TYPES[type.getSelectedIndex()];
    }
}
