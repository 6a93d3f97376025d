package org.cylenor.willow;

/**
 * A Service holds an Engine and its naming server.
 */
public interface Service {

    /**
     * Return the Engine of this Service.
     */
    public Engine getEngine();
}
