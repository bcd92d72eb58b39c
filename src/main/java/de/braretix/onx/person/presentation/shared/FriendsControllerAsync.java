/*
 * Client-side counterpart of FriendsController for GWT RPC. Each method mirrors a synchronous one
 * but returns nothing; it hands the result, or any thrown ServiceException, to the trailing
 * AsyncCallback instead. Names and parameter lists must stay in step with FriendsController, or
 * the generated proxy no longer matches.
 */
package de.braretix.onx.person.presentation.shared;

import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.gwt.requestcollect.shared.CacheRequestCollect;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.shared.model.PersonBadgeModel;
import de.braretix.onx.person.shared.model.PersonBirthdayTeaserModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface FriendsControllerAsync {

  public abstract void getFriendTeasers(PersonId friendOf, int offset, int limit,
      AsyncCallback<ListAndCount<PersonTeaserModel>> callback);

  public abstract void getFriendBadges(PersonId friendOf, int offset, int limit,
      AsyncCallback<ListAndCount<PersonBadgeModel>> callback);

  public abstract void removeFriend(PersonId friend, AsyncCallback<Void> callback);

  /**
   * The annotation gives this lookup the name friendsWithUpcomingBirthdays and a time-to-live of
   * 60_000 ms, i.e. 60 seconds. The method takes nothing but the callback, so the current person
   * is implied rather than passed.
   */
  @CacheRequestCollect(timeToLiveMillis = 60_000L, name = "friendsWithUpcomingBirthdays")
  public abstract void getFriendsWithUpcomingBirthdays(AsyncCallback<ImmutableList<PersonBirthdayTeaserModel>> callback);

  public abstract void acceptInvitation(PersonId invitingPerson, AsyncCallback<Void> callback);

  public abstract void declineInvitation(PersonId invitingPerson, AsyncCallback<Void> callback);

  public abstract void invitePerson(PersonId person, @Nullable String message, AsyncCallback<Void> callback);

}
