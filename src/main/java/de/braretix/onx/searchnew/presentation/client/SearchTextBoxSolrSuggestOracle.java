/*
 * Produces typeahead suggestions for the search text box. The superclass turns the Solr candidates
 * into DataSuggestion entries, using the visitor from createDataSuggestionConverter to render each
 * SuggestModel as teaser markup. convertToFormattedSuggestions then appends one final entry that
 * offers to show all results for the typed query. The oracle is built with ALL as its filter type,
 * and the element-type label follows whichever filter types the superclass reports.
 */
package de.braretix.onx.searchnew.presentation.client;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.DataSuggestion;
import de.braretix.onx.searchnew.presentation.client.ui.SuggestTeaserMarkupVisitor;
import de.braretix.onx.searchnew.shared.model.DefaultHandlingSearchSuggestModelVisitor;
import de.braretix.onx.searchnew.shared.model.SearchSuggestModelVisitor;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.searchnew.shared.model.SuggestModel;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SearchTextBoxSolrSuggestOracle extends AbstractSolrSuggestOracle<SuggestModel<?, ?>> {
    /**
     * Created once through GWT deferred binding and shared by every instance; the template wraps
     * text in the styled div used for the trailing show-all entry.
     */
    private static final CompleteSearchTemplate COMPLETE_SEARCH_TEMPLATE =
            GWT.create(CompleteSearchTemplate.class);
    private final ClientFactory _clientFactory;

    @ParametersAreNonnullByDefault
    interface CompleteSearchTemplate extends SafeHtmlTemplates {
        @Template("<div class='search-typeahead-popup-suggest-item-complete'><span class='j-notification-color j-notification-hover-bg-color'>{0}</span></div>")
        @Nonnull
        SafeHtml completeSearch(SafeHtml text);
    }

    public SearchTextBoxSolrSuggestOracle(final ClientFactory clientFactory) {
        // Starts with ALL as the only filter type handed to the superclass.
        super(ImmutableSet.of(StaticFilterType.ALL));
        this._clientFactory = clientFactory;
    }

    @Nonnull
    private String getI18nElementType() {
        // ALL takes precedence: if it is present alongside other types, the generic label is used
        // rather than that of any specific type.
        if (getFilterTypes().contains(StaticFilterType.ALL)) {
            return I18nMediator.SEARCH.allElement();
        }

        // Otherwise labels the first filter type in iteration order; with an empty set getFirst
        // falls back to ALL, so {} gives the plural label of ALL.
        return ClientFilterTypes.labelPlural(getFirst(getFilterTypes(), StaticFilterType.ALL));
    }

    @Nonnull
    private <T> T getFirst(final Iterable<T> iterable, final T defaultValue) {
        // Iterables.getFirst yields null for an empty iterable, which firstNonNull replaces by
        // defaultValue; firstNonNull throws if defaultValue is null too.
        return MoreObjects.firstNonNull(Iterables.getFirst(iterable, null), defaultValue);
    }

    @Override
    protected List<DataSuggestion<SuggestModel<?, ?>>> convertToFormattedSuggestions(
            final String originalQuery, final Collection<SuggestModel<?, ?>> candidates) {
        // Sized for one suggestion per candidate plus the trailing entry.
        final List<DataSuggestion<SuggestModel<?, ?>>> suggestions =
                Lists.newArrayListWithCapacity(candidates.size() + 1);
        // The localized text is passed into the template without escaping.
        final SafeHtml completeSearch =
                COMPLETE_SEARCH_TEMPLATE.completeSearch(SafeHtmlUtils.fromTrustedString(
                        I18nMediator.SEARCH.showAllResults()));
        // Superclass suggestions come first, so the show-all entry is always last, even with no
        // candidates, where the result is a list of one.
        suggestions.addAll(super.convertToFormattedSuggestions(originalQuery, candidates));
        // Replacement and query are both the original query and the data is null, so this entry
        // keeps the typed text instead of selecting a model.
        suggestions
                .add(new DataSuggestion<SuggestModel<?, ?>>(originalQuery, completeSearch.asString(),
                        originalQuery, null));
        return suggestions;
    }

    @Override
    protected SearchSuggestModelVisitor<DataSuggestion<SuggestModel<?, ?>>> createDataSuggestionConverter(
            final String originalQuery) {
        return new DefaultHandlingSearchSuggestModelVisitor<DataSuggestion<SuggestModel<?, ?>>>() {

            @Override
            protected DataSuggestion<SuggestModel<?, ?>> handleDefault(final SuggestModel<?, ?> suggestModel) {
                // The replacement string is the model's name and the display is its teaser markup,
                // while the model itself is kept as the suggestion's data.
                return new DataSuggestion<SuggestModel<?, ?>>(suggestModel.getName(), suggestModel.visit(
                        SuggestTeaserMarkupVisitor.INSTANCE), originalQuery, suggestModel);
            }

        };
    }
}
