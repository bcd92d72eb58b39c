/*
 * Spring service that runs friend operations for the user of the current session. Each method gets
 * the caller's authorization context from the session provider and hands the work to
 * FriendsService, passing either the whole context or only the caller's user id. The listing
 * methods pass offset and limit through unchanged. Accepting and sending invitations run a guard
 * first, so a failing guard stops the call before the service changes anything.
 */
package de.braretix.onx.person.presentation.server;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.ImmutableList;

import de.braretix.common.clock.Clock;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.mail.business.MailManager;
import de.braretix.onx.person.business.FriendsService;
import de.braretix.onx.person.presentation.shared.FriendsController;
import de.braretix.onx.person.shared.model.PersonBadgeModel;
import de.braretix.onx.person.shared.model.PersonBirthdayTeaserModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class FriendsControllerImpl implements FriendsController {
    /**
     * Fixed interval passed to the service as the birthday look-ahead; clients have no parameter
     * to change it.
     */
    private static final int DEFAULT_BIRTHDAY_INTERVAL = 7;

    @Autowired
    private FriendsService _friendsService;

    @Autowired
    @Qualifier("mailManager")
    private MailManager _mailManager;

    @Autowired
    private Settings _settings;

    @Autowired
    private SessionAuthorizationContextProvider _authorizationContextProvider;

    @Autowired
    private Clock _clock;

    @Override
    public ListAndCount<PersonTeaserModel> getFriendTeasers(final PersonId personId, final int offset, final int limit) {
        // Passes the whole caller context, not just an id, so the service gets the caller's full
        // authorization state together with the paging values.
        return _friendsService.getFriendTeasersOfId(personId, offset, limit, _authorizationContextProvider.getAuthorizationContextForCurrentUser());
    }

    @Override
    public ListAndCount<PersonBadgeModel> getFriendBadges(final PersonId personId, final int offset, final int limit) {
        return _friendsService.getFriendBadgesOfId(personId, offset, limit, _authorizationContextProvider.getAuthorizationContextForCurrentUser());
    }

    @Override
    public void removeFriend(final PersonId friendId) {
        AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // The caller is always one side of the ended friendship; a client names only the other
        // person and cannot end a friendship between two other people.
        _friendsService.endFriendship(authCtx.getUserId(), friendId);
    }

    @Override
    public ImmutableList<PersonBirthdayTeaserModel> getFriendsWithUpcomingBirthdays() {
        // Combines the fixed interval, the global start-page birthday setting, the caller's
        // context and the current time from the injected Clock, so the window is anchored to
        // whatever that bean returns as now.
        return _friendsService.getFriendsBadgesWithUpcomingBirthdays(DEFAULT_BIRTHDAY_INTERVAL,
                _settings.getShowBirthdaysOnStartPage(), _authorizationContextProvider.getAuthorizationContextForCurrentUser(), _clock.now());
    }

    @Override
    public void acceptInvitation(final PersonId personId) {
        AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        PersonId userId = authCtx.getUserId();
        // personId is the inviter and userId the caller; unless personId has invited the caller,
        // this throws before anything is accepted.
        if (!_friendsService.hasInvited(personId, userId)) {
            throw new PermissionDeniedException("You are not invited by this person");
        }
        _friendsService.acceptInvitation(personId, userId);
    }

    @Override
    public void declineInvitation(final PersonId personId) {
        AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // Unlike acceptInvitation, no invitation check runs here; the call goes straight to the
        // service with the caller as the invitee.
        _friendsService.declineInvitation(personId, authCtx.getUserId());
    }

    @Override
    public void invitePerson(final PersonId personId, final String message) {
        final AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();

        // The caller must be allowed PERSON_ADD_CONTACT on the target's profile; the check runs
        // before the service call so a denial stops the invitation from being sent.
        authCtx.check(personId.asProfileId(), StaticAction.PERSON_ADD_CONTACT);
        _friendsService.invitePerson(authCtx.getUserId(), personId, message);
    }

}
