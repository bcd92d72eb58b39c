package de.braretix.onx.container.integration.persistence;

import de.braretix.onx.container.shared.model.EntityVersionId;

import javax.annotation.Nonnull;

/**
 * Remembers the versions whose coming archiving was already announced.
 */
public interface EntityVersionArchiveNoticeDAO {

    /**
     * Whether the coming archiving of the version was already announced; insert records that it
     * was.
     */
    boolean exists(@Nonnull EntityVersionId versionId);

    void insert(@Nonnull EntityVersionId versionId);

    void deleteById(@Nonnull EntityVersionId versionId);

    /**
     * Deletes the notices of the versions.
     */
    void deleteByIds(@Nonnull java.util.Set<EntityVersionId> versionIds);
}
