package app;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

import tcl.lang.TclException;
import tcl.lang.TclPosixException;

/**
 * Server socket channel that accepts client connections.
 */
public final class ServerChannel extends Channel {
    
    private ServerSocket serverSocket;
    
    private Interpreter interp;
    private TclValue channelName;
    private AcceptThread acceptor;
    
    /**
     * An empty host listens on every local address. Otherwise the host is resolved first, so an
     * unknown name fails before any socket is opened.
     */
    public ServerChannel(Interpreter interp, String host, int port, TclValue procName)
                                    throws TclException {
        InetAddress addr = null;
        if (!host.equals("")) {
            try {
                addr = InetAddress.getByName(host);
            } catch (UnknownHostException e) {
                throw new TclException(interp, "host unkown: " + host);
            }
        }
        flags = 16;
        this.channelName = procName;
        this.interp = interp;
        try {
            // A backlog of 0 lets the platform choose its default queue length for the bound
            // address.
            serverSocket = addr == null ? new ServerSocket(port) : new ServerSocket(port, 0, addr);
        } catch (IOException e) {
            throw new TclException(interp, e.getMessage());
        }
        acceptor = new AcceptThread(this.serverSocket, this);
        channelId = ChannelRegistry.newChannelId(interp, "sock");
        // The acceptor starts only after interp, channelName and channelId are set, because
        // onAccept reads those fields from the acceptor's thread.
        acceptor.start();
    }
    
    /**
     * A new client has connected to this socket.
     */
    final synchronized void onAccept(Socket socket) {
        Channel conn = null;
        try {
            conn = new SocketChannel(interp, socket);
            ChannelRegistry.register(interp, conn);
        }
        catch (Exception e) {
            e.printStackTrace();
        }    
        
        AcceptHandler a = new AcceptHandler(interp, channelName, conn.channelId, 
                socket.getInetAddress().getHostAddress(), socket.getPort()); 
        interp.getScheduler().queueEvent(a, 0);
    }
    
    /**
     * Closes the acceptor and the socket channel.
     */
    final void close() {
        acceptor.shutdown();
        super.close();
        try {
            serverSocket.close();
        } catch (IOException e) {
            // close() declares no checked exceptions, so an IOException from the socket is
            // rethrown unchecked.
            throw sneakyThrow(e);
        }
    }

    
    /**
     * Seek operations are not supported on ServerSocket channels.
     * An error is thrown by this method.
     * 
     * @param interp the current interpreter
     * @param offset ignored
     * @param mode ignored 
     */
    final void seek(Interpreter interp, long offset, int mode) throws TclException {
        // Seek always fails, because a server channel has no position.
        throw new TclPosixException(interp, 13, true,
                "error during seek on \"" + channelId + "\"");
    }
    
    /**
     * A server channel carries no data stream, so neither stream accessor may be reached.
     */
    protected final InputStream getInputStream() {
        throw new RuntimeException("should never be called");
    }

    protected final OutputStream getOutputStream() {
        throw new RuntimeException("should never be called");
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception escape undeclared. The return type exists
        // only so callers can write "throw".
        throw (T) thrown;
    }
    
}
