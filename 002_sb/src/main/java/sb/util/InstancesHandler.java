package sb.util;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketException;

import org.apache.log4j.Logger;

import sb.ui.editor.Editor;

public class InstancesHandler extends Thread {

    /**
     * A static group lets the static method find every handler and its connection threads.
     */
    private static final ThreadGroup group = new ThreadGroup("InstanceHandlersGroup");
    private Editor editor;
    private ServerSocket serverSocket;
    private boolean stopped;

    /**
     * Constructs a new Instance handler for concurent versions of the Selnovik application.
     *
     * @param interuptOthers if the newly created instance should interrupt all the others.
     */
    public InstancesHandler(boolean interuptOthers) {

        super(group, "InstancesHandler");
        // This runs before the bind so that the ports of stopped handlers are closed first. This
        // thread is not started yet, so it is not counted in the group, and editor is still null
        // here, so every running handler is stopped.
        if (interuptOthers) interruptConcurents();
        setPriority(MIN_PRIORITY);
        try {
            // Port 1111 on the loopback address (getByName(null)), backlog 1000. If another
            // instance already holds the port, serverSocket stays null and run() returns at once.
            serverSocket = new ServerSocket(1111, 1000, InetAddress.getByName(null));
        } catch (BindException be) {
            Logger.getLogger(InstancesHandler.class).debug("First instance of Selnovik is already running", be);
        } catch (IOException ioe) {
            Logger.getLogger(InstancesHandler.class).debug("Unable to open server socket", ioe);
        }

        Logger.getLogger(InstancesHandler.class).debug("InstancesHandler@" + Integer.toString(hashCode(), 16) +
                " created");
    }

    /**
     * Sets if this concurrent thread should stop. If stop is requested the server socket is closed and its port is set free.
     *
     * @param _stopped <tt>true</tt> if this process should be stopped and <tt>false</tt> otherwise.
     */
    public void setStopped(boolean _stopped) {
        stopped = _stopped;

        if (serverSocket != null && !serverSocket.isClosed())
            try {
                // Closing makes a blocked accept() in run() throw, which ends the loop.
                serverSocket.close();
                Logger.getLogger(InstancesHandler.class).info("Server socket successfully closed");
            } catch (SocketException ioe) {
                Logger.getLogger(InstancesHandler.class).debug("Unable to close server socket", ioe);
            } catch (IOException ioe) {
                Logger.getLogger(InstancesHandler.class).debug("Unable to close server socket", ioe);
            }

        Logger.getLogger(InstancesHandler.class).debug("InstancesHandler@" + Integer.toString(hashCode(), 16) +
                " stoped");
    }

    /**
     * Binds an editor to this handler. When an editor is set, connections from other instances are served by an
     * <tt>ImportThread</tt> which imports the received files into this editor.
     *
     * @param editor an editor to bind to future runs of Selnovik.
     * @see ImportThread#handle(java.io.BufferedReader)
     * @see #run()
     */
    public void setEditor(Editor editor) {
        this.editor = editor;
    }

    @Override
    public void run() {

        Logger.getLogger(InstancesHandler.class).debug("InstancesHandler@" + Integer.toString(hashCode(), 16) +
                " started");

        if (serverSocket == null) return;
        try {
            while (!stopped) {
                // Each accepted connection gets its own thread in the shared group. Without an
                // editor it is an InstanceThread, otherwise an ImportThread into that editor.
                if (editor == null)
                    new InstanceThread(group, serverSocket.accept()).start();
                else new ImportThread(editor, group, serverSocket.accept()).start();
            }
        } catch (IOException ioe) {
            Logger.getLogger(InstancesHandler.class).debug("Unable to accept connection from client", ioe);
        } finally {

            // This covers a loop ended by an accept failure rather than by setStopped.
            if (serverSocket != null && !serverSocket.isClosed())
                try {
                    serverSocket.close();
                    Logger.getLogger(InstancesHandler.class).info("Server socket successfully closed");
                } catch (IOException ioe) {
                    Logger.getLogger(InstancesHandler.class).debug("Unable to close server socket", ioe);
                }

            Logger.getLogger(InstancesHandler.class).debug("InstancesHandler@" + Integer.toString(hashCode(), 16) +
                    " finished");
        }
    }

    public static void interuptAllHandlers() {

        // activeCount is only an estimate, so trailing slots may stay null. instanceof skips them.
        Thread[] children = new Thread[group.activeCount()];
        group.enumerate(children, false);
        for (int i = 0; i < children.length; i++) {
            Thread thread = children[i];
            if (thread instanceof InstancesHandler) {
                ((InstancesHandler) thread).setStopped(true);
                try {
                    // The one-second pause is per stopped handler, so three handlers take about
                    // three seconds.
                    Thread.sleep(1000);
                } catch (Exception ex) {
                    Logger.getLogger(InstancesHandler.class).debug(ex);
                }
            }
        }
    }

    protected void interruptConcurents() {

        Thread[] children = new Thread[group.activeCount()];
        group.enumerate(children, false);
        for (int i = 0; i < children.length; i++) {
            Thread thread = children[i];
            if (thread instanceof InstancesHandler &&
                    (editor == null || editor.getInstancesHandler() != thread)) {
                ((InstancesHandler) thread).setStopped(true);
                try {
                    Thread.sleep(1000);
                } catch (Exception ex) {
                    Logger.getLogger(InstancesHandler.class).debug(ex);
                }
            }
        }
    }

}
