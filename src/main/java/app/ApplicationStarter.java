package app;

import arc.mf.client.ServiceRequest;

/**
 * Starts the terminal after the login dialog has closed, and tunes the network for it.
 */
public final class ApplicationStarter {

    private static boolean started = false;

    /** The logged-on connection of the console (set by ConsoleSession.attach). */
    static RemoteServerConnection connection;

    /**
     * Does nothing when the login dialog holds no logged-on connection (the dialog was cancelled).
     * Otherwise puts the console of the dialog's owner on the connection and greets the user.
     */
    public static void start(boolean interactive) throws Exception {
        ConfigDialog dialog = ConfigDialog.instance();
        if (dialog == null || dialog.connection == null) {
            return;
        }
        TaskExecutor frame = (TaskExecutor) dialog.getOwner();
        frame.session.attach(dialog.connection);
        HostEndpoint endpoint = dialog.server.getSettings();
        String where = dialog.userField.getText().trim() + " on " + endpoint.host + ":" + endpoint.port;
        frame.setStatus(where);
        frame.session.shell.out.println("Logged on as " + where + ". Type 'help' for the commands.");
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }

    /**
     * Pings the server with 131072 bytes spread over 1 to max threads and makes the fastest
     * thread count the concurrency of service requests.
     */
    public static void tune(int max) throws Exception {
        int best = 1;
        double bestRate = 0;
        for (int n = 1; n <= max; n++) {
            long start = System.nanoTime();
            new SessionBoundAction(connection).execute(new PingOperation(131072, n));
            double rate = 131072.0 / Math.max(1, System.nanoTime() - start);
            if (rate > bestRate) {
                bestRate = rate;
                best = n;
            }
        }
        ServiceRequest.setDefaultChunks(best);
    }
}
