/*
 * Turns the platform's allowed actions, the viewer's member roles and the entity's subscription
 * option into the set of Connect EntityAction values a client may offer. convert is the only
 * public entry point: it merges membership and subscription actions from getEntityActions with
 * attendance actions from getEventActions. Subscription actions come from pairing the option's
 * current state with each possible target state and keeping only the transitions the switch in
 * getSubscriptionAction knows. All methods are static and hold no state.
 */
package de.braretix.connect.api.entity.converter;

import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.entity.model.EntityAction;
import de.braretix.connect.api.entity.model.EntityOption;
import de.braretix.connect.api.entity.model.EntitySubscriptionState;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.container.shared.model.EntityMemberRole;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityActionConverter {

    /**
     * Entity actions are added before event actions, and ImmutableSet keeps insertion order while
     * dropping duplicates, so the result lists membership actions, then subscription actions, then
     * attendance actions.
     */
    @Nonnull
    public static ImmutableSet<EntityAction> convert(ImmutableSet<Action> allowedActions,
            ImmutableSet<EntityMemberRole> memberRoles, EntityOption subscriptionState) {
        ImmutableSet.Builder<EntityAction> resultBuilder = ImmutableSet.builder();

        resultBuilder.addAll(getEntityActions(allowedActions, memberRoles, subscriptionState));
        resultBuilder.addAll(getEventActions(allowedActions));

        return resultBuilder.build();
    }

    @Nonnull
    private static ImmutableSet<EntityAction> getEventActions(ImmutableSet<Action> allowedActions) {
        ImmutableSet.Builder<EntityAction> resultBuilder = ImmutableSet.builder();

        // The three attendance checks are independent, so any combination of them, including all
        // three, can appear.
        if (allowedActions.contains(StaticEntityAction.EVENT_ATTEND)) {
            resultBuilder.add(EntityAction.EVENT_ATTEND);
        }

        if (allowedActions.contains(StaticEntityAction.EVENT_DONT_ATTEND)) {
            resultBuilder.add(EntityAction.EVENT_DONT_ATTEND);
        }

        if (allowedActions.contains(StaticEntityAction.EVENT_MAYBE_ATTEND)) {
            resultBuilder.add(EntityAction.EVENT_MAYBE_ATTEND);
        }

        return resultBuilder.build();
    }

    @Nonnull
    private static ImmutableSet<EntityAction> getEntityActions(ImmutableSet<Action> allowedActions,
            ImmutableSet<EntityMemberRole> memberRoles, EntityOption subscriptionState) {

        ImmutableSet.Builder<EntityAction> resultBuilder = ImmutableSet.builder();

        // Accepting or declining a join request is offered only when both hold: the roles show
        // HAS_SENT_JOINREQUEST and the caller may modify the entity.
        if (memberRoles.contains(EntityMemberRole.HAS_SENT_JOINREQUEST) &&
                allowedActions.contains(StaticEntityAction.ENTITY_MODIFY)) {
            resultBuilder.add(EntityAction.ACCEPT_JOIN_REQUEST, EntityAction.DECLINE_JOIN_REQUEST);
        }

        // ACCEPT_INVITE with LEAVE yields accept and decline; ACCEPT_INVITE without LEAVE yields
        // only ACCEPT_DECLINED_INVITATION; LEAVE alone yields LEAVE. So LEAVE is never offered
        // next to an invitation action.
        if (allowedActions.contains(StaticEntityAction.ENTITY_ACCEPT_INVITE)) {
            if (allowedActions.contains(StaticEntityAction.ENTITY_LEAVE)) {
                resultBuilder.add(EntityAction.ACCEPT_INVITATION, EntityAction.DECLINE_INVITATION);
            } else {
                resultBuilder.add(EntityAction.ACCEPT_DECLINED_INVITATION);
            }
        } else if (allowedActions.contains(StaticEntityAction.ENTITY_LEAVE)) {
            resultBuilder.add(EntityAction.LEAVE);
        }

        // JOIN, SEND_JOIN_REQUEST and WITHDRAW_JOIN_REQUEST are checked separately and do not
        // exclude each other or the invitation actions above.
        if (allowedActions.contains(StaticEntityAction.ENTITY_JOIN)) {
            resultBuilder.add(EntityAction.JOIN);
        }

        if (allowedActions.contains(StaticEntityAction.ENTITY_JOIN_REQUEST)) {
            resultBuilder.add(EntityAction.SEND_JOIN_REQUEST);
        }

        if (allowedActions.contains(StaticEntityAction.ENTITY_REMOVE_JOIN_REQUEST)) {
            resultBuilder.add(EntityAction.WITHDRAW_JOIN_REQUEST);
        }

        // Subscription actions are appended last, in the order of the option's possible states.
        resultBuilder.addAll(getSubscriptionActions(subscriptionState));

        return resultBuilder.build();
    }

    @Nonnull
    private static List<EntityAction> getSubscriptionActions(EntityOption subscriptionState) {
        // Each possible state is paired with the current state; unsupported pairs give null and
        // are filtered out. Example: current SUBSCRIBED with possible states [SUBSCRIBED,
        // UNSUBSCRIBED, SUBSCRIBED_WITHOUT_MAIL] gives [UNSUBSCRIBE, DISABLE_NOTIFICATIONS],
        // because SUBSCRIBED to SUBSCRIBED returns null. An empty list of possible states gives an
        // empty list.
        return subscriptionState.getPossibleStates().stream()
                .map(targetState -> getSubscriptionAction(subscriptionState.getCurrentState(), targetState))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @CheckForNull
    private static EntityAction getSubscriptionAction(EntityOption.EntityOptionState currentState,
            EntityOption.EntityOptionState targetState) {

        // Both states must be EntitySubscriptionState before the cast below. Other option state
        // types, and null, return null instead of throwing ClassCastException.
        if (!isSubscriptionState(currentState) || !isSubscriptionState(targetState)) {
            return null;
        }

        // Any pair not matched inside a case, including a move from a state to itself, falls
        // through to break and returns null.
        switch ((EntitySubscriptionState) currentState) {
            case SUBSCRIBED:
                // SUBSCRIBED and SUBSCRIBED_WITHOUT_MAIL both map an UNSUBSCRIBED target to
                // UNSUBSCRIBE.
                if (targetState.equals(EntitySubscriptionState.UNSUBSCRIBED)) {
                    return EntityAction.UNSUBSCRIBE;
                }
                if (targetState.equals(EntitySubscriptionState.SUBSCRIBED_WITHOUT_MAIL)) {
                    return EntityAction.DISABLE_NOTIFICATIONS;
                }
                break;
            // From UNSUBSCRIBED only a move to SUBSCRIBED produces an action. A direct move to
            // SUBSCRIBED_WITHOUT_MAIL gives null.
            case UNSUBSCRIBED:
                if (targetState.equals(EntitySubscriptionState.SUBSCRIBED)) {
                    return EntityAction.SUBSCRIBE;
                }
                break;
            case SUBSCRIBED_WITHOUT_MAIL:
                if (targetState.equals(EntitySubscriptionState.SUBSCRIBED)) {
                    return EntityAction.ENABLE_NOTIFICATIONS;
                }
                if (targetState.equals(EntitySubscriptionState.UNSUBSCRIBED)) {
                    return EntityAction.UNSUBSCRIBE;
                }
                break;
        }

        return null;
    }

    /**
     * instanceof is false for null, so a null state counts as a non-subscription state.
     */
    private static boolean isSubscriptionState(EntityOption.EntityOptionState state) {
        return state instanceof EntitySubscriptionState;
    }

}
