package de.braretix.onx.person.business.settings;

import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterId;

/**
 * Stores the id of a search filter as its string.
 */
public class SearchTextBoxFilterIdSettingsConverter implements SettingsConverter<SearchTextBoxFilterId> {

    /**
     * Reads back what convertToString wrote, so an id survives storing and loading unchanged.
     */
    @Override
    public SearchTextBoxFilterId convertFromString(final String value) {
        return new SearchTextBoxFilterId(value);
    }

    @Override
    public String convertToString(final SearchTextBoxFilterId value) {
        return value.getId();
    }
}
