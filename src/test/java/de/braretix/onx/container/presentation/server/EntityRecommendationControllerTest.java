/*
 * Recommends entities to one receiver through the recommendation service and checks that a
 * recommendation counts once per receiver and entity, whoever sends it, until the receiver removes
 * it. Three colleagues share a fresh tenant: the administrator creates the entities, the
 * administrator and a colleague recommend, and every recommendation goes to the same receiver.
 * Results come back per entity, with result keys in the details for entities handled and an error
 * message for entities that failed.
 */
package de.braretix.onx.container.presentation.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.ToroApplication;
import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.presentation.shared.EntityRecommendationController;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.FailedAndSuccessfulActionsDetails;
import de.braretix.onx.container.shared.model.InvitationResultKey;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * Recommend an entity to colleagues through the GWT-RPC service EntityRecommendationController.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class EntityRecommendationControllerTest {

    /**
     * The random port of the started server.
     */
    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    /**
     * Kept as a person, not only as a client, because the recommend helper needs its person id.
     */
    private TestPerson _receiver;
    private GwtRpc _asAdmin;
    private GwtRpc _asColleague;
    private GwtRpc _asReceiver;

    @BeforeEach
    void colleagues() {
        final TestPersons persons = new TestPersons(_context);
        final TenantId tenant = persons.createTenant();
        _asAdmin = new GwtRpc(new TestBrowser(_port).loginAs(persons.createPerson(tenant)));
        _asColleague = new GwtRpc(new TestBrowser(_port).loginAs(persons.createPerson(tenant)));
        _receiver = persons.createPerson(tenant);
        _asReceiver = new GwtRpc(new TestBrowser(_port).loginAs(_receiver));
    }

    /**
     * Sends one entity to the receiver alone, with a fixed message and an empty set of component
     * types, as the given caller; the details map the entity to a map of result keys and texts.
     */
    private FailedAndSuccessfulActionsDetails<EntityId, ImmutableMap<InvitationResultKey, String>> recommend(
            final GwtRpc rpc, final EntityId entity) throws Exception {
        return rpc.call(EntityRecommendationController.class, "recommendEntitiesToSelectedPersons",
                ImmutableSet.of(new Person(_receiver.getPersonId())), ImmutableSet.of(entity), "Have a look",
                ImmutableSet.<ComponentType>of());
    }

    @Test
    void aGroupIsRecommendedOnceUntilTheReceiverRemovesTheRecommendation() throws Exception {
        final EntityId group = new TestEntities(_asAdmin).create(EntityType.GROUP, TestEntities.uniqueName("Group"));

        // The first recommendation of the group to this receiver comes back as RECOMMENDED.
        assertThat(recommend(_asAdmin, group).getDetails().get(group)).containsKey(InvitationResultKey.RECOMMENDED);
        // A different sender still gets ALREADY_RECOMMENDED, so the duplicate check goes by
        // receiver and entity, not by sender.
        assertThat(recommend(_asColleague, group).getDetails().get(group))
                .containsKey(InvitationResultKey.ALREADY_RECOMMENDED)
                .doesNotContainKey(InvitationResultKey.RECOMMENDED);

        // Only the receiver's own call removes the recommendation that blocks the next one.
        _asReceiver.call(EntityRecommendationController.class, "removeRecommendation", group);

        // After the removal the same colleague's second attempt succeeds.
        assertThat(recommend(_asColleague, group).getDetails().get(group)).containsKey(InvitationResultKey.RECOMMENDED);
    }

    @Test
    void whoCannotSeeAGroupCannotRecommendIt() throws Exception {
        // No visibility, joining or join request option, so only the forced option applies and
        // only members, here the administrator, see the group.
        final EntityId hidden = new TestEntities(_asAdmin).create(EntityType.GROUP, TestEntities.uniqueName("Hidden group"),
                TestEntities.none(), TestEntities.none(), TestEntities.none());

        final FailedAndSuccessfulActionsDetails<EntityId, ImmutableMap<InvitationResultKey, String>> result =
                recommend(_asColleague, hidden);

        // The failure does not throw; it is reported in the error messages under the entity and
        // left out of the details.
        assertThat(result.getErrorMessages().containsKey(hidden)).isTrue();
        assertThat(result.getDetails()).doesNotContainKey(hidden);
    }
}
