/*
 * Drives the import run end to end against the directory that LdapTemplate is wired to. Each test
 * binds a fresh inetOrgPerson entry with a unique uid and mail, sets the person-import setting,
 * calls the internal start endpoint, and then asks PersonService for a person with that mail. The
 * admin-group test also adds the entry as a member of cn=admins and expects the imported person to
 * hold SUPERADMIN. Entries and group membership are removed in finally, so the directory ends each
 * test as it began. The tenant named by import.tenantId is created when absent before an import
 * that is expected to succeed.
 */
package de.braretix.connect.api.internal.controller;

import static org.assertj.core.api.Assertions.assertThat;

import de.braretix.ToroApplication;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestSettings;

import java.util.UUID;

import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.test.context.ActiveProfiles;

/**
 * The import queue (the cron job's run, started here by the internal API): it runs the configured imports,
 * the LDAP person import among them, while the person import is switched on; the members of the directory's admin
 * group (cn=admins, businessCategory SUPERADMIN) become super administrators, as an installation's first one does.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class InternalImportControllerTest {

    /**
     * Settings key of the switch that the tests turn on or off around the import run.
     */
    private static final String IMPORT_ENABLED = "Settings/Migration/Import/import persons enabled";

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Autowired
    private LdapTemplate _ldapTemplate;

    @Autowired
    private PersonService _personService;

    @Autowired
    private PersonRoleService _personRoleService;

    @Autowired
    private TenantService _tenantService;

    @Value("${ldap.base}")
    private String _ldapBase;

    /**
     * Target tenant of imported persons, given as a UUID string and parsed in importTenantExists.
     */
    @Value("${import.tenantId}")
    private String _importTenant;

    @Test
    void importQueueImportsTheNewUsersOfTheDirectory() {
        importTenantExists();
        // A random uid yields a new directory entry and a new mail on every run, so the lookup
        // cannot match a person imported earlier.
        final String uid = "queue-" + UUID.randomUUID();
        final String dn = bindPerson(uid);
        try (TestSettings settings = new TestSettings(_context).set(IMPORT_ENABLED, "true")) {
            // The person is looked up right after the response, so the test relies on the run
            // having finished by the time the request returns.
            assertThat(new TestBrowser(_port).get("/internal/import/startImport").statusCode()).isEqualTo(200);

            assertThat(_personService.getPersonByEmail(uid + "@example.org")).isNotNull();
        } finally {
            _ldapTemplate.unbind(dn);
        }
    }

    @Test
    void membersOfTheDirectoryAdminGroupBecomeSuperAdmins() {
        importTenantExists();
        final String uid = "admin-" + UUID.randomUUID();
        final String dn = bindPerson(uid);
        final String adminGroup = "cn=admins,ou=groups," + _ldapBase;
        // ADD_ATTRIBUTE adds one member value to the existing group entry; the group's other
        // members are untouched.
        _ldapTemplate.modifyAttributes(adminGroup, new ModificationItem[] {
                new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("member", dn)) });
        try (TestSettings settings = new TestSettings(_context).set(IMPORT_ENABLED, "true")) {
            new TestBrowser(_port).get("/internal/import/startImport");

            // If the person was not imported, getPersonByEmail returns null and the chained
            // getId() makes the test fail with an exception.
            assertThat(_personRoleService.getPersonRoles(_personService.getPersonByEmail(uid + "@example.org").getId()))
                    .contains(PersonRole.valueOf("SUPERADMIN"));
        } finally {
            // The membership is removed before the entry is unbound, so the group does not keep a
            // member that points at a deleted entry.
            _ldapTemplate.modifyAttributes(adminGroup, new ModificationItem[] {
                    new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute("member", dn)) });
            _ldapTemplate.unbind(dn);
        }
    }

    @Test
    void switchedOffImportImportsNobody() {
        final String uid = "queue-off-" + UUID.randomUUID();
        final String dn = bindPerson(uid);
        try (TestSettings settings = new TestSettings(_context).set(IMPORT_ENABLED, "false")) {
            new TestBrowser(_port).get("/internal/import/startImport");

            // With the switch off, the run must leave the new directory entry unimported, so no
            // person with its mail exists.
            assertThat(_personService.getPersonByEmail(uid + "@example.org")).isNull();
        } finally {
            _ldapTemplate.unbind(dn);
        }
    }

    /**
     * Creates the import tenant only when getTenantById finds none, so repeated calls across tests
     * keep a single tenant.
     */
    private void importTenantExists() {
        final TenantId tenantId = new TenantId(UUID.fromString(_importTenant));
        if (_tenantService.getTenantById(tenantId).isEmpty()) {
            _tenantService.createOrUpdateTenant(tenantId, "Imported users", null, null);
        }
    }

    private String bindPerson(final String uid) {
        final String dn = "uid=" + uid + ",ou=people," + _ldapBase;
        final DirContextAdapter entry = new DirContextAdapter(dn);
        entry.setAttributeValues("objectClass", new String[] { "top", "person", "organizationalPerson", "inetOrgPerson" });
        entry.setAttributeValue("uid", uid);
        entry.setAttributeValue("cn", "Queue Person");
        entry.setAttributeValue("givenName", "Queue");
        entry.setAttributeValue("sn", "Person");
        entry.setAttributeValue("mail", uid + "@example.org");
        _ldapTemplate.bind(entry);
        return dn;
    }
}
