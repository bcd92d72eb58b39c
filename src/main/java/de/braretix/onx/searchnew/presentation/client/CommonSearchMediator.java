/*
 * Client-side singleton that forwards search and suggestion requests to the search RPC service.
 * One GWT-created service proxy is built when the class loads and is configured with the
 * '/searchCommon' path. Every interface method then hands its arguments and callback straight to
 * that proxy. Only suggestEntities adds logic: it turns entity types into filter types and issues
 * a generic suggest call with no context, extra filters or sort. It then narrows the returned
 * models to entity suggestions before calling back. Callers reach it through getInstance, since
 * the constructor is private.
 */
package de.braretix.onx.searchnew.presentation.client;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.presentation.shared.CommonSearchRemoteService;
import de.braretix.onx.searchnew.presentation.shared.CommonSearchRemoteServiceAsync;
import de.braretix.onx.searchnew.shared.model.EntitySuggest;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;
import de.braretix.onx.searchnew.shared.model.SearchContextModel;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SuggestModel;

import java.util.Collection;

public final class CommonSearchMediator implements CommonSearchRemoteServiceAsync {
    /**
     * Created eagerly during class initialisation, so the proxy exists before the first
     * getInstance call and the same mediator serves every caller.
     */
    private static final CommonSearchMediator INSTANCE = new CommonSearchMediator();
    
    /**
     * The async proxy that performs the remote calls; every method below goes through it, and it
     * is never replaced after construction.
     */
    private final CommonSearchRemoteServiceAsync _service;
    
    private CommonSearchMediator() {
        _service = GWT.create(CommonSearchRemoteService.class);
        
        // Configured inside the constructor, before getInstance can hand the mediator out, so
        // every call made through it already carries the '/searchCommon' setting.
        UrlUtil.setRemoteServiceUrl(_service, "/searchCommon");
    }
    
    public static CommonSearchMediator getInstance() {
        return INSTANCE;
    }

    @Override
    public void suggest(final String searchString, 
                        final SearchContextModel searchContext,
                        final Collection<SubFilter> additionalFilter,
                        final ImmutableSet<FilterType> filterTypes, 
                        final SortType selectedSortType,
                        final int offset,
                        final int numberOfResults,
                        final AsyncCallback<SearchResult<SuggestModel<?, ?>>> callback) {
        // Pure delegation: arguments and callback reach the proxy unchanged, so results and
        // failures come back without any change by the mediator.
        _service.suggest(searchString, searchContext, additionalFilter, filterTypes, selectedSortType, offset,
                numberOfResults, callback);
    }

    /**
     * Suggests entities of the given types; results that are no entities are dropped.
     * @param searchString the string
     * @param searchTypes the entitytypes
     * @param offset the offset
     * @param numberOfResults the numberOfResults
     * @param callback the callback
     */
    public void suggestEntities(final String searchString, 
                                final ImmutableSet<EntityType> searchTypes,
                                final int offset,
                                final int numberOfResults,
                                final AsyncCallback<SearchResult<EntitySuggest>> callback) {
        // Each entity type is mapped to its filter type through FilterTypes.GET_BY_TYPE and copied
        // into a set, so types that map to the same filter collapse into one entry. Search
        // context, additional filters and sort type are sent as null. The caller's callback is
        // wrapped so the result can be narrowed before it is delivered.
        _service.suggest(searchString, null, null, ImmutableSet.copyOf(Iterables.transform(searchTypes, FilterTypes.GET_BY_TYPE)), 
                null, offset, numberOfResults, new AsyncCallback<SearchResult<SuggestModel<?,?>>>() {

                    @Override
                    public void onFailure(final Throwable caught) {
                        // Failures are passed on untouched; the wrapper only adds work on the
                        // success path.
                        callback.onFailure(caught);
                    }

                    @Override
                    public void onSuccess(final SearchResult<SuggestModel<?, ?>> result) {
                        // SuggestModel.ENTITY_SUGGEST converts each model, and notNull drops the
                        // nulls it yields. Lists.transform and Iterables.filter are lazy views, so
                        // the conversion runs only when ImmutableList.copyOf below walks the list
                        // once.
                        final Iterable<EntitySuggest> filtered = 
                                Iterables.filter(Lists.transform(result.getResults(), SuggestModel.ENTITY_SUGGEST), 
                                                 Predicates.notNull()); 
                        // The count is taken from the server result unchanged, not recounted after
                        // filtering. For example, with 10 returned models of which 3 are not
                        // entities, the caller gets 7 suggestions but the count the server
                        // reported.
                        callback.onSuccess(new SearchResult<EntitySuggest>(result.getNumberOfResults(), 
                                                                           ImmutableList.copyOf(filtered)));
                    }
                });
    }

    @Override
    public void suggestReviewerForEntity(final EntityId entityId,
                                         final String searchString,
                                         final int reviewStage,
                                         final int offset,
                                         final int numberOfResults,
                                         final AsyncCallback<SearchResult<SuggestModel<?, ?>>> callback) {
        // Entity id, query text, review stage and paging go straight to the proxy; the mediator
        // adds no filtering for reviewers.
        _service.suggestReviewerForEntity(entityId, searchString, reviewStage, offset, numberOfResults, callback);
    }
    
    @Override
    public void suggestAuthorForEntity(final EntityId entityId,
                                       final String searchString,
                                       final int offset,
                                       final int numberOfResults,
                                       final AsyncCallback<SearchResult<SuggestModel<?, ?>>> callback) {
        _service.suggestAuthorForEntity(entityId, searchString, offset, numberOfResults, callback);
    }

    @Override
    public void getPotentialReviewersForEntity(final EntityId entityId,
                                               final int reviewStage,
                                               final int offset,
                                               final int numberOfResults,
                                               final AsyncCallback<ListAndCount<PersonSuggest>> callback) throws ServiceException {
        // Only delegates; nothing in this method itself raises the declared ServiceException.
        _service.getPotentialReviewersForEntity(entityId, reviewStage, offset, numberOfResults, callback);
    }
    
    @Override
    public void getPotentialAuthorsForEntity(final EntityId entityId,
                                             final int offset,
                                             final int numberOfResults,
                                             final AsyncCallback<ListAndCount<PersonSuggest>> callback) {
        _service.getPotentialAuthorsForEntity(entityId, offset, numberOfResults, callback);
    }
}
