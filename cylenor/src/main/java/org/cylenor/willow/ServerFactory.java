package org.cylenor.willow;

/**
 * Holds the singleton Server of this JVM.
 */
public class ServerFactory {

    /**
     * The singleton Server of this JVM.
     */
    private static Server server = null;

    /**
     * Return the singleton Server of this JVM.
     */
    public static Server getServer() {
        return (server);
    }

    /**
     * Set the singleton Server of this JVM.
     *
     * @param theServer The new server
     */
    public static void setServer(Server theServer) {
        server = theServer;
    }
}
