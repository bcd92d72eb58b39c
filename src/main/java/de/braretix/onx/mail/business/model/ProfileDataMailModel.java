package de.braretix.onx.mail.business.model;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A mail telling the configured recipient that the data of a profile changed.
 */
public interface ProfileDataMailModel {

    /**
     * The configured recipient of this mail, not the person whose profile changed; that person's
     * own address is getEmail and may be null.
     */
    @Nonnull
    MailReceiver getReceiver();

    @Nonnull
    PersonId getPersonId();

    @CheckForNull
    String getEmail();

    @CheckForNull
    String getFirstname();

    @CheckForNull
    String getLastname();

    /**
     * The external id of the person, null if the person was not imported.
     */
    @CheckForNull
    String getExternalId();

    /**
     * Link to the profile.
     */
    @CheckForNull
    String getUrl();

    /**
     * The reported fields of the person by field name.
     */
    @Nonnull
    ImmutableMap<String, String> getProfileData();
}
