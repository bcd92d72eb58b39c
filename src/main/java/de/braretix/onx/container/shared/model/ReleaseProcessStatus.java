package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableSet;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The statuses of the release process of entity versions; every entity type with versions has an
 * {@link EntityStatus} of each name.
 */
public enum ReleaseProcessStatus {

    /** The version is being edited. This is the initial status. */
    DRAFT(true, false, false),

    /** The version waits for the reviewers. */
    IN_REVIEW(false, false, false),

    /** A reviewer declined the version. */
    DECLINED(false, false, false),

    /** The version is accepted and waits for its release date. */
    RELEASED(false, false, false),

    /** The version is the public one. */
    PUBLISHED(false, true, false),

    /** The version was public and is replaced or expired. */
    ARCHIVED(false, false, true);

    /**
     * The names of all statuses.
     */
    public static final ImmutableSet<String> ALL_NAMES;

    static {
        // Built once when the class loads; ImmutableSet keeps declaration order, so DRAFT comes
        // first.
        final ImmutableSet.Builder<String> names = ImmutableSet.builder();
        for (final ReleaseProcessStatus status : values()) {
            names.add(status.name());
        }
        ALL_NAMES = names.build();
    }

    private final boolean _default;
    private final boolean _published;
    private final boolean _archived;

    /**
     * Among the constants, only DRAFT is the default, only PUBLISHED is published and only
     * ARCHIVED is archived.
     */
    ReleaseProcessStatus(final boolean isDefault, final boolean published, final boolean archived) {
        _default = isDefault;
        _published = published;
        _archived = archived;
    }

    @Nonnull
    public String getName() {
        return name();
    }

    public boolean isDefault() {
        return _default;
    }

    public boolean isPublished() {
        return _published;
    }

    public boolean isArchived() {
        return _archived;
    }

    /**
     * @return true if the entity status is the status of this name
     */
    public boolean equalsEntityStatus(@Nullable final EntityStatusClientModel status) {
        // Matches by name only, so any configured status with this constant's name counts. Null
        // never matches.
        return status != null && name().equals(status.getName());
    }

    /**
     * @return the release process status of the name of the entity status, or null if it is another
     *         configured status
     */
    @CheckForNull
    public static ReleaseProcessStatus fromStatusIfExists(@Nullable final EntityStatusClientModel status) {
        // Null or an unknown name gives null, not an exception as Enum.valueOf would.
        if (status != null) {
            for (final ReleaseProcessStatus s : values()) {
                if (s.equalsEntityStatus(status)) {
                    return s;
                }
            }
        }
        return null;
    }
}
