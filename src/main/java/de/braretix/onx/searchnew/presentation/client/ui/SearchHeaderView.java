/*
 * Header view contract for the search page, exposing the containers for the search input and
 * filter widgets and letting callers retarget the back link.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.gwt.user.client.ui.HasWidgets;

import de.braretix.onx.common.presentation.client.ui.SmallHeaderView;

import javax.annotation.Nonnull;

public interface SearchHeaderView extends SmallHeaderView {

  @Nonnull
  HasWidgets.ForIsWidget getSearchInputWidget();

  @Nonnull
  HasWidgets.ForIsWidget getSearchFilterWidget();

  void setBackLinkToken(@Nonnull String token);

}
