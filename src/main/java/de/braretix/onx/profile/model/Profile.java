/*
 * An immutable snapshot of one profile as prepared for a particular viewer. It combines identity
 * and name fields, image data, roles, state flags, the actions that viewer may take, the visible
 * attributes and birthday and time zone data. The constructor copies both sets into immutable sets
 * and stores every other part as given, so nullable parts stay null. The remaining members are
 * getters. toString prints only the id, full name and the visible and deleted flags.
 */
package de.braretix.onx.profile.model;

import com.ellebex.toro.account.shared.model.settings.Birthday;
import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.action.Action;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A profile as the viewer may see it: names, image, roles, state, the actions the viewer may
 * perform, the visible attributes and the personal data.
 */
public final class Profile {

    /**
     * The id is the one part declared non-null besides the two sets; all name and image fields may
     * be null.
     */
    private final ProfileId _id;
    private final String _title;
    private final String _firstName;
    private final String _lastName;
    private final String _additionalTitle;
    /**
     * The full name is stored as given, not composed from title, first and last name, so it can
     * differ from them.
     */
    private final String _fullName;
    private final String _imageUrl;
    private final ImmutableSet<PersonRole> _roles;
    /**
     * The active, blocked, deleted and visible flags are independent inputs. Nothing here ties
     * them together, so for example a deleted profile may still carry visible as true.
     */
    private final boolean _active;
    private final boolean _blocked;
    private final boolean _deleted;
    private final boolean _visible;
    /**
     * Holds actions of any Action subtype under the base type, as the constructor's wildcard
     * parameter allows.
     */
    private final ImmutableSet<Action> _allowedActions;
    private final boolean _editRolesAllowed;
    private final ProfileAttributes _profileAttributes;
    /**
     * Stored independently of the image URL; both are taken as the caller passes them.
     */
    private final boolean _usesDefaultImage;
    private final Birthday _birthday;
    private final BirthdayVisibility _birthdayVisibility;
    private final TimeZone _timezone;
    private final boolean _acceptedProfileImageLegalTerms;

    /**
     * The twenty parts are positional, with several booleans and nullable strings next to each
     * other, so two parts of the same type can be swapped without a compile error; callers must
     * keep this order.
     */
    @SuppressWarnings("squid:S00107") // a value object of many parts
    public Profile(@Nonnull final ProfileId id, @Nullable final String title, @Nullable final String firstName,
            @Nullable final String lastName, @Nullable final String additionalTitle, @Nullable final String fullName,
            @Nullable final String imageUrl, @Nonnull final Set<PersonRole> roles, final boolean active, final boolean blocked,
            final boolean deleted, final boolean visible, @Nonnull final Set<? extends Action> allowedActions,
            final boolean editRolesAllowed, @Nullable final ProfileAttributes profileAttributes, final boolean usesDefaultImage,
            @Nullable final Birthday birthday, @Nullable final BirthdayVisibility birthdayVisibility,
            @Nullable final TimeZone timezone, final boolean acceptedProfileImageLegalTerms) {
        _id = id;
        _title = title;
        _firstName = firstName;
        _lastName = lastName;
        _additionalTitle = additionalTitle;
        _fullName = fullName;
        _imageUrl = imageUrl;
        // copyOf makes the profile's own set, so later changes to the caller's set do not show; a
        // null set throws NullPointerException.
        _roles = ImmutableSet.copyOf(roles);
        _active = active;
        _blocked = blocked;
        _deleted = deleted;
        _visible = visible;
        // Copying narrows the caller's Set<? extends Action> into an ImmutableSet<Action>; null
        // throws as for the roles.
        _allowedActions = ImmutableSet.copyOf(allowedActions);
        _editRolesAllowed = editRolesAllowed;
        // Stored as given, without a copy; null is allowed.
        _profileAttributes = profileAttributes;
        _usesDefaultImage = usesDefaultImage;
        _birthday = birthday;
        _birthdayVisibility = birthdayVisibility;
        _timezone = timezone;
        _acceptedProfileImageLegalTerms = acceptedProfileImageLegalTerms;
    }

    @Nonnull
    public ProfileId getId() {
        return _id;
    }

    @CheckForNull
    public String getTitle() {
        return _title;
    }

    @CheckForNull
    public String getFirstName() {
        return _firstName;
    }

    @CheckForNull
    public String getLastName() {
        return _lastName;
    }

    @CheckForNull
    public String getAdditionalTitle() {
        return _additionalTitle;
    }

    @CheckForNull
    public String getFullName() {
        return _fullName;
    }

    @CheckForNull
    public String getImageUrl() {
        return _imageUrl;
    }

    /**
     * @return the roles of the person the viewer may see
     */
    @Nonnull
    public ImmutableSet<PersonRole> getRoles() {
        return _roles;
    }

    public boolean isActive() {
        return _active;
    }

    public boolean isBlocked() {
        return _blocked;
    }

    public boolean isDeleted() {
        return _deleted;
    }

    /**
     * @return true if the viewer may read the profile
     */
    public boolean isVisible() {
        return _visible;
    }

    /**
     * @return the checked actions the viewer may perform on the profile
     */
    @Nonnull
    public ImmutableSet<Action> getAllowedActions() {
        return _allowedActions;
    }

    /**
     * @return true if the viewer may change some of the person's roles
     */
    public boolean isEditRolesAllowed() {
        return _editRolesAllowed;
    }

    /**
     * @return the visible attributes; null if the viewer may not read the profile
     */
    @CheckForNull
    public ProfileAttributes getProfileAttributes() {
        return _profileAttributes;
    }

    public boolean isUsesDefaultImage() {
        return _usesDefaultImage;
    }

    @CheckForNull
    public Birthday getBirthday() {
        return _birthday;
    }

    @CheckForNull
    public BirthdayVisibility getBirthdayVisibility() {
        return _birthdayVisibility;
    }

    @CheckForNull
    public TimeZone getTimezone() {
        return _timezone;
    }

    public boolean isAcceptedProfileImageLegalTerms() {
        return _acceptedProfileImageLegalTerms;
    }

    @Override
    public String toString() {
        // Only four fields are printed; the other names, image, roles, attributes and birthday
        // data stay out of the output.
        return MoreObjects.toStringHelper(this).add("id", _id).add("fullName", _fullName).add("visible", _visible)
                .add("deleted", _deleted).toString();
    }
}
