package de.braretix.onx.container.presentation.client;

import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.SuggestOracle;

/**
 * Marks a SelectionHandler which has the expected onSelection(Suggestion)-method
 */
public interface OnSuggestionSelectHandler extends SelectionHandler<SuggestOracle.Suggestion> {
	// There are no further methods in this interface
}
