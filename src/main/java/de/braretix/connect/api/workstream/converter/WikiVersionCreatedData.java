/*
 * Immutable record of an entity's type, its name and an integer version number for a wiki-version
 * message. It is built inside this package and read through getters.
 */
package de.braretix.connect.api.workstream.converter;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Companion object for {@code WIKI_VERSION_CREATED} messages
 */
@ParametersAreNonnullByDefault
public class WikiVersionCreatedData {
    private final String _entityType;
    private final String _entityName;
    /**
     * A primitive int, unlike the String version in EntityVersionPublishedData; there is no range
     * check, so any int passed is kept.
     */
    private final int _version;

    WikiVersionCreatedData(String entityType, String entityName, int version) {
        super();
        _entityType = entityType;
        _entityName = entityName;
        _version = version;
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
    public int getVersion() {
        return _version;
    }
}
