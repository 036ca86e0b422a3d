package com.selnovik.installer;

import com.install4j.api.Util;
import com.install4j.runtime.installer.StandInContext;
import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FontInstallationHandlerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearRoot() {
		System.clearProperty(StandInContext.ROOT_PROPERTY);
	}

	@Test
	public void copiesTheTrueTypeFontsWithoutOverwriting() throws Exception {
		// Skipped on other systems, because the expected font folder is the Linux one.
		Assume.assumeTrue(Util.isLinux());
		File root = tmp.newFolder("root");
		System.setProperty(StandInContext.ROOT_PROPERTY, root.getPath());
		File installdir = tmp.newFolder("Selnovik");
		File fonts = new File(installdir, "Fonts");
		fonts.mkdir();
		Files.write(new File(fonts, "gentium.ttf").toPath(), "new gentium".getBytes("UTF-8"));
		// The upper-case extension shows that the .ttf match ignores case, while readme.txt must
		// not be copied.
		Files.write(new File(fonts, "silyi.TTF").toPath(), "yi".getBytes("UTF-8"));
		Files.write(new File(fonts, "readme.txt").toPath(), "text".getBytes("UTF-8"));
		File systemFonts = new File(root, "usr/share/fonts/selnovik");
		systemFonts.mkdirs();
		// An installed gentium.ttf with different content checks that an existing font is kept,
		// not overwritten.
		Files.write(new File(systemFonts, "gentium.ttf").toPath(), "installed gentium".getBytes("UTF-8"));

		FontInstallationHandler handler = new FontInstallationHandler();
		StandInContext context = new StandInContext(installdir);
		handler.init(context);
		assertTrue(handler.install(context));

		assertArrayEquals("yi".getBytes("UTF-8"), Files.readAllBytes(new File(systemFonts, "silyi.TTF").toPath()));
		assertArrayEquals("installed gentium".getBytes("UTF-8"), Files.readAllBytes(new File(systemFonts, "gentium.ttf").toPath()));
		assertFalse(new File(systemFonts, "readme.txt").exists());
		// Exactly two files: the kept gentium.ttf and the new silyi.TTF.
		assertEquals(2, systemFonts.list().length);
	}
}
