/*
 * Shutdown hook registered by the Selnovik constructor that releases LockChecker.lck, clears
 * Application's private static instance field by reflection, interrupts the update and
 * instance-handler threads, then logs the close.
 */
package sb;

import java.lang.reflect.Field;

import net.roydesign.app.Application;

import org.apache.log4j.Logger;

import sb.util.InstancesHandler;
import sb.util.updates.SoftwareUpdateManager;

/**
 * Shutdown hook
 */
public class ShutdownHooker extends Thread {

    /**
     * run shutdown hook
     */
    @Override
    public void run() {
        // Each step has its own try, so a failure is only logged and the later steps still run.
        try {
            LockChecker.lck.release();
        } catch (Throwable e) {
            Logger.getRootLogger().warn("Can't release lock");
        }
        try {
            Field instanceField =
                Application.class.getDeclaredField("instance");
            instanceField.setAccessible(true);
            // The field is static, so Field.set ignores the object argument.
            instanceField.set(Selnovik.class, null);
        } catch (Exception e) {
            Logger.getRootLogger().warn("Can't release application");
        }
        try {
            SoftwareUpdateManager.interuptAllUpdaters();
            InstancesHandler.interuptAllHandlers();
        } catch (Throwable e) {
            Logger.getRootLogger().warn("Can't stop service threads");
        }
        Logger.getRootLogger().info("Application closed\n*********************\n");
    }
}
