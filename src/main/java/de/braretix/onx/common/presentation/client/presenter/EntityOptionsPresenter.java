/*
 * Builds the membership, attendance and subscription buttons of one entity's options view and
 * binds most of them to server calls. showOptionsForEntity draws from the permission set and
 * member status carried in the entity details; after an invitation rejection or an attendance
 * change, the click handlers call updateAllowedActions with the server's
 * EventMembershipChangeResult, which clears and refills the same view. Each drawing first asks the
 * login manager whether someone is logged in, then branches on the entity's member workflow to add
 * either membership or event buttons, plus a subscribe button for logged-in users. Most handlers
 * wrap an RPC in a JsPromise and send failures to Promise.DEFAULT_ERROR_HANDLER; joining paths
 * also publish a JoinEntityEvent, and some check for a membership survey.
 */
package de.braretix.onx.common.presentation.client.presenter;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Optional;
import com.google.gwt.event.dom.client.ClickEvent;

import de.braretix.onx.authorization.presentation.client.LoginManager;
import de.braretix.onx.common.presentation.client.AsyncClickHandler;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.model.JsPromise;
import de.braretix.onx.common.presentation.client.model.Promise;
import de.braretix.onx.common.presentation.client.ui.DoLeaveEntityOrEventClickHandler;
import de.braretix.onx.common.presentation.client.ui.EntityOptionsView;
import de.braretix.onx.common.presentation.client.ui.components.JoinEntityCallback;
import de.braretix.onx.common.presentation.client.ui.components.JoinEntityEvent;
import de.braretix.onx.common.presentation.client.ui.overlaynotifications.OverlayNotificationClientFactory;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.action.VisibleActionSet;
import de.braretix.onx.components.presentation.client.ui.WaitingListOverlayNotificationPresenter;
import de.braretix.onx.container.presentation.client.EntityClientFactory;
import de.braretix.onx.container.presentation.client.EntityMemberClientFactory;
import de.braretix.onx.container.presentation.shared.model.EventMembershipChangeResult;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityDetailsPublicData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MyMemberStatus;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Setting up the view with the options for an entity.
 */
@ParametersAreNonnullByDefault
public class EntityOptionsPresenter {

    /**
     * Initialise the options.
     */
    public EntityOptionsPresenter(final ClientFactory clientFactory) {
        super();
        _clientFactory = clientFactory;
        _entityFactory = clientFactory.entityFactory();

        _entityMemberClientFactory = clientFactory.entityMemberClientFactory();

        // Taken from the entity factory, so _entityFactory has to be assigned first; this single
        // view instance is the one every later redraw clears and fills again.
        _view = _entityFactory.getEntityOptionsView();
    }

    /**
     * Return the view added as widget to any page.
     */
    @Nonnull
    public EntityOptionsView getView() {
        return _view;
    }

    /**
     * Page an entity and display the options for it in the view.
     */
    public void showOptionsForEntity(
            final EntityDetailsPublicData entity,
            final @Nullable EntityVersionClientModel entityVersion) {
        // The first drawing uses the permissions and member status that came with the entity
        // details; later changes arrive through updateAllowedActions instead.
        showAllowedActions(entity, entityVersion, entity.getMay(), entity.getMyMemberStatus());
    }


    /**
     * Page an entity and display the options for it in the view.
     */
    private void updateAllowedActions(final EntityDetailsPublicData entity,
            final @Nullable EntityVersionClientModel entityVersion,
            final EventMembershipChangeResult result) {
        // Called from the click handlers after a membership change, so the buttons follow the
        // action set and member status the server returned rather than the older ones still held
        // in the entity details.
        showAllowedActions(entity, entityVersion, result.getActions(), result.getMemberStatus());
    }

    /**
     * Shared drawing path for both entry points above.
     */
    private void showAllowedActions(final EntityDetailsPublicData entity, final @Nullable EntityVersionClientModel entityVersion, final Set<? extends Action> may,
            final MyMemberStatus memberStatus) {
        // Constants are resolved by entity type once, before the login check, so both callback
        // branches use the same labels.
        final EntityConstants entityConstants = _entityFactory.entityConstants(entity.getType());

        // Clears earlier buttons before any are added; without it each redraw after a click would
        // append a second copy of the options.
        _view.resetButtons();
        // Buttons are added only inside this callback, so if the check answers asynchronously the
        // view stays empty between the reset and the answer; both branches draw, differing only in
        // the isLoggedIn flag.
        _clientFactory.loginManager().isLoggedIn(new LoginManager.LoginCallback() {

            @Override
            public void isLoggedIn(final PersonId personId) {
                updateButtons(entity, entityVersion, entityConstants, may, true, memberStatus);
            }

            @Override
            public void isNotLoggedIn() {
                updateButtons(entity, entityVersion, entityConstants, may, false, memberStatus);
            }
        });
    }

    private void updateButtons(
            final EntityDetailsPublicData entity,
            @Nullable final EntityVersionClientModel entityVersion,
            final EntityConstants entityConstants,
            final Set<? extends Action> may,
            final boolean isLoggedIn,
            @Nullable final MyMemberStatus currentStatus) {
        // The workflow picks the button family: NONE adds no membership buttons, MEMBER uses the
        // join, invite and leave set, and EVENT uses the attendance set.
        switch (entity.getMemberWorkflow()) {
        case NONE:
            break;
        case MEMBER:
            addMembershipButtons(entity, entityVersion, entityConstants, may, isLoggedIn);
            break;
        case EVENT:
            addEventButtons(entity, entityVersion, entityConstants, may, isLoggedIn, currentStatus);
            break;
        }

        // The subscribe button does not depend on the workflow, so it appears for NONE entities
        // too, but only for logged-in users and after any membership buttons.
        if (isLoggedIn) {
            _view.addEntitySubscribeButton(entity);
        }
    }

    /**
     * Figure out possible actions for an event for the current
     * user. All buttons are added to the view if applicable.
     */
    private void addEventButtons(
            final EntityDetailsPublicData entity,
            final @Nullable EntityVersionClientModel entityVersion,
            final EntityConstants entityConstants,
            final Set<? extends Action> may,
            final boolean isLoggedIn,
            final MyMemberStatus currentStatus) {

        // Anonymous users get no event buttons at all, not even the status line.
        if (isLoggedIn) {
            // The status is set before the option buttons; each attendance option below appears
            // only when its own action is in may, so any combination of the three can be shown.
            addEventStatusButton(entityConstants, currentStatus);

            if (may.contains(StaticEntityAction.EVENT_ATTEND)) {
                _view.addChangeMembershipOption(EntityOptionsView.NO_ICON, entityConstants.attendEvent(),
                        EntityOptionsView.NO_TOOLTIP, new AttendEventClickHandler(entity, entityVersion, _clientFactory.overlayNotificationClientFactory(), _clientFactory.eventManager()));
            }
            if (may.contains(StaticEntityAction.EVENT_MAYBE_ATTEND)) {
                _view.addChangeMembershipOption(EntityOptionsView.NO_ICON, entityConstants.maybeAttendEvent(),
                        EntityOptionsView.NO_TOOLTIP, new MaybeAttendEventClickHandler(entity, entityVersion, _clientFactory.eventManager()));
            }
            if (may.contains(StaticEntityAction.EVENT_DONT_ATTEND)) {
                _view.addChangeMembershipOption(EntityOptionsView.NO_ICON, entityConstants.dontAttendEvent(),
                        EntityOptionsView.NO_TOOLTIP, new DontAttendEventClickHandler(entity, entityVersion, _clientFactory.eventManager()));
            }

            // Example: may holding both ENTITY_LEAVE and ENTITY_ACCEPT_INVITE yields a
            // reject-invitation option; ENTITY_LEAVE alone yields the plain leave option; without
            // ENTITY_LEAVE neither appears, whatever else may contains.
            if (may.contains(StaticEntityAction.ENTITY_LEAVE)) {
                /* may leave, make it opt out */
                if (may.contains(StaticEntityAction.ENTITY_ACCEPT_INVITE)) {
                    _view.addChangeMembershipOption(EntityOptionsView.NO_ICON, entityConstants.rejectInvitationToEvent(),
                            EntityOptionsView.NO_TOOLTIP, new RejectEventInvitationClickHandler(entity, entityVersion));

                } else {

                    _view.addChangeMembershipOption(EntityOptionsView.NO_ICON, entityConstants.leaveEntity(),
                            EntityOptionsView.NO_TOOLTIP, new LeaveEntityClickHandler(entity));
                }
            }

        }
    }

    private void addEventStatusButton(final EntityConstants entityConstants, final MyMemberStatus currentStatus) {
        // Only ATTENDING gets an icon; NA sets no status text and leaves the current-membership
        // display untouched.
        switch (currentStatus.getEventStatus()) {
        case ATTENDING:
            _view.setCurrentEventMembership(IconType.OK, entityConstants.youAreAttending());
            break;
        case ON_WAITINGLIST:
            _view.setCurrentEventMembership(null, entityConstants.onWaitinglistOfEvent());
            break;
        case NOT_ATTENDING:
            _view.setCurrentEventMembership(null, entityConstants.youAreNotAttending());
            break;
        case MAYBE_ATTENDING:
            _view.setCurrentEventMembership(null, entityConstants.youAreUndecided());
            break;
        case NA:
            break;
        }

    }

    /**
     * Figure out possible actions on a type of membership for the
     * current user. All buttons are added to the view if applicable.
     */
    private void addMembershipButtons(final EntityDetailsPublicData entity, @Nullable final EntityVersionClientModel entityVersion,
            final EntityConstants entityConstants,
            final Set<? extends Action> may,
            final boolean isLoggedIn) {
        // Join and join-request buttons need a logged-in user and share one handler type, which
        // decides from the same may set whether the click is a direct join or a request.
        if (isLoggedIn && may.contains(StaticEntityAction.ENTITY_JOIN)) {
            _view.addChangeMembershipOption(EntityOptionsView.NO_ICON, entityConstants.joinEntity(), EntityOptionsView.NO_TOOLTIP, new JoinButtonClickHandler(entity, may));
        }

        if (isLoggedIn && may.contains(StaticEntityAction.ENTITY_JOIN_REQUEST)) {
            _view.addChangeMembershipOption(EntityOptionsView.NO_ICON, entityConstants.sendJoinRequest(), EntityOptionsView.NO_TOOLTIP, new JoinButtonClickHandler(entity, may));
        }

        // Invitation handling is not gated on login. With ENTITY_LEAVE also present, the accept
        // button gets the normal title and a decline button follows; without it, the title
        // switches to the declined-invitation text and no decline button is offered.
        if (may.contains(StaticEntityAction.ENTITY_ACCEPT_INVITE)) {
            final boolean mayRejectInvitation = may.contains(StaticEntityAction.ENTITY_LEAVE);
            final String title = mayRejectInvitation ? entityConstants.acceptInvitationOption() : entityConstants.acceptDeclinedInvitation();
            _view.addChangeMembershipOption(EntityOptionsView.NO_ICON, title, EntityOptionsView.NO_TOOLTIP, new AcceptInviteClickHandler(entity));

            if (mayRejectInvitation) {
                _view.addChangeMembershipOption(EntityOptionsView.NO_ICON, entityConstants.declineInvite(), EntityOptionsView.NO_TOOLTIP, new RejectInvitationClickHandler(entity, entityVersion));
            }
        } else if (may.contains(StaticEntityAction.ENTITY_LEAVE)) {
            // Reached only when there is no invitation: a member who may leave sees a status
            // button with an OK icon whose tooltip says that clicking leaves.
            _view.addChangeMembershipOption(Optional.of(IconType.OK), entityConstants.youAreMember(),
                    Optional.of(entityConstants.clickToLeaveEntity()), new LeaveEntityClickHandler(entity));
        }

        if (may.contains(StaticEntityAction.ENTITY_REMOVE_JOIN_REQUEST)) {
            // Inline handler that deletes the pending join request and sends failures to the
            // default handler; unlike the invitation and attendance handlers, it does not call
            // updateAllowedActions afterwards.
            final AsyncClickHandler<Void, Throwable> clickHandler = (event) ->
                    _entityMemberClientFactory.clientService().deleteJoinRequest(entity.getId(), entity.getType())
                            .error(Promise.DEFAULT_ERROR_HANDLER);
            _view.addChangeMembershipOption(EntityOptionsView.NO_ICON, entityConstants.removeJoinEntityRequest(),
                    EntityOptionsView.NO_TOOLTIP, clickHandler);
        }
    }

    /**
     * Inner class because it reads the presenter's factories; the may set is the one captured when
     * the button was built.
     */
    private final class JoinButtonClickHandler implements AsyncClickHandler<Void, Throwable> {
        private final EntityDetailsPublicData _entity;
        private final Set<? extends Action> _may;

        private JoinButtonClickHandler(final @Nonnull EntityDetailsPublicData entity, final @Nonnull Set<? extends Action> may) {
            super();
            _entity = entity;
            _may = may;
        }

        @Override
        public Promise<Void, Throwable> onClick(final ClickEvent event) {
            // Example: a button built from a set holding only ENTITY_JOIN_REQUEST gives
            // joinRequest = true, one holding ENTITY_JOIN gives false. The same joinEntity RPC
            // runs either way; only the callback flag and the follow-up differ.
            final boolean joinRequest = !_may.contains(StaticEntityAction.ENTITY_JOIN);
            // Created before the RPC so the success step can hand the returned EntityInfo to it.
            final JoinEntityCallback<EntityInfo> joinEntityCallback = new JoinEntityCallback<>(_clientFactory, joinRequest, _entity);
            return JsPromise.<EntityInfo, Throwable> create((resolve, reject) -> _entityMemberClientFactory.clientService().joinEntity(_entity.getId(), _entity.getType(),
                    JsPromise.createPromiseAsyncCallback(resolve, reject)))
                    .then((result) -> {
                        joinEntityCallback.onSuccess(result);
                        // A request does not make the user a member yet, so the join event and
                        // survey redirect run only for direct joins.
                        if (!joinRequest) {
                            _clientFactory.eventManager().handleEvent(new JoinEntityEvent(result));
                            _clientFactory.surveyClientFactory().redirectToSurveyOnNewMembershipIfNecessary(_entity);
                        }
                        // null is the Void value that resolves the click's promise.
                        return null;
                    }, Promise.DEFAULT_ERROR_HANDLER);
        }
    }

    /**
     * Static because it uses no presenter state: leaving goes through a confirmation popup rather
     * than this presenter's services, and the options are not redrawn here.
     */
    private static final class LeaveEntityClickHandler implements AsyncClickHandler<Void, Throwable> {
        private final EntityDetailsPublicData _entity;

        public LeaveEntityClickHandler(@Nonnull final EntityDetailsPublicData entity) {
            super();
            _entity = entity;
        }

        @Override
        public JsPromise<Void, Throwable> onClick(final ClickEvent event) {
            return JsPromise.<Void, Throwable> create((resolve, reject) -> {
                // Adapts the callback style of the leave step to the promise: success resolves,
                // failure rejects.
                final ErrorHandlingAsyncCallback<Void> callback = new ErrorHandlingAsyncCallback<Void>() {

                    @Override
                    public void handleSuccess(final Void result) {
                        resolve.call(result);

                    }

                    @Override
                    public void handleFailure(final Throwable cause) {
                        reject.call(cause);
                    }
                };
                // The confirmation text comes from the constants for this entity's type, looked up
                // through the static mediator.
                final String text = I18nMediator.getEntityConstantsByEntityType(_entity.getType()).realyWantToLeaveEntity();

                // The first handler performs the leave with the bridging callback; the second
                // resolves with null without leaving, so the returned promise settles on that path
                // too rather than staying pending.
                ConfirmPopup.makeConfirmPopup(
                        text ,
                        new DoLeaveEntityOrEventClickHandler(_entity, callback),
                        e -> resolve.call(null), ConfirmPopup.ButtonType.YES_NO)
                .show();
            });
        }
    }

    @ParametersAreNonnullByDefault
    private class AcceptInviteClickHandler implements AsyncClickHandler<Void, Throwable> {

        private final EntityDetailsPublicData _entity;

        AcceptInviteClickHandler(final EntityDetailsPublicData entity) {
            _entity = entity;
        }

        @Override
        public Promise<Void, Throwable> onClick(final ClickEvent event) {
            // The RPC's async callback is turned into resolve and reject of a Void promise.
            final JsPromise<Void, Throwable> p = JsPromise.create((resolve, reject) -> {
                _entityMemberClientFactory.clientService().acceptInvitation(_entity.getId(), _entity.getType(),
                        JsPromise.createPromiseAsyncCallback(resolve, reject));
            });
            return p
                    .then(result -> {
                        // Instead of updateAllowedActions, acceptance publishes a join event,
                        // reloads the current history token so the page is rebuilt, then checks
                        // for a membership survey.
                        _clientFactory.eventManager().handleEvent(new JoinEntityEvent(_entity));
                        _clientFactory.historyManager().refreshCurrentToken();
                        _clientFactory.surveyClientFactory().redirectToSurveyOnNewMembershipIfNecessary(_entity);
                        return result;
                    }, Promise.DEFAULT_ERROR_HANDLER);
        }

    }

    @ParametersAreNonnullByDefault
    private class RejectInvitationClickHandler implements AsyncClickHandler<Void, Throwable> {

        private final EntityDetailsPublicData _entity;
        private final EntityVersionClientModel _entityVersion;

        RejectInvitationClickHandler(final EntityDetailsPublicData entity, @Nullable final EntityVersionClientModel entityVersion) {
            _entity = entity;
            _entityVersion = entityVersion;
        }

        @Override
        public Promise<Void, Throwable> onClick(final ClickEvent event) {
            // The reply carries the new action set and member status used for the redraw.
            final Promise<EventMembershipChangeResult, Throwable> p = JsPromise.create((resolve, reject) -> {
                _entityMemberClientFactory.clientService().rejectInvitation(_entity.getId(), _entity.getType(), VisibleActionSet.OPTIONS_MODULE,
                        JsPromise.createPromiseAsyncCallback(resolve, reject));
            });
            // refresh view to react on changed permission
            return p.then(result -> {
                updateAllowedActions(_entity, _entityVersion, result);
                return null;
            }, Promise.DEFAULT_ERROR_HANDLER);
        }

    }

    @ParametersAreNonnullByDefault
    private class AttendEventClickHandler implements AsyncClickHandler<Void, Throwable> {

        private final EntityDetailsPublicData _entity;
        private final @Nullable EntityVersionClientModel _entityVersion;
        private final OverlayNotificationClientFactory _overlayNotificationClientFactory;
        private final EventManager _eventManager;

        public AttendEventClickHandler(@Nonnull final EntityDetailsPublicData entity,
                @Nullable final EntityVersionClientModel entityVersion,
                final OverlayNotificationClientFactory overlayNotificationClientFactory,
                final EventManager eventManager) {
            _entity = entity;
            _entityVersion = entityVersion;
            _overlayNotificationClientFactory = overlayNotificationClientFactory;
            _eventManager = eventManager;
        }

        @Override
        public Promise<Void, Throwable> onClick(final ClickEvent event) {
            // The reply is an EventMembershipChangeResult, feeding both the redraw and the
            // waiting-list notice.
            return JsPromise.<EventMembershipChangeResult, Throwable> create((resolve, reject) -> _entityMemberClientFactory.clientService().eventAttend(_entity.getId(), _entity.getType(),
                    VisibleActionSet.OPTIONS_MODULE, JsPromise.createPromiseAsyncCallback(resolve, reject)))
                    .then((result) -> {
                        // Order on success: redraw, then the overlay presenter decides from the
                        // result what to show, then the join event and survey check.
                        updateAllowedActions(_entity, _entityVersion, result);

                        new WaitingListOverlayNotificationPresenter(_overlayNotificationClientFactory)
                                .displayOverlayNotificatonForResult(_entity, result);
                        _eventManager.handleEvent(new JoinEntityEvent(_entity));
                        _clientFactory.surveyClientFactory().redirectToSurveyOnNewMembershipIfNecessary(_entity);
                        return null;
                    }, Promise.DEFAULT_ERROR_HANDLER);
        }
    }

    @ParametersAreNonnullByDefault
    private class MaybeAttendEventClickHandler implements AsyncClickHandler<Void, Throwable> {

        private final EntityDetailsPublicData _entity;
        private final @Nullable EntityVersionClientModel _entityVersion;
        private final EventManager _eventManager;

        public MaybeAttendEventClickHandler(@Nonnull final EntityDetailsPublicData entity,
                @Nullable final EntityVersionClientModel entityVersion,
                final EventManager eventManager) {
            _entity = entity;
            _entityVersion = entityVersion;
            _eventManager = eventManager;
        }

        @Override
        public Promise<Void, Throwable> onClick(final ClickEvent event) {
            return JsPromise.<EventMembershipChangeResult, Throwable> create((resolve, reject) -> _entityMemberClientFactory.clientService().eventMaybeAttend(_entity.getId(), _entity.getType(),
                    VisibleActionSet.OPTIONS_MODULE,
                    JsPromise.createPromiseAsyncCallback(resolve, reject)))
                    .then(result -> {
                        updateAllowedActions(_entity, _entityVersion, result);

                        // A maybe answer also publishes a JoinEntityEvent, but skips the
                        // waiting-list notice and survey redirect that attending triggers.
                        _eventManager.handleEvent(new JoinEntityEvent(_entity));
                        return null;
                    }, Promise.DEFAULT_ERROR_HANDLER);
        }
    }

    @ParametersAreNonnullByDefault
    private class DontAttendEventClickHandler implements AsyncClickHandler<Void, Throwable> {

        private final EntityDetailsPublicData _entity;
        private final @Nullable EntityVersionClientModel _entityVersion;
        private final EventManager _eventManager;

        public DontAttendEventClickHandler(@Nonnull final EntityDetailsPublicData entity,
                @Nullable final EntityVersionClientModel entityVersion,
                final EventManager eventManager) {
            _entity = entity;
            _entityVersion = entityVersion;
            _eventManager = eventManager;
        }

        @Override
        public Promise<Void, Throwable> onClick(final ClickEvent event) {
            return JsPromise.<EventMembershipChangeResult, Throwable> create((resolve, reject) -> _entityMemberClientFactory.clientService().eventDontAttend(_entity.getId(), _entity.getType(),
                    VisibleActionSet.OPTIONS_MODULE,
                    JsPromise.createPromiseAsyncCallback(resolve, reject)))
                    .then(result -> {
                        updateAllowedActions(_entity, _entityVersion, result);

                        // Declining attendance publishes a JoinEntityEvent for the entity as well.
                        _eventManager.handleEvent(new JoinEntityEvent(_entity));
                        return null;
                    }, Promise.DEFAULT_ERROR_HANDLER);
        }
    }

    @ParametersAreNonnullByDefault
    private class RejectEventInvitationClickHandler implements AsyncClickHandler<Void, Throwable> {

        private final EntityDetailsPublicData _entity;
        private final @Nullable EntityVersionClientModel _entityVersion;

        public RejectEventInvitationClickHandler(@Nonnull final EntityDetailsPublicData entity, @Nullable final EntityVersionClientModel entityVersion) {
            _entity = entity;
            _entityVersion = entityVersion;
        }

        @Override
        public Promise<Void, Throwable> onClick(final ClickEvent event) {
            // Same rejectInvitation call as RejectInvitationClickHandler, used for events; success
            // only redraws the options.
            return JsPromise.<EventMembershipChangeResult, Throwable> create((resolve, reject) -> _entityMemberClientFactory.clientService().rejectInvitation(_entity.getId(), _entity.getType(),
                    VisibleActionSet.OPTIONS_MODULE, JsPromise.createPromiseAsyncCallback(resolve, reject)))
                    .then(result -> {
                        updateAllowedActions(_entity, _entityVersion, result);

                        return null;
                    }, Promise.DEFAULT_ERROR_HANDLER);
        }
    }

    // //////////////////////////////////////////////////////////////////////////////
    // // private

    private final ClientFactory _clientFactory;

    /**
     * Created once in the constructor and reused by every redraw; handlers repaint it through
     * updateAllowedActions.
     */
    private final EntityOptionsView _view;

    private final EntityClientFactory _entityFactory;

    /**
     * Source of the member client service through which the handlers issue their membership RPCs.
     */
    private final EntityMemberClientFactory _entityMemberClientFactory;

}
