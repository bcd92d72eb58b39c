package de.braretix.onx.calendar.shared.model;

import java.io.Serializable;

/**
 * The secret link to the calendar feed (iCal) of a person, and whether the feed is switched on.
 */
public class ICalAccessToken implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _token;

    private String _iCalUrl;

    private boolean _active;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    public ICalAccessToken() {
    }

    /**
     * This takes all three values at once. The deprecated constructor leaves them null and false
     * until the setters run.
     */
    public ICalAccessToken(final String token, final String iCalUrl, final boolean active) {
        _token = token;
        _iCalUrl = iCalUrl;
        _active = active;
    }

    public String getToken() {
        return _token;
    }

    public void setToken(final String token) {
        _token = token;
    }

    public String getICalUrl() {
        return _iCalUrl;
    }

    public void setICalUrl(final String iCalUrl) {
        _iCalUrl = iCalUrl;
    }

    public boolean isActive() {
        return _active;
    }

    public void setActive(final boolean active) {
        _active = active;
    }
}
