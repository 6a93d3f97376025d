package org.cylenor.willow;

/**
 * A Server is the whole container: a set of Services.
 */
public interface Server {

    /**
     * Return the Services of this Server.
     */
    public Service[] findServices();
}
