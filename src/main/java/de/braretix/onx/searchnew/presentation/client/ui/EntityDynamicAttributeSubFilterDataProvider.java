/*
 * Supplies the multi-selection search filter for one configurable entity attribute. It gives the
 * filter header, the facet to count, the values currently selected in the search parameters, and
 * the sub-filter that replaces that selection. The constructor builds the facet, the messages and
 * a label function once from the attribute config. The label function depends on the attribute's
 * input kind, and the counts visitor later uses it to turn raw facet values into display labels.
 * Person facet counts take their own path: each entry is labelled with the person's full name, and
 * the person id is its filter value. Search-in-selection support is also chosen per input kind.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.attributes.ArithmeticOperationInput;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicEntityAttributesMessages;
import de.braretix.onx.common.shared.model.attributes.Input;
import de.braretix.onx.common.shared.model.attributes.NumberInput;
import de.braretix.onx.common.shared.model.attributes.PersonSuggestInput;
import de.braretix.onx.common.shared.model.attributes.SelectOptionMessage;
import de.braretix.onx.common.shared.model.attributes.SelectionInput;
import de.braretix.onx.common.shared.model.attributes.TextAreaInput;
import de.braretix.onx.common.shared.model.attributes.TextInput;
import de.braretix.onx.container.presentation.client.EntityClientFactory;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.searchnew.presentation.client.MultiSelectionFilterLink;
import de.braretix.onx.searchnew.shared.model.EntityDynamicAttributeSearchFacet;
import de.braretix.onx.searchnew.shared.model.EntityDynamicAttributeSubFilter;
import de.braretix.onx.searchnew.shared.model.ModelBasedSearchFacetCounts;
import de.braretix.onx.searchnew.shared.model.PersonModelSearchFacetCounts;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;
import de.braretix.onx.searchnew.shared.model.SearchConfigurationProvider;
import de.braretix.onx.searchnew.shared.model.SearchFacet;
import de.braretix.onx.searchnew.shared.model.SearchFacetCounts;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SubFilterSelector;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Map;

import javax.annotation.Nonnull;

public class EntityDynamicAttributeSubFilterDataProvider extends
        AbstractMultiSelectionDataProvider<String> {

    private final DynamicEntityAttributesMessages _messages;
    private final EntityType _entityType;
    private final EntityDynamicAttributeSearchFacet _searchFacet;
    private final DynamicAttributeConfig _attributeConfig;
    private final EntityClientFactory _entityClientFactory;
    /**
     * Maps a raw filter value to its display label; assigned once in the constructor from
     * getLabelFunction and shared by every visitor this provider creates.
     */
    private final Function<String, String> _labelFunction;

    public EntityDynamicAttributeSubFilterDataProvider(
            @Nonnull final EntityType entityType,
            @Nonnull final DynamicAttributeConfig attributeConfig,
            @Nonnull final EntityClientFactory entityClientFactory,
            @Nonnull final SearchConfigurationProvider searchConfigurationProvider) {
        super(searchConfigurationProvider);
        _entityType = entityType;
        _attributeConfig = attributeConfig;
        _entityClientFactory = entityClientFactory;

        // Keyed by the same attribute id and entity type that createSubfilter uses, so counts and
        // filtering refer to the same attribute.
        _searchFacet = new EntityDynamicAttributeSearchFacet(attributeConfig.getId(), entityType);
        _messages = _entityClientFactory.getDynamicAttributeMessages(entityType,
                _attributeConfig.getId());

        // Must stay after the assignments of _attributeConfig, _entityType and
        // _entityClientFactory, because getLabelFunction reads all three and, for selection
        // inputs, fetches value translations right away.
        _labelFunction = getLabelFunction();
    }

    @Override
    public String getFilterHeader() {
        // The header is the attribute's localized name, looked up by id in the messages fetched
        // for this entity type and attribute.
        return _messages.name(_attributeConfig.getId());
    }

    @Override
    protected SearchFacetCounts.SearchFacetCountsVisitor<ImmutableList<MultiSelectionFilterLink<String>>>
            getSearchFacetCountsVisitor(final SearchParameters searchParameters) {
        // The selection is read once when the visitor is created, and every link's active flag
        // below is checked against this snapshot.
        final ImmutableSet<String> currentlySelected = getCurrentlySelected(searchParameters);

        return new HighlightingSearchFacetCountVisitor(currentlySelected) {

            @Override
            protected String getLabel(final String selectedValue) {
                // Generic string counts are labelled through the input-dependent function; for
                // example, a selection-input value is shown by its translated option name.
                return _labelFunction.apply(selectedValue);
            }

            @SuppressWarnings("unchecked")
            @Override
            public final ImmutableList<MultiSelectionFilterLink<String>> visit(
                    final PersonModelSearchFacetCounts personModelsearchFacetCounts) {
                final ImmutableList.Builder<MultiSelectionFilterLink<String>> links = ImmutableList.builder();
                // Person-valued attributes are counted per person model rather than per string, so
                // labels and ids come from the model itself.
                for (final ModelBasedSearchFacetCounts.SearchFacetCountEntry<PersonTeaserModel> facet : personModelsearchFacetCounts
                    .getFacetCounts()) {
                    final PersonTeaserModel value = facet.getFacetModel();
                    // Entries without a model are dropped, so the result can hold fewer links than
                    // there are facet counts.
                    if (value != null) {
                        // The filter value is the numeric person id written in decimal, e.g. id 42
                        // becomes "42". It must match the strings stored in the sub-filter, or the
                        // contains check on the next line never marks the link active.
                        final String facetId = Long.toString(value.getId().getId());
                        final boolean active = currentlySelected.contains(facetId);
                        links.add(new MultiSelectionFilterLink<String>(facetId, value
                            .getFullName(), active, facet.getCount()));
                    }
                }
                return links.build();
            }
        };
    }

    @Override
    protected SearchFacet getSearchFacet() {
        return _searchFacet;
    }

    @Override
    protected ImmutableSet<String> getCurrentlySelected(final SearchParameters searchParameters) {
        EntityDynamicAttributeSubFilter subFilter = searchParameters
            .getEntityDynamicAttributeSubFilter(_attributeConfig.getId());
        // When no sub-filter exists for this attribute, an empty set is returned instead of null,
        // so callers can always call contains on the result.
        return subFilter != null ? subFilter.getFilterValues() : ImmutableSet.<String> of();
    }

    @Override
    protected SubFilter createSubfilter(final ImmutableSet<String> newSelection) {
        // Builds the replacement sub-filter for this attribute from the whole new selection, not
        // just the change.
        return new EntityDynamicAttributeSubFilter(_attributeConfig.getId(), _entityType,
                newSelection);
    }

    @Override
    protected SubFilterSelector getSkipCurrentSubFilterSelector() {
        // Selects every sub-filter except the one for this attribute id.
        return SubFilterSelector.selectAll()
            .skipEntityDynamicAttributeSubFilter(_attributeConfig.getId());
    }

    @Override
    public MultipleSelectionFilterPresenter.SearchInSelectionsSupport<String> getSearchInSelectionSupport() {
        // Dispatches on the input kind. A selection input yields absent, which orNull turns into
        // null. Text, text-area, number and arithmetic inputs get the default support. A
        // person-suggest input gets a support that builds links from person suggestions.
        return _attributeConfig
            .getInput()
            .<Optional<MultipleSelectionFilterPresenter.SearchInSelectionsSupport<String>>> accept(
                    new Input.InputVisitor<Optional<MultipleSelectionFilterPresenter.SearchInSelectionsSupport<String>>>() {
                        @Override
                        public Optional<MultipleSelectionFilterPresenter.SearchInSelectionsSupport<String>> visit(
                                final SelectionInput input) {
                            return Optional.absent();
                        }

                        @Override
                        public Optional<MultipleSelectionFilterPresenter.SearchInSelectionsSupport<String>> visit(
                                final TextInput input) {
                            return Optional.<MultipleSelectionFilterPresenter.SearchInSelectionsSupport<String>> of(createDefaultSearchInSelectionSupport());
                        };

                        @Override
                        public Optional<MultipleSelectionFilterPresenter.SearchInSelectionsSupport<String>> visit(
                                final TextAreaInput input) {
                            return Optional.<MultipleSelectionFilterPresenter.SearchInSelectionsSupport<String>> of(createDefaultSearchInSelectionSupport());
                        };

                        @Override
                        public Optional<MultipleSelectionFilterPresenter.SearchInSelectionsSupport<String>> visit(
                                final PersonSuggestInput suggestInput) {
                            return Optional
                                .<MultipleSelectionFilterPresenter.SearchInSelectionsSupport<String>> of(new MultipleSelectionFilterPresenter.PersonSuggestSearchInSelectionsSupport<String>() {

                                    @Override
                                    public void accept(
                                            final MultipleSelectionFilterPresenter.SearchInSelectionsSupport.Visitor<String> visitor) {
                                        // Hands itself back to the visitor so the visitor sees the
                                        // person-suggest type rather than the general support
                                        // type.
                                        visitor.visit(this);
                                    }

                                    @Override
                                    public Function<PersonSuggest, MultiSelectionFilterLink<String>> toFilterLinkFunction(
                                            final SearchParameters searchParameters) {
                                        // Each call to toFilterLinkFunction takes a fresh snapshot
                                        // of the selection from the given parameters.
                                        final ImmutableSet<String> currentlySelected = getCurrentlySelected(searchParameters);
                                        return new NullPermeableFunction<PersonSuggest, MultiSelectionFilterLink<String>>() {

                                            @Override
                                            protected MultiSelectionFilterLink<String> applySafe(
                                                    final PersonSuggest input) {
                                                // Uses the same id-to-string encoding as the person
                                                // facet visitor, so a person picked from the
                                                // suggestions matches the value of a counted person
                                                // link.
                                                final String facetId = Long.toString(input
                                                    .getId()
                                                    .getId());
                                                // The label is the suggestion's HTML-highlighted
                                                // name; the count is null because a suggestion
                                                // carries no facet count.
                                                return new MultiSelectionFilterLink<String>(facetId,
                                                        input.getHtmlHighlightedName(),
                                                        currentlySelected.contains(facetId), null);
                                            }
                                        };
                                    }

                                });
                        };

                        @Override
                        public Optional<MultipleSelectionFilterPresenter.SearchInSelectionsSupport<String>> visit(
                                final NumberInput numberInput) {
                            return Optional.<MultipleSelectionFilterPresenter.SearchInSelectionsSupport<String>> of(createDefaultSearchInSelectionSupport());
                        };

                        @Override
                        public Optional<MultipleSelectionFilterPresenter.SearchInSelectionsSupport<String>> visit(
                                final ArithmeticOperationInput input) {
                            return Optional.<MultipleSelectionFilterPresenter.SearchInSelectionsSupport<String>> of(createDefaultSearchInSelectionSupport());
                        };
                    }).orNull();
    }

    @Nonnull
    private Function<String, String> getLabelFunction() {
        return _attributeConfig.getInput().accept(new Input.InputVisitor<Function<String, String>>() {

            @Override
            public Function<String, String> visit(final SelectionInput input) {
                // Translations for all configured values are fetched once here, and each call of
                // the returned function only does a map lookup.
                final Map<String, SelectOptionMessage> valueTranslations = _entityClientFactory
                    .getSelectableValueTranslations(_entityType, _attributeConfig.getId(),
                            input.getValues());
                return new Function<String, String>() {
                    @Override
                    public String apply(final String value) {
                        final SelectOptionMessage selectOptionMessage = valueTranslations
                            .get(value);
                        // Falls back to the raw value when no translation exists; for example, an
                        // unknown value "x" is shown as "x".
                        return selectOptionMessage != null ? selectOptionMessage.name(value) : value;
                    }
                };
            }

            // Every non-selection input kind shows its values as stored, through the identity
            // function.
            @Override
            public Function<String, String> visit(final TextInput input) {
                return Functions.identity();
            }

            @Override
            public Function<String, String> visit(final TextAreaInput input) {
                return Functions.identity();
            }

            @Override
            public Function<String, String> visit(final NumberInput input) {
                return Functions.identity();
            }

            @Override
            public Function<String, String> visit(final PersonSuggestInput suggestInput) {
                return Functions.identity();
            }

            @Override
            public Function<String, String> visit(final ArithmeticOperationInput input) {
                return Functions.identity();
            }
        });
    }
}
