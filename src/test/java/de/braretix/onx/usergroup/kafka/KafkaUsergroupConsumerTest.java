/*
 * Publishes user groups and memberships on two topics, then reads them back through the user group
 * DAO until the consumer has applied them. Group records are keyed by group id with a JSON value,
 * or a null value to delete the group. The tests cover adding and removing members, renaming a
 * group and skipping unreadable membership keys. Each check polls for up to 60 s because
 * consumption runs apart from the test thread.
 */
package de.braretix.onx.usergroup.kafka;

import static org.assertj.core.api.Assertions.assertThat;

import de.braretix.ToroApplication;
import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.usergroup.integration.persistence.UserGroupDAO;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.time.Duration;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * The people service publishes its user groups (just.people.userGroup) and their members
 * (just.people.userGroupMembers, key "group@profile", value "true" or anything else); the program keeps a copy.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class KafkaUsergroupConsumerTest {

    @Autowired
    @Qualifier("KAFKA_STRING_PRODUCER")
    private KafkaCleaningProducer<String, String> _producer;

    @Autowired
    private UserGroupDAO _userGroupDAO;

    @Autowired
    private ApplicationContext _context;

    @Test
    void groupAndItsMembersArriveAndLeave() throws Exception {
        final TestPersons persons = new TestPersons(_context);
        // A new tenant for this test, so its group starts without members from other runs.
        final TenantId tenantId = persons.createTenant();
        final TestPerson anna = persons.createPerson(tenantId);
        final TestPerson ben = persons.createPerson(tenantId);
        final UserGroupId groupId = new UserGroupId(UUID.randomUUID());

        sendGroup(groupId, "{\"groupId\":\"" + groupId + "\",\"name\":\"Sales\",\"tenantId\":\"" + tenantId.asString()
                + "\",\"isAllTenantUsersGroup\":false}");
        // Memberships name the person's profile id, while the DAO returns person ids, which the
        // assertions compare against.
        sendMember(groupId, anna, "true");
        sendMember(groupId, ben, "true");

        // Waits until both memberships are stored before the group itself is read.
        awaitTrue(() -> members(groupId).size() == 2);
        final UserGroup group = _userGroupDAO.findUserGroup(groupId);
        assertThat(group.getName()).isEqualTo("Sales");
        assertThat(group.getTenantId()).isEqualTo(tenantId);
        assertThat(group.getIsAllTenantUsersGroup()).isFalse();
        assertThat(members(groupId)).containsExactlyInAnyOrder(anna.getPersonId(), ben.getPersonId());

        // Sending "false" removes the membership. The wait checks only that the member is gone,
        // and the next assertion checks that the other member stayed.
        sendMember(groupId, ben, "false");
        awaitTrue(() -> !members(groupId).contains(ben.getPersonId()));
        assertThat(members(groupId)).containsExactly(anna.getPersonId());

        // A null value deletes the group, after which the DAO returns null for it.
        sendGroup(groupId, null);
        awaitTrue(() -> _userGroupDAO.findUserGroup(groupId) == null);
    }

    @Test
    void renamedGroupIsUpdated() throws Exception {
        final TenantId tenantId = new TestPersons(_context).createTenant();
        final UserGroupId groupId = new UserGroupId(UUID.randomUUID());
        sendGroup(groupId, "{\"groupId\":\"" + groupId + "\",\"name\":\"Old\",\"tenantId\":\"" + tenantId.asString()
                + "\",\"isAllTenantUsersGroup\":false}");
        // The first version must arrive before the rename is sent.
        awaitTrue(() -> _userGroupDAO.findUserGroup(groupId) != null);

        sendGroup(groupId, "{\"groupId\":\"" + groupId + "\",\"name\":\"New\",\"tenantId\":\"" + tenantId.asString()
                + "\",\"isAllTenantUsersGroup\":true}");

        // Name and the all-tenant-users flag change in one record, and both are checked once the
        // name has arrived.
        awaitTrue(() -> "New".equals(_userGroupDAO.findUserGroup(groupId).getName()));
        assertThat(_userGroupDAO.findUserGroup(groupId).getIsAllTenantUsersGroup()).isTrue();
    }

    @Test
    void membershipWithAnUnreadableKeyIsSkipped() throws Exception {
        final TestPersons persons = new TestPersons(_context);
        final TestPerson anna = persons.createPerson();
        final UserGroupId groupId = new UserGroupId(UUID.randomUUID());

        // Two keys the consumer cannot read are sent before the valid membership. The valid one
        // can only arrive if the consumer skips them and goes on.
        _producer.send(new ProducerRecord<>("just.people.userGroupMembers", "no-at-sign", "true")).get();
        _producer.send(new ProducerRecord<>("just.people.userGroupMembers", "USER_GROUP,x@PROFILE,1", "true")).get();
        sendMember(groupId, anna, "true");

        awaitTrue(() -> members(groupId).contains(anna.getPersonId()));
    }

    private Set<PersonId> members(final UserGroupId groupId) {
        // Passes a set with one group; the DAO returns the members of the given groups as one set.
        return _userGroupDAO.getUserGroupMembers(Set.of(groupId));
    }

    private void sendGroup(final UserGroupId groupId, final String json) throws Exception {
        // The group id is the record key; the JSON value also carries it as groupId.
        _producer.send(new ProducerRecord<>("just.people.userGroup", groupId.toString(), json)).get();
    }

    private void sendMember(final UserGroupId groupId, final TestPerson person, final String value) throws Exception {
        // The key is the group id, an at sign and the person's profile id.
        _producer.send(new ProducerRecord<>("just.people.userGroupMembers",
                groupId + "@" + person.getProfileId().asString(), value)).get();
    }

    /**
     * Checks the condition before the deadline, so a condition that is already true returns at
     * once. The deadline is compared only after a false result.
     */
    private static void awaitTrue(final BooleanSupplier condition) throws InterruptedException {
        final long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("not reached within 60 s");
            }
            Thread.sleep(200);
        }
    }
}
