package org.cylenor.willow;

import org.cylenor.willow.session.SessionManager;
import org.cylenor.workflow.store.RealmDatabase;

/**
 * An Engine holds the Contexts of a Service, the realm that authenticates
 * participants and the session manager.
 */
public interface Engine {

    /**
     * Return the name of this Engine.
     */
    public String getName();

    /**
     * Return the Logger of this Engine.
     */
    public Logger getLogger();

    /**
     * Return the child Context with the specified name, or <code>null</code>.
     *
     * @param name Name of the Context to find
     */
    public Context findChild(String name);

    /**
     * Return the child Contexts of this Engine.
     */
    public Context[] findChildren();

    /**
     * Return the SessionManager of this Engine.
     */
    public SessionManager getSessionManager();

    /**
     * Return the realm that authenticates participants.
     */
    public RealmDatabase getRealmDatabase();
}
