package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.workstream.converter.WikiVersionCreatedData;
import de.braretix.connect.api.workstream.converter.WorkstreamMessageCommonData;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A message about a newly created wiki version.
 */
@ParametersAreNonnullByDefault
public class WorkstreamWikiVersionCreated extends WorkstreamMessage
{
    /**
     * The entity type of the wiki that changed.
     */
    private final String _entityType;

    /**
     * The name of the entity whose wiki changed.
     */
    private final String _entityName;

    /**
     * The new version number.
     */
    private final int _version;

    public WorkstreamWikiVersionCreated(
        final WorkstreamMessageCommonData commonData,
        final WikiVersionCreatedData versionCreatedData)
    {
        super(commonData);
        _entityType = versionCreatedData.getEntityType();
        _entityName = versionCreatedData.getEntityName();
        // The version is a primitive int, so a missing value cannot be null and arrives as
        // whatever int the data object returns.
        _version = versionCreatedData.getVersion();
    }

    @Override
    public WorkstreamMessageType getMessageType()
    {
        // Always WIKI_VERSION_CREATED.
        return WorkstreamMessageType.WIKI_VERSION_CREATED;
    }

    /**
     * @return The entity type of the wiki that changed
     */
    @Nonnull
    public String getEntityType()
    {
        return _entityType;
    }

    /**
     * @return The name of the entity whose wiki changed.
     */
    @Nonnull
    public String getEntityName()
    {
        return _entityName;
    }

    /**
     * @return The new version number
     */
    public int getVersion()
    {
        return _version;
    }
}
