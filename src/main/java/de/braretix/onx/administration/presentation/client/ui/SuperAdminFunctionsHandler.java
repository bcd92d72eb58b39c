/*
 * Builds the system functions page for its history token. It hands a base page to the widget
 * callback at once, then fills header and content when the asynchronous request for allowed system
 * actions returns. Runtime exceptions thrown while starting the request go to the creation-failed
 * callback. Failures of the request itself go to the error-handling callback's inherited handling.
 * The token takes no parameters.
 */
package de.braretix.onx.administration.presentation.client.ui;

import com.ellebex.toro.account.presentation.ui.SuperAdminFunctionsWidget;
import com.ellebex.toro.client.mediator.AbstractHistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JustBasePage;
import de.braretix.onx.common.presentation.client.ui.SmallHeaderView;
import de.braretix.onx.common.shared.model.action.Action;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class SuperAdminFunctionsHandler extends AbstractHistoryItemHandler
{

  public static final SuperAdminFunctionsHandler INSTANCE = new SuperAdminFunctionsHandler();

  private SuperAdminFunctionsHandler()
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
      final JustBasePage page =
          clientFactory.commonClientFactory().justBasePage();
      // The request is asynchronous, so onWidgetCreated below normally runs before handleSuccess
      // and the page is shown before its header and content are set.
      clientFactory.menuFactory().remoteService()
          .getAllowedSystemActions(new ErrorHandlingAsyncCallback<ImmutableSet<Action>>(clientFactory)
          {

            @Override
            public void handleSuccess(final ImmutableSet<Action> result)
            {
              // TODO replace the breadcrumb with a translated text
              SmallHeaderView headerView =
                  clientFactory.commonClientFactory().smallHeaderView();
              headerView.setBreadcrumb("System");
              page.setHeader(headerView);
              // The widget receives the set of actions the server reported as allowed.
              page.setContent(new SuperAdminFunctionsWidget(clientFactory, result));
            }

            @Override
            public void handleFailure(final Throwable e)
            {
              // Leaves the page without header or content and relies on the inherited error
              // handling.
              super.handleFailure(e);
            }
          });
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
    // No default parameters, matching the empty type string below.
    return null;
  }

  @Override
  public @Nonnull String getParamTypes()
  {
    // An empty type string means the token carries no parameters.
    return "";
  }
}
