/*
 * Install action group that runs its post-install steps in a fixed order: on macOS and Windows it
 * removes the Fonts folder, then it runs the QuickTime action and then the firewall add action.
 */
package com.selnovik.installer;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

import java.io.File;

public class PostInstallActionGroup extends AbstractInstallAction {
	
	public boolean install(InstallerContext installerContext) throws UserCanceledException {
		if (Util.isMacOS() || Util.isWindows()) {
			//Delete Fonts directory - contents should now have been installed
			File fontsDir = new File(installerContext.getInstallationDirectory(), "Fonts");
			// File.delete removes a directory only when it is empty, and its result is ignored
			// here.
			fontsDir.delete();
		}
		InstallQuicktimeAction installQTAction = new InstallQuicktimeAction();
		boolean result = installQTAction.install(installerContext);
		// A QuickTime failure ends the group at once, so the firewall step is skipped.
		if (!result) {
			return result;
		}
		WindowsFirewallExceptionAdd updateFirewallAction = new WindowsFirewallExceptionAdd();
		result = updateFirewallAction.install(installerContext);
		return result;
	}
}
