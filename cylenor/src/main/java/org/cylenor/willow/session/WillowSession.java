package org.cylenor.willow.session;

import org.cylenor.workflow.runtime.WorkflowSession;
import org.cylenor.workflow.usermodel.WorkflowParticipant;

/**
 * The session of a participant logged in to an Engine, kept by a
 * SessionManager.
 */
public class WillowSession implements WorkflowSession {

    /**
     * The manager that keeps this session.
     */
    protected SessionManager manager;

    /**
     * The id of this session.
     */
    protected String id;

    /**
     * The participant of this session.
     */
    protected WorkflowParticipant participant = null;

    /**
     * The last time this session was accessed, in milliseconds.
     */
    protected long lastAccessedTime = System.currentTimeMillis();

    /**
     * The maximum inactive interval, in seconds; a negative value means
     * that this session never expires.
     */
    protected int maxInactiveInterval = -1;

    /**
     * Is this session valid?
     */
    protected boolean valid = true;

    /**
     * Construct a session.
     *
     * @param manager The manager that keeps this session
     * @param id The id of this session
     */
    public WillowSession(SessionManager manager, String id) {
        this.manager = manager;
        this.id = id;
    }

    public String getId() {
        return (this.id);
    }

    /**
     * Mark this session as accessed now, so that its inactive interval
     * starts again.
     */
    public void access() {
        this.lastAccessedTime = System.currentTimeMillis();
    }

    /**
     * Return the maximum inactive interval of this session, in seconds.
     */
    public int getMaxInactiveInterval() {
        return (this.maxInactiveInterval);
    }

    /**
     * Set the maximum inactive interval of this session.
     *
     * @param interval The new interval, in seconds; negative for none
     */
    public void setMaxInactiveInterval(int interval) {
        this.maxInactiveInterval = interval;
    }

    public WorkflowParticipant getParticipant() {
        return (this.participant);
    }

    public void setParticipant(WorkflowParticipant participant) {
        this.participant = participant;
    }

    /**
     * Invalidate this session and remove it from its manager.
     */
    public void invalidate() {
        valid = false;
        manager.remove(this);
    }

    /**
     * Return <code>true</code> if this session is still valid. A session
     * idle for longer than its maximum inactive interval is invalidated.
     */
    public boolean isValid() {
        if (!valid)
            return (false);
        if (maxInactiveInterval >= 0) {
            long idle = System.currentTimeMillis() - lastAccessedTime;
            if (idle > maxInactiveInterval * 1000L) {
                invalidate();
                return (false);
            }
        }
        return (true);
    }
}
