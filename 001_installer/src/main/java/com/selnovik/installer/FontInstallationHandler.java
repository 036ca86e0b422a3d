/*
 * Install action that copies the TrueType fonts bundled in the installation's Fonts folder into
 * the operating system's font directory. init fills a display-name to file-name map; install
 * copies the files and then, on Windows Vista only, writes that map into the system font registry
 * key. init must therefore run before install, or no registry values are written.
 */
package com.selnovik.installer;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.FileOptions;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.OverwriteMode;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.windows.RegistryRoot;
import com.install4j.api.windows.WinFileSystem;
import com.install4j.api.windows.WinRegistry;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * it is currently installing all *.ttf fonts from the installation's Fonts directory
 * into the system fonts directory.
 */

public class FontInstallationHandler extends AbstractInstallAction {
	private static final String TTF = ".ttf";
	private static final String SYSTEM_FONTS = "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\Fonts";

    /**
     * Keys are font display names used as registry value names; values are the file names they
     * point to in the system fonts directory.
     */
    private Map<String, String> fonts = new HashMap<String, String>();
	
	@Override
	public void init(Context context) {
		// The superclass init runs first so the context is set before the map is filled.
		super.init(context);
		fonts.put("DejaVu Sans Condensed", "dejavu-sans-condensed.ttf");
		fonts.put("DejaVu Sans", "dejavu-sans.ttf");
		
	    fonts.put("Doulos SIL Regular", "doulos-sil-regular.ttf");
	    
	    fonts.put("Ezra SIL SR", "ezra-sil-sr.ttf");
	    fonts.put("Ezra SIL", "ezra-sil.ttf");
	    
	    fonts.put("Galatia SIL Bold", "galatia-sil-bold.ttf");
	    fonts.put("Galatia SIL", "galatia-sil.ttf");

	    fonts.put("Gentium Alt Italic", "gentium-alt-italic.ttf");
	    fonts.put("Gentium Alt", "gentium-alt.ttf");

	    fonts.put("Gentium Italic", "gentium-italic.ttf");
	    fonts.put("Gentium", "gentium.ttf");
	    
	    fonts.put("JG Africa Latin", "jg-africa-latin.ttf");
	    fonts.put("JG Marupoko Sans", "jg-marupoko-sans.ttf");
	    fonts.put("JG PNG Latin Serif", "jg-png-latin-serif.ttf");
	    fonts.put("SIL Yi", "silyi.ttf");
	}

	@Override
	public boolean install(InstallerContext installerContext) throws UserCanceledException {
		File basedir = installerContext.getInstallationDirectory();		
		File installdir = getSystemFontsDirectory();
		// When the system is not recognised, the fonts are copied into the installation directory
		// root instead.
		if (installdir == null) {
			installdir = basedir;
		}

		FileOptions opts = new FileOptions();
		// Fonts already present at the destination are never replaced.
		opts.setOverwriteMode(OverwriteMode.NEVER);

		File selnovikFonts = new File(basedir.getAbsolutePath() + File.separator + "Fonts");
		// The Fonts folder must exist, because listFiles returns null for a missing directory.
		for (File file : selnovikFonts.listFiles()) {
			if (isTrueTypeFont(file)) {
				// The file keeps its own name, for example Fonts/gentium.ttf becomes gentium.ttf
				// in the target directory.
				File destfile = new File(installdir.getAbsolutePath() + File.separator + file.getName());														
				installerContext.installFile(file, destfile, opts);
			}
		}
		
        // Registry values hold bare file names, which resolve against the system fonts directory.
        if (Util.isWindowsVista()) {
		    for (Map.Entry<String, String> entry : fonts.entrySet()) {
		    	WinRegistry.setValue(RegistryRoot.HKEY_LOCAL_MACHINE, SYSTEM_FONTS, entry.getKey(), entry.getValue());
		    }        	
        }		
		return true;
	}

	/**
	 * Returns null on any system other than Windows, macOS or Linux.
	 */
	private static File getSystemFontsDirectory() {		
		if (Util.isWindows()) {
			return new File(WinFileSystem.getWindowsDirectory().getAbsolutePath() + File.separator + "Fonts");	
		} else if (Util.isMacOS()) {			
			return new File("/Library/Fonts");
		} else if (Util.isLinux()) {
			return new File("/usr/share/fonts/selnovik");
		}
		return null;
    }

	private static boolean isTrueTypeFont(File file) {
	// The suffix check ignores case, so GENTIUM.TTF also matches.
	return (file != null) && (file.getName().toLowerCase().endsWith(TTF));
	}

}
