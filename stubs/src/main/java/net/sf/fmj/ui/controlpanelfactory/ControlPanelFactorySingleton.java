/*
 * Stand-in for FMJ's net.sf.fmj.ui.controlpanelfactory.ControlPanelFactorySingleton (not in
 * the served org.jitsi:fmj): holds the factory that makes players' control panels.
 */
package net.sf.fmj.ui.controlpanelfactory;

public class ControlPanelFactorySingleton
{
    private static SwingLookControlPanelFactory instance;

    public static void setInstance(SwingLookControlPanelFactory factory)
    {
        instance = factory;
    }
}
