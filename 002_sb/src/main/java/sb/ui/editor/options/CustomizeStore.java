package sb.ui.editor.options;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import sb.biz.UserManager;
import sb.util.Platform;
import sb.util.settings.Group;
import sb.util.settings.SettingsGroup;

/**
 * The user's customized toolbars and menus: <code>toolbars.xml</code> and
 * <code>menus.xml</code> in the user's configuration folder, which the
 * settings export puts into its file beside <code>settings.xml</code>.
 */
public class CustomizeStore {

	public static final String TOOLBARS = "toolbars.xml";
	public static final String MENUS = "menus.xml";

	/** the groups the next import takes */
	private final Set<SettingsGroup> groups = EnumSet.of(SettingsGroup.Toolbars, SettingsGroup.Menus);

	/**
	 * Sets the groups the user chose to import: the toolbars and menus are
	 * taken only if their group is among them.
	 * @param selected the chosen groups
	 */
	public void setGroups(Collection<Group> selected) {
		groups.clear();
		for (Group group : selected) {
			groups.add(group.getValue());
		}
	}

	/**
	 * Takes the customized toolbars and menus from a settings file into the
	 * active user's configuration folder.
	 * @param file the settings file (zip)
	 * @throws IOException if the file cannot be read or the folder written
	 */
	public void loadFromSettings(File file) throws IOException {
		File dir = new File(Platform.getApplicationDataDir(), "config/" + UserManager.getActiveUser().getUserCode());
		ZipFile zip = new ZipFile(file);
		try {
			if (groups.contains(SettingsGroup.Toolbars)) {
				extract(zip, TOOLBARS, dir);
			}
			if (groups.contains(SettingsGroup.Menus)) {
				extract(zip, MENUS, dir);
			}
		} finally {
			zip.close();
		}
	}

	private static void extract(ZipFile zip, String name, File dir) throws IOException {
		ZipEntry entry = zip.getEntry(name);
		if (entry == null) {
			return;
		}
		dir.mkdirs();
		InputStream in = zip.getInputStream(entry);
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name));
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}
}
