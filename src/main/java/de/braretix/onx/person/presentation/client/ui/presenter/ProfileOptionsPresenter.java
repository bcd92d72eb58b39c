package de.braretix.onx.person.presentation.client.ui.presenter;

import com.ellebex.toro.account.presentation.ui.settings.SettingsHandler;
import com.ellebex.toro.client.mediator.Callback;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.ui.HasWidgets;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.person.presentation.client.ui.BlockPersonClickHandler;
import de.braretix.onx.person.presentation.client.ui.DeletePersonClickHandler;
import de.braretix.onx.person.presentation.client.ui.InviteAsFriendWidget;
import de.braretix.onx.person.presentation.client.ui.component.ProfileOptionsView;
import de.braretix.onx.person.presentation.shared.model.ProfileOption;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.person.shared.i18n.ProfileMessages;
import de.braretix.onx.person.shared.model.PersonDetailsModel;
import de.braretix.onx.person.shared.model.PersonOptionsModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Fills a {@link ProfileOptionsView} with the options the viewer has for a person: start a chat,
 * ask for contact, withdraw the request, end the contact, answer the person's contact request, edit
 * the account settings and the administrative options (block, activate, delete). Which options
 * appear follows the actions the server allowed ({@link PersonOptionsModel#getMay()}).
 */
@ParametersAreNonnullByDefault
public class ProfileOptionsPresenter {

    /**
     * The order in which the options are added; the first ones are the most important ones.
     */
    private static final ImmutableList<ProfileOption> ORDER = ImmutableList.of(
            ProfileOption.ACCEPT_INVITATION,
            ProfileOption.DECLINE_INVITATION,
            ProfileOption.START_CHAT,
            ProfileOption.ADD_CONTACT,
            ProfileOption.REMOVE_INVITATION,
            ProfileOption.REMOVE_CONTACT,
            ProfileOption.EDIT_ACCOUNT_SETTINGS,
            ProfileOption.ADMIN_BLOCK_PROFILE,
            ProfileOption.ADMIN_ACTIVATE_PROFILE,
            ProfileOption.ADMIN_DELETE_WITHOUT_PASSWORD);

    private final ClientFactory _clientFactory;
    private final ProfileOptionsView _view;
    private final ProfileConstants _profileConstants;
    private final ProfileMessages _profileMessages;
    private final int _visibleOptionsCount;

    private PersonTeaserModel _person;
    private PersonOptionsModel _options;
    private boolean _shown;

    /**
     * @param person the person the options are for
     * @param options what the viewer may do with the person; a {@link PersonDetailsModel} also
     *            tells whether the person has asked the viewer for contact
     * @param visibleOptionsCount how many options are shown directly, the others are put into the
     *            collapsed options; 0 or less lets the view decide for every option
     */
    public ProfileOptionsPresenter(final ClientFactory clientFactory, final ProfileOptionsView view,
            final PersonTeaserModel person, final PersonOptionsModel options, final ProfileConstants profileConstants,
            final ProfileMessages profileMessages, final int visibleOptionsCount) {
        _clientFactory = clientFactory;
        _view = view;
        _person = person;
        _options = options;
        _profileConstants = profileConstants;
        _profileMessages = profileMessages;
        _visibleOptionsCount = visibleOptionsCount;
    }

    /**
     * @return true if the viewer has at least one option for the person
     */
    public boolean containsOptions() {
        return !getAvailableOptions().isEmpty();
    }

    /**
     * Fills the view and adds it to the parent.
     */
    public void show(final HasWidgets parent) {
        fillView();
        parent.add(_view.asWidget());
        // Set only after the view is attached, so an update that arrives before show stores the
        // data but fills nothing.
        _shown = true;
    }

    /**
     * Takes new data of the person (e.g. after the profile was reloaded) and refills a shown view.
     */
    public void updatePersonData(final PersonTeaserModel person, final PersonOptionsModel options) {
        // When the view is not shown yet, the new data is used by the next call to show.
        _person = person;
        _options = options;
        if (_shown) {
            fillView();
        }
    }

    /**
     * The available options in the order of ORDER. The list is empty when the viewer has no
     * option, which is what containsOptions checks.
     */
    @Nonnull
    ImmutableList<ProfileOption> getAvailableOptions() {
        final ImmutableList.Builder<ProfileOption> result = ImmutableList.builder();
        for (final ProfileOption option : ORDER) {
            if (isAvailable(option)) {
                result.add(option);
            }
        }
        return result.build();
    }

    private boolean isAvailable(final ProfileOption option) {
        final boolean invitationPending = isInvitationPending();
        switch (option) {
            // Chat is decided by its own flag in the options model, not by the allowed actions.
            case START_CHAT:
                return _options.isMayChatWith();
            // Answering a request depends only on a pending invitation, not on the allowed
            // actions.
            case ACCEPT_INVITATION:
            case DECLINE_INVITATION:
                return invitationPending;
            case ADD_CONTACT:
                // A person who asked the viewer for contact is answered instead of asked.
                return !invitationPending && isAllowed(option.getAction());
            default:
                return isAllowed(option.getAction());
        }
    }

    /**
     * An option without an action is never allowed through this check.
     */
    private boolean isAllowed(@Nullable final Action action) {
        return action != null && _options.getMay().contains(action);
    }

    /**
     * Only a PersonDetailsModel carries the pending flag. Any other options model counts as having
     * no invitation pending.
     */
    private boolean isInvitationPending() {
        return _options instanceof PersonDetailsModel && ((PersonDetailsModel) _options).isInvitationPending();
    }

    /**
     * The options are cleared first, so refilling after an update does not add them twice. With
     * visibleOptionsCount 2 and four options, the first two are added directly and the last two as
     * extended. With 0 or less, extended is false for every option.
     */
    private void fillView() {
        _view.clearOptions();
        int index = 0;
        for (final ProfileOption option : getAvailableOptions()) {
            final boolean extended = _visibleOptionsCount > 0 && index >= _visibleOptionsCount;
            addOption(option, extended);
            index++;
        }
    }

    private void addOption(final ProfileOption option, final boolean extended) {
        // The id is captured when the view is filled. Refilling after updatePersonData builds new
        // callbacks with the new id.
        final PersonId personId = _person.getId();
        switch (option) {
            case START_CHAT:
                _view.addStartChat(new Callback() {
                    @Override
                    public void call() {
                        _clientFactory.getGlobalEventManager().fireStartConversationWithPersonEvent(personId);
                    }
                }, extended);
                break;
            case ADD_CONTACT:
                _view.addContact(new Callback() {
                    @Override
                    public void call() {
                        // After the invitation widget reports back, the page is reloaded so the
                        // options follow the new contact state.
                        new InviteAsFriendWidget(personId, new Callback() {
                            @Override
                            public void call() {
                                refresh();
                            }
                        }).center();
                    }
                }, extended);
                break;
            case REMOVE_INVITATION:
                _view.addRemoveInvitation(new Callback() {
                    @Override
                    public void call() {
                        // Declining removes the contact request in both directions, so it also
                        // withdraws the viewer's own request.
                        _clientFactory.personClientFactory().friendsController().declineInvitation(personId,
                                new RefreshCallback());
                    }
                }, extended);
                break;
            case REMOVE_CONTACT:
                _view.addRemoveContact(new Callback() {
                    @Override
                    public void call() {
                        _clientFactory.personClientFactory().friendsController().removeFriend(personId, new RefreshCallback());
                    }
                }, extended);
                break;
            case ACCEPT_INVITATION:
                _view.addAcceptInvitation(new Callback() {
                    @Override
                    public void call() {
                        _clientFactory.personClientFactory().friendsController().acceptInvitation(personId,
                                new RefreshCallback());
                    }
                }, extended);
                break;
            case DECLINE_INVITATION:
                _view.addDeclineInvitation(new Callback() {
                    @Override
                    public void call() {
                        _clientFactory.personClientFactory().friendsController().declineInvitation(personId,
                                new RefreshCallback());
                    }
                }, extended);
                break;
            case EDIT_ACCOUNT_SETTINGS:
                _view.addEditAccount(SettingsHandler.token(personId), extended);
                break;
            case ADMIN_BLOCK_PROFILE:
                _view.addAdminBlockProfile(new BlockPersonClickHandler(_person, _profileMessages), _person.isBlocked(),
                        extended);
                break;
            case ADMIN_ACTIVATE_PROFILE:
                // The state is captured when the view is filled. A click asks for the opposite of
                // that state, and the reload that follows shows the result.
                final boolean active = _person.isActive();
                _view.addAdminActivateProfile(new Callback() {
                    @Override
                    public void call() {
                        _clientFactory.personClientFactory().personController().setActivated(personId, !active,
                                new RefreshCallback());
                    }
                }, active);
                break;
            case ADMIN_DELETE_WITHOUT_PASSWORD:
                // The view asks for confirmation before the handler checks the entities the
                // person still administers and deletes the account.
                _view.addAdminDeleteWithoutPassword(
                        new DeletePersonClickHandler(personId, _clientFactory.eventManager(), _profileConstants) {
                            @Override
                            protected String getPassword() {
                                // Deleting as an administrator sends no password.
                                return null;
                            }
                        }, _person.getFullName(), extended);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the changed person by reloading the current page.
     */
    private void refresh() {
        // Reloads the current history token instead of changing the view in place.
        _clientFactory.historyManager().refreshCurrentToken();
    }

    /**
     * Reloads only on success. Failures go to the default error handling and leave the view as it
     * was.
     */
    private final class RefreshCallback extends ErrorHandlingAsyncCallback<Void> {
        @Override
        public void handleSuccess(final Void result) {
            refresh();
        }
    }
}
