/*
 * Builds the administration page for a history token. It reads the first string parameter as a tab
 * name, assembles a page with a small header and the presenter's tab view, and selects that tab
 * when the name matches a constant. Any runtime exception during assembly is passed to the
 * creation-failed callback instead of propagating. The static helper produces tokens carrying a
 * tab name, which the presenter records when the user switches tabs.
 */
package de.braretix.onx.administration.presentation.client.ui;

import com.ellebex.toro.client.mediator.AbstractHistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryManager;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.google.common.base.Enums;
import com.google.common.base.Optional;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JustPageExpanded;
import de.braretix.onx.common.presentation.client.ui.SmallHeaderView;
import de.braretix.onx.common.shared.util.HistoryToken;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class AdministrationHandler extends AbstractHistoryItemHandler
{

  /**
   * Single shared instance; the private constructor keeps it the only one.
   */
  public static final AdministrationHandler INSTANCE = new AdministrationHandler();

  private AdministrationHandler()
  {
    super();
  }

  @Override
  public void createWidget(
      final ClientFactory clientFactory,
      final HistoryTokenState state,
      final HistoryItemHandler.WidgetCreatedCallback callback,
      final PageTitleCallback titleCallback)
  {
    try
    {
      // Enums.getIfPresent gives absent for an unknown name, so e.g. "FOO" leaves the view's first
      // tab selected, while "DESIGN" maps to that constant.
      Optional<AdministrationView.AdministrationTab> selectedTab = Enums.getIfPresent(
          AdministrationView.AdministrationTab.class, state.getTokenIdAndParams().stringParam(0));
      JustPageExpanded page =
          clientFactory.commonClientFactory().justPageExpanded();
      SmallHeaderView headerView =
          clientFactory.commonClientFactory().smallHeaderView();
      headerView.setBreadcrumb(I18nMediator.ADMINISTRATION.administration());
      page.setHeader(headerView);

      AdministrationView.AdministrationPresenter administrationPresenter =
          new AdministrationPresenterImpl(clientFactory, titleCallback);
      page.setContent(administrationPresenter.getViewWidget());

      // If the matched tab was never added to the view, for example when the user lacks the design
      // permission, the view's selectTab throws and the catch below reports a creation failure.
      if(selectedTab.isPresent())
      {
        administrationPresenter.selectTab(selectedTab.get());
      }

      callback.onWidgetCreated(page);
    }
    catch(RuntimeException e)
    {
      callback.onCreationFailed(e);
    }
  }

  @Override
  public Object[] getDefaultParams()
  {
    // Used when the token carries no tab: the design tab.
    return new Object[] {AdministrationView.AdministrationTab.DESIGN};
  }

  @Override
  public String getParamTypes()
  {
    // One string parameter, the tab name read through stringParam(0).
    return "S";
  }

  public static @Nonnull String createAdminstrationToken(
      final HistoryManager historyManager,
      final AdministrationView.AdministrationTab tab)
  {
    // The tab is stored by its enum name so that Enums.getIfPresent in createWidget can map it
    // back.
    return historyManager.createHistoryItem(
        HistoryToken.MODIFY_DEFAULT_ENTITY_DESIGN,
        new Object[] {tab.name()});
  }
}
