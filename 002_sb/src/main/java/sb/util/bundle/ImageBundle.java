package sb.util.bundle;

import java.awt.MediaTracker;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Loads images by basename from the class path or a jar file, caching successful loads by full
 * file name.
 */
public class ImageBundle {

	protected static final String COMMON_IMAGES_PATH = "sb/ui/images/";

	protected List<String> names;

	protected Map<String,ImageIcon> cache = new HashMap<String,ImageIcon>();
	protected String resourcePath;

  private String jarFilePath = null;

	protected ImageBundle() {
		resourcePath = COMMON_IMAGES_PATH;
	}
	
	/**
	 * Load an image resource from the resource path, or from the jar file
	 * when a jar file path is set.
	 * @param basename resource basename
	 * @param extension image extension, e.g. ".png"
	 * @return loaded image icon, <code>null</code> if no image with given name and type was found 
	 */
	protected ImageIcon loadImage(String basename, String extension) {

		String imageName = basename + extension;
		
		// Failed lookups are not cached, so a missing image is searched again on every call.
		ImageIcon icon = cache.get(imageName);
		if(icon != null) {
			return icon;
		}
		
		
		URL url = null;

		if(getJarFilePath() == null){
  		url = getClass().getClassLoader().getResource(resourcePath + imageName);
  		if(url == null) {
  			return null;
  		}
		}
		else{
		  try {
        File jarfile = new File(getJarFilePath());
        // Builds "jar:file:/…x.jar!/" so appending the resource path names an entry inside the
        // jar.
        URL urlJar = new URL("jar:" + jarfile.toURL() + "!/");
        url = new URL(urlJar + resourcePath + imageName);
        
      } catch (MalformedURLException e) {
        e.printStackTrace();
      }
		
		 }

		icon = new ImageIcon(url);
		// The jar branch never checks that the entry exists, so a missing entry surfaces only here
		// as an errored load.
		if(icon.getImageLoadStatus() == MediaTracker.ERRORED) {
			return null;
		}
		cache.put(imageName, icon);
		return icon;
	}
	
	
	/**
   * Retrieve an image resource icon.
   * First a GIF image is searched, then if not found a JPG image,
   * then a PNG image and finally an ICNS image.
   * @param key resource name basename
   * @return loaded image icon
   */
  public ImageIcon getImage(String key) {
    ImageIcon result;
    
    // Extension order sets precedence: a GIF wins over a PNG of the same basename.
    result = loadImage(key, ".gif");
    if(result == null) {
      result = loadImage(key, ".jpg");
    }
    if(result == null) {
      result = loadImage(key, ".png");
    }
    if(result == null) {
      result = loadImage(key, ".icns");
    }
    return result;
  }

  /**
   * @return the jarFilePath
   */
  public String getJarFilePath() {
    return jarFilePath;
  }

  /**
   * @param jarFilePath the jarFilePath to set
   */
  public void setJarFilePath(String jarFilePath) {
    this.jarFilePath = jarFilePath;
  }

	
	
}
