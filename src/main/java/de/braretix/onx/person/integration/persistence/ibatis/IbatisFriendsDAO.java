/*
 * Maps each contact and invitation operation to a named statement of the Friends namespace,
 * through one statement builder obtained at construction. Contacts and invitations go through
 * separate statements. Lookups and deletes that take a set of ids go through partition, and those
 * given an empty set do not touch the database. The builder is the only state the class keeps, so
 * each call stands alone.
 */
package de.braretix.onx.person.integration.persistence.ibatis;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.integration.persistence.DBPersonRelation;
import de.braretix.onx.person.integration.persistence.FriendsDAO;
import de.braretix.onx.person.shared.model.PersonIdWithMessage;

import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * iBatis implementation of {@link FriendsDAO} (namespace "Friends").
 */
@ParametersAreNonnullByDefault
@Repository
public class IbatisFriendsDAO implements FriendsDAO {

    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public IbatisFriendsDAO(final StatementBuilderFactory statementBuilderFactory) {
        // Every statement below is looked up by name in this namespace, so these names must match
        // the statement mapping.
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("Friends");
    }

    @Override
    public ImmutableList<DBPersonRelation> getFriendRelationsOf(final Set<? extends PersonId> personIds) {
        // Returns early on an empty set, so no statement is built without ids.
        if (personIds.isEmpty()) {
            return ImmutableList.of();
        }
        return _statementBuilder.select("getFriendRelationsOf").partition(personIds).asList();
    }

    @Override
    public void addFriend(final PersonId personId, final PersonId friendId) {
        // Stores only the direction from personId to friendId; because a contact is stored once
        // per direction, a two-way contact needs a second call with the ids swapped.
        _statementBuilder.insert("addFriend").param("personId", personId, "friendId", friendId);
    }

    @Override
    public void removeFriend(final PersonId personId, final PersonId friendId) {
        _statementBuilder.delete("removeFriend").param("personId", personId, "friendId", friendId);
    }

    @Override
    public void addInvitation(final PersonId personId, final PersonId friendId, @Nullable final String message) {
        _statementBuilder.insert("addInvitation").param("personId", personId, "friendId", friendId, "message", message);
    }

    @Override
    public void removeInvitation(final PersonId personId, final PersonId friendId) {
        _statementBuilder.delete("removeInvitation").param("personId", personId, "friendId", friendId);
    }

    @Override
    public boolean hasInvited(final PersonId personId, final PersonId friendId) {
        // Any count above zero means invited, so duplicate invitation rows still give true and no
        // row gives false.
        return _statementBuilder.select("countInvitations").param("personId", personId, "friendId", friendId).asCount() > 0;
    }

    @Override
    public ImmutableList<PersonIdWithMessage> getInvitations(final PersonId personId) {
        // The id is passed as the only parameter, without a name, unlike the named pairs in the
        // other statements.
        return _statementBuilder.select("getInvitations").param(personId).asList();
    }

    @Override
    public void deleteFriendshipsForDeletedPersons(final Set<PersonId> personIds) {
        if (!personIds.isEmpty()) {
            // Skipped on an empty set, so calling with no deleted persons does nothing.
            _statementBuilder.delete("deleteFriendshipsOfPersons").partition(personIds);
        }
    }

    @Override
    public void deleteInvitationsForDeletedPersons(final Set<PersonId> personIds) {
        if (!personIds.isEmpty()) {
            _statementBuilder.delete("deleteInvitationsOfPersons").partition(personIds);
        }
    }

    @Override
    public int forAllFriendRelations(final Consumer<DBPersonRelation> consumer) {
        // Hands the relations one by one to the consumer rather than returning them as a list, and
        // returns the count that the builder reports.
        return _statementBuilder.select("getAllFriendRelations").noParam().executeWithConsumer(consumer);
    }
}
