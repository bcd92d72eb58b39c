/*
 * Supplies the person module's client side RPC proxies and views. Five async controller proxies
 * are created with GWT.create once per factory. The constructor passes each of them, with its own
 * path, to UrlUtil.setRemoteServiceUrl, and the getters then hand every caller that same proxy
 * instance. The view getters instead build a fresh view on every call, and the profile constants
 * come from the static I18nMediator.PROFILE.
 */
package de.braretix.onx.person.presentation.client;

import com.ellebex.toro.account.presentation.client.LoginController;
import com.ellebex.toro.account.presentation.client.LoginControllerAsync;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;

import de.braretix.onx.common.presentation.client.ui.personpopup.PersonPopupView;
import de.braretix.onx.common.presentation.client.ui.personpopup.PersonPopupViewImpl;
import de.braretix.onx.person.presentation.client.ui.PowerBarAccountSettingsView;
import de.braretix.onx.person.presentation.client.ui.PowerBarAccountSettingsViewImpl;
import de.braretix.onx.person.presentation.client.ui.component.ProfileOptionsButtonViewImpl;
import de.braretix.onx.person.presentation.client.ui.component.ProfileOptionsView;
import de.braretix.onx.person.presentation.shared.FriendsController;
import de.braretix.onx.person.presentation.shared.FriendsControllerAsync;
import de.braretix.onx.person.presentation.shared.PersonController;
import de.braretix.onx.person.presentation.shared.PersonControllerAsync;
import de.braretix.onx.person.presentation.shared.PersonSettingsController;
import de.braretix.onx.person.presentation.shared.PersonSettingsControllerAsync;
import de.braretix.onx.person.presentation.shared.StartpageController;
import de.braretix.onx.person.presentation.shared.StartpageControllerAsync;
import de.braretix.onx.person.shared.i18n.ProfileConstants;

import javax.annotation.Nonnull;

public class PersonClientFactoryImpl implements PersonClientFactory {
  /**
   * Created in the field initializer, which Java runs before the constructor body, so this proxy
   * already exists when the constructor configures it; the other four proxies are created inside
   * the constructor instead.
   */
  private final FriendsControllerAsync _friendsController =
      GWT.create(FriendsController.class);
  private final StartpageControllerAsync _startpageController;
  private final PersonControllerAsync _personController;
  private final LoginControllerAsync _loginController;
  private final PersonSettingsControllerAsync _personSettingsController;

  /**
   * Each proxy is configured right after it is created and before any getter can return it; two
   * factory instances each build and configure their own separate set of proxies.
   */
  public PersonClientFactoryImpl() {
    UrlUtil.setRemoteServiceUrl(_friendsController, "/friends2");
    _startpageController = GWT.create(StartpageController.class);
    UrlUtil.setRemoteServiceUrl(_startpageController, "/startpage");
    _personController = GWT.create(PersonController.class);
    UrlUtil.setRemoteServiceUrl(_personController, "/person");
    _loginController = GWT.create(LoginController.class);
    UrlUtil.setRemoteServiceUrl(_loginController, "/login");
    _personSettingsController = GWT.create(PersonSettingsController.class);
    UrlUtil.setRemoteServiceUrl(_personSettingsController, "/personsettings");

  }
  @Override
  public FriendsControllerAsync friendsController() {
    // The getters return the proxies built in the constructor, so all callers of one factory share
    // the same proxy objects.
    return _friendsController;
  }

  @Override
  public StartpageControllerAsync startpageController() {
    return _startpageController;
  }

  @Override
  public PersonControllerAsync personController() {
    return _personController;
  }

  @Override
  public LoginControllerAsync loginController() {
    return _loginController;
  }

  @Override
  public PersonSettingsControllerAsync personSettingsController() {
    return _personSettingsController;
  }

  @Override
  public PersonPopupView getPersonPopupView() {
    // A new popup view is built on each call; a caller that needs one shared popup must keep the
    // returned instance itself.
    return new PersonPopupViewImpl();
  }

  @Override
  public ProfileConstants profileConstants() {
    return I18nMediator.PROFILE;
  }

  @Nonnull
  @Override
  public PowerBarAccountSettingsView powerBarAccountSettingsView(
      final PowerBarAccountSettingsView.PowerBarAccountSettingsViewPresenter presenter) {
    // The presenter is passed straight to the new view, so each returned view is bound to the
    // presenter given here; PowerBarSelectionPresenter passes itself.
    return new PowerBarAccountSettingsViewImpl(presenter);
  }

  @Override
  public ProfileOptionsView getButtonOptionsView() {
    // Also a new instance per call, unlike the controller getters.
    return new ProfileOptionsButtonViewImpl();
  }
}
