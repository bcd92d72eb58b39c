package de.braretix.onx.person.presentation.client;

import com.ellebex.toro.account.presentation.client.LoginControllerAsync;

import de.braretix.onx.common.presentation.client.ui.personpopup.PersonPopupView;
import de.braretix.onx.person.presentation.client.ui.PowerBarAccountSettingsView;
import de.braretix.onx.person.presentation.client.ui.component.ProfileOptionsView;
import de.braretix.onx.person.presentation.shared.FriendsControllerAsync;
import de.braretix.onx.person.presentation.shared.PersonControllerAsync;
import de.braretix.onx.person.presentation.shared.PersonSettingsControllerAsync;
import de.braretix.onx.person.presentation.shared.StartpageControllerAsync;
import de.braretix.onx.person.shared.i18n.ProfileConstants;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/** Client side factory for person specific partials */
@ParametersAreNonnullByDefault
public interface PersonClientFactory {

  /**
   * The controller getters return async proxies and never null.
   */
  @Nonnull
  FriendsControllerAsync friendsController();

  @Nonnull
  StartpageControllerAsync startpageController();

  @Nonnull
  PersonControllerAsync personController();

  @Nonnull
  LoginControllerAsync loginController();

  @Nonnull
  PersonSettingsControllerAsync personSettingsController();

  /**
   * Views returned by these getters must not be null either.
   */
  @Nonnull
  PersonPopupView getPersonPopupView();

  /** Provider for PROFILE constants */
  @Nonnull
  ProfileConstants profileConstants();

  /**
   * Returns an instance of the POWER BAR settings view.
   *
   * @param presenter The corresponding presenter, which is needed for reacting to user options.
   * @return The POWER BAR settings view
   */
  @Nonnull
  PowerBarAccountSettingsView powerBarAccountSettingsView(
      PowerBarAccountSettingsView.PowerBarAccountSettingsViewPresenter presenter);

  /**
   * Returns the view holding the profile option buttons.
   */
  @Nonnull
  ProfileOptionsView getButtonOptionsView();
}
