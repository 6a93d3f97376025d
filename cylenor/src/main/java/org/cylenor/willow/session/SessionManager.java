package org.cylenor.willow.session;

import java.security.SecureRandom;
import java.util.HashMap;

/**
 * The sessions of the participants logged in to an Engine. A session idle
 * for longer than its maximum inactive interval is invalidated the next
 * time it is looked up.
 */
public class SessionManager {

    /**
     * The default maximum inactive interval of new sessions, in seconds.
     */
    protected int maxInactiveInterval = 1800;

    /**
     * The active sessions, by id.
     */
    protected HashMap sessions = new HashMap();

    /**
     * The random source of session ids.
     */
    protected SecureRandom random = new SecureRandom();

    /**
     * Create a new session with a new id and the default maximum inactive
     * interval.
     */
    public WillowSession createSession() {
        synchronized (sessions) {
            String id = null;
            do {
                id = generateSessionId();
            } while (sessions.containsKey(id));
            WillowSession session = new WillowSession(this, id);
            session.setMaxInactiveInterval(maxInactiveInterval);
            sessions.put(id, session);
            return session;
        }
    }

    /**
     * Return the valid session with the specified id, or <code>null</code>.
     * A session found expired is invalidated.
     *
     * @param id Id of the session
     */
    public WillowSession findSession(String id) {
        if (id == null)
            return (null);
        WillowSession session = null;
        synchronized (sessions) {
            session = (WillowSession) sessions.get(id);
        }
        if (session == null || !session.isValid())
            return (null);
        return (session);
    }

    /**
     * Remove the specified session from this manager.
     *
     * @param session The session to remove
     */
    void remove(WillowSession session) {
        synchronized (sessions) {
            sessions.remove(session.getId());
        }
    }

    /**
     * Generate a new random session id of 32 hexadecimal digits.
     */
    protected String generateSessionId() {
        byte bytes[] = new byte[16];
        random.nextBytes(bytes);
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            result.append(Character.forDigit((bytes[i] >> 4) & 0x0f, 16));
            result.append(Character.forDigit(bytes[i] & 0x0f, 16));
        }
        return (result.toString());
    }
}
