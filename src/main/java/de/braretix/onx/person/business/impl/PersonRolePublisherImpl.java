/*
 * Sends person roles to a Kafka producer, in bulk through publishAllRoles and
 * publishAllFriendships and as deltas when role or contact events arrive. Plain roles go out with
 * no profile. A contact becomes FRIEND_ROLE held by one person on the other's profile.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.collect.Sets;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.events.PersonRolesChangedEvent;
import de.braretix.onx.person.business.JustRolesKafkaProducer;
import de.braretix.onx.person.business.PersonRolePublisher;
import de.braretix.onx.person.business.events.NewContactEvent;
import de.braretix.onx.person.business.events.RemoveContactEvent;
import de.braretix.onx.person.integration.persistence.FriendsDAO;
import de.braretix.onx.person.integration.persistence.PersonDAO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link PersonRolePublisher}; it also publishes role and contact changes as they
 * happen. A contact is published as the role PERSON_FRIEND on the profile of the other person.
 */
@Service
public class PersonRolePublisherImpl implements PersonRolePublisher, ServerEventHandler {

    private static final String FRIEND_ROLE = StaticPredefinedRole.PERSON_FRIEND.getName();

    private final JustRolesKafkaProducer _producer;
    private final PersonDAO _personDAO;
    private final FriendsDAO _friendsDAO;

    @Autowired
    public PersonRolePublisherImpl(final JustRolesKafkaProducer producer, final PersonDAO personDAO, final FriendsDAO friendsDAO) {
        _producer = producer;
        _personDAO = personDAO;
        _friendsDAO = friendsDAO;
    }

    @Override
    public int publishAllRoles() {
        // Returns whatever count the DAO walk returns; each person and role pair it visits is
        // published once.
        return _personDAO.forAllPersonRoles((person, role) -> _producer.publishRole(person, role.getName(), null));
    }

    @Override
    public int publishAllFriendships() {
        // Each relation is published in its from-to direction only, so a contact stored as two
        // relations yields both entries.
        return _friendsDAO.forAllFriendRelations(
                relation -> _producer.publishRole(relation.getFrom(), FRIEND_ROLE, relation.getTo().asProfileId()));
    }

    /**
     * AllowConcurrentEvents lets the Guava event bus call these handlers from several threads at
     * once; the handlers keep no mutable state of their own.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void onPersonRolesChanged(final PersonRolesChangedEvent event) {
        // Only the set differences are sent: old {A, B} and new {B, C} publish C and withdraw A,
        // while B is left alone.
        for (final PersonRole role : Sets.difference(event.getNewRoles(), event.getOldRoles())) {
            _producer.publishRole(event.getPersonId(), role.getName(), null);
        }
        for (final PersonRole role : Sets.difference(event.getOldRoles(), event.getNewRoles())) {
            _producer.withdrawRole(event.getPersonId(), role.getName(), null);
        }
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onNewContact(final NewContactEvent event) {
        // A new contact is published in both directions, each person holding the friend role on
        // the other's profile.
        _producer.publishRole(event.getPersonId(), FRIEND_ROLE, event.getFriendId().asProfileId());
        _producer.publishRole(event.getFriendId(), FRIEND_ROLE, event.getPersonId().asProfileId());
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onRemoveContact(final RemoveContactEvent event) {
        _producer.withdrawRole(event.getPersonId(), FRIEND_ROLE, event.getFriendId().asProfileId());
        _producer.withdrawRole(event.getFriendId(), FRIEND_ROLE, event.getPersonId().asProfileId());
    }
}
