/*
 * Client-side suggest oracle whose queries go to CommonSearchMediator.suggest together with the
 * oracle's filter types, optional search context and extra sub-filters, sorted by relevance from
 * offset 0 and capped at the request limit. The asynchronous reply comes back through the inner
 * callback, which converts each model with a subclass-made visitor and hands the list to the GWT
 * callback. The three settings are mutable fields read at each search, so changing them affects
 * only later queries. Default suggestions, asked for when the query is empty, are always an empty
 * list.
 */
package de.braretix.onx.searchnew.presentation.client;

import com.ellebex.toro.util.client.LoggingUtil;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.SuggestOracle;

import de.braretix.onx.common.presentation.client.DataSuggestion;
import de.braretix.onx.common.presentation.client.ServerSideSuggestOracle;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SearchContextModel;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SearchSuggestModelVisitor;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SuggestModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * SuggestOracle that requests suggestions from the search backend.
 * <p>
 * The returned {@link SuggestModel}s are converted to {@link DataSuggestion}s to get them shown in the GWT suggestion popup.
 * </p>
 * <p>
 * The conversion is done by the {@link SearchSuggestModelVisitor} created in your implementation of
 * {@link #createDataSuggestionConverter(String)}.
 * </p>
 * <p>
 * For a custom conversion you can override {@link AbstractSolrSuggestOracle#convertToFormattedSuggestions(String, Collection)}
 * </p>
 */
public abstract class AbstractSolrSuggestOracle<T extends SuggestModel<?, ?>> extends ServerSideSuggestOracle<T, DataSuggestion<T>> {

    /**
     * Passes the search results as suggestions to the suggest callback.
     */
    protected final class SearchResultCallback implements AsyncCallback<SearchResult<SuggestModel<?, ?>>> {

        /**
         * The original request supplies the query text for conversion and is passed back to the
         * GWT callback so the popup can match the reply to its query.
         */
        private final SuggestOracle.Request _request;

        private final SuggestOracle.Callback _callback;

        protected SearchResultCallback(final SuggestOracle.Request request, final SuggestOracle.Callback callback) {
            _request = request;
            _callback = callback;
        }

        @Override
        public void onSuccess(final SearchResult<SuggestModel<?, ?>> result) {

            final Collection<SuggestModel<?, ?>> results = result.getResults();
            LoggingUtil.debug("SearchTextBoxSolrSuggestOracle", "got " + results.size() + " results: " + results);
            // Conversion uses the raw query text of the request, not the normalized query that was
            // sent to the backend.
            final SuggestOracle.Response response = new SuggestOracle.Response(convertToFormattedSuggestions(_request.getQuery(), results));
            _callback.onSuggestionsReady(_request, response);
        }

        @Override
        public void onFailure(final Throwable caught) {
        }
    }

    /**
     * Restricts which kinds of results the backend returns; setFilterTypes replaces the whole set.
     */
    private ImmutableSet<FilterType> _filterTypes;

    /**
     * Stays null until a context is set and is passed to the mediator as is.
     */
    private SearchContextModel _searchContextModel;

    /**
     * Starts as an empty list so searches without extra filters pass an empty collection;
     * setAdditionalFilter stores the given reference, not a copy.
     */
    private Collection<SubFilter> _additionalFilter;

    protected AbstractSolrSuggestOracle(@Nonnull final ImmutableSet<FilterType> filterTypes) {
        _filterTypes = filterTypes;
        _additionalFilter = new ArrayList<>();
    }

    public void setFilterTypes(@Nonnull final ImmutableSet<FilterType> filterTypes) {
        this._filterTypes = filterTypes;
    }

    @Nonnull
    public ImmutableSet<FilterType> getFilterTypes() {
        return _filterTypes;
    }

    public void setSearchContextModel(final SearchContextModel searchContextModel) {
        _searchContextModel = searchContextModel;
    }

    public void setAdditionalFilter(final Collection<SubFilter> additionalFilter) {
        this._additionalFilter = additionalFilter;
    }

    @Override
    public boolean isDisplayStringHTML() {
        // Display strings are rendered as HTML by the suggestion popup rather than escaped, so
        // converters may return markup.
        return true;
    }

    /**
     * Transforms the suggest models into data suggestions, skipping candidates without a suggestion.
     */
    protected List<DataSuggestion<T>> convertToFormattedSuggestions(@Nonnull final String originalQuery, @Nonnull final Collection<SuggestModel<?, ?>> candidates) {
        // Capacity equals the candidate count, the largest possible size; the list ends shorter by
        // each candidate whose visitor returns null, e.g. 5 candidates with 2 nulls give 3
        // suggestions.
        final List<DataSuggestion<T>> suggestions = Lists.newArrayListWithCapacity(candidates.size());

        for (final SuggestModel<?, ?> candidate : candidates) {

            // A fresh converter is created for every candidate, each bound to the same original
            // query.
            final DataSuggestion<T> dataSuggestion = candidate.visit(createDataSuggestionConverter(originalQuery));
            if (dataSuggestion != null) {
                suggestions.add(dataSuggestion);
            }
        }

        return suggestions;
    }

    @Nonnull
    abstract protected SearchSuggestModelVisitor<DataSuggestion<T>> createDataSuggestionConverter(@Nonnull final String originalQuery);

    /**
     * Suggestions are built only through the visitor path, so the base class's factory and
     * replacement hooks throw if they are ever reached.
     */
    @Override
    protected DataSuggestion<T> createSuggestion(final String displayString, final String replacementString, final T data) {
        throw new IllegalStateException("We have not to use this method, because the Method is overriden");
    }

    @Override
    protected String getReplacementStringFromDataSuggestion(final T suggestionData) {
        throw new IllegalStateException("We have not to use this method, because the Method is overriden");
    }

    @Override
    protected void search(final SuggestOracle.Request request, final String normalizedQuery, final SuggestOracle.Callback callback) {
        // Offset 0 with request.getLimit() asks for the first page of at most as many results as
        // the popup wants; the callback captures both request and GWT callback for the reply.
        CommonSearchMediator.getInstance().suggest(normalizedQuery, _searchContextModel, _additionalFilter, _filterTypes, SortType.RELEVANCE, 0, request.getLimit(),
            new SearchResultCallback(request, callback));
    }

    public void requestDefaultSuggestions(final SuggestOracle.Request request, final SuggestOracle.Callback callback) {

        // no default suggestions
        callback.onSuggestionsReady(request, new SuggestOracle.Response(new ArrayList<>()));
    }
}
