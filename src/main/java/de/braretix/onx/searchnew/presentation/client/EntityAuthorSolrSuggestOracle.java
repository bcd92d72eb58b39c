/*
 * Person suggest oracle limited to candidate authors of one entity: its search step asks the
 * mediator for author suggestions for the stored entity id and passes the reply to a
 * SearchResultCallback.
 */
package de.braretix.onx.searchnew.presentation.client;

import com.google.gwt.user.client.ui.SuggestOracle;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

public class EntityAuthorSolrSuggestOracle extends PersonSolrSuggestOracle {

    private final EntityId _entityId;

    public EntityAuthorSolrSuggestOracle(@Nonnull final EntityId entityId) {
        _entityId = entityId;
    }

    @Override
    protected void search(final SuggestOracle.Request request, final String normalizedQuery, final SuggestOracle.Callback callback) {
        // Always starts at offset 0 and requests as many results as the request's limit.
        CommonSearchMediator.getInstance().suggestAuthorForEntity(_entityId, request.getQuery(), 0, request.getLimit(),
                new SearchResultCallback(request, callback));
    }

}
