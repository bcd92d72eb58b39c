/*
 * Suggest oracle that offers drive documents: it restricts the search to the documents filter type
 * and supplies a converter that turns each returned suggestion model into a display suggestion.
 * The converter is a visitor created per query, so each suggestion keeps the query it answered.
 * Only drive document models produce a suggestion; every other model kind yields null.
 */
package de.braretix.onx.searchnew.presentation.client;

import com.ellebex.toro.util.client.LoggingUtil;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.presentation.client.DataSuggestion;
import de.braretix.onx.searchnew.presentation.client.ui.SuggestTeaserMarkupVisitor;
import de.braretix.onx.searchnew.shared.model.DefaultHandlingSearchSuggestModelVisitor;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSuggest;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SearchSuggestModelVisitor;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.searchnew.shared.model.SuggestModel;

public class DriveDocumentSolrSuggestOracle extends AbstractSolrSuggestOracle<DriveDocumentSuggest> {

    public DriveDocumentSolrSuggestOracle() {
        super(ImmutableSet.<FilterType> of(StaticFilterType.DOCUMENTS));
    }

    @Override
    protected SearchSuggestModelVisitor<DataSuggestion<DriveDocumentSuggest>> createDataSuggestionConverter(final String originalQuery) {
        return new DefaultHandlingSearchSuggestModelVisitor<DataSuggestion<DriveDocumentSuggest>>() {
            @Override
            protected DataSuggestion<DriveDocumentSuggest> handleDefault(final SuggestModel<?, ?> suggestModel) {
                // Any model that is not a drive document maps to null, even when the server
                // returns it.
                return null;
            }

            @Override
            public DataSuggestion<DriveDocumentSuggest> visitDriveDocument(final DriveDocumentSuggest document) {
                LoggingUtil.info(this, document.getName() + " " + document.getHtmlHighlightedName());
                // The plain name is the suggestion text, the teaser markup from
                // SuggestTeaserMarkupVisitor is the display form, and the document itself is
                // attached as the suggestion's data.
                return new DataSuggestion<DriveDocumentSuggest>(document.getName(),
                        SuggestTeaserMarkupVisitor.INSTANCE.visitDriveDocument(document), originalQuery, document);
            }
        };
    }

}
