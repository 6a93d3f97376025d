package org.cylenor.willow;

/**
 * A Context is a workflow application deployed in an Engine.
 */
public interface Context {

    /**
     * Return the name of this Context.
     */
    public String getName();
}
