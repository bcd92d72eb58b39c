package de.braretix.onx.person.shared.model;

import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;
import java.util.Date;

/**
 * A request to set a new password: the person, the secret code sent to him and until when the
 * code is valid.
 */
public class PasswordResetRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The path of the page where the password is set; the code follows it.
     */
    public static final String RESET_PATH_PREFIX = "/login/password/reset/";

    private PersonId _personId;
    private String _code;
    private Date _expiry;

    protected PasswordResetRequest() {
        // for serialization
    }

    public PasswordResetRequest(final PersonId personId, final String code, final Date expiry) {
        _personId = personId;
        _code = code;
        _expiry = expiry;
    }

    public PersonId getPersonId() {
        return _personId;
    }

    public String getCode() {
        return _code;
    }

    public Date getExpiry() {
        return _expiry;
    }

    /**
     * @return the path (without host) of the page where the code is used
     */
    public String getResetPath() {
        // Example: the code "abc123" gives "/login/password/reset/abc123". The prefix already ends
        // in a slash, and the code is appended unencoded.
        return RESET_PATH_PREFIX + _code;
    }
}
