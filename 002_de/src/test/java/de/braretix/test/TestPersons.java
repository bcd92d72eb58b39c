package de.braretix.test;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.RegistrationService;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.tenant.business.TenantService;

import java.util.Arrays;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.springframework.context.ApplicationContext;

/**
 * Makes tenants and persons through the program's own services, the way the platform's user service does
 * (RegistrationService.createProfileWithoutAuthCheck: an active person with a password, terms accepted).
 * Every person gets a unique e-mail address, so tests never meet each other's data.
 * <pre>
 *   &#64;Autowired private ApplicationContext _context;
 *   ...
 *   TestPerson anna = new TestPersons(_context).createPerson();
 * </pre>
 */
public final class TestPersons {

    /** The password of every person made here (it passes the password rules). */
    public static final String PASSWORD = "Test-Passw0rd-1234";

    private final TenantService _tenantService;
    private final RegistrationService _registrationService;
    private final PersonRoleService _personRoleService;
    private final JCEventBus _eventBus;

    public TestPersons(final ApplicationContext context) {
        _tenantService = context.getBean(TenantService.class);
        _registrationService = context.getBean(RegistrationService.class);
        _personRoleService = context.getBean(PersonRoleService.class);
        _eventBus = context.getBean(JCEventBus.class);
    }

    /** A new tenant with a unique name. */
    public TenantId createTenant() {
        final TenantId tenantId = new TenantId(UUID.randomUUID());
        _tenantService.createOrUpdateTenant(tenantId, "Tenant " + tenantId.asString(), null, null);
        return tenantId;
    }

    /** A new person in a new tenant. */
    public TestPerson createPerson() {
        return createPerson(createTenant());
    }

    /** A new person in the given tenant. */
    public TestPerson createPerson(final TenantId tenantId) {
        return createPerson(tenantId, model -> { });
    }

    /**
     * A new person in the given tenant; the model (unique e-mail, {@link #PASSWORD}, names, terms accepted) may be
     * changed before it is registered.
     */
    public TestPerson createPerson(final TenantId tenantId, final Consumer<RegistrationModel> changes) {
        final String unique = UUID.randomUUID().toString().substring(0, 8);
        final RegistrationModel model = new RegistrationModel();
        model.setFirstname("Test");
        model.setLastname("Person " + unique);
        model.setEmail("test-" + unique + "@example.org");
        model.setPassword(PASSWORD);
        model.setTermsAccepted(true);
        model.setTenantId(tenantId);
        changes.accept(model);
        try {
            final PersonId personId = _registrationService.createProfileWithoutAuthCheck(model).asPersonId();
            return new TestPerson(personId, tenantId, model.getEmail().trim().toLowerCase(), model.getPassword());
        } catch (final Exception e) {
            throw new IllegalStateException("Could not create the test person " + model.getEmail(), e);
        }
    }

    /** Gives the person the roles (e.g. "SUPERADMIN"), as an administrator does. */
    public TestPerson grantRoles(final TestPerson person, final String... roleNames) {
        final CollectingServerEventCollector events = new CollectingServerEventCollector();
        _personRoleService.savePersonRoles(person.getPersonId(),
                Arrays.stream(roleNames).map(PersonRole::valueOf).collect(Collectors.toSet()), false, events);
        events.fireEvents(_eventBus);
        return person;
    }
}
