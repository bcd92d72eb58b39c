/*
 * Removes raw editors when their parent items are deleted in a cascade. The deletion framework
 * passes the ids of the deleted parents, and the handler forwards only the entity ids to the DAO,
 * which deletes the editors together with their versions.
 */
package de.braretix.onx.raweditor.business.impl;

import com.google.common.collect.FluentIterable;

import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.raweditor.business.RawEditorDeletionHandler;
import de.braretix.onx.raweditor.integration.persistence.RawEditorDAO;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link RawEditorDeletionHandler}: the raw editors of deleted entities are
 * deleted with all their versions.
 */
@Service
public class RawEditorDeletionHandlerImpl implements RawEditorDeletionHandler {

    @Autowired
    private RawEditorDAO _rawEditorDAO;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
        // filter(EntityId.class) drops parent ids of any other item kind, and toSet removes
        // duplicates before the single DAO call.
        _rawEditorDAO.deleteRawEditorsByParentIds(FluentIterable.from(parentIds).filter(EntityId.class).toSet());
    }
}
