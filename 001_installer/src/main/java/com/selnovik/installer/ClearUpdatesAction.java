package com.selnovik.installer;

import com.install4j.api.actions.AbstractUninstallAction;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;

import java.io.File;
import java.nio.file.Files;

/**
 * Deletes the updates directory that the software update manager keeps in the installation directory
 * (versioning.properties, updates.history, files_to_delete.txt and the downloaded updates).
 */
public class ClearUpdatesAction extends AbstractUninstallAction {

	public boolean uninstall(UninstallerContext uninstallerContext) throws UserCanceledException {
		File updates = new File(uninstallerContext.getInstallationDirectory(), "updates");
		if (updates.exists()) {
			uninstallerContext.getProgressInterface().setDetailMessage("Clean up ... " + updates.getAbsolutePath());
			if (!delete(updates)) {
				return false;
			}
		}
		return true;
	}

	//a link is deleted, not followed
	private static boolean delete(File file) {
		File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
		if (children != null) {
			for (File child : children) {
				if (!delete(child)) {
					return false;
				}
			}
		}
		return file.delete();
	}

}
