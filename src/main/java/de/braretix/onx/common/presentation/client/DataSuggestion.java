/*
 * A GWT SuggestOracle suggestion that also carries an arbitrary data object and the query that
 * produced it. Callers can therefore get back the chosen item and its search text when a
 * suggestion is picked.
 */
package de.braretix.onx.common.presentation.client;

import com.google.gwt.user.client.ui.SuggestOracle;

import javax.annotation.Nonnull;

public class DataSuggestion<T> implements SuggestOracle.Suggestion {
    private final String _displayString;

    private final String _replacementString;

    private final String _originalQuery;

    private final T _data;

    public DataSuggestion(final String replacementString, final String displayString,
            @Nonnull final String originalQuery, final T data) {
        super();
        _replacementString = replacementString;
        _displayString = displayString;
        _originalQuery = originalQuery;
        _data = data;
    }

    @Override
    public String getDisplayString() {
        return _displayString;
    }

    /**
     * Marked final, so subclasses may change the display text but not the text that gets inserted.
     */
    @Override
    public final String getReplacementString() {
        return _replacementString;
    }

    /**
     * Declared non-null, so the constructor requires a non-null query.
     */
    @Nonnull
    public String getOriginalQuery() {
        return _originalQuery;
    }

    public T getData() {
        return _data;
    }

}
