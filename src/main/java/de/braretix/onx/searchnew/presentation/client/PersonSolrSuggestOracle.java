/*
 * Suggest oracle for people that limits the search to the profiles filter type. Each returned
 * person model becomes a suggestion whose text comes from PersonUtil.getAnnotatedName using the
 * person's blocked and active flags. The suggestion also carries teaser markup for display and has
 * the person model attached. Other model kinds convert to null. Subclasses reuse this conversion
 * and replace only the search step.
 */
package de.braretix.onx.searchnew.presentation.client;

import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.presentation.client.DataSuggestion;
import de.braretix.onx.searchnew.presentation.client.ui.SuggestTeaserMarkupVisitor;
import de.braretix.onx.searchnew.shared.model.DefaultHandlingSearchSuggestModelVisitor;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;
import de.braretix.onx.searchnew.shared.model.SearchSuggestModelVisitor;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.searchnew.shared.model.SuggestModel;

public class PersonSolrSuggestOracle extends AbstractSolrSuggestOracle<PersonSuggest> {

    public PersonSolrSuggestOracle() {
        super(ImmutableSet.<FilterType> of(StaticFilterType.PROFILES));
    }

    @Override
    protected SearchSuggestModelVisitor<DataSuggestion<PersonSuggest>> createDataSuggestionConverter(final String originalQuery) {
        return new DefaultHandlingSearchSuggestModelVisitor<DataSuggestion<PersonSuggest>>() {
            @Override
            protected DataSuggestion<PersonSuggest> handleDefault(final SuggestModel<?, ?> suggestModel) {
                return null;
            }

            @Override
            public DataSuggestion<PersonSuggest> visitPerson(final PersonSuggest person) {
                // The text depends on the blocked and active flags, so the same name can read
                // differently for a blocked or inactive person.
                return new DataSuggestion<PersonSuggest>(PersonUtil.getAnnotatedName(person.getName(), person.isBlocked(),
                        person.isActive()), SuggestTeaserMarkupVisitor.INSTANCE.visitPerson(person), originalQuery, person);
            }
        };
    }

}
