package de.braretix.connect.api.person.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.ToroApplication;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.person.presentation.shared.FriendsController;
import de.braretix.onx.person.shared.model.PersonBirthdayTeaserModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * Contacts: a person asks another to be a contact, who accepts or declines; contacts are listed and
 * removed (connect API, GWT-RPC of the contacts page); the start page shows the birthdays of contacts.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class ContactsTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    private TestPersons _persons;
    private TestPerson _anna;
    private TestPerson _bob;
    private TestBrowser _annaBrowser;
    private TestBrowser _bobBrowser;

    @BeforeEach
    void setUp() {
        _persons = new TestPersons(_context);
        _anna = _persons.createPerson();
        // Bob is created in Anna's tenant, so both sides of every request are persons of one
        // tenant.
        _bob = _persons.createPerson(_anna.getTenantId());
        // Each person gets a browser of their own, so each call runs as that person, and the
        // status path always names the logged-in person first.
        _annaBrowser = new TestBrowser(_port).loginAs(_anna);
        _bobBrowser = new TestBrowser(_port).loginAs(_bob);
    }

    @Test
    void requestAcceptListAndRemoveAContact() throws Exception {
        // The check is on the text of allowedActions, so it passes wherever SEND_CONTACT_REQUEST
        // appears in it.
        assertThat(status(_annaBrowser, _anna, _bob).path("allowedActions").toString()).contains("SEND_CONTACT_REQUEST");
        assertThat(setStatus(_annaBrowser, _anna, _bob, "SENT_CONTACT_REQUEST").path("contactStatus").asText())
                .isEqualTo("SENT_CONTACT_REQUEST");

        // The same relation seen from the other side: Anna's sent request shows as
        // HAS_CONTACT_REQUEST for Bob, who may accept or deny it.
        final JsonNode request = status(_bobBrowser, _bob, _anna);
        assertThat(request.path("contactStatus").asText()).isEqualTo("HAS_CONTACT_REQUEST");
        assertThat(request.path("allowedActions").toString()).contains("ACCEPT_CONTACT_REQUEST", "DENY_CONTACT_REQUEST");
        // A request is accepted by the receiving side setting CONTACT.
        assertThat(setStatus(_bobBrowser, _bob, _anna, "CONTACT").path("contactStatus").asText()).isEqualTo("CONTACT");

        // The contact list holds profile ids, while the GWT-RPC teasers below hold person ids.
        assertThat(contactIds(_annaBrowser, _anna)).containsExactly(_bob.getProfileId().asString());
        assertThat(contactIds(_bobBrowser, _bob)).containsExactly(_anna.getProfileId().asString());
        final ListAndCount<PersonTeaserModel> teasers = new GwtRpc(_annaBrowser).call(FriendsController.class,
                "getFriendTeasers", _anna.getPersonId(), 0, 10);
        // Bob is the only contact, so the count is 1 and the first teaser is his.
        assertThat(teasers.getMaxCount()).isEqualTo(1);
        assertThat(teasers.get(0).getId()).isEqualTo(_bob.getPersonId());

        // Removing from one side empties both lists.
        assertThat(setStatus(_annaBrowser, _anna, _bob, "NONE").path("contactStatus").asText()).isEqualTo("NONE");
        assertThat(contactIds(_annaBrowser, _anna)).isEmpty();
        assertThat(contactIds(_bobBrowser, _bob)).isEmpty();
    }

    @Test
    void declinedOrWithdrawnRequestLeavesNoContact() throws Exception {
        setStatus(_annaBrowser, _anna, _bob, "SENT_CONTACT_REQUEST");
        // Declining: the receiver sets NONE, and the sender then sees NONE as well.
        assertThat(setStatus(_bobBrowser, _bob, _anna, "NONE").path("contactStatus").asText()).isEqualTo("NONE");
        assertThat(status(_annaBrowser, _anna, _bob).path("contactStatus").asText()).isEqualTo("NONE");

        setStatus(_annaBrowser, _anna, _bob, "SENT_CONTACT_REQUEST");
        // Withdrawing: the sender sets NONE before any answer.
        assertThat(setStatus(_annaBrowser, _anna, _bob, "NONE").path("contactStatus").asText()).isEqualTo("NONE");
        assertThat(status(_bobBrowser, _bob, _anna).path("contactStatus").asText()).isEqualTo("NONE");

        // a request cannot be turned into a contact by the one who sent it
        setStatus(_annaBrowser, _anna, _bob, "SENT_CONTACT_REQUEST");
        // This is a raw PUT rather than setStatus, because a refused call may not answer with a
        // contactStatus, so only the HTTP status is checked.
        assertThat(_annaBrowser.json("PUT", statusPath(_anna, _bob), "{\"contactStatus\":\"CONTACT\"}").statusCode())
                .isNotEqualTo(200);
        assertThat(contactIds(_annaBrowser, _anna)).isEmpty();
    }

    @Test
    void contactsPageInvitesAcceptsAndRemoves() throws Exception {
        final GwtRpc anna = new GwtRpc(_annaBrowser);
        final GwtRpc bob = new GwtRpc(_bobBrowser);
        // Without an invitation there is nothing to accept, and the call is refused.
        assertThrows(PermissionDeniedException.class,
                () -> bob.call(FriendsController.class, "acceptInvitation", _anna.getPersonId()));

        anna.call(FriendsController.class, "invitePerson", _bob.getPersonId(), "Hi Bob");
        bob.call(FriendsController.class, "acceptInvitation", _anna.getPersonId());
        assertThat(contactIds(_annaBrowser, _anna)).containsExactly(_bob.getProfileId().asString());

        // Removal by the invited side also clears the inviter's list.
        bob.call(FriendsController.class, "removeFriend", _anna.getPersonId());
        assertThat(contactIds(_annaBrowser, _anna)).isEmpty();
    }

    @Test
    void upcomingBirthdayOfAContactIsShown() throws Exception {
        setStatus(_annaBrowser, _anna, _bob, "SENT_CONTACT_REQUEST");
        setStatus(_bobBrowser, _bob, _anna, "CONTACT");
        // Tomorrow in UTC, moved to 1990, so the birthday is always the next day whatever year the
        // test runs in.
        final String birthday = LocalDate.now(ZoneOffset.UTC).plusDays(1).withYear(1990).toString();
        // Noon UTC keeps the same calendar day in time zones up to twelve hours away, and the
        // visibility lets the day and month be shown.
        assertThat(_bobBrowser.json("PUT", "/profile/api/v1/" + _bob.getProfileId().asString() + "/personal",
                "{\"birthday\":\"" + birthday + "T12:00:00.000Z\",\"birthdayVisibility\":\"DAY_AND_MONTH\"}").statusCode())
                .isEqualTo(200);

        final List<PersonBirthdayTeaserModel> birthdays = new GwtRpc(_annaBrowser).call(FriendsController.class,
                "getFriendsWithUpcomingBirthdays");

        assertThat(birthdays).extracting(b -> b.getTeaser().getId()).contains(_bob.getPersonId());
        final List<PersonBirthdayTeaserModel> own = new GwtRpc(_bobBrowser).call(FriendsController.class,
                "getFriendsWithUpcomingBirthdays");
        // A person's own birthday is not among the upcoming birthdays of their contacts.
        assertThat(own).extracting(b -> b.getTeaser().getId()).doesNotContain(_bob.getPersonId());
    }

    @Test
    void contactsOfAnotherPersonAreNotChangedByMe() {
        // A third person of the same tenant, neither Anna nor Bob.
        final TestBrowser stranger = new TestBrowser(_port).loginAs(_persons.createPerson(_anna.getTenantId()));

        // Writing or reading Anna's relation to Bob is refused for anyone else, even inside the
        // tenant.
        assertThat(stranger.json("PUT", statusPath(_anna, _bob), "{\"contactStatus\":\"SENT_CONTACT_REQUEST\"}").statusCode())
                .isNotEqualTo(200);
        assertThat(stranger.get(statusPath(_anna, _bob)).statusCode()).isNotEqualTo(200);
    }

    private static String statusPath(final TestPerson person, final TestPerson contact) {
        return "/api/v1/person/" + person.getProfileId().asString() + "/contacts/" + contact.getProfileId().asString() + "/status";
    }

    private static JsonNode status(final TestBrowser browser, final TestPerson person, final TestPerson contact) throws Exception {
        return JSON.readTree(browser.get(statusPath(person, contact)).body());
    }

    /**
     * The status goes into the JSON unescaped, so only plain enum names may be passed.
     */
    private static JsonNode setStatus(final TestBrowser browser, final TestPerson person, final TestPerson contact,
            final String status) throws Exception {
        return JSON.readTree(browser.json("PUT", statusPath(person, contact), "{\"contactStatus\":\"" + status + "\"}").body());
    }

    /**
     * If the answer has no subList, path gives a missing node whose forEach adds nothing, and the
     * result is empty.
     */
    private static List<String> contactIds(final TestBrowser browser, final TestPerson person) throws Exception {
        final List<String> result = new ArrayList<>();
        JSON.readTree(browser.get("/api/v1/person/" + person.getProfileId().asString() + "/contacts").body())
                .path("subList").forEach(c -> result.add(c.path("id").asText()));
        return result;
    }
}
