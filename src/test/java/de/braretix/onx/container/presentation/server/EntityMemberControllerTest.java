/*
 * Drives the member service as three colleagues of a fresh tenant, each logged in through an own
 * browser session, and checks each outcome mostly through the caller's own member roles. Every
 * test creates its entity through the administrator's session, so the administrator is the
 * entity's administrator, while Bob and Cleo join, request, accept, reject or attend through their
 * own sessions. Calls name the service method by string and pass its arguments in order, so a
 * renamed or re-typed service method fails only when the test runs.
 */
package de.braretix.onx.container.presentation.server;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;

import de.braretix.ToroApplication;
import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.action.VisibleActionSet;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.presentation.shared.EntityMemberController;
import de.braretix.onx.container.presentation.shared.model.EventMembershipChangeResult;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MyMemberStatus;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestMails;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * Join or leave, invitations, join requests, managing members and administrators and attending events, waiting list,
 * through the GWT-RPC service EntityMemberController, as the browser client uses it.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class EntityMemberControllerTest {

    /**
     * The random port Spring Boot started the server on; every TestBrowser in this class talks to
     * it.
     */
    @LocalServerPort
    private int _port;

    /**
     * Passed to TestPersons, which creates the tenants and persons in the running application.
     */
    @Autowired
    private ApplicationContext _context;

    private TestPersons _persons;
    private TenantId _tenant;
    private TestPerson _admin;
    private TestPerson _bob;
    private TestPerson _cleo;
    /**
     * One client per person, each with its own login, so the server sees three separate callers.
     */
    private GwtRpc _asAdmin;
    private GwtRpc _asBob;
    private GwtRpc _asCleo;
    /**
     * Creates every entity of these tests as the administrator.
     */
    private TestEntities _entities;

    /**
     * Runs before each test, so each test gets a new tenant and new persons and sees no
     * memberships left by another test.
     */
    @BeforeEach
    void threeColleagues() {
        _persons = new TestPersons(_context);
        _tenant = _persons.createTenant();
        _admin = _persons.createPerson(_tenant);
        _bob = _persons.createPerson(_tenant);
        _cleo = _persons.createPerson(_tenant);
        _asAdmin = rpc(_admin);
        _asBob = rpc(_bob);
        _asCleo = rpc(_cleo);
        _entities = new TestEntities(_asAdmin);
    }

    /**
     * Each call opens a new browser and logs in, so calling it twice for one person gives two
     * separate sessions.
     */
    private GwtRpc rpc(final TestPerson person) {
        return new GwtRpc(new TestBrowser(_port).loginAs(person));
    }

    /**
     * getMyMemberStatus answers for the caller, so reading a person's roles needs that person's
     * client; an empty set means the caller holds no membership, request or invitation.
     */
    private static ImmutableSet<EntityMemberRole> roles(final GwtRpc rpc, final EntityId id) throws Exception {
        return ((MyMemberStatus) rpc.call(EntityMemberController.class, "getMyMemberStatus", id)).getRoles();
    }

    @Test
    void joinAndLeaveAnOpenGroup() throws Exception {
        // With only the type's defaults, a plain join makes Bob a member at once, so a default
        // group lets colleagues of the tenant join directly.
        final EntityId group = _entities.create(EntityType.GROUP, TestEntities.uniqueName("Open group"));

        _asBob.call(EntityMemberController.class, "joinEntity", group);
        assertThat(roles(_asBob, group)).containsExactly(EntityMemberRole.MEMBER);
        // The cast is unchecked because call returns whatever type the assignment asks for.
        assertThat((ImmutableSet<PersonId>) _asAdmin.call(EntityMemberController.class, "getAllEntityMemberIds", group))
                .contains(_bob.getPersonId());

        _asBob.call(EntityMemberController.class, "leaveEntity", group);
        // Leaving removes every role, unlike rejecting an invitation, which leaves HAS_REJECTED.
        assertThat(roles(_asBob, group)).isEmpty();
    }

    @Test
    void theJoinToggleJoinsWhoIsNoMemberYet() throws Exception {
        final EntityId group = _entities.create(EntityType.GROUP, TestEntities.uniqueName("Open group"));

        // Bob holds no role yet, so the toggle takes its joining branch.
        _asBob.call(EntityMemberController.class, "joinOrDisjoinEntityAndReturnEntityMembershipInfo", group);

        assertThat(roles(_asBob, group)).containsExactly(EntityMemberRole.MEMBER);
    }

    @Test
    void aJoinRequestWaitsForTheAdministrator() throws Exception {
        // Visible to and open to join requests from logged-in persons, but with no direct joining
        // option, so joinEntity below only files a request.
        final EntityId group = _entities.create(EntityType.GROUP, TestEntities.uniqueName("Closed group"),
                ImmutableSet.of("LOGGED_IN"), TestEntities.none(), ImmutableSet.of("LOGGED_IN"));

        _asBob.call(EntityMemberController.class, "joinEntity", group);
        // Cleo requests as well, so both the accepting and the declining path can be checked on
        // one group.
        _asCleo.call(EntityMemberController.class, "joinEntity", group);
        assertThat(roles(_asBob, group)).containsExactly(EntityMemberRole.HAS_SENT_JOINREQUEST);

        // These two calls take the person first and the entity second, while makeCoAdmins and
        // removeMembersFromEntity take the entity first.
        _asAdmin.call(EntityMemberController.class, "acceptJoinRequest", _bob.getPersonId(), group);
        _asAdmin.call(EntityMemberController.class, "declineJoinRequest", _cleo.getPersonId(), group);

        assertThat(roles(_asBob, group)).containsExactly(EntityMemberRole.MEMBER);
        // doesNotContain rather than isEmpty, so any other role Cleo may keep after the decline
        // does not matter here.
        assertThat(roles(_asCleo, group)).doesNotContain(EntityMemberRole.MEMBER, EntityMemberRole.HAS_SENT_JOINREQUEST);
    }

    @Test
    void invitationsAreAcceptedOrRejected() throws Exception {
        final EntityId group = _entities.create(EntityType.GROUP, TestEntities.uniqueName("Group"));

        // Both are invited in one call with a message and an empty set of component types; each
        // Person is built from its id alone.
        _asAdmin.call(EntityMemberController.class, "inviteAllSelectedPersonsToEntity",
                ImmutableSet.of(new Person(_bob.getPersonId()), new Person(_cleo.getPersonId())), group, "Welcome",
                ImmutableSet.<ComponentType>of());
        assertThat(roles(_asBob, group)).containsExactly(EntityMemberRole.HAS_INVITATION);

        _asBob.call(EntityMemberController.class, "acceptInvitation", group);
        _asCleo.call(EntityMemberController.class, "rejectInvitation", group, VisibleActionSet.OPTIONS_MODULE);

        // Bob held only HAS_INVITATION, so accepting replaces that role with MEMBER.
        assertThat(roles(_asBob, group)).containsExactly(EntityMemberRole.MEMBER);
        // Rejecting leaves a HAS_REJECTED role instead of no role at all.
        assertThat(roles(_asCleo, group)).containsExactly(EntityMemberRole.HAS_REJECTED);
    }

    @Test
    void theAdministratorManagesCoAdministratorsAndMembers() throws Exception {
        final EntityId group = _entities.create(EntityType.GROUP, TestEntities.uniqueName("Group"));
        // Both must be members before the administrator can raise or remove them.
        _asBob.call(EntityMemberController.class, "joinEntity", group);
        _asCleo.call(EntityMemberController.class, "joinEntity", group);

        _asAdmin.call(EntityMemberController.class, "makeCoAdmins", group, ImmutableSet.of(_bob.getPersonId()));
        // Keyed by role; the key is cast to Object because the multimap's key type is only Object,
        // and only the presence of CO_ADMIN is checked.
        final ImmutableListMultimap<Object, ?> admins =
                _asAdmin.call(EntityMemberController.class, "getAllEntityAdmins", group);
        assertThat(admins.keySet()).contains((Object) EntityMemberRole.CO_ADMIN);
        // contains, since a co-administrator may hold MEMBER next to CO_ADMIN.
        assertThat(roles(_asBob, group)).contains(EntityMemberRole.CO_ADMIN);

        _asAdmin.call(EntityMemberController.class, "deleteCoAdmins", group, ImmutableSet.of(_bob.getPersonId()));
        _asAdmin.call(EntityMemberController.class, "removeMembersFromEntity", group, ImmutableSet.of(_cleo.getPersonId()));

        // Deleting the co-administrator role leaves Bob an ordinary member.
        assertThat(roles(_asBob, group)).containsExactly(EntityMemberRole.MEMBER);
        assertThat(roles(_asCleo, group)).isEmpty();
        final ImmutableMultiset<EntityMemberRole> sizes =
                _asAdmin.call(EntityMemberController.class, "getEntityMemberSizeByStatusAndRole", group);
        // Counts the administrator, Bob and Cleo, three members, minus the removed Cleo: 3 - 1 =
        // 2, so the creating administrator counts as MEMBER.
        assertThat(sizes.count(EntityMemberRole.MEMBER)).isEqualTo(2);
    }

    @Test
    void theAdministratorWritesToTheMembers() throws Exception {
        final EntityId group = _entities.create(EntityType.GROUP, TestEntities.uniqueName("Group"));
        _asBob.call(EntityMemberController.class, "joinEntity", group);
        // A random subject picks out this test's mail among those of other tests in the same
        // mailbox store.
        final String subject = "Meeting " + UUID.randomUUID();

        // Addressed by role, so only persons holding MEMBER in this group receive it.
        _asAdmin.call(EntityMemberController.class, "sendMessageToEntityMembers", group,
                ImmutableSet.of(EntityMemberRole.MEMBER), subject, "See you on Monday");

        // Waits for a mail to Bob whose subject holds the unique subject, then checks that the
        // body was passed through.
        final TestMails.Mail mail = TestMails.await(_bob.getEmail(), m -> m.getSubject().contains(subject));
        assertThat(mail.getText()).contains("See you on Monday");
        // Cleo never joined, so no mail with this subject may reach her.
        assertThat(TestMails.inbox(_cleo.getEmail())).noneMatch(m -> m.getSubject().contains(subject));
    }

    @Test
    void whoAttendsOrMaybeAttendsMayLeaveTheEvent() throws Exception {
        // TestEntities gives an appointment a start tomorrow and a two-hour duration when the
        // defaults leave the start empty.
        final EntityId event = _entities.create(EntityType.APPOINTMENT, TestEntities.uniqueName("Party"));
        // The result carries the actions offered to the caller after the change; leaving must be
        // among them once Bob attends.
        final EventMembershipChangeResult attending =
                _asBob.call(EntityMemberController.class, "eventAttend", event, VisibleActionSet.OPTIONS_MODULE);
        _asCleo.call(EntityMemberController.class, "eventMaybeAttend", event, VisibleActionSet.OPTIONS_MODULE);
        assertThat(attending.getActions()).contains(StaticEntityAction.ENTITY_LEAVE);

        _asBob.call(EntityMemberController.class, "eventLeave", event, VisibleActionSet.OPTIONS_MODULE);
        // eventLeave also undoes a maybe-attend, not only a firm attend.
        _asCleo.call(EntityMemberController.class, "eventLeave", event, VisibleActionSet.OPTIONS_MODULE);

        assertThat(roles(_asBob, event)).isEmpty();
        assertThat(roles(_asCleo, event)).isEmpty();
    }

    @Test
    void aGroupIsNoEventToAttend() throws Exception {
        final EntityId group = _entities.create(EntityType.GROUP, TestEntities.uniqueName("Open group"));

        // A group cannot be attended; the failure reaches the client only as a message holding the
        // HTTP status 500, and Bob must get no role from it.
        assertThatThrownBy(() -> _asBob.call(EntityMemberController.class, "eventAttend", group,
                VisibleActionSet.OPTIONS_MODULE)).hasMessageContaining("500");
        assertThat(roles(_asBob, group)).isEmpty();
    }

    @Test
    void theWaitingListOfAFullEventMovesUpFirstComeFirstServed() throws Exception {
        // A limit of one seat, so the second and third attendee go to the waiting list.
        final EntityId event = _entities.create(EntityType.APPOINTMENT, TestEntities.uniqueName("Workshop"),
                entity -> entity.setParticipantLimit(1));
        // the first on the waiting list comes last in the alphabet
        final String unique = UUID.randomUUID().toString();
        // Arrival order is the opposite of name order: Zander arrives before Aaron, so a list
        // ordered by name would move Aaron up instead; the unique suffix keeps both names apart
        // from other tests.
        final GwtRpc first = rpc(_persons.createPerson(_tenant, model -> model.setLastname("Zander " + unique)));
        final GwtRpc second = rpc(_persons.createPerson(_tenant, model -> model.setLastname("Aaron " + unique)));

        // The order of these three calls is the order of arrival: Bob takes the one seat, then
        // first, then second queue.
        _asBob.call(EntityMemberController.class, "eventAttend", event, VisibleActionSet.OPTIONS_MODULE);
        first.call(EntityMemberController.class, "eventAttend", event, VisibleActionSet.OPTIONS_MODULE);
        second.call(EntityMemberController.class, "eventAttend", event, VisibleActionSet.OPTIONS_MODULE);
        assertThat(roles(_asBob, event)).contains(EntityMemberRole.EVENT_IS_ATTENDING);
        assertThat(roles(first, event)).contains(EntityMemberRole.EVENT_IS_ON_WAITINGLIST);
        assertThat(roles(second, event)).contains(EntityMemberRole.EVENT_IS_ON_WAITINGLIST);

        // Declining frees the seat and leaves Bob with EVENT_IS_NOT_ATTENDING, not with no role as
        // eventLeave does.
        _asBob.call(EntityMemberController.class, "eventDontAttend", event, VisibleActionSet.OPTIONS_MODULE);

        assertThat(roles(_asBob, event)).contains(EntityMemberRole.EVENT_IS_NOT_ATTENDING);
        // The seat goes to the earliest on the waiting list, first, while second keeps waiting.
        assertThat(roles(first, event)).contains(EntityMemberRole.EVENT_IS_ATTENDING);
        assertThat(roles(second, event)).contains(EntityMemberRole.EVENT_IS_ON_WAITINGLIST);
    }
}
