/* Stand-in for the wingS library (org.wings): the session of the request being served by this thread. */
package org.wings.session;

public final class SessionManager {

    private static final ThreadLocal<Session> CURRENT = new ThreadLocal<>();

    private SessionManager() {
    }

    public static Session getSession() {
        return CURRENT.get();
    }

    static void setSession(final Session session) {
        if (session == null) {
            CURRENT.remove();
        }
        else {
            CURRENT.set(session);
        }
    }
}
