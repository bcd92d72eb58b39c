package de.braretix.onx.person.integration.persistence;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.shared.model.PersonIdWithMessage;

import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The stored contacts of persons and the open invitations to become contacts. A contact is stored
 * once per direction.
 */
public interface FriendsDAO {

    /**
     * @return the contact relations whose from side is one of the persons
     */
    @Nonnull
    ImmutableList<DBPersonRelation> getFriendRelationsOf(@Nonnull Set<? extends PersonId> personIds);

    /**
     * This stores one direction only. Because a contact is stored once per direction, a mutual
     * contact needs one call each way.
     */
    void addFriend(@Nonnull PersonId personId, @Nonnull PersonId friendId);

    /**
     * This removes one direction only. Ending a mutual contact needs one call each way, or the
     * reverse row is left behind.
     */
    void removeFriend(@Nonnull PersonId personId, @Nonnull PersonId friendId);

    /**
     * Stores that the person invited the friend, with the message.
     */
    void addInvitation(@Nonnull PersonId personId, @Nonnull PersonId friendId, @Nullable String message);

    /**
     * This removes only the invitation sent from the person to the friend, not one sent the other
     * way.
     */
    void removeInvitation(@Nonnull PersonId personId, @Nonnull PersonId friendId);

    /**
     * @return true if the person invited the friend and the invitation is open
     */
    boolean hasInvited(@Nonnull PersonId personId, @Nonnull PersonId friendId);

    /**
     * @return the persons who invited the person, with their messages
     */
    @Nonnull
    ImmutableList<PersonIdWithMessage> getInvitations(@Nonnull PersonId personId);

    /**
     * Deletes the contacts of the persons, in both directions.
     */
    void deleteFriendshipsForDeletedPersons(@Nonnull Set<PersonId> personIds);

    /**
     * Deletes the invitations sent and received by the persons.
     */
    void deleteInvitationsForDeletedPersons(@Nonnull Set<PersonId> personIds);

    /**
     * Hands every stored contact relation to the consumer.
     *
     * @return the number of relations
     */
    int forAllFriendRelations(@Nonnull Consumer<DBPersonRelation> consumer);
}
