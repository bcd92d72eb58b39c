package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A filter component that can place its view into a parent container and react to search
 * callbacks.
 */
@ParametersAreNonnullByDefault
public interface SearchFilterPresenter extends SearchFilterCallback {

  /**
   * Adds the filter component to the given parent container
   * 
   * @param parent the parent to add the filter component to, cannot be null
   */
  void addToParent(HasWidgets.ForIsWidget parent);
  
  @Nonnull
  IsWidget getView();

  /**
   * Shows or hides the filter list without removing it.
   */
  void showFilterList(boolean show);

}
