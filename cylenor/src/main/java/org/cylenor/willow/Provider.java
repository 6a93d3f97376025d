package org.cylenor.willow;

/**
 * A Provider offers the services of an Engine to clients.
 */
public interface Provider {
}
