package com.selnovik.installer;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

import java.io.File;
import java.io.IOException;

public class WindowsFirewallExceptionAdd extends AbstractInstallAction {
	/**
	 * The program is added to the allowed programs list, enabled for the local subnet, as follows:
	 * netsh firewall add allowedprogram ApplicationPath ProgName ENABLE SUBNET
	 */
	public boolean install(InstallerContext installerContext) throws UserCanceledException {
		boolean xpSP2 = System.getProperty("os.name").equals("Windows XP") && System.getProperty("sun.os.patch.level").equals("Service Pack 2");
		if ((xpSP2 || Util.isWindowsVista())) {
			installerContext.getProgressInterface().setStatusMessage("Modifying Windows Firewall ... ");
			boolean success = execute(installerContext);
			if (!success) {
				Util.showMessage("The external program could not be executed.", 0);
			}		
			return success;
		}
		return true;
	}

	private boolean execute(InstallerContext installerContext) {
		String progPath = (installerContext.getInstallationDirectory() + File.separator + "Selnovik.exe");
		String externalApp = "netsh.exe firewall add allowedprogram \"" + progPath + "\" Selnovik ENABLE SUBNET";

		try {
			Process process = Runtime.getRuntime().exec(externalApp, null, installerContext.getInstallationDirectory());
			byte[] buffer = new byte[1024];
			process.getInputStream().read(buffer);
			//we will wait for 3rd party to end
			process.waitFor();
		} catch (IOException e) {
			return false;
		} catch (InterruptedException e) {
			return false;
		}
		return true;
	}
}
