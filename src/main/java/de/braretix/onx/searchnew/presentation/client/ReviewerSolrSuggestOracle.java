/*
 * Person suggest oracle limited to possible reviewers of one entity at one review stage; its
 * search step asks the mediator for reviewer suggestions using the stored entity id and stage.
 */
package de.braretix.onx.searchnew.presentation.client;

import com.google.gwt.user.client.ui.SuggestOracle;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

public class ReviewerSolrSuggestOracle extends PersonSolrSuggestOracle {

    private final EntityId _entityId;

    private final int _reviewStage;

    public ReviewerSolrSuggestOracle(@Nonnull final EntityId entityId, final int reviewStage) {
        _entityId = entityId;
        _reviewStage = reviewStage;
    }

    @Override
    protected void search(final SuggestOracle.Request request, final String normalizedQuery, final SuggestOracle.Callback callback) {
        // Always starts at offset 0 and requests as many results as the request's limit; the reply
        // goes through a SearchResultCallback built from the request and the oracle callback.
        CommonSearchMediator.getInstance().suggestReviewerForEntity(_entityId, request.getQuery(), _reviewStage, 0,
                request.getLimit(), new SearchResultCallback(request, callback));
    }
}
