/*
 * Uninstall group that runs the firewall removal, update clearing and log clearing actions in that
 * order, stopping at the first one that returns false.
 */
package com.selnovik.installer;

import com.install4j.api.actions.AbstractUninstallAction;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;

public class PreUninstallActionGroup extends AbstractUninstallAction {
	
	public boolean uninstall(UninstallerContext uninstallerContext) throws UserCanceledException {
		WindowsFirewallExceptionDelete updateFirewallAction = new WindowsFirewallExceptionDelete();
		boolean result = updateFirewallAction.uninstall(uninstallerContext);
		// Each step runs only after the one before it succeeded; a failure is returned unchanged.
		if (!result) {
			return result;
		}
		ClearUpdatesAction updatesAction = new ClearUpdatesAction();
		result = updatesAction.uninstall(uninstallerContext);
		if (!result) {
			return result;
		}
		ClearLogsAction logsAction = new ClearLogsAction();
		result = logsAction.uninstall(uninstallerContext);
		// The group's result is the log clearing result once the earlier steps have passed.
		return result;
	}
}
