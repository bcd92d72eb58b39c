/*
 * Drives the member export end to end against the running application and the directory. It binds
 * a person entry, imports it into the import tenant, and creates a GROUP entity with that person
 * as admin through the REST API. It then polls the directory until the entity's member group lists
 * the person's DN. It deletes that group and starts the full export over GwtRpc, then polls again,
 * which shows the full export rebuilds a missing group by itself. Directory entries are removed in
 * a finally block, the group only once its DN is known.
 */
package de.braretix.onx.migration.presentation.server.impl;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.braretix.ToroApplication;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.presentation.shared.ExportController;
import de.braretix.onx.migration.presentation.shared.ImportController;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPersons;
import de.braretix.test.TestSettings;

import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.UUID;


import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.test.context.ActiveProfiles;

/**
 * The members of a group entity are kept as a group of the directory (cn=&lt;entity id&gt;_MEMBER in ou=groups),
 * at once when the members change (Kafka just.export.memberRoleUpdates) and by the full export a super administrator
 * starts.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class ExportControllerImplTest {

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    /**
     * Writes the test person into the directory and reads the exported group back.
     */
    @Autowired
    private LdapTemplate _ldapTemplate;

    @Autowired
    private PersonService _personService;

    @Autowired
    private TenantService _tenantService;

    /**
     * Base DN appended to every DN the test builds, e.g. uid=exp-…,ou=people,<base>.
     */
    @Value("${ldap.base}")
    private String _ldapBase;

    /**
     * Tenant id as a UUID string; importFromTheDirectory creates that tenant if it is missing.
     */
    @Value("${import.tenantId}")
    private String _importTenant;

    @Test
    void membersOfAGroupAreExportedToTheDirectory() throws Exception {
        final TestPersons persons = new TestPersons(_context);
        final TestBrowser admin = new TestBrowser(_port).loginAs(persons.grantRoles(persons.createPerson(), "SUPERADMIN"));
        // A random uid keeps this person apart from entries of other tests and earlier runs.
        final String uid = "exp-" + UUID.randomUUID();
        final String personDn = "uid=" + uid + ",ou=people," + _ldapBase;
        bindPerson(personDn, uid);
        // Stays null until the entity exists, so the finally block only unbinds a group whose DN
        // is known.
        String groupDn = null;
        try {
            final DBPerson member = importFromTheDirectory(admin, uid);
            final EntityId entityId = createGroup(admin, member);
            groupDn = "cn=" + entityId.getId() + "_MEMBER,ou=groups," + _ldapBase;

            // The person given as the group's admin must show up among the group's members, coming
            // from the export that follows the change.
            awaitMembers(groupDn, personDn);

            // Removing the group first means the next wait can only succeed through the full
            // export.
            _ldapTemplate.unbind(groupDn);
            new GwtRpc(admin).call(ExportController.class, "exportMemberGroups");
            awaitMembers(groupDn, personDn);
        } finally {
            // Runs even when an assertion fails, so no test entry is left in the directory.
            _ldapTemplate.unbind(personDn);
            if (groupDn != null) {
                _ldapTemplate.unbind(groupDn);
            }
        }
    }

    /**
     * The import writes into the configured import tenant, so that tenant is created first if
     * absent; person import is switched on only inside the try block.
     */
    private DBPerson importFromTheDirectory(final TestBrowser admin, final String uid) throws Exception {
        final TenantId tenantId = new TenantId(UUID.fromString(_importTenant));
        if (_tenantService.getTenantById(tenantId).isEmpty()) {
            _tenantService.createOrUpdateTenant(tenantId, "Imported users", null, null);
        }
        try (TestSettings settings = new TestSettings(_context).set("Settings/Migration/Import/import persons enabled",
                "true")) {
            new GwtRpc(admin).call(ImportController.class, "importExternalPersons");
        }
        // The person is found by the mail attribute bindPerson wrote, uid + "@example.org".
        final DBPerson person = _personService.getPersonByEmail(uid + "@example.org");
        assertThat(person).isNotNull();
        return person;
    }

    private EntityId createGroup(final TestBrowser admin, final DBPerson groupAdmin) throws Exception {
        // The JSON is built by concatenation with a random group name; adminId is the profile id
        // string of the imported person.
        final HttpResponse<String> created = admin.json("POST", "/api/v1/entity/", "{\"name\":\"Exported group "
                + UUID.randomUUID() + "\",\"entityType\":\"GROUP\",\"adminId\":\""
                + groupAdmin.getId().asProfileId().asString() + "\"}");
        // as(body) puts the response body into the failure message.
        assertThat(created.statusCode()).as(created.body()).isEqualTo(200);
        // The body is a JSON string, so readTree(...).asText() unwraps it, e.g. "\"abc\"" becomes
        // abc, before EntityId.parse.
        return EntityId.parse(new ObjectMapper().readTree(created.body()).asText());
    }

    /**
     * Polls until the deadline; the monotonic nanoTime is used so clock changes do not move it.
     */
    private void awaitMembers(final String groupDn, final String memberDn) throws InterruptedException {
        final long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        while (System.nanoTime() < end) {
            final List<String> members = members(groupDn);
            // DNs are compared ignoring case, as the directory may return them in another case
            // than the one built here.
            if (members.stream().anyMatch(m -> m.equalsIgnoreCase(memberDn))) {
                return;
            }
            // With 300 ms pauses and 60 s in all, at most about 200 reads are made, fewer when
            // lookups take time.
            Thread.sleep(300);
        }
        // On timeout the members are read once more so the message shows the final state.
        throw new AssertionError(memberDn + " is not a member of " + groupDn + ": " + members(groupDn));
    }

    /**
     * A missing group or a group without member attribute both give an empty list, so polling
     * keeps going instead of throwing.
     */
    private List<String> members(final String groupDn) {
        try {
            final DirContextOperations group = _ldapTemplate.lookupContext(groupDn);
            final String[] members = group.getStringAttributes("member");
            return members == null ? List.of() : List.of(members);
        } catch (final org.springframework.ldap.NameNotFoundException e) {
            return List.of();
        }
    }

    private void bindPerson(final String dn, final String uid) {
        final DirContextAdapter entry = new DirContextAdapter(dn);
        // inetOrgPerson is the standard object class that allows the mail and givenName attributes
        // set below.
        entry.setAttributeValues("objectClass", new String[] { "top", "person", "organizationalPerson", "inetOrgPerson" });
        entry.setAttributeValue("uid", uid);
        entry.setAttributeValue("cn", "Export Person");
        entry.setAttributeValue("givenName", "Export");
        entry.setAttributeValue("sn", "Person");
        entry.setAttributeValue("mail", uid + "@example.org");
        _ldapTemplate.bind(entry);
    }
}
