package de.braretix.onx.person.business.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.person.presentation.shared.model.StaticRegistrationAttribute;
import de.braretix.onx.profile.model.ProfileSectionConfiguration;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The fields of the registration form: the static person fields, the sections of profile
 * attributes, and the email address the person was invited with.
 */
public final class RegistrationFields {

    private final ImmutableList<StaticRegistrationAttribute> _staticAttributes;
    private final ImmutableList<ProfileSectionConfiguration> _profileAttributeSections;
    private final String _invitedEmailAddress;

    /**
     * The lists are copied, so later changes to the caller's lists do not show here. A null
     * element makes the copy throw. The email address may be null.
     */
    public RegistrationFields(@Nonnull final List<StaticRegistrationAttribute> staticAttributes,
            @Nonnull final List<ProfileSectionConfiguration> profileAttributeSections, @Nullable final String invitedEmailAddress) {
        _staticAttributes = ImmutableList.copyOf(staticAttributes);
        _profileAttributeSections = ImmutableList.copyOf(profileAttributeSections);
        _invitedEmailAddress = invitedEmailAddress;
    }

    @Nonnull
    public ImmutableList<StaticRegistrationAttribute> getStaticAttributes() {
        return _staticAttributes;
    }

    @Nonnull
    public ImmutableList<ProfileSectionConfiguration> getProfileAttributeSections() {
        return _profileAttributeSections;
    }

    /**
     * @return the address the person was invited with, which the form offers; null or empty if none
     */
    @CheckForNull
    public String getInvitedEmailAddress() {
        return _invitedEmailAddress;
    }
}
