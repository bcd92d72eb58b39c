/*
 * An immutable value: all four fields are final and are set once by the package-private
 * constructor, so only classes in this package create instances.
 */
package de.braretix.test;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;

/**
 * A person made for a test: its ids, its tenant, and the e-mail address and password it logs in with.
 */
public final class TestPerson {

    private final PersonId _personId;
    private final TenantId _tenantId;
    private final String _email;
    private final String _password;

    TestPerson(final PersonId personId, final TenantId tenantId, final String email, final String password) {
        _personId = personId;
        _tenantId = tenantId;
        _email = email;
        _password = password;
    }

    public PersonId getPersonId() {
        return _personId;
    }

    /**
     * Not stored; converted from the person id on each call.
     */
    public ProfileId getProfileId() {
        return _personId.asProfileId();
    }

    public TenantId getTenantId() {
        return _tenantId;
    }

    public String getEmail() {
        return _email;
    }

    public String getPassword() {
        return _password;
    }

    @Override
    public String toString() {
        // Gives the e-mail followed by the person id in parentheses and leaves the password out.
        return _email + " (" + _personId + ")";
    }
}
