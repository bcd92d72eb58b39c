/*
 * Suggest oracle for entities of chosen types. The entity types are mapped to filter types for the
 * base search, and a per-query visitor turns each returned entity model into a display suggestion.
 * When a validator is given, each candidate is checked during conversion. A failed check does not
 * remove the candidate; it records the validation message on the candidate itself, so invalid
 * entities still appear with their message attached.
 */
package de.braretix.onx.searchnew.presentation.client;

import com.ellebex.toro.common.shared.model.ValidationException;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.presentation.client.DataSuggestion;
import de.braretix.onx.container.presentation.client.ui.EntitySelectWidget;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.presentation.client.ui.SuggestTeaserMarkupVisitor;
import de.braretix.onx.searchnew.shared.model.DefaultHandlingSearchSuggestModelVisitor;
import de.braretix.onx.searchnew.shared.model.EntitySuggest;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.SearchSuggestModelVisitor;
import de.braretix.onx.searchnew.shared.model.SuggestModel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EntitySolrSuggestOracle extends AbstractSolrSuggestOracle<EntitySuggest> {

    /**
     * May be null; conversion then skips validation entirely.
     */
    private final EntitySelectWidget.EntityTypeAheadSelectValidator _validator;

    public EntitySolrSuggestOracle(@Nonnull final ImmutableSet<EntityType> suggestTypes) {
        this(suggestTypes, null);
    }

    /**
     * @param suggestTypes
     *            the types that should be suggested
     * @param validator
     *            an optional Validation rule that can be used to check if the given
     *            entity is valid. if not, the validation message is set on the entity
     */
    public EntitySolrSuggestOracle(@Nonnull final ImmutableSet<EntityType> suggestTypes,
            @Nullable final EntitySelectWidget.EntityTypeAheadSelectValidator validator) {
        // Each entity type becomes its filter type via FilterTypes.GET_BY_TYPE; copying into an
        // ImmutableSet fixes the set at construction and collapses duplicates.
        super(ImmutableSet.copyOf(Iterables.transform(suggestTypes, FilterTypes.GET_BY_TYPE)));
        _validator = validator;
    }

    @Override
    protected SearchSuggestModelVisitor<DataSuggestion<EntitySuggest>> createDataSuggestionConverter(final String originalQuery) {
        return new DefaultHandlingSearchSuggestModelVisitor<DataSuggestion<EntitySuggest>>() {
            @Override
            protected DataSuggestion<EntitySuggest> handleDefault(final SuggestModel<?, ?> suggestModel) {
                // Models other than entities produce null rather than a suggestion.
                return null;
            }

            @Override
            public DataSuggestion<EntitySuggest> visitEntity(final EntitySuggest candidate) {
                if (_validator != null) {
                    try {
                        // Only the catch below writes to the candidate; a candidate that passes
                        // validation is left as it was.
                        _validator.validate(candidate);
                    } catch (final ValidationException e) {
                        candidate.setValidationMessage(e.getMessage());
                    }
                }
                // Reached for valid and invalid candidates alike, so validation never changes how
                // many suggestions are produced.
                return new DataSuggestion<EntitySuggest>(candidate.getName(),
                        SuggestTeaserMarkupVisitor.INSTANCE.visitEntity(candidate), originalQuery, candidate);
            }
        };
    }

}
