/*
 * Stand-in for FMJ's net.sf.fmj.ui.controlpanelfactory.SwingLookControlPanelFactory (not in
 * the served org.jitsi:fmj). The program builds its SwingLookControlPanel itself (JmfPlayer)
 * and only registers this factory, so it has no members of its own.
 */
package net.sf.fmj.ui.controlpanelfactory;

public class SwingLookControlPanelFactory
{
}
