package sb.ui.editor.updates;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import sb.util.bundle.LocaleBundle;
import sb.util.updates.SoftwareUpdateManager;
import sb.widget.WidgetManager;

/**
 * Asks the user whether to download an update the server offers, and which of
 * its parts. The parts come as the server sends them in its
 * <code>confirm=</code> answer: <code>name:bytes</code> items separated by
 * <code>|</code>, e.g. <code>lib:2048|help:512</code>; the name is one of the
 * update filters of {@link SoftwareUpdateManager} (lib, help, languages,
 * fonts, database, jre).
 */
public class ConfirmDownloadPanel extends JPanel {

	private static final String KEY = "sb.ui.editor.updates.ConfirmDownloadPanel";
	private static final String PART_SEPARATOR = "|";
	private static final char SIZE_SEPARATOR = ':';

	/** check box of each part, by part name, in the server's order */
	protected final Map<String, JCheckBox> chbParts = new LinkedHashMap<String, JCheckBox>();
	/** size in bytes of each part, by part name */
	protected final Map<String, Long> sizes = new LinkedHashMap<String, Long>();
	protected JCheckBox chbDontCheckAtStart;

	/**
	 * @param parent the component the question is asked over
	 * @param version the version offered
	 * @param size the download size of all the parts, formatted
	 * @param parts the parts offered (see the class comment)
	 */
	public ConfirmDownloadPanel(Component parent, String version, String size, String parts) {
		super(new GridBagLayout());
		if (parent != null) {
			setComponentOrientation(parent.getComponentOrientation());
		}

		JLabel lblMessage = WidgetManager.getTextLabel();
		lblMessage.setText(MessageFormat.format(LocaleBundle.loadText(KEY + ".Message"), version, size));
		add(lblMessage, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));

		int row = 1;
		for (String item : parts.split(SoftwareUpdateManager.PARTS_SEPARATOR)) {
			if (item.trim().length() == 0) {
				continue;
			}
			int separator = item.indexOf(SIZE_SEPARATOR);
			String name = (separator < 0 ? item : item.substring(0, separator)).trim();
			long partSize = separator < 0 ? 0 : Long.parseLong(item.substring(separator + 1).trim());
			sizes.put(name, Long.valueOf(partSize));

			String partText = LocaleBundle.getText(KEY + ".Part." + name);
			JCheckBox chbPart = WidgetManager.getCheckBox(KEY + ".Part." + name);
			chbPart.setText(MessageFormat.format(LocaleBundle.loadText(KEY + ".PartSize"),
					partText == null ? name : partText, SoftwareUpdateManager.formatValue(partSize)));
			chbPart.setSelected(true);
			chbParts.put(name, chbPart);
			add(chbPart, new GridBagConstraints(0, row++, 1, 1, 1, 0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
		}

		chbDontCheckAtStart = WidgetManager.getCheckBox(KEY + ".DontCheckAtStart");
		add(chbDontCheckAtStart, new GridBagConstraints(0, row, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
	}

	/**
	 * @return the chosen parts, separated by ";" as the server's filter takes them
	 */
	public String getFilter() {
		StringBuilder filter = new StringBuilder();
		for (Map.Entry<String, JCheckBox> part : chbParts.entrySet()) {
			if (part.getValue().isSelected()) {
				if (filter.length() > 0) {
					filter.append(SoftwareUpdateManager.SEPARATOR);
				}
				filter.append(part.getKey());
			}
		}
		return filter.toString();
	}

	/**
	 * @return true if the user no longer wants the check for updates at start
	 */
	public boolean isDontCheckAtStart() {
		return chbDontCheckAtStart.isSelected();
	}

	/**
	 * @return the bytes to download for the chosen parts
	 */
	public long calculateDownloadSize() {
		long total = 0;
		for (Map.Entry<String, JCheckBox> part : chbParts.entrySet()) {
			if (part.getValue().isSelected()) {
				total += sizes.get(part.getKey()).longValue();
			}
		}
		return total;
	}
}
