/*
 * Loads raw editors as items for the container's item handling by reading their current versions
 * from the DAO and wrapping each one in a RawEditorItem.
 */
package de.braretix.onx.raweditor.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.raweditor.business.RawEditorItemHandler;
import de.braretix.onx.raweditor.integration.persistence.RawEditorDAO;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.raweditor.shared.server.model.RawEditorItem;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link RawEditorItemHandler}: a raw editor item carries its current version.
 */
@Service
public class RawEditorItemHandlerImpl implements RawEditorItemHandler {

    @Autowired
    private RawEditorDAO _rawEditorDAO;

    @Override
    public ImmutableMap<RawEditorId, RawEditorItem> getByIds(final ImmutableSet<RawEditorId> ids) {
        // transformValues gives a lazy view that would rebuild an item on every access; copying it
        // into an ImmutableMap builds each item once. Ids for which the DAO returns nothing are
        // simply absent from the result.
        return ImmutableMap.copyOf(Maps.transformValues(_rawEditorDAO.getCurrentVersionsByIds(ids), RawEditorItem::new));
    }
}
