/*
 * Holds the data of a profile change mail in plain fields that setters fill and the getters of
 * ProfileDataMailModel read back. Nothing is checked when a value is set. A caller fills an
 * instance field by field and then passes it on as the read-only interface type.
 */
package de.braretix.onx.mail.business.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nullable;

/**
 * Mutable {@link ProfileDataMailModel}.
 */
public class ProfileDataMailModelImpl implements ProfileDataMailModel {

    /**
     * Starts as null and must be set before getReceiver is read, because the interface declares
     * that getter non-null.
     */
    private MailReceiver _receiver;
    /**
     * Follows the same rule as the receiver: set it before getPersonId is read.
     */
    private PersonId _personId;
    private String _email;
    private String _firstname;
    private String _lastname;
    private String _externalId;
    private String _url;
    /**
     * Starts as an empty map, so getProfileData and toString work on an instance whose profile
     * data was never set.
     */
    private ImmutableMap<String, String> _profileData = ImmutableMap.of();

    @Override
    public MailReceiver getReceiver() {
        return _receiver;
    }

    public void setReceiver(final MailReceiver receiver) {
        _receiver = receiver;
    }

    @Override
    public PersonId getPersonId() {
        return _personId;
    }

    public void setPersonId(final PersonId personId) {
        _personId = personId;
    }

    @Override
    public String getEmail() {
        return _email;
    }

    public void setEmail(@Nullable final String email) {
        _email = email;
    }

    @Override
    public String getFirstname() {
        return _firstname;
    }

    public void setFirstname(@Nullable final String firstname) {
        _firstname = firstname;
    }

    @Override
    public String getLastname() {
        return _lastname;
    }

    public void setLastname(@Nullable final String lastname) {
        _lastname = lastname;
    }

    @Override
    public String getExternalId() {
        return _externalId;
    }

    public void setExternalId(@Nullable final String externalId) {
        _externalId = externalId;
    }

    @Override
    public String getUrl() {
        return _url;
    }

    public void setUrl(@Nullable final String url) {
        _url = url;
    }

    @Override
    public ImmutableMap<String, String> getProfileData() {
        return _profileData;
    }

    public void setProfileData(final ImmutableMap<String, String> profileData) {
        _profileData = profileData;
    }

    @Override
    public String toString() {
        // Prints the person id, the receiver and only the field names of the profile data, so the
        // reported values never appear in the output.
        return MoreObjects.toStringHelper(this).add("personId", _personId).add("receiver", _receiver)
                .add("profileData", _profileData.keySet()).toString();
    }
}
