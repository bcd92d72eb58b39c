package de.braretix.onx.person.business;

/**
 * Publishes the roles that persons hold by themselves: their configured roles and their contacts.
 */
public interface PersonRolePublisher {

    /**
     * Publishes the configured roles of all persons.
     *
     * @return the number of published roles
     */
    int publishAllRoles();

    /**
     * Publishes all contacts: each person is a friend on the profile of each of his contacts.
     *
     * @return the number of published contacts
     */
    int publishAllFriendships();
}
