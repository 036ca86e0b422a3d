/*
 * Condition script that allows its action only when the executeLauncherAction variable is true and
 * the installer is running with user interaction, boxing the boolean result for evaluate.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_11 extends Script {

    private boolean eval(final InstallerContext context, final InstallAction action) throws Exception {
        // Both checks must pass, so an unattended run always yields false whatever the variable
        // holds.
        if (context.getBooleanVariable("executeLauncherAction") && !context.isUnattended()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected Object evaluate(Object[] _args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext) _args[0], (InstallAction) _args[1]));
    }
}
