/*
 * Synchronous GWT-RPC interface of the entity edit view; its single method returns the edit model
 * for one entity, tab and layout entity.
 */
package de.braretix.onx.container.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.container.presentation.shared.model.entityedit.AbstractEntityEditModel;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityId;

/**
 * The GWT-RPC service of the edit view of entities.
 */
@RemoteServiceRelativePath("/entityEdit")
public interface EntityEditRemoteService extends RemoteService {

    /**
     * A declared ServiceException raised by the server reaches the client through onFailure of the
     * async callback.
     */
    AbstractEntityEditModel getEditModel(EntityId entityId, EditEntityHistoryTokenTabName tab, EntityId currentLayoutEntityId)
            throws ServiceException;
}
