package com.selnovik.installer;

import com.install4j.runtime.installer.StandInContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PreUninstallActionGroupTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void clearsUpdatesAndLogsOnly() throws Exception {
		File installdir = tmp.newFolder("Selnovik");
		File downloaded = new File(installdir, "updates/downloaded/lib");
		downloaded.mkdirs();
		new File(downloaded, "selnovik.jar").createNewFile();
		for (String name : new String[] {"updates/versioning.properties", "updates/updates.history", "updates/files_to_delete.txt",
				"ErrorReporter.log", "derby.log", "fonts.map", "Selnovik.jar"}) {
			new File(installdir, name).createNewFile();
		}

		assertTrue(new PreUninstallActionGroup().uninstall(new StandInContext(installdir)));

		// Only Selnovik.jar may remain, and comparing the Arrays.toString form makes a failure
		// show every file that was left.
		assertEquals("[Selnovik.jar]", java.util.Arrays.toString(installdir.list()));
	}

	@Test
	public void nothingToClear() throws Exception {
		File installdir = tmp.newFolder("Selnovik");
		assertTrue(new PreUninstallActionGroup().uninstall(new StandInContext(installdir)));
	}
}
