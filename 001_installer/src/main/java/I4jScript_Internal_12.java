/*
 * Form script that shows or hides a form component according to the operating system; evaluate
 * unpacks four positional arguments and returns null because nothing is computed.
 */
import com.install4j.api.Util;
import com.install4j.api.context.Context;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;

import javax.swing.JTextPane;

public class I4jScript_Internal_12 extends Script {

    private void eval(final Context context, final FormComponent component, final FormEnvironment formEnvironment, final JTextPane jTextPane) throws Exception {
        // The component is visible only when Util.isWindowsVista reports true and is hidden on
        // every other system.
        component.setVisible(Util.isWindowsVista());
    }

    @Override
    protected Object evaluate(Object[] _args) throws Exception {
        eval((Context) _args[0], (FormComponent) _args[1], (FormEnvironment) _args[2], (JTextPane) _args[3]);
        return null;
    }
}
