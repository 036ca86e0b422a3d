/*
 * Filters files for a Swing file chooser. It accepts directories, and accepts files whose
 * extension, taken after the last dot and lowercased, is looked up with MimeType.get and found in
 * the filter's list of mime types. The description shown in the chooser is either passed in or
 * built from each type's primary extension in upper case, using localized message templates. More
 * types can be added after construction, and getMimeTypes returns the same list the filter checks
 * against.
 */
package sb.util;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import sb.model.MimeType;
import sb.util.bundle.LocaleBundle;

public class SBFileFilter extends FileFilter {
	private static final String and = LocaleBundle.loadText("sb.ui.MediaFileChooser.and");
	private static final String imageFiles = LocaleBundle.loadText("sb.ui.MediaFileChooser.imageFiles");
	private static final String descTemplateMulti = LocaleBundle.loadText("sb.ui.MediaFileChooser.multi");
	private static final String descTemplateSingle = LocaleBundle.loadText("sb.ui.MediaFileChooser.single");

	private List<MimeType> mimeTypes;

	private String description;

	public SBFileFilter(MimeType... mimeTypes) {
		this(getDescription(mimeTypes), mimeTypes);
	}

	/**
	 * Builds the default description. For types with primary extensions jpg, png and gif, the
	 * other types become "JPG, PNG", the last becomes "GIF", and both go into the multi template
	 * with the "and" text. A single type uses the single template. At least one type is required,
	 * because the last element is indexed before the length is checked.
	 */
	private static String getDescription(MimeType... mimeTypes) {

		String desc = "";
		String lastMimeType = mimeTypes[mimeTypes.length-1].getPrimaryExtension().toUpperCase();	
		StringBuffer otherTypes = new StringBuffer();
		if (mimeTypes.length > 1) {
		    List<MimeType> otherList = Arrays.asList(mimeTypes).subList(0, mimeTypes.length-1);
		    for (Iterator<MimeType> it = otherList.iterator(); it.hasNext();) {
		        MimeType type = (MimeType)it.next();
		        otherTypes.append(type.getPrimaryExtension().toUpperCase());
		        if (it.hasNext()) {
		            otherTypes.append(", ");
                }
            }
		    desc = MessageFormat.format(
		                descTemplateMulti,
		                otherTypes, and, lastMimeType, imageFiles);
		} else {
		    desc = MessageFormat.format(descTemplateSingle, lastMimeType, imageFiles);
		}
		return desc;
	}

	public SBFileFilter(String description, MimeType... mimeTypes) {
		// The types are copied into an ArrayList because Arrays.asList has a fixed size, and
		// addMimeType could not add to it.
		this.mimeTypes = new ArrayList<MimeType>(Arrays.asList(mimeTypes));
		this.description = description;
	}

	@Override
	public boolean accept(File f) {	
		// Directories are always accepted so the user can still navigate through folders.
		return (f == null)? false : f.isDirectory() || isValidFile(f);
	}

	public boolean isValidFile(File f) {
		String ext = getExtension(f);
		MimeType type = (ext == null)? null : MimeType.get(getExtension(f));
		return (type == null)? false : isValidMimeType(MimeType.get(getExtension(f)));
	}

	public boolean isValidMimeType(MimeType type) {
		return type == null?false:mimeTypes.contains(type);
	}

	/**
	 * Get the extension of a file.
	 */
	private static String getExtension(File f) {
		String ext = null;
		if(f != null) {		 	
			String filename = f.getName();		 	
			int i = filename.lastIndexOf(".");		 	
			// i > 0 rejects names that start with a dot, such as ".profile", and the upper bound
			// rejects names ending in a dot, such as "a.". For "Photo.JPG" the result is "jpg".
			if(i>0 &&  i<filename.length() - 1) {
				ext = filename.substring(i+1).toLowerCase();
			};
		}		 
		return ext;
	}

	public void addMimeType(MimeType mimeType) {
		mimeTypes.add(mimeType);
	}

	@Override
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
	    this.description = description;
	}
	
	/**
	 * This is the live list, so changes to it change what accept allows.
	 */
	public List<MimeType> getMimeTypes() {
	    return mimeTypes;
	}
}
