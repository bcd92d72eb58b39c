package de.braretix.test;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.RegistrationService;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenantinvitation.business.impl.TenantInvitationService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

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
    private final String _adminServiceUrl;
    private final TenantInvitationService _tenantInvitationService;

    /** whether the permission configuration of profiles was published by this JVM */
    private static boolean _profilePermissionsPublished;

    public TestPersons(final ApplicationContext context) {
        publishProfilePermissions(context);
        _tenantService = context.getBean(TenantService.class);
        _registrationService = context.getBean(RegistrationService.class);
        _personRoleService = context.getBean(PersonRoleService.class);
        _eventBus = context.getBean(JCEventBus.class);
        _adminServiceUrl = context.getEnvironment().getRequiredProperty("just-admin.internalApi.url");
        _tenantInvitationService = context.getBean(TenantInvitationService.class);
    }

    /**
     * Waits until the permission service has the permission configuration of profiles (READ@PROFILE,id: the person, the
     * members of the person's tenants, SUPERADMIN), which the program's ProfilePermissionConfigPublisher publishes at the
     * start (a bean of the tests' applicationContext.xml, since the program leaves it out under the test profile).
     */
    private static synchronized void publishProfilePermissions(final ApplicationContext context) {
        if (_profilePermissionsPublished) {
            return;
        }
        final URI config = URI.create(context.getEnvironment().getRequiredProperty("just-permission.api.url") + "/config/PROFILE");
        final long deadline = System.currentTimeMillis() + 30_000;
        try {
            while (HttpClient.newHttpClient().send(HttpRequest.newBuilder(config).build(),
                    HttpResponse.BodyHandlers.discarding()).statusCode() != 200) {
                if (System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("The permission service did not take the configuration of profiles");
                }
                Thread.sleep(100);
            }
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        _profilePermissionsPublished = true;
    }

    /**
     * A new tenant with a unique name: made in the program as its tenant consumer does (TenantService) and known to the
     * platform's admin service (the stand-in's PUT /tenants/{id}, which the program asks e.g. for the managers of a
     * tenant; it also publishes the tenant to just.tenants).
     */
    public TenantId createTenant() {
        return createTenant(null);
    }

    /**
     * A new tenant (see {@link #createTenant()}) with the invitation code with which persons register for it: the admin
     * service publishes the code with the tenant and the program's tenant consumer stores it; returns when the program
     * knows the code (at most after 60 seconds).
     */
    public TenantId createTenantWithInvitation(final String invitationCode) {
        final TenantId tenantId = createTenant(invitationCode);
        final long end = System.currentTimeMillis() + 60_000;
        while (true) {
            try {
                if (tenantId.equals(_tenantInvitationService.checkTenantInvitationCode(invitationCode).getTenantId())) {
                    return tenantId;
                }
            } catch (final PermissionDeniedException e) {
                if (System.currentTimeMillis() > end) {
                    throw new IllegalStateException("The program did not get the invitation code of " + tenantId, e);
                }
            }
            try {
                Thread.sleep(200);
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }

    private TenantId createTenant(@Nullable final String invitationCode) {
        final UUID uuid = UUID.randomUUID();
        final TenantId tenantId = new TenantId(uuid);
        final String name = "Tenant " + uuid;
        _tenantService.createOrUpdateTenant(tenantId, name, null, null);
        try {
            final HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest
                    .newBuilder(URI.create(_adminServiceUrl + "/tenants/" + uuid))
                    .header("Content-Type", "application/json")
                    .PUT(HttpRequest.BodyPublishers.ofString("{\"name\":\"" + name + "\",\"managers\":[]"
                            + (invitationCode == null ? "" : ",\"invitationCode\":\"" + invitationCode + "\"") + "}"))
                    .build(), HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                throw new IllegalStateException("The admin service did not take the tenant: " + response.body());
            }
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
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
