package org.cylenor.willow.core;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;

import org.cylenor.willow.LifecycleException;
import org.cylenor.willow.client.ServiceContextImpl;

/**
 * Standard implementation of the NamingServer: it listens on its address
 * and port and writes each connection a <code>MarshalledObject</code> of
 * the stub of its exported <code>ServiceContextImpl</code>.
 */
public class StandardNamingServer extends NamingServerBase {

    // ----------------------------------------------------- Instance Variables

    /**
     * The server socket on which we listen.
     */
    protected transient ServerSocket serverSocket = null;

    /**
     * The exported service context.
     */
    protected transient ServiceContextImpl serviceContext = null;

    /**
     * The stub of the exported service context.
     */
    protected transient Remote stub = null;

    /**
     * The thread that accepts the connections.
     */
    protected transient Thread thread = null;

    // -------------------------------------------------------- Public Methods

    /**
     * Open the server socket, export the service context and start the
     * thread that hands its stub to each connection.
     *
     * @exception LifecycleException if the socket cannot be opened or the
     *  service context cannot be exported
     */
    public synchronized void start() throws LifecycleException {
        boolean wasStarted = started;
        super.start();
        if (wasStarted)
            return;
        try {
            InetAddress bindAddress = null;
            if (address != null && address.length() > 0)
                bindAddress = InetAddress.getByName(address);
            serverSocket = new ServerSocket(port, acceptCount, bindAddress);
            serviceContext = new ServiceContextImpl(this);
            stub = UnicastRemoteObject.exportObject(serviceContext, 0);
        } catch (IOException e) {
            closeServerSocket();
            started = false;
            throw new LifecycleException("Cannot start naming server on port " + port, e);
        }
        final ServerSocket socket = serverSocket;
        final Remote remote = stub;
        thread = new Thread(logName() + "[" + port + "]") {
            public void run() {
                accept(socket, remote);
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Close the server socket, wait for the accepting thread to end and
     * unexport the service context.
     *
     * @exception LifecycleException if this component detects a fatal error
     */
    public synchronized void stop() throws LifecycleException {
        boolean wasStarted = started;
        super.stop();
        if (!wasStarted)
            return;
        closeServerSocket();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        thread = null;
        try {
            UnicastRemoteObject.unexportObject(serviceContext, true);
        } catch (IOException e) {
            log.warn("Cannot unexport the service context", e);
        }
        serviceContext = null;
        stub = null;
    }

    // ------------------------------------------------------ Protected Methods

    /**
     * Write each connection of the server socket a <code>MarshalledObject</code>
     * of the stub, until the server socket is closed.
     *
     * @param socket The server socket
     * @param remote The stub of the service context
     */
    protected void accept(ServerSocket socket, Remote remote) {
        while (!socket.isClosed()) {
            Socket connection = null;
            try {
                connection = socket.accept();
                ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(connection.getOutputStream()));
                out.writeObject(new MarshalledObject(remote));
                out.flush();
            } catch (IOException e) {
                if (!socket.isClosed())
                    log.warn("Cannot hand the service context to a connection", e);
            } finally {
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * Close the server socket, if open.
     */
    protected void closeServerSocket() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                // ignore
            }
            serverSocket = null;
        }
    }
}
