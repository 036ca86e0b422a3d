/*
 * Stand-in for install4j's com.install4j.api.Util (the install4j API is not served by any registry):
 * the operating-system checks, messages and log lines that the Selnovik installer actions call.
 * The system is read from os.name / os.version at each call; messages and log lines go to the console.
 */
package com.install4j.api;

public class Util
{
    public static boolean isWindows()
    {
        return System.getProperty("os.name", "").startsWith("Windows");
    }

    /** Windows Vista or later (Windows version 6 and up). */
    public static boolean isWindowsVista()
    {
        if (!isWindows())
            return false;
        String version = System.getProperty("os.version", "");
        int dot = version.indexOf('.');
        try
        {
            return Integer.parseInt(dot < 0 ? version : version.substring(0, dot)) >= 6;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    public static boolean isMacOS()
    {
        return System.getProperty("os.name", "").startsWith("Mac");
    }

    public static boolean isLinux()
    {
        return System.getProperty("os.name", "").startsWith("Linux");
    }

    /** messageType as in JOptionPane (0 = error, 2 = warning). */
    public static void showMessage(String message, int messageType)
    {
        String kind = messageType == 0 ? "Error" : messageType == 2 ? "Warning" : "Message";
        System.err.println(kind + ": " + message);
    }

    public static void logInfo(Object source, String message)
    {
        System.err.println("[INFO] " + (source == null ? "" : source.getClass().getName() + ": ") + message);
    }

    public static void logError(Object source, String message)
    {
        System.err.println("[ERROR] " + (source == null ? "" : source.getClass().getName() + ": ") + message);
    }
}
