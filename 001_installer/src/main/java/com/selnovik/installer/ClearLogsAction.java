/*
 * Uninstall action that removes three leftover files from the installation directory, one after
 * another, reporting each deletion in the progress detail message.
 */
package com.selnovik.installer;

import com.install4j.api.actions.AbstractUninstallAction;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;

import java.io.File;

/**
 * Deletes log and cache files left in the installation directory.
 */
public class ClearLogsAction extends AbstractUninstallAction {

	public boolean uninstall(UninstallerContext uninstallerContext) throws UserCanceledException {
		File appHome = uninstallerContext.getInstallationDirectory();

		//delete log file if it exists
		File errorReporter = new File(appHome, "ErrorReporter.log");
		// A missing file is skipped and does not count as a failure.
		if (errorReporter.exists()) {
			uninstallerContext.getProgressInterface().setDetailMessage("Clean up ... " + errorReporter.getAbsolutePath());
			// The first failed deletion returns false at once, so any files later in the sequence
			// are left untouched.
			if (!errorReporter.delete()) {
				return false;
			}
		}

		File derbyLog = new File(appHome, "derby.log");
		if (derbyLog.exists()) {
			uninstallerContext.getProgressInterface().setDetailMessage("Clean up ... " + derbyLog.getAbsolutePath());
			if (!derbyLog.delete()) {
				return false;
			}
		}
		
		File fontsMap = new File(appHome, "fonts.map");
		if (fontsMap.exists()) {
			uninstallerContext.getProgressInterface().setDetailMessage("Clean up ... " + fontsMap.getAbsolutePath());
			if (!fontsMap.delete()) {
				return false;
			}
		}
		
		// Reached only when every file was either absent or deleted.
		return true;
	}

}
