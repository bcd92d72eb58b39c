/*
 * Defines the contract between the administration tab view and its presenter: the view adds and
 * selects tabs keyed by AdministrationTab constants, and the presenter receives tab-change
 * notifications and exposes the view as a widget.
 */
package de.braretix.onx.administration.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface AdministrationView extends IsWidget
{

  void addTab(AdministrationTab tab, Widget tabWidget, String tabName);

  void selectTab(AdministrationTab tab);

  void addTabPanelStyleName(String styleNames);

  public enum AdministrationTab {
    DESIGN, NAVIGATION
  }

  @ParametersAreNonnullByDefault
  public interface AdministrationPresenter
  {

    public void selectTab(AdministrationTab selectedTab);

    public void onTabSelected(AdministrationTab selectedTab);

    public @Nonnull Widget getViewWidget();
  }
}
