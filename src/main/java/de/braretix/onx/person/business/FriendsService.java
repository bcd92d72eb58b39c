/*
 * Declares several groups of operations: lookups of contact ids, paged teasers and badges, contact
 * counts and upcoming birthdays; the invite, accept, decline and end steps of a contact; and a
 * bulk removal for a set of persons. Paged lookups take an offset and a limit and return a
 * ListAndCount. Birthday lookups take an interval, and the badge variant also takes a
 * ShowBirthdayOption and the current time.
 */
package de.braretix.onx.person.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PersonBadgeModel;
import de.braretix.onx.person.shared.model.PersonBirthdayTeaserModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.model.PersonTeaserWithMessage;
import java.util.List;
import java.util.Set;
import org.joda.time.DateTime;

/**
 * Contacts (friendships) between persons and the invitations to become contacts.
 */
public interface FriendsService {

    ImmutableSet<PersonId> getFriendIdsOfId(PersonId id);

    /**
     * Batch form of getFriendIdsOfId: one multimap from the given persons to their contact ids.
     */
    ImmutableSetMultimap<PersonId, PersonId> getFriendIdsOfPersons(Set<PersonId> personIds);

    ListAndCount<PersonTeaserModel> getFriendTeasersOfId(PersonId id, int offset, int limit, AuthorizationCheckContextWithLocale authCtx);

    ListAndCount<PersonBadgeModel> getFriendBadgesOfId(PersonId id, int offset, int limit, AuthorizationCheckContextWithUserId authCtx);

    int getFriendCount(PersonId personId, AuthorizationCheckContext authCtx);

    /**
     * Unlike the lookups above, takes no authorization context, only the two person ids.
     */
    void endFriendship(PersonId loggedInPersonId, PersonId friendId);

    ImmutableList<PersonBirthdayTeaserModel> getFriendsBadgesWithUpcomingBirthdays( int interval, ShowBirthdayOption showBirthdayOption, AuthorizationCheckContextWithUserId authorizationContext, DateTime currentTime );

    ImmutableList<DBPerson> getFriendsWithUpcomingBirthdays(int interval, AuthorizationCheckContextWithUserId authorizationContext);

    boolean isFriendOf(PersonId personId, PersonId friendId);

    /**
     * The inviter comes first and the invitee second, while declineInvitation takes the invitee as
     * its second argument.
     */
    void acceptInvitation(PersonId inviterId, PersonId inviteeId);

    void declineInvitation(PersonId personId, PersonId decliningPerson);

    void invitePerson(PersonId personId, PersonId friendId, String message);

    boolean hasInvited(PersonId personId, PersonId friendId);

    /**
     * No person id is passed; the context, which carries a user id, is the only input.
     */
    List<PersonTeaserWithMessage> getInvitations(AuthorizationCheckContextWithUserId authCtx);

    void deleteDependentFriendships(ImmutableSet<PersonId> personIds);
}
