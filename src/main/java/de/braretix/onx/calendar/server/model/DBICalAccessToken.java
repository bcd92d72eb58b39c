/*
 * Holds the stored form of a calendar feed access token: the token string, the person it belongs
 * to and whether the feed is active. It is a mutable bean filled through its setters, which the
 * token storage both reads and writes.
 */
package de.braretix.onx.calendar.server.model;

import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;

/**
 * A stored access token to the calendar feed of a person.
 */
public class DBICalAccessToken implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The token string that the feed lookup by token matches on.
     */
    private String _token;

    private PersonId _personId;

    /**
     * Defaults to false until set, so a token built with the no-argument constructor starts out
     * inactive.
     */
    private boolean _active;

    public DBICalAccessToken() {
    }

    public String getToken() {
        return _token;
    }

    public void setToken(final String token) {
        _token = token;
    }

    public PersonId getPersonId() {
        return _personId;
    }

    public void setPersonId(final PersonId personId) {
        _personId = personId;
    }

    public boolean isActive() {
        return _active;
    }

    public void setActive(final boolean active) {
        _active = active;
    }
}
