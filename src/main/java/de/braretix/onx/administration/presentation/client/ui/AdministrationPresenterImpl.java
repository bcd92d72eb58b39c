/*
 * Drives the administration tab view. On construction it obtains the view from the factory, adds
 * the design tab only when the logged-in user may modify the default design, and sets the page
 * title. It remembers the selected tab, so a tab change made by the user writes a new history
 * token. A programmatic selectTab records the tab before selecting it, so the view's resulting
 * event matches and is ignored.
 */
package de.braretix.onx.administration.presentation.client.ui;

import com.ellebex.toro.account.presentation.ui.LoginManagerImpl;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.presentation.client.ui.design.DefaultThemeEditorPresenter;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class AdministrationPresenterImpl
    implements AdministrationView.AdministrationPresenter
{

  private final AdministrationView _administrationView;

  private final ClientFactory _clientFactory;

  /**
   * Null until a tab is selected; compared with the tab the view reports to tell user changes from
   * programmatic ones.
   */
  private AdministrationView.AdministrationTab _selectedTab;

  public AdministrationPresenterImpl(
      final ClientFactory clientFactory, final PageTitleCallback titleCallback)
  {
    _clientFactory = clientFactory;
    _administrationView =
        clientFactory.administrationClientFactory().getAdministrationView(this);
    _administrationView.addTabPanelStyleName("entity-settings-tab-panel");
    initTabs(clientFactory);
    titleCallback.setPageTitle(I18nMediator.ADMINISTRATION.administration());
  }


  private void initTabs(final ClientFactory clientFactory)
  {
    // Without this permission no tab is added, leaving the view empty.
    if(LoginManagerImpl.getInstance().may(StaticAction.ADMIN_MODIFY_DEFAULT_DESIGN))
    {
      SimplePanel modifyDefaultDesignPanel = new SimplePanel();
      modifyDefaultDesignPanel.addStyleName("admin-default-design-panel");
      DefaultThemeEditorPresenter themeEditorPresenter =
          new DefaultThemeEditorPresenter(clientFactory);
      // The editor is shown inside the panel before that panel becomes the tab content.
      themeEditorPresenter.show(modifyDefaultDesignPanel);
      _administrationView
          .addTab(
              AdministrationView.AdministrationTab.DESIGN,
              modifyDefaultDesignPanel,
              I18nMediator.ADMINISTRATION.administrateDefaultDesign());
    }
  }

  @Override
  public Widget getViewWidget()
  {
    return _administrationView.asWidget();
  }

  @Override
  public void selectTab(AdministrationView.AdministrationTab tab)
  {
    _selectedTab = tab;
    _administrationView.selectTab(tab);
  }

  @Override
  public void onTabSelected(AdministrationView.AdministrationTab selectedTab)
  {
    // Skips the echo of selectTab, e.g. selectTab(DESIGN) sets _selectedTab first, so the view's
    // DESIGN event writes no history.
    if(_selectedTab != selectedTab)
    {
      _selectedTab = selectedTab;
      // Passing false records the token without firing a history change event, so history
      // listeners are not notified.
      History.newItem(AdministrationHandler.createAdminstrationToken(
          _clientFactory.historyManager(), _selectedTab), false);
    }
  }
}
