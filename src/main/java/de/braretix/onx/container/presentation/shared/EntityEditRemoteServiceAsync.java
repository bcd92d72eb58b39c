/*
 * Client-side asynchronous pair of the edit service: the same call, with the model delivered later
 * through the callback.
 */
package de.braretix.onx.container.presentation.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;
import de.braretix.onx.container.presentation.shared.model.entityedit.AbstractEntityEditModel;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityId;

/**
 * The asynchronous form of {@link EntityEditRemoteService}.
 */
public interface EntityEditRemoteServiceAsync {

    /**
     * The callback's type argument must equal the synchronous return type,
     * AbstractEntityEditModel.
     */
    void getEditModel(EntityId entityId, EditEntityHistoryTokenTabName tab, EntityId currentLayoutEntityId, AsyncCallback<AbstractEntityEditModel> callback);
}

