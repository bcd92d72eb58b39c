package de.braretix.connect.api.person.converter;

import com.google.common.base.Function;

import de.braretix.connect.api.person.model.ProfileAction;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Component;

/**
 * Converts the contact actions of the authorization layer into profile actions of the API.
 */
@Component
@ParametersAreNonnullByDefault
public class ProfileActionConverterFactory {

  /**
   * PERSON_ADD_CONTACT becomes SEND_CONTACT_REQUEST, PERSON_REMOVE_INVITATION becomes
   * WITHDRAW_CONTACT_REQUEST and PERSON_REMOVE_CONTACT becomes REMOVE_CONTACT; any other action
   * has no profile action and is rejected with IllegalArgumentException.
   */
  private static final Function<Action, ProfileAction> CONVERTER = new Function<Action, ProfileAction>() {
    // This function is not null-permeable: a null action falls through to the exception.
    // ACCEPT_CONTACT_REQUEST and DENY_CONTACT_REQUEST are never produced here.
    @Override
    public ProfileAction apply(final Action action) {
      // Identity comparison: only the StaticAction constants themselves match, not other Action
      // instances.
      if (action == StaticAction.PERSON_ADD_CONTACT) {
        return ProfileAction.SEND_CONTACT_REQUEST;
      } else if (action == StaticAction.PERSON_REMOVE_INVITATION) {
        return ProfileAction.WITHDRAW_CONTACT_REQUEST;
      } else if (action == StaticAction.PERSON_REMOVE_CONTACT) {
        return ProfileAction.REMOVE_CONTACT;
      }
      throw new IllegalArgumentException("No profile action for action " + action);
    }
  };

  @Nonnull
  public Function<Action, ProfileAction> converter() {
    // Every call returns the same stateless instance.
    return CONVERTER;
  }
}
