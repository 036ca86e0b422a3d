package com.selnovik.installer.example;

import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.StandInContext;
import com.install4j.runtime.installer.helper.Script;
import com.selnovik.installer.FontInstallationHandler;
import com.selnovik.installer.PostInstallActionGroup;
import com.selnovik.installer.PreUninstallActionGroup;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextPane;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the Selnovik installer's own part on an installation directory, as install4j would, on the install4j
 * stand-in of stubs/: FontInstallationHandler and PostInstallActionGroup, the scripts I4jScript_Internal_7..12,
 * then PreUninstallActionGroup.
 *
 * Usage: InstallerExample [-q] [-Vname=value ...] <installation directory>
 * -q (unattended) and -Vname=value (installer variable) are install4j's own installer options.
 * Files meant for system folders are written under -Dinstall4j.standin.root (a new temporary folder if not set).
 */
public class InstallerExample {

	public static void main(String[] args) throws Exception {
		File installdir = null;
		boolean unattended = false;
		List<String> variables = new ArrayList<String>();
		for (String arg : args) {
			if (arg.equals("-q")) {
				unattended = true;
			} else if (arg.startsWith("-V") && arg.indexOf('=') > 2) {
				variables.add(arg.substring(2));
			} else {
				installdir = new File(arg);
			}
		}
		if (installdir == null || !installdir.isDirectory()) {
			System.err.println("usage: InstallerExample [-q] [-Vname=value ...] <installation directory>");
			System.exit(1);
		}
		if (System.getProperty(StandInContext.ROOT_PROPERTY) == null) {
			System.setProperty(StandInContext.ROOT_PROPERTY, Files.createTempDirectory("install4j-standin").toString());
		}
		System.out.println("system folders under " + System.getProperty(StandInContext.ROOT_PROPERTY));

		StandInContext context = new StandInContext(installdir);
		context.setUnattended(unattended);
		for (String variable : variables) {
			int eq = variable.indexOf('=');
			context.setVariable(variable.substring(0, eq), variable.substring(eq + 1));
		}

		System.out.println("== install");
		FontInstallationHandler fonts = new FontInstallationHandler();
		fonts.init(context);
		System.out.println("FontInstallationHandler: " + fonts.install(context));
		PostInstallActionGroup postInstall = new PostInstallActionGroup();
		postInstall.init(context);
		System.out.println("PostInstallActionGroup: " + postInstall.install(context));

		System.out.println("== scripts (unattended: " + unattended + ")");
		//conditions: the actions they guard (desktop link, quick launch icon, start Selnovik) are install4j's own, none here
		for (int i = 8; i <= 11; i++) {
			System.out.println("I4jScript_Internal_" + i + " (condition): " + script(i).run(context, null));
		}
		JCheckBox checkBox = new JCheckBox();
		script(7).run(context, component(checkBox), new FormEnvironment() {}, checkBox);
		System.out.println("I4jScript_Internal_7 (check box shown): " + checkBox.isVisible());
		JTextPane textPane = new JTextPane();
		script(12).run(context, component(textPane), new FormEnvironment() {}, textPane);
		System.out.println("I4jScript_Internal_12 (text pane shown): " + textPane.isVisible());

		System.out.println("== uninstall");
		System.out.println("PreUninstallActionGroup: " + new PreUninstallActionGroup().uninstall(context));
	}

	//install4j loads the compiled scripts (default package) by name
	private static Script script(int number) throws Exception {
		return (Script) Class.forName("I4jScript_Internal_" + number).newInstance();
	}

	private static FormComponent component(final JComponent swingComponent) {
		return new FormComponent() {
			public void setVisible(boolean visible) {
				swingComponent.setVisible(visible);
			}
		};
	}
}
