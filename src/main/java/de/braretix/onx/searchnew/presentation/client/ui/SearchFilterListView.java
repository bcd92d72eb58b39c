/*
 * Contract between the filter list presenter and its widget: the view holds the sub-filter widgets
 * plus a toggle link appended once all are added, and it reports link clicks.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface SearchFilterListView extends IsWidget, HasWidgets.ForIsWidget {

  public interface Presenter {

    void onToggleExpansion();
    
    @Nonnull
    SearchFilterListView getView();

  }

  void allSubfiltersAdded();

  void setToggleLinkVisible(boolean toggleLinkVisible);

  void setToggleLinkState(ExpansionState newState);
  
  void showFilterList(boolean show);

}
