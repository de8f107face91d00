package app;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import tcl.lang.TclException;

/**
 * TCP client socket channel.
 */
public final class SocketChannel extends Channel {
    
    private Socket socket;
    
    /**
     * Opens a new client socket connection.
     * 
     * @param interp the interp used for errors and the channel id
     * @param tcpFlags the flags used to configure this connection
     * @param myaddr the local address of this socket 
     * @param myport the local port of this socket
     * @param async must be false; asynchronous connections are not implemented
     * @param peeraddr the remote address to connect to
     * @param peerport the remote port to connect to
     */
    public SocketChannel(Interpreter interp, int tcpFlags, String myaddr, int myport, boolean async, 
            String peeraddr, int peerport) throws IOException, TclException {
        InetAddress servAddr = null;
        InetAddress myAddr = null;
        // The async check comes first, so no name lookup is made for a request that is always
        // refused.
        if (async) {
            throw new TclException(interp,
                        "Asynchronous socket connection not currently implemented");
        }
        // An empty local address leaves the choice of local side to the system.
        if (!myaddr.equals("")) {
            try {
                myAddr = InetAddress.getByName(myaddr);
            } catch (UnknownHostException e) {
                throw new TclException(interp, "host unknown: " + myaddr);
            }
        }
        try {
            servAddr = InetAddress.getByName(peeraddr);
        } catch (UnknownHostException e) {
            throw new TclException(interp, "host unknown: " + peeraddr);
        }
        flags = 4;
        // The local side is bound only when both an address and a nonzero port are given.
        // Otherwise the system picks the local address and port.
        socket = (myAddr != null && myport != 0)
            ? new Socket(servAddr,peerport,myAddr,myport)
            : new Socket(servAddr,peerport);
        // The id is taken only after the connection is made. A failed connect throws IOException
        // first.
        channelId = ChannelRegistry.newChannelId(interp, "sock");
    }
    
    /**
     * A previously established connection.
     */
    public SocketChannel(Interpreter interp, Socket socket) {
        flags = 4;
        this.socket = socket;
        channelId = ChannelRegistry.newChannelId(interp, "sock");
    }

    /**
     * Closes the TCP socket channel.
     */
    final void close() {
        // The socket is closed even when the base close throws. An IOException from the socket is
        // rethrown unchecked.
        try {
            super.close();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }
    }
    
    protected final InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    protected final OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
}
