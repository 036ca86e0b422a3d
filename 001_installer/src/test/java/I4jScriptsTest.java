import com.install4j.runtime.installer.StandInContext;
import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;

/** The installer's condition scripts, as install4j evaluates them: {InstallerContext, InstallAction} in, Boolean out. */
public class I4jScriptsTest {

	@Test
	public void conditionsFollowTheirVariables() throws Exception {
		StandInContext context = new StandInContext(new File("."));
		assertEquals(Boolean.FALSE, new I4jScript_Internal_9().run(context, null));
		assertEquals(Boolean.FALSE, new I4jScript_Internal_10().run(context, null));
		assertEquals(Boolean.FALSE, new I4jScript_Internal_11().run(context, null));

		context.setVariable("createDesktopLinkAction", Boolean.TRUE);
		// This variable is set as the text "true" rather than a Boolean, and script 10 must still
		// answer TRUE for it.
		context.setVariable("createQuicklaunchIconAction", "true");
		context.setVariable("executeLauncherAction", Boolean.TRUE);
		assertEquals(Boolean.TRUE, new I4jScript_Internal_9().run(context, null));
		assertEquals(Boolean.TRUE, new I4jScript_Internal_10().run(context, null));
		assertEquals(Boolean.TRUE, new I4jScript_Internal_11().run(context, null));

		//no start of Selnovik after an unattended install
		context.setUnattended(true);
		assertEquals(Boolean.FALSE, new I4jScript_Internal_11().run(context, null));
	}
}
