package de.braretix.profile.api.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableSet;

import de.braretix.ToroApplication;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.person.presentation.shared.PersonController;
import de.braretix.onx.person.shared.model.PersonDetailsModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * People view the profiles, details and teasers of the persons of their tenant (profile API, connect API,
 * GWT-RPC); persons of other tenants stay hidden.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class ProfileViewTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    private TestPersons _persons;
    private TestPerson _anna;
    private TestPerson _bob;
    private TestBrowser _bobBrowser;

    @BeforeEach
    void setUp() {
        _persons = new TestPersons(_context);
        _anna = _persons.createPerson();
        // Bob shares Anna's tenant; createPerson() without a tenant gives the strangers of
        // personOfAnotherTenantStaysHidden.
        _bob = _persons.createPerson(_anna.getTenantId());
        _bobBrowser = new TestBrowser(_port).loginAs(_bob);
    }

    @Test
    void colleagueSeesTheProfile() throws Exception {
        final JsonNode profile = JSON.readTree(_bobBrowser.get("/profile/api/v1/" + _anna.getProfileId().asString()).body());

        assertThat(profile.path("id").asText()).isEqualTo(_anna.getProfileId().asString());
        assertThat(profile.path("fullName").asText()).isEqualTo(fullName(_anna));
        assertThat(profile.path("visible").asBoolean()).isTrue();
        // On a colleague's profile, adding as a contact is offered, but editing and blocking are
        // not.
        assertThat(names(profile.path("allowedActions"))).contains("PERSON_ADD_CONTACT").doesNotContain("PERSON_EDIT", "PERSON_BLOCK");

        final JsonNode details = JSON.readTree(_bobBrowser.get("/api/v1/person/" + _anna.getProfileId().asString()).body());
        assertThat(details.path("name").asText()).isEqualTo(fullName(_anna));
        assertThat(details.path("mayChatWith").asBoolean()).isTrue();

        final GwtRpc rpc = new GwtRpc(_bobBrowser);
        // GWT-RPC takes the person id, while the REST paths take the profile id.
        final PersonTeaserModel teaser = rpc.call(PersonController.class, "getPersonTeaserModelById", _anna.getPersonId());
        assertThat(teaser.isVisible()).isTrue();
        assertThat(teaser.getFullName()).isEqualTo(fullName(_anna));
        final PersonDetailsModel model = rpc.call(PersonController.class, "getPersonDetailsModelById", _anna.getPersonId());
        assertThat(model.getMay()).contains(StaticAction.PERSON_ADD_CONTACT).doesNotContain(StaticAction.PERSON_EDIT);
    }

    @Test
    void ownProfileMayBeEdited() throws Exception {
        final JsonNode own = JSON.readTree(_bobBrowser.get("/profile/api/v1/" + _bob.getProfileId().asString()).body());
        // On the own profile, edit actions are offered but adding oneself as a contact is not.
        assertThat(names(own.path("allowedActions"))).contains("PERSON_EDIT", "PERSON_EDIT_IMAGE").doesNotContain("PERSON_ADD_CONTACT");

        final JsonNode current = JSON.readTree(_bobBrowser.get("/api/v1/person/current").body());
        assertThat(current.path("id").asText()).isEqualTo(_bob.getProfileId().asString());
        assertThat(current.path("email").asText()).isEqualTo(_bob.getEmail());
    }

    @Test
    void personOfAnotherTenantStaysHidden() throws Exception {
        final TestBrowser stranger = new TestBrowser(_port).loginAs(_persons.createPerson());

        assertThat(stranger.get("/profile/api/v1/" + _anna.getProfileId().asString()).statusCode()).isEqualTo(403);
        assertThat(stranger.get("/api/v1/person/" + _anna.getProfileId().asString()).statusCode()).isEqualTo(403);

        // The teaser list answers a stranger too, with a hidden teaser instead of a 403.
        final JsonNode teasers = JSON.readTree(stranger.json("POST", "/api/v1/person/persons",
                "[\"" + _anna.getProfileId().asString() + "\"]").body());
        assertThat(teasers.get(0).path("visible").asBoolean()).isFalse();
        // A hidden teaser must not give away the full name.
        assertThat(teasers.get(0).path("name").asText()).isNotEqualTo(fullName(_anna));

        final Map<?, ?> rpcTeasers = new GwtRpc(stranger).call(PersonController.class, "getPersonTeaserModelsByIds",
                ImmutableSet.of(_anna.getPersonId()));
        // The RPC answer is a map keyed by person id.
        assertThat(((PersonTeaserModel) rpcTeasers.get(_anna.getPersonId())).isVisible()).isFalse();
    }

    @Test
    void onlyAnAdministratorListsAllPersons() throws Exception {
        final TestBrowser admin = new TestBrowser(_port).loginAs(_persons.grantRoles(_persons.createPerson(), "SUPERADMIN"));

        final JsonNode page = JSON.readTree(admin.get("/api/v1/person?offset=0&limit=2").body());
        // totalSize counts beyond the page: at least the admin, Anna and Bob made for this test.
        // limit=2 caps subList at 2.
        assertThat(page.path("totalSize").asInt()).isGreaterThanOrEqualTo(3);
        assertThat(page.path("subList").size()).isEqualTo(2);
        assertThat(_bobBrowser.get("/api/v1/person?offset=0&limit=2").statusCode()).isEqualTo(403);
    }

    @Test
    void unknownProfileIsNotFound() {
        // An unknown profile gives 404 on both APIs, not the 403 of a hidden one.
        assertThat(_bobBrowser.get("/profile/api/v1/PROFILE,999999999999").statusCode()).isEqualTo(404);
        assertThat(_bobBrowser.get("/api/v1/person/PROFILE,999999999999").statusCode()).isEqualTo(404);
    }

    static String fullName(final TestPerson person) {
        // Relies on created persons having an email "test-<x>@…" and the name "Test Person <x>".
        // For example, "test-abc@…" gives "Test Person abc".
        return "Test Person " + person.getEmail().substring("test-".length(), person.getEmail().indexOf('@'));
    }

    /**
     * Text of each array element. A missing node gives an empty list.
     */
    private static List<String> names(final JsonNode array) {
        final List<String> result = new ArrayList<>();
        array.forEach(n -> result.add(n.asText()));
        return result;
    }
}
