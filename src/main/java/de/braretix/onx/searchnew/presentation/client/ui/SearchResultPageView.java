package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.searchnew.shared.model.SearchParameters;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Page view for search results; the presenter feeds it search parameters and a back link token.
 */
public interface SearchResultPageView {

  @Nonnull
  IsWidget asWidget();

  /**
   * Controls the data for a view.
   */
  @ParametersAreNonnullByDefault
  interface Presenter {
    /**
     * Sets the search parameters
     *
     * @param searchParameters search parameters
     */
    void setSearchParameters(final SearchParameters searchParameters);

    /**
     * set the back link token
     *
     * @param backLinkToken back link token
     */
    void setBackLinkToken(String backLinkToken);

    /**
     * Returns the view
     *
     * @return view
     */
    @Nonnull
    SearchResultPageView getView();
  }
}
