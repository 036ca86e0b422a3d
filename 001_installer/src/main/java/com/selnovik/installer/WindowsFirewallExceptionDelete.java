/*
 * Uninstall action that removes the application's program entry from the Windows Firewall allowed
 * list with netsh, but only on Windows Vista or on Windows XP Service Pack 2. On every other
 * system it succeeds without doing anything.
 */
package com.selnovik.installer;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractUninstallAction;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;

import java.io.File;
import java.io.IOException;

public class WindowsFirewallExceptionDelete extends AbstractUninstallAction {
	/**
	 * The program is removed from the allowed programs list as follows:
	 * netsh.exe firewall delete allowedprogram [program =] Path [[mode =] Modes]
	 */
	public boolean uninstall(UninstallerContext uninstallerContext) throws UserCanceledException {
		boolean xp = false;
		// The comparison is exact, so XP reporting Service Pack 3 is not matched.
		if (System.getProperty("os.name").equals("Windows XP") && System.getProperty("sun.os.patch.level").equals("Service Pack 2")) {
			xp = true;
		}

		boolean vista = false;
		if (System.getProperty("os.name").equals("Windows Vista")) {
			vista = true;
		}

		// A failed command shows a message and returns false.
		if (vista || xp) {
			uninstallerContext.getProgressInterface().setDetailMessage("Modifying Windows Firewall ... ");
			boolean success = execute(uninstallerContext);
			if (!success) {
				Util.showMessage("The external program could not be executed.", 0);
			}
			return success;
		}
		// All other systems count as success.
		return true;
	}

	/**
	 * The parameter is an UninstallerContext even though it is named installerContext.
	 */
	private static boolean execute(UninstallerContext installerContext) {
		String progPath = (installerContext.getInstallationDirectory() + File.separator + "Selnovik.exe");
		// Quotes keep the program path together as a single argument, for example
		// "C:\App\Selnovik.exe".
		String externalApp = "netsh.exe firewall delete allowedprogram " + "\"" + progPath + '"';

		try {
			Process process = Runtime.getRuntime().exec(externalApp, null, installerContext.getInstallationDirectory());
			// Only an I/O failure or an interrupted wait gives false; the netsh exit code is
			// ignored.
			process.waitFor();
		} catch (IOException e) {
			return false;
		} catch (InterruptedException e) {
			return false;
		}
		return true;
	}
}
