package sb.util;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

import javax.swing.FocusManager;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class InstanceThread extends Thread {

    protected Socket clientSocket;

    /**
     * Constructs a new Instance thread of Selnovik instances.
     *
     * @param group        a thread group for this thread.
     * @param clientSocket a listening socket intercepting the communication with the other instances of the application.
     */
    public InstanceThread(ThreadGroup group, Socket clientSocket) {

        super(group, "InstanceThread");
        this.clientSocket = clientSocket;
        Logger.getLogger(InstancesHandler.class).debug(getClass().getName() + '@' +
                Integer.toString(hashCode(), 16) + " created");
    }

    /**
     * Reads the message sent by the client through the socket and closes the connection afterwards.
     *
     * @see #handle(java.io.BufferedReader)
     */
    @Override
    public void run() {

        Logger.getLogger(InstancesHandler.class).debug(getClass().getName() + '@' +
                Integer.toString(hashCode(), 16) + " started");

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
            handle(reader);
        } catch (IOException e) {
            Logger.getLogger(InstanceThread.class).debug("Unable to open connection", e);
        } finally {
            try {
                if (reader != null) reader.close();
                if (clientSocket != null) clientSocket.close();
            } catch (IOException e) {
                Logger.getLogger(InstanceThread.class).debug("Unable to close connection", e);
            }

            Logger.getLogger(InstancesHandler.class).debug(getClass().getName() + '@' +
                    Integer.toString(hashCode(), 16) + " finished");
        }

    }

    protected void handle(BufferedReader reader) throws IOException {

        if (reader == null) return;

        Component focusOwner = FocusManager.getCurrentManager().getPermanentFocusOwner();
        Window activeWindow = focusOwner == null ? getShownWindow() : SwingUtilities.getWindowAncestor(focusOwner);
        if (activeWindow != null) {

            String param = reader.readLine();

            if ("TOFRONT".equals(param)) moveAppToFront(activeWindow);
        }
    }

    /** The window shown last, for when none of the application's windows has the focus. */
    protected static Window getShownWindow() {
        Window shown = null;
        for (Window window : Window.getWindows()) if (window.isShowing()) shown = window;
        return shown;
    }

    protected static void moveAppToFront(Window activeWindow) {
        // Restore an iconified frame and bring the window to front
        if (activeWindow instanceof Frame) {
            Frame frame = (Frame) activeWindow;
            if (frame.getExtendedState() == Frame.ICONIFIED)
                frame.setExtendedState(Frame.MAXIMIZED_BOTH);
        }
        activeWindow.toFront();
    }
}
