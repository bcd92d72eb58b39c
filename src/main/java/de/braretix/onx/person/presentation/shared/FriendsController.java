package de.braretix.onx.person.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.shared.model.PersonBadgeModel;
import de.braretix.onx.person.shared.model.PersonBirthdayTeaserModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The service is reached under the module base URL plus URL; the GWT client proxy and the server
 * servlet mapping must agree on this path.
 */
@RemoteServiceRelativePath(FriendsController.URL)
@ParametersAreNonnullByDefault
public interface FriendsController extends RemoteService {
  /**
   * Changing this path breaks every deployed client until the servlet mapping is moved with it.
   */
  static final String URL = "/friends2"; //$NON-NLS-1$

  /**
   * Gets all friends.
   *
   * @param friendOf The person whose friends are returned.
   * @param offset This argument is used for paging.
   * @param limit This argument is used for paging.
   * @throws ServiceException if the request failed
   */
  @Nonnull
  public abstract ListAndCount<PersonTeaserModel> getFriendTeasers(PersonId friendOf, int offset, int limit)
      throws ServiceException;

  /**
   * Gets all friends.
   *
   * @param friendOf The person whose friends are returned.
   * @param offset This argument is used for paging.
   * @param limit This argument is used for paging.
   * @throws ServiceException if the request failed
   */
  @Nonnull
  public abstract ListAndCount<PersonBadgeModel> getFriendBadges(PersonId friendOf, int offset, int limit)
      throws ServiceException;

  /**
   * Removes the friendship between the current user and another user
   *
   * @param friend The other friend.
   * @throws ServiceException if the service fails
   */
  public abstract void removeFriend(PersonId friend) throws ServiceException;

  /**
   * Gets all friends of the current person. Each friend is returned as {@link PersonBirthdayTeaserModel} which contains his birthday.
   */
  @Nonnull
  public abstract ImmutableList<PersonBirthdayTeaserModel> getFriendsWithUpcomingBirthdays() throws ServiceException;

  /**
   * Accepts an invitation from another user
   *
   * @param invitingPerson The person inviting the own user
   * @throws ServiceException if the service fails
   */
  public abstract void acceptInvitation(PersonId invitingPerson) throws ServiceException;

  /**
   * Declines an invitation from another user
   *
   * @param invitingPerson The person inviting the own user
   * @throws ServiceException if the service fails
   */
  public abstract void declineInvitation(PersonId invitingPerson) throws ServiceException;

  /**
   * Invites a certain person and writes the provided message
   *
   * @param person the person to invite
   * @param message the message to add to the invitation
   * @throws ServiceException if the service fails
   */
  public abstract void invitePerson(PersonId person, @Nullable String message) throws ServiceException;
}
