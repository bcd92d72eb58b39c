/*
 * Handles a PUT that changes the subscription to one entity for the given authorization context
 * and answers with that entity's subscription option as it stands afterwards. The request enum is
 * mapped onto the like service's SubscriptionState, and the like service applies it to a
 * one-element entity set. EntityOptionService then reads the option back with the same
 * authorization context.
 */
package de.braretix.connect.api.entity.controller;

import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.common.IdCustomEditors;
import de.braretix.connect.api.entity.model.EntityOption;
import de.braretix.connect.api.entity.model.EntitySubscriptionState;
import de.braretix.connect.api.entity.service.EntityOptionService;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.like.shared.model.SubscriptionState;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "${api.root}/v1/entity")
@Tag(name = "Entity Options")
@ParametersAreNonnullByDefault
public class EntityOptionsController extends IdCustomEditors {

  private final LikeService _likeService;
  private final EntityOptionService _entityOptionService;

  @Autowired
  public EntityOptionsController(LikeService likeService,
                                 EntityOptionService entityOptionService) {
    _likeService = likeService;
    _entityOptionService = entityOptionService;
  }

  /**
   * Update an user option of the given entity.
   */
  @Nonnull
  @RequestMapping(value = "/{entityId}/options/subscription", method = RequestMethod.PUT)
  @Operation(description = "Update an user option of the given entity.")
  @ResponseBody
  public EntityOption setEntitySubscriptionOption(@AuthorizedContext AuthorizationContext authContext,
                                                 @PathVariable EntityId entityId,
                                                 @RequestBody EntitySubscriptionState nextState) {
    // A null mapping means no change is written, but the current option is still read and
    // returned, so the response reflects the stored state either way.
    SubscriptionState subscriptionState = convertTo(nextState);
    if (subscriptionState != null) {
      _likeService.setSubscriptionState(ImmutableSet.of(entityId), subscriptionState, authContext);
    }
    // Read after the update so the returned option includes the new state.
    return _entityOptionService.getSubscriptionOption(entityId, authContext);
  }

  @CheckForNull
  private SubscriptionState convertTo(EntitySubscriptionState desiredState) {
    // Maps each request state to the like-service state of the same name; any other constant falls
    // to the default and returns null.
    switch (desiredState) {
      case SUBSCRIBED:
        return SubscriptionState.SUBSCRIBED;
      case SUBSCRIBED_WITHOUT_MAIL:
        return SubscriptionState.SUBSCRIBED_WITHOUT_MAIL;
      case UNSUBSCRIBED:
        return SubscriptionState.UNSUBSCRIBED;
      default:
        return null;
    }
  }
}
