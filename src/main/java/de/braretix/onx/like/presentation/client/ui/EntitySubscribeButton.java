/*
 * Shows a subscribe control for one entity and keeps it in step with the subscription status the
 * server returns. The static factory returns null when the status allows neither subscribing nor
 * unsubscribing. Otherwise the constructor renders one of two controls: a plain toggle button, or
 * a dropdown that links to each of the other states. Every click goes through
 * SwitchStateClickHandler, which puts the shown widget into its loading state, asks the like
 * service for the new state, and on success rebuilds the control from the returned status. The
 * widget last placed is kept so that its loading state can be switched off after the reply.
 */
package de.braretix.onx.like.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.github.gwtbootstrap.client.ui.NavLink;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.SimplePanel;

import de.braretix.gwt.user.client.ui.JucoDropdownButton;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.HasLoadingStateWidget;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.container.shared.model.EntityDetailsPublicData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionStatus;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Button to subscribe or unsubscribe from entity updates via a button or dropdown.
 */
@ParametersAreNonnullByDefault
public final class EntitySubscribeButton extends SimplePanel {

    /**
     * Handles a click on the button or on a dropdown link by asking the service to move the entity
     * to one fixed target state.
     */
    @ParametersAreNonnullByDefault
    private class SwitchStateClickHandler implements ClickHandler {

        private final SubscriptionState _nextState;

        public SwitchStateClickHandler(final SubscriptionState nextState) {
            _nextState = nextState;
        }

        @Override
        public void onClick(final ClickEvent event) {

            // The field is set when the control is first built, so this check only matters if no
            // widget was ever placed.
            if (_entitySubscribeWidget != null) {
                _entitySubscribeWidget.setLoading(true, 200);
            }

            // The entity type is passed as well, so the service can name it in the
            // subscriptions-changed event it fires for entity items.
            _clientFactory.likeClientFactory().getClientService().setSubscriptionsState(_entityId, _entityType, _nextState,
                new ErrorHandlingAsyncCallback<SubscriptionStatus>() {

                    @Override
                    public void handleSuccess(final SubscriptionStatus status) {
                        // Rebuilds the control from the status the server returns, or removes this
                        // panel when that status allows neither action.
                        updateGui(status);

                        // updateGui has usually swapped in a new widget by now, so the loading
                        // state is cleared on that new widget, not on the one set loading at click
                        // time.
                        if (_entitySubscribeWidget != null) {
                            _entitySubscribeWidget.setLoading(false);
                        }
                    }

                });
        }

    }

    private final ClientFactory _clientFactory;
    /**
     * Reassigned by addButton and addDropdownButton on every rebuild, so it always refers to the
     * widget currently shown.
     */
    private HasLoadingStateWidget _entitySubscribeWidget;
    private final EntityId _entityId;
    private final EntityType _entityType;

    private EntitySubscribeButton(final ClientFactory clientFactory, final EntityDetailsPublicData entityDetails) {
        super(DOM.createSpan());

        _clientFactory = clientFactory;

        _entityId = entityDetails.getId();
        _entityType = entityDetails.getType();

        // The first render uses the status that came with the entity details; later renders use
        // the status returned by each state change.
        updateGui(entityDetails.getSubscriptionStatus());
    }

    private void updateGui(final SubscriptionStatus subscriptionStatus) {
        if (isButtonEnabled(subscriptionStatus)) {
            updateDropdown(subscriptionStatus);
        } else {
            // Detaches this whole panel when an updated status allows neither subscribing nor
            // unsubscribing.
            removeFromParent();
        }
    }

    /**
     * The with/without-notification wording appears only when notifications can be chosen. For
     * example, SUBSCRIBED with no notification option yields the plain youAreSubscribed text.
     */
    @Nonnull
    private String textForState(final SubscriptionStatus subscriptionStatus) {
        switch (subscriptionStatus.getState()) {
        case SUBSCRIBED_WITHOUT_MAIL:
            if (subscriptionStatus.isCanSubscribeWithNotification()) {
                return I18nMediator.LIKE.youAreSubscribedWithoutNotifications();
            } else {
                return I18nMediator.LIKE.youAreSubscribed();
            }
        case SUBSCRIBED:
            if (subscriptionStatus.isCanSubscribeWithNotification()) {
                return I18nMediator.LIKE.yourAreSubscribedWithNotifications();
            } else {
                return I18nMediator.LIKE.youAreSubscribed();
            }
        case UNSUBSCRIBED:
            return I18nMediator.LIKE.subscribe();
        default:
            // Any state other than these three fails loudly instead of showing empty text.
            throw new UnsupportedOperationException("Translation missing for " + subscriptionStatus.getState());
        }
    }

    @Nonnull
    private String linkTextForState(final SubscriptionState state) {
        switch (state) {
        case SUBSCRIBED_WITHOUT_MAIL:
            return I18nMediator.LIKE.subscribeWithoutMail();
        case SUBSCRIBED:
            return I18nMediator.LIKE.subscribeWithMail();
        case UNSUBSCRIBED:
            return I18nMediator.LIKE.unsubscribe();
        default:
            throw new UnsupportedOperationException("Link translation missing for " + state);
        }
    }

    /**
     * Skips the current state, so the dropdown offers only the other states. For example, current
     * SUBSCRIBED yields links to SUBSCRIBED_WITHOUT_MAIL and UNSUBSCRIBED.
     */
    private void addNavLinkFor(final JucoDropdownButton dropdownButton, final SubscriptionState current, final SubscriptionState next) {
        if (current == next) {
            return;
        }

        final NavLink navLink = new NavLink(linkTextForState(next));
        navLink.addClickHandler(new SwitchStateClickHandler(next));
        dropdownButton.add(navLink);
    }

    private void updateDropdown(final SubscriptionStatus subscriptionStatus) {
        final SubscriptionState state = subscriptionStatus.getState();

        // A single toggle button is used when unsubscribed or when notifications cannot be chosen.
        // The dropdown appears only in a non-UNSUBSCRIBED state where notifications can be chosen.
        if (state == SubscriptionState.UNSUBSCRIBED || !subscriptionStatus.isCanSubscribeWithNotification()) {
            addButton(subscriptionStatus);
        } else {
            addDropdownButton(subscriptionStatus);
        }

    }

    private void addButton(final SubscriptionStatus subscriptionStatus) {
        final SubscriptionState state = subscriptionStatus.getState();

        // The click target flips the current state: subscribed leads to UNSUBSCRIBED, anything
        // else leads to SUBSCRIBED.
        final JCButton button = new JCButton(textForState(subscriptionStatus), new SwitchStateClickHandler(
            state.isSubscribed() ? SubscriptionState.UNSUBSCRIBED : SubscriptionState.SUBSCRIBED));

        button.setIcon(state.isSubscribed() ? IconType.OK : null);
        _entitySubscribeWidget = button;

        // setWidget replaces any previous child of this panel, so a rebuild never stacks controls.
        setWidget(button);
    }

    private void addDropdownButton(final SubscriptionStatus subscriptionStatus) {
        final SubscriptionState state = subscriptionStatus.getState();

        final JucoDropdownButton dropdownButton = new JucoDropdownButton(textForState(subscriptionStatus));
        // The OK icon is always set here because this path is only reached when the state is not
        // UNSUBSCRIBED.
        dropdownButton.setIcon(IconType.OK);

        // The order of these three calls fixes the order of the links in the menu.
        addNavLinkFor(dropdownButton, state, SubscriptionState.SUBSCRIBED);
        addNavLinkFor(dropdownButton, state, SubscriptionState.SUBSCRIBED_WITHOUT_MAIL);
        addNavLinkFor(dropdownButton, state, SubscriptionState.UNSUBSCRIBED);

        _entitySubscribeWidget = dropdownButton;
        setWidget(dropdownButton);
    }

    private static boolean isButtonEnabled(final SubscriptionStatus subscriptionStatus) {
        // The control is worth showing if either direction of change is permitted.
        return subscriptionStatus.maySubscribe() || subscriptionStatus.mayUnsubscribe();
    }

    /**
     * Returns null when no change is permitted, so callers must check before adding the result.
     * This avoids building a panel that would at once remove itself.
     */
    @CheckForNull
    public static EntitySubscribeButton create(final ClientFactory clientFactory, final EntityDetailsPublicData entityDetails) {
        if (!isButtonEnabled(entityDetails.getSubscriptionStatus())) {
            return null;
        }

        return new EntitySubscribeButton(clientFactory, entityDetails);
    }

}
