/*
 * Deprecated history handler that produces no page. Its single instance reports failure through
 * the callback on every createWidget call, without building a widget or using the title callback.
 */
package de.braretix.onx.person.presentation.client;

import com.ellebex.toro.client.mediator.AbstractHistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.PageTitleCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
@Deprecated
public final class ProfileDetailsHandler
    extends AbstractHistoryItemHandler {
  /**
   * The only instance, since the constructor is private.
   */
  public static final ProfileDetailsHandler INSTANCE = new ProfileDetailsHandler();

  private ProfileDetailsHandler() {
    super();
  }

  @Override
  @SuppressWarnings({
      "designforextension",
  })
  public void createWidget(
      final ClientFactory clientFactory,
      final HistoryTokenState state,
      final HistoryItemHandler.WidgetCreatedCallback callback,
      final PageTitleCallback titleCallback) {
    callback.onCreationFailed(
        new Throwable("Is not used anymore and only available for HistoryToken.PROFILE"));
  }

  @Override
  public Object[] getDefaultParams() {
    // Returns a new empty array on each call, so no caller shares an array with another.
    return new Object[] {
    };
  }

  @Override
  public String getParamTypes() {
    return "";
  }

}
