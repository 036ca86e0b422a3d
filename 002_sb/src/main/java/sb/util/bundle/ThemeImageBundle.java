package sb.util.bundle;

import javax.swing.ImageIcon;

public class ThemeImageBundle extends ImageBundle {
	
	protected static final String ICONS_BIG = "32X32/";
	protected static final String ICONS_SMALL = "16X16/";

	public ThemeImageBundle(String themeName) {
		resourcePath = COMMON_IMAGES_PATH + themeName + '/';
	}

	/**
	 * Retrieve an image resource icon.
	 * First a GIF image is searched, then if not found a JPG image,
	 * then a PNG image and finally an ICNS image.
	 * @param key resource name basename
	 * @param big <code>true</code> if a 32x32 icon is wanted,
	 * 	<code>false</code> for a 16x16 icon
	 * @return loaded image icon
	 */
	public ImageIcon getImage(String key, boolean big) {
		String basename = (big ? ICONS_BIG : ICONS_SMALL) + key;
		ImageIcon result;
		
		result = loadImage(basename, ".gif");
		if(result == null) {
			result = loadImage(basename, ".jpg");
		}
		if(result == null) {
			result = loadImage(basename, ".png");
		}
		if(result == null) {
			result = loadImage(basename, ".icns");
		}
		return result;
	}
	
}
