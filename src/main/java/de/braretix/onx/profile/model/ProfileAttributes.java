package de.braretix.onx.profile.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The attributes of one profile, per section, and the modules of the profile page.
 */
@ParametersAreNonnullByDefault
public final class ProfileAttributes {

    private final ImmutableSet<ProfileModuleType> _modules;
    private final ImmutableList<ProfileSection> _sections;

    /**
     * @param modules the modules; null stands for the default modules
     */
    public ProfileAttributes(@Nullable final ImmutableSet<ProfileModuleType> modules, final ImmutableList<ProfileSection> sections) {
        // Only null is replaced by the defaults; an empty set is kept and means no modules. So
        // getModules never returns null.
        _modules = modules != null ? modules : ProfileAttributesConfiguration.DEFAULT_PROFILE_MODULES;
        // Taken as given, without a null check or copy.
        _sections = sections;
    }

    @Nonnull
    public ImmutableSet<ProfileModuleType> getModules() {
        return _modules;
    }

    @Nonnull
    public ImmutableList<ProfileSection> getSections() {
        return _sections;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("modules", _modules).add("sections", _sections).toString();
    }
}
