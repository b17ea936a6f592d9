package com.app.support;

import java.util.UUID;

public final class SessionId {
    private final long timeoutMillis;
    private String uuid;
    private Long pausedAt;
    /**
     * Creates a session that expires after 10 seconds of being paused.
     */
    public SessionId() {
        this.timeoutMillis = 10 * 1000;
    }
    /**
     * Renew session if expired.
     */
    public synchronized void renewSession() {
        // A new UUID is made only on first use or after a pause longer than 10 seconds. Paused at
        // 0 ms, a resume at 10,001 ms renews the session, while a resume at 10,000 ms keeps it.
        if (uuid == null || (pausedAt != null && System.currentTimeMillis() - pausedAt > timeoutMillis)) {
            // expired
            uuid = UUID.randomUUID().toString();
        }
        pausedAt = null;
    }
    /**
     * Marks the session as paused.
     */
    public synchronized void pauseSession() {
        // remember when we were paused; don't reset
        if (uuid != null && pausedAt == null) {
            pausedAt = System.currentTimeMillis();
        }
    }
    /**
     * @return the session ID (UUID) if the session is currently active, or null if it has not started or is paused.
     */
    public synchronized String getSessionId() {
        if (uuid != null && pausedAt == null) {
            // session started and not paused
            return uuid;
        } else {
            // new or paused session
            return null;
        }
    }
}
