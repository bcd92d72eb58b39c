/*
 * Immutable record of a published entity version: type, name, version text and an optional change
 * message. It is created inside this package and read through getters.
 */
package de.braretix.connect.api.workstream.converter;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Companion object for {@code ENTITY_VERSION_PUBLISHED} messages
 */
@ParametersAreNonnullByDefault
public class EntityVersionPublishedData {
    private final String _entityType;
    private final String _entityName;
    /**
     * Kept as a String, unlike the int versions in the other holders here, so any version text is
     * stored exactly as given.
     */
    private final String _version;
    /**
     * The only optional field; getChangeMessage is marked CheckForNull, so callers must handle a
     * missing message.
     */
    @Nullable private final String _changeMessage;

    EntityVersionPublishedData(String entityType, String entityName, String version,
            @Nullable String changeMessage) {
        super();
        _entityType = entityType;
        _entityName = entityName;
        _version = version;
        _changeMessage = changeMessage;
    }

    @Nonnull
    public String getEntityType() {
        return _entityType;
    }

    @Nonnull
    public String getEntityName() {
        return _entityName;
    }

    @Nonnull
    public String getVersion() {
        return _version;
    }

    @CheckForNull
    public String getChangeMessage() {
        return _changeMessage;
    }
}
