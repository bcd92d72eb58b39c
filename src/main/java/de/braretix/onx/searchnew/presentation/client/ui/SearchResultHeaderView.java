package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.gwt.user.client.ui.HasVisibility;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.searchnew.shared.model.FilterType;

import javax.annotation.Nullable;

/**
 * Header shown above search results; visibility comes from HasVisibility so the presenter can hide
 * it entirely.
 */
public interface SearchResultHeaderView extends IsWidget, HasVisibility {

  /**
   * A presenter for a result header view
   */
  interface Presenter {

    /**
     * Called when the month view link is clicked
     */
    void onMonthViewClick();
  }

  /**
   * Shows the number of the results in the header view
   *
   * @param numberOfResults number of the results
   */
  void setResultCount(int numberOfResults);

  /**
   * Displays the month view link for the given filter type.
   *
   * @param filterType the filter type
   */
  void showMonthLink(@Nullable FilterType filterType);

  /**
   * Hides the month view link from the view
   */
  void hideMonthLink();
}
