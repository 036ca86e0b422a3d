/*
 * Condition script that returns the installer variable createQuicklaunchIconAction as a boolean,
 * boxed so the generic evaluate entry point can return it as an Object.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_10 extends Script {

    private boolean eval(final InstallerContext context, final InstallAction action) throws Exception {
        return context.getBooleanVariable("createQuicklaunchIconAction");
    }

    @Override
    protected Object evaluate(Object[] _args) throws Exception {
        // Arguments are positional: index 0 must be the installer context and index 1 the action.
        return PrimitiveWrapper.wrap(eval((InstallerContext) _args[0], (InstallAction) _args[1]));
    }
}
