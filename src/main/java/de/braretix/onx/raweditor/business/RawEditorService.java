package de.braretix.onx.raweditor.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.raweditor.shared.model.db.DBRawEditorVersion;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The versions of the raw (HTML) editor modules of entities.
 */
@ParametersAreNonnullByDefault
public interface RawEditorService {

    /**
     * @return the current versions of the given raw editors, for those that exist
     */
    @Nonnull
    ImmutableMap<RawEditorId, DBRawEditorVersion> getCurrentVersionsByIds(Set<RawEditorId> ids);

    /**
     * Stores the text of the given version as the new current version of its raw editor.
     */
    void insertVersion(DBRawEditorVersion version);
}
