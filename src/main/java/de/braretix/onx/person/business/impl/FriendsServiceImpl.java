/*
 * Manages friendships and friend invitations between persons: reading friend lists with paging and
 * read-permission filtering, listing upcoming birthdays, and creating, accepting, declining and
 * ending relations. Friend relations are read through FriendRelationCacheAccessor, a cache keyed
 * by person id and filled in batches from FriendsDAO.getFriendRelationsOf. Each method that writes
 * friendships through the DAO afterwards invalidates the cache entries of the affected persons and
 * waits for it, so later reads see the new state. Invitations go straight to the DAO without
 * caching, and state changes are posted on the event bus after the DAO writes.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.account.shared.model.settings.Birthday;
import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import de.braretix.common.clock.Clock;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.cache.AbstractBiDirectionalCacheAccessor;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.mail.business.MailManager;
import de.braretix.onx.person.business.FriendServiceCacheName;
import de.braretix.onx.person.business.FriendsService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.ShowBirthdayOption;
import de.braretix.onx.person.business.events.ContactRequestAcceptedEvent;
import de.braretix.onx.person.business.events.ContactRequestDeclinedEvent;
import de.braretix.onx.person.business.events.NewContactEvent;
import de.braretix.onx.person.business.events.NewContactRequestEvent;
import de.braretix.onx.person.business.events.RemoveContactEvent;
import de.braretix.onx.person.integration.persistence.DBPersonRelation;
import de.braretix.onx.person.integration.persistence.FriendsDAO;
import de.braretix.onx.person.integration.persistence.PersonRelation;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.PersonBadgeModel;
import de.braretix.onx.person.shared.model.PersonBirthdayTeaserModel;
import de.braretix.onx.person.shared.model.PersonIdWithMessage;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.model.PersonTeaserWithMessage;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.profile.business.ProfileTeaserService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class FriendsServiceImpl implements FriendsService {

  /**
   * Upper bound on the birthday list, applied after entries without a teaser or birthday are
   * dropped.
   */
  private static final int MAX_BIRTHDAY_BADGES = 30;

  @Autowired
  private PersonService _personService;

  @Autowired
  private ProfileTeaserService _profileTeaserService;

  @Autowired
  @Qualifier("mailManager")
  private MailManager _mailManager;

  @Autowired
  private JCEventBus _eventBus;

  @Autowired
  private Clock _clock;

  /**
   * The same DAO instance is handed to the cache accessor in the constructor.
   */
  private final FriendsDAO _friendsDao;

  private final FriendRelationCacheAccessor _friendsRelationCacheAccessor;

  /**
   * Maps each relation row to key = from and value = to, so a person's cached entry is the set of
   * ids that person points to as friends; misses are loaded in one batch for all requested ids,
   * and keys are stored under their toString form.
   */
  private static class FriendRelationCacheAccessor
          extends AbstractBiDirectionalCacheAccessor<FriendServiceCacheName, PersonId, PersonRelation> {

    private final FriendsDAO _friendsDao;

    FriendRelationCacheAccessor(
            @Nonnull CacheClient<? super FriendServiceCacheName> cache,
            @Nonnull FriendsDAO friendsDao
    ) {
      super(cache, FriendServiceCacheName.FRIEND_RELATION);
      _friendsDao = friendsDao;
    }

    @Override
    protected PersonId objectToValue(PersonRelation dbResult) {
      return dbResult.getTo();
    }

    @Override
    protected PersonId objectToKey(PersonRelation dbResult) {
      return dbResult.getFrom();
    }

    @Override
    protected Iterable<? extends DBPersonRelation> getListFromDatabase(Set<? extends PersonId> inputs) {
      return _friendsDao.getFriendRelationsOf(inputs);
    }

    @Override
    protected String keyToString(PersonId personId) {
      return personId.toString();
    }
  }

  @Autowired
  @ParametersAreNonnullByDefault
  public FriendsServiceImpl(FriendsDAO friendsDao, EhcacheClient ehcacheClient) {
    _friendsDao = friendsDao;
    // The accessor works on the FRIEND_RELATION cache of the injected ehcache client.
    _friendsRelationCacheAccessor = new FriendRelationCacheAccessor(ehcacheClient, friendsDao);
  }

  @Override
  public ImmutableSet<PersonId> getFriendIdsOfId(PersonId id) {
    return _friendsRelationCacheAccessor.getSingle(id);
  }

  @Override
  public ImmutableSetMultimap<PersonId, PersonId> getFriendIdsOfPersons(Set<PersonId> personIds) {
    // Batched variant: one lookup for all ids, returning a multimap from each requested person to
    // that person's friends.
    return _friendsRelationCacheAccessor.getMultiMap(personIds);
  }

  @Nonnull
  private ImmutableSet<ProfileId> getFilterdFriendsOfId(PersonId id, AuthorizationCheckContext authCtx) {
    // The caller must hold the read role on the person whose friends are listed; the friends are
    // then narrowed to profiles the caller may read, hence the conversion to profile ids, on which
    // the read role is keyed.
    authCtx.check(ProfileReadRole.of(id));
    final ImmutableSet<ProfileId> friendProfileIds = FluentIterable.from(getFriendIdsOfId(id)).transform(PersonId.AS_PROFILE_ID).toSet();
    return authCtx.filterRoles(
            friendProfileIds.stream()
                    .map(ProfileReadRole::of)
                    .collect(ImmutableSet.toImmutableSet())
    );
  }

  @Nonnull
  private <T> ListAndCount<T> getPagedFriendsOfId(
          final PersonId id,
          final AuthorizationCheckContext authCtx,
          final Function<ImmutableSet<PersonId>, Map<PersonId, T>> teaserFunction,
          int offset, int count) {
    ImmutableSet<ProfileId> filtered = getFilterdFriendsOfId(id, authCtx);
    // Paging runs after filtering, so offset and count index into visible friends only; with 10
    // visible friends, offset 5 and count 3 yield friends 6 to 8 in the set's iteration order.
    final ImmutableSet<PersonId> pagedIds = FluentIterable.from(filtered).transform(
            ProfileId.TO_PERSON_ID
    ).skip(offset).limit(count).toSet();

    final Map<PersonId, T> teasers = teaserFunction.apply(pagedIds);

    // The total is the filtered size, not the number of teasers, so it stays the same across
    // pages.
    return new ListAndCount<>(
            filtered.size(),
            CollectionUtil.mapToSortedList(
                    teasers,
                    pagedIds)
    );
  }

  @Override
  public ListAndCount<PersonTeaserModel> getFriendTeasersOfId(final PersonId id, int offset, int limit, final AuthorizationCheckContextWithLocale authCtx) {
    return getPagedFriendsOfId(
            id,
            authCtx,
            new Function<ImmutableSet<PersonId>, Map<PersonId, PersonTeaserModel>>() {
              @Override
              public Map<PersonId, PersonTeaserModel> apply(ImmutableSet<PersonId> input) {
                // An empty page, as when offset lies beyond the total, returns an empty map
                // without calling the teaser service.
                if (CollectionUtil.isEmpty(input)) {
                  return ImmutableMap.of();
                }
                return _profileTeaserService.getPersonTeasersByIds(input, authCtx);
              }
            },
            offset,
            limit

    );
  }

  @Override
  public ListAndCount<PersonBadgeModel> getFriendBadgesOfId(final PersonId id, int offset, int limit, final AuthorizationCheckContextWithUserId authCtx) {
    return getPagedFriendsOfId(
            id,
            authCtx,
            new Function<ImmutableSet<PersonId>, Map<PersonId, PersonBadgeModel>>() {
              @Override
              public Map<PersonId, PersonBadgeModel> apply(ImmutableSet<PersonId> input) {
                if (CollectionUtil.isEmpty(input)) {
                  return ImmutableMap.of();
                }
                return _profileTeaserService.getPersonBadgesByIds(input, authCtx);
              }
            },
            offset,
            limit

    );
  }

  @Override
  public int getFriendCount(PersonId personId, AuthorizationCheckContext authCtx) {
    // Uses the same permission filter as the paged methods, so the count matches their totals.
    return getFilterdFriendsOfId(personId, authCtx).size();
  }

  @Override
  public void endFriendship(PersonId loggedInPersonId, PersonId friendId) {
    // Friendship is stored once per direction, so both rows are removed before both cache keys are
    // invalidated and the event is posted.
    _friendsDao.removeFriend(loggedInPersonId, friendId);
    _friendsDao.removeFriend(friendId, loggedInPersonId);

    _friendsRelationCacheAccessor.invalidateKeysAndWait(ImmutableSet.of(loggedInPersonId, friendId));

    _eventBus.post(new RemoveContactEvent(loggedInPersonId, friendId));
  }

  @Override
  public ImmutableList<PersonBirthdayTeaserModel> getFriendsBadgesWithUpcomingBirthdays(
          int interval,
          ShowBirthdayOption showBirthdayOption,
          AuthorizationCheckContextWithUserId authorizationContext,
          final DateTime currentTime
  ) {
    // Persons come back sorted by upcoming birthday and already filtered by visibility and the
    // birthday option.
    final ImmutableList<DBPerson> sortedDBPersons = getUpcommingBirthdays(interval, showBirthdayOption, authorizationContext, currentTime);

    // The person ids are distinct because they come from a set, so Maps.uniqueIndex does not hit
    // duplicate keys.
    final ImmutableMap<PersonId, ProfileItem> profileItems = _personService.getProfileItemsForPersons(Maps.uniqueIndex(sortedDBPersons, Identifiables.toId()));
    final ImmutableMap<PersonId, PersonTeaserModel> badges = _profileTeaserService.getPersonTeaserModelsByDBPersons(profileItems, authorizationContext);

    // Iterables.transform is lazy: entries are built only while the limit below still needs items,
    // and persons without a teaser or without a birthday map to null.
    final Iterable<PersonBirthdayTeaserModel> sortedBadgesWithNull = Iterables.transform(sortedDBPersons, new Function<DBPerson, PersonBirthdayTeaserModel>() {
      @Override
      public PersonBirthdayTeaserModel apply(DBPerson input) {
        if (input == null) {
          return null;
        }

        PersonTeaserModel teaser = badges.get(input.getId());
        if (teaser == null) {
          return null;
        }

        // Birthday.create can yield null; such persons are skipped rather than shown without a
        // date.
        Birthday birthday = Birthday.create(input.getBirthday(), input.getBirthdayVisibility());
        if (birthday == null) {
          return null;
        }

        return new PersonBirthdayTeaserModel(teaser, birthday);
      }
    });

    // Nulls are filtered before the limit, so up to 30 real entries are returned in birthday
    // order.
    return ImmutableList.copyOf(Iterables.limit(Iterables.filter(sortedBadgesWithNull, Predicates.notNull()), MAX_BIRTHDAY_BADGES));
  }

  @Nonnull
  private ImmutableList<DBPerson> getUpcommingBirthdays(
          int interval,
          ShowBirthdayOption showBirthdayOption,
          AuthorizationCheckContextWithUserId authorizationContext,
          DateTime currentTime
  ) {
    // The service returns person ids already ordered by upcoming birthday within the interval.
    final ImmutableList<PersonId> sortedPersons = _personService.getUpcommingBirthDays(interval, currentTime);

    // filterRoles returns the profile ids among these that the caller may read.
    ImmutableSet<ProfileId> visibleProfileIds = authorizationContext.filterRoles(
            sortedPersons.stream()
                    .map(ProfileReadRole::of)
                    .collect(ImmutableSet.toImmutableSet())
    );

    final Predicate<PersonId> showBirthdayOptionPredicate = getShowBirthdayOptionPredicate(showBirthdayOption, authorizationContext.getUserId());

    // Both filters keep the stream order, and ImmutableSet keeps insertion order, so the birthday
    // ordering survives into the result.
    final ImmutableSet<PersonId> sortedResult = sortedPersons.stream()
            .filter(p -> visibleProfileIds.contains(p.asProfileId()))
            .filter(showBirthdayOptionPredicate)
            .collect(ImmutableSet.toImmutableSet());

    final ImmutableMap<PersonId, DBPerson> profileItemsByPersonIds = _personService.getPersonsByIds(sortedResult);
    // A person missing from the lookup maps to null; those nulls are skipped here, since an
    // immutable list cannot hold them.
    return sortedResult.stream().map(profileItemsByPersonIds::get).filter(p -> p != null).collect(ImmutableList.toImmutableList());
  }

  @Nonnull
  private Predicate<PersonId> getShowBirthdayOptionPredicate(ShowBirthdayOption showBirthdayOption, @Nullable PersonId personId) {
    // PLATFORM shows everyone except the caller, FRIENDS only the caller's friends except the
    // caller, and NONE nobody.
    switch (showBirthdayOption) {
      case PLATFORM:
        return Predicates.not(Predicates.equalTo(personId));

      case FRIENDS:
        return Predicates.and(
                Predicates.not(Predicates.equalTo(personId)),
                isFriendOfPredicate(personId)
        );

      case NONE:
        return Predicates.alwaysFalse();

      default:
        throw new UnsupportedOperationException("no case for " + showBirthdayOption + " defined");
    }
  }

  @Nonnull
  private Predicate<PersonId> isFriendOfPredicate(@Nullable PersonId personId) {
    // Without a user id no one counts as a friend.
    return personId != null ? Predicates.in(getFriendIdsOfId(personId)) : Predicates.alwaysFalse();
  }

  @Override
  public ImmutableList<DBPerson> getFriendsWithUpcomingBirthdays(int interval, AuthorizationCheckContextWithUserId authorizationContext) {
    // Fixed to the FRIENDS option at the current clock time.
    return getUpcommingBirthdays(interval, ShowBirthdayOption.FRIENDS, authorizationContext, _clock.now());
  }

  @Override
  public boolean isFriendOf(PersonId personId, PersonId friendId) {
    // Null ids answer false without touching the cache.
    if (personId == null || friendId == null) {
      return false;
    }
    return _friendsRelationCacheAccessor.isInRelation(personId, friendId);
  }

  @Override
  public void acceptInvitation(PersonId inviterId, PersonId inviteeId) {
    // Invitations in both directions are removed so that a crossing invitation does not remain,
    // then the friendship is written in both directions before the cache is invalidated and the
    // events are posted.
    _friendsDao.removeInvitation(inviterId, inviteeId);
    _friendsDao.removeInvitation(inviteeId, inviterId);

    _friendsDao.addFriend(inviterId, inviteeId);
    _friendsDao.addFriend(inviteeId, inviterId);

    _friendsRelationCacheAccessor.invalidateKeysAndWait(ImmutableSet.of(inviterId, inviteeId));

    _eventBus.post(new ContactRequestAcceptedEvent(inviteeId, inviterId));
    _eventBus.post(new NewContactEvent(inviteeId, inviterId));
  }

  @Override
  public void declineInvitation(PersonId personId, PersonId decliningPerson) {
    // Only invitations are removed; friendships and the relation cache stay untouched.
    _friendsDao.removeInvitation(personId, decliningPerson);
    _friendsDao.removeInvitation(decliningPerson, personId);

    _eventBus.post(new ContactRequestDeclinedEvent(decliningPerson, personId));
  }

  @Override
  public void invitePerson(PersonId personId, PersonId friendId, String message) {
    // The invitation is stored in one direction only, from personId to friendId, with its message.
    _friendsDao.addInvitation(personId, friendId, message);

    _eventBus.post(new NewContactRequestEvent(personId, friendId, message));
  }

  @Override
  public boolean hasInvited(PersonId personId, PersonId friendId) {
    if (personId == null || friendId == null) {
      return false;
    }
    return _friendsDao.hasInvited(personId, friendId);
  }

  @Override
  public List<PersonTeaserWithMessage> getInvitations(AuthorizationCheckContextWithUserId authCtx) {
    // Teasers are fetched in one batch; invitations are kept in DAO order, and any whose inviter
    // has no teaser in the result are dropped.
    final List<PersonIdWithMessage> idMsgs = _friendsDao.getInvitations(authCtx.getUserId());
    ImmutableSet.Builder<PersonId> ids = ImmutableSet.builder();
    for (PersonIdWithMessage idMsg : idMsgs) {
      ids.add(idMsg.getId());
    }

    Map<PersonId, PersonTeaserModel> teasers = _profileTeaserService.getPersonTeasersByIds(ids.build(), authCtx);

    List<PersonTeaserWithMessage> result = new ArrayList<>(idMsgs.size());
    for (PersonIdWithMessage idMsg : idMsgs) {
      PersonTeaserModel teaser = teasers.get(idMsg.getId());
      if (teaser != null) {
        result.add(new PersonTeaserWithMessage(teaser, idMsg.getMessage()));
      }
    }
    return result;
  }

  @Override
  public void deleteDependentFriendships(ImmutableSet<PersonId> personIds) {
    // Relations are read before deletion, because afterwards the friends of the deleted persons
    // can no longer be found; their ids plus the deleted ids are invalidated so the friends'
    // cached lists drop the deleted persons.
    Iterable<? extends DBPersonRelation> relations = _friendsDao.getFriendRelationsOf(personIds);

    _friendsDao.deleteFriendshipsForDeletedPersons(personIds);
    _friendsDao.deleteInvitationsForDeletedPersons(personIds);

    _friendsRelationCacheAccessor.invalidateKeysAndWait(
            FluentIterable.from(relations)
                    .transform(PersonRelation.TO_TO)
                    .append(personIds)
                    .filter(Predicates.notNull())
                    .toSet()
    );
  }
}
