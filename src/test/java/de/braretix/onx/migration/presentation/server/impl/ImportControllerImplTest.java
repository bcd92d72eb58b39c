/*
 * Runs the directory and CSV imports against the running application. Each test writes uniquely
 * named entries into the directory with LdapTemplate, triggers an import as a super administrator
 * over GwtRpc or the upload endpoint, and then reads the result back through services and DAOs.
 * The import tenant is ensured before each test. The person import switch is set per test with
 * TestSettings in try-with-resources, and entity tests use EntityAdmin to give imported entities
 * an admin, author and reviewer. Directory entries are unbound in finally blocks. Some calls must
 * run in order, e.g. persons and entities before memberships.
 */
package de.braretix.onx.migration.presentation.server.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.ToroApplication;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionImportService;
import de.braretix.onx.container.presentation.server.TestEntities;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ReleaseProcessStatus;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.like.business.LikeReadDataService;
import de.braretix.onx.like.shared.model.SubscriptionType;
import de.braretix.onx.migration.business.impl.EntityRemovalServiceImpl;
import de.braretix.onx.migration.business.impl.LDAPEntityImportServiceImpl;
import de.braretix.onx.migration.integration.persistence.EntityImportDAO;
import de.braretix.onx.migration.presentation.shared.ImportController;
import de.braretix.onx.migration.presentation.shared.model.ImportFailedException;
import de.braretix.onx.migration.shared.model.ImportResult;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.usergroup.integration.persistence.UserGroupDAO;
import de.braretix.onx.usergroup.model.UserGroupId;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;
import de.braretix.test.TestSettings;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.support.LdapNameBuilder;
import org.springframework.test.context.ActiveProfiles;

/**
 * A super administrator imports the users of the directory (LDAP, ou=people) and of an uploaded CSV file into
 * the import tenant, and the entities (ou=entities), their members (cn=&lt;entity&gt;_MEMBER) and the user groups
 * (ou=groups) of the directory; an import that is not switched on or not allowed does nothing.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class ImportControllerImplTest {

    /**
     * Setting key shared by every test that switches the person import on or off.
     */
    private static final String IMPORT_ENABLED = "Settings/Migration/Import/import persons enabled";

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Autowired
    private PersonService _personService;

    @Autowired
    private TenantService _tenantService;

    @Autowired
    private LdapTemplate _ldapTemplate;

    /**
     * Maps the external key of an entity, here its directory name, to the internal EntityId;
     * getInternalId(name) finds the imported entity.
     */
    @Autowired
    private EntityImportDAO<String> _entityImportDAO;

    @Autowired
    private EntityService _entityService;

    /**
     * Read by releaseStatus to get the newest version of an entity.
     */
    @Autowired
    private EntityVersionImportService _entityVersionService;

    @Autowired
    private EntityMemberService _entityMemberService;

    @Autowired
    private UserGroupDAO _userGroupDAO;

    @Autowired
    private LikeReadDataService _likeReadDataService;

    @Value("${ldap.base}")
    private String _ldapBase;

    @Value("${import.tenantId}")
    private String _importTenant;

    @Value("${import.csv.file}")
    private String _csvFile;

    /**
     * Set by importTenantExists before each test and compared with the tenant of each imported
     * person.
     */
    private TenantId _importTenantId;

    @BeforeEach
    void importTenantExists() {
        _importTenantId = new TenantId(UUID.fromString(_importTenant));
        // The tenant is created only when missing, so later tests in the same context reuse it.
        if (_tenantService.getTenantById(_importTenantId).isEmpty()) {
            _tenantService.createOrUpdateTenant(_importTenantId, "Imported users", null, null);
        }
    }

    @Test
    void usersOfTheDirectoryAreImported() throws Exception {
        // A random uid keeps the entry apart from other tests sharing the directory and the
        // database.
        final String uid = "imp-" + UUID.randomUUID();
        final String dn = "uid=" + uid + ",ou=people," + _ldapBase;
        bindPerson(dn, uid, "Ida", "Import");
        // close runs even when an assertion fails; the finally removes the directory entry in the
        // same way.
        try (TestSettings settings = new TestSettings(_context).set(IMPORT_ENABLED, "true")) {
            final ImportResult result = admin().call(ImportController.class, "importExternalPersons");

            // At least one, not exactly one, because other entries under ou=people may be inserted
            // in the same run.
            assertThat(result.getInsertedCount()).isGreaterThanOrEqualTo(1);
            final DBPerson imported = _personService.getPersonByEmail(uid + "@example.org");
            assertThat(imported.getFirstName()).isEqualTo("Ida");
            assertThat(imported.getLastName()).isEqualTo("Import");
            assertThat(imported.getTenantId()).isEqualTo(_importTenantId);
        } finally {
            _ldapTemplate.unbind(dn);
        }
    }

    @Test
    void uploadedCsvFileIsImported() throws Exception {
        // The email serves as both externalId and email in uploadCsv.
        final String email = "csv-" + UUID.randomUUID() + "@example.org";
        try (TestSettings settings = new TestSettings(_context).set(IMPORT_ENABLED, "true")) {
            final HttpResponse<String> upload = uploadCsv(adminBrowser(), email);

            assertThat(upload.statusCode()).as(upload.body()).isEqualTo(200);
            // The status 200 alone does not show the import worked, so the JSON status field is
            // checked as well.
            assertThat(upload.body()).contains("\"status\":\"ok\"");
            final DBPerson imported = _personService.getPersonByEmail(email);
            assertThat(imported.getFirstName()).isEqualTo("Carla");
            assertThat(imported.getTenantId()).isEqualTo(_importTenantId);
        }
    }

    @Test
    void csvRowWithoutItsTrailingEmptyCellsIsImported() throws Exception {
        final String email = "short-" + UUID.randomUUID() + "@example.org";
        try (TestSettings settings = new TestSettings(_context).set(IMPORT_ENABLED, "true")) {
            // The header has five columns but the row only four: the title cell is missing and the
            // row must still be imported.
            final HttpResponse<String> upload = uploadCsvFile(adminBrowser(),
                    "externalId;email;firstname;lastname;title\r\n" + email + ";" + email + ";Carla;Comma\r\n");

            assertThat(upload.body()).contains("\"status\":\"ok\"");
            final DBPerson imported = _personService.getPersonByEmail(email);
            assertThat(imported).isNotNull();
            assertThat(imported.getLastName()).isEqualTo("Comma");
        }
    }

    @Test
    void accountsCreatedByTheImportAreDownloaded() throws Exception {
        final String email = "account-" + UUID.randomUUID() + "@example.org";
        try (TestSettings settings = new TestSettings(_context).set(IMPORT_ENABLED, "true")) {
            final TestBrowser browser = adminBrowser();
            uploadCsv(browser, email);

            // Same browser as the upload, whose import created the account that should now be
            // listed.
            final HttpResponse<String> download = browser.get("/import/csv-accounts-download");

            assertThat(download.statusCode()).isEqualTo(200);
            // The row must hold the name, the email and then a 12-character word password, e.g.
            // ";Carla;Comma;csv-…@example.org;aB3dE5fG7hJ9;"; Pattern.quote keeps the dots of the
            // email literal.
            assertThat(download.body()).startsWith("id;given name;surname;email;password;import date")
                    .containsPattern(";Carla;Comma;" + Pattern.quote(email) + ";\\w{12};");
        }
    }

    @Test
    void entitiesOfTheDirectoryAreImported() throws Exception {
        final String name = "Entity " + UUID.randomUUID();
        // The entity exists only in the directory, and its name is also the key getInternalId
        // looks up.
        final String dn = bindEntity(name);
        final TestPerson admin = superAdmin();
        // EntityAdmin is closed even on failure, resetting the import settings.
        try (EntityAdmin entityAdmin = new EntityAdmin(admin)) {
            final ImportResult result = new GwtRpc(browser(admin)).call(ImportController.class, "importExternalEntities");

            assertThat(result.getInsertedCount()).isGreaterThanOrEqualTo(1);
            final EntityId entityId = _entityImportDAO.getInternalId(name);
            assertThat(_entityService.getByIdNotNull(entityId).getName()).isEqualTo(name);
        } finally {
            _ldapTemplate.unbind(dn);
        }
    }

    @Test
    void entityGoneFromTheDirectoryIsRemoved() throws Exception {
        final String name = "Removed " + UUID.randomUUID();
        final String dn = bindEntity(name);
        final TestPerson admin = superAdmin();
        try (EntityAdmin entityAdmin = new EntityAdmin(admin)) {
            final GwtRpc rpc = new GwtRpc(browser(admin));
            // The inner finally removes the entity from the directory right after its import, so
            // removeObsoleteEntities finds it gone.
            try {
                rpc.call(ImportController.class, "importExternalEntities");
            } finally {
                _ldapTemplate.unbind(dn);
            }
            final EntityId entityId = _entityImportDAO.getInternalId(name);
            // Before the removal the imported entity is not in review.
            assertThat(releaseStatus(entityId)).isNotEqualTo(ReleaseProcessStatus.IN_REVIEW);
            // an entity of the imported type made by hand is in no directory, and no removal of the import's
            final EntityId handMade =
                    new TestEntities(rpc).create(EntityType.PUBLICATION, TestEntities.uniqueName("Hand-made"));
            // The hand-made entity serves as control: it must stay out of review before and after
            // the removal.
            assertThat(releaseStatus(handMade)).isNotEqualTo(ReleaseProcessStatus.IN_REVIEW);

            // Runs only after the directory entry was unbound.
            rpc.call(ImportController.class, "removeObsoleteEntities");

            // the removal is a new version, expiring soon, that the reviewer (the entities' admin) releases
            assertThat(releaseStatus(entityId)).isEqualTo(ReleaseProcessStatus.IN_REVIEW);
            // The removal leaves the hand-made entity untouched.
            assertThat(releaseStatus(handMade)).isNotEqualTo(ReleaseProcessStatus.IN_REVIEW);
        }
    }

    @Test
    void membersOfTheDirectoryGroupsBecomeMembersAndSubscribersOfTheEntities() throws Exception {
        final String uid = "member-" + UUID.randomUUID();
        final String personDn = "uid=" + uid + ",ou=people," + _ldapBase;
        bindPerson(personDn, uid, "Mia", "Member");
        final String name = "Members " + UUID.randomUUID();
        final String entityDn = bindEntity(name);
        // A group under ou=entities named <entity name>_MEMBER with the person's DN as member is
        // what the membership import reads.
        final String groupDn = bindGroup("ou=entities", name + "_MEMBER", personDn);
        final TestPerson admin = superAdmin();
        try (EntityAdmin entityAdmin = new EntityAdmin(admin);
                TestSettings settings = new TestSettings(_context).set(IMPORT_ENABLED, "true")) {
            final GwtRpc rpc = new GwtRpc(browser(admin));
            // Order matters: persons and entities must exist before importExternalMemberships can
            // link them.
            rpc.call(ImportController.class, "importExternalPersons");
            rpc.call(ImportController.class, "importExternalEntities");

            rpc.call(ImportController.class, "importExternalMemberships");

            final DBPerson member = _personService.getPersonByEmail(uid + "@example.org");
            final EntityId entityId = _entityImportDAO.getInternalId(name);
            // The map is keyed by person id; the member's set of entity ids must contain the
            // imported entity.
            assertThat(_entityMemberService.getEntityIdsByPersonIdAndMemberRoles(Set.of(member.getId()),
                    Set.of(EntityMemberRole.MEMBER)).get(member.getId())).contains(entityId);
            // the next person import subscribes the members to the entity
            rpc.call(ImportController.class, "importExternalPersons");
            // The passive subscriptions are keyed by entity id and must list the member.
            assertThat(_likeReadDataService.getSubscriptionsByEntityTypesAndPersonIds(Set.of(), Set.of(member.getId()),
                    SubscriptionType.PASSIVE).get(entityId)).contains(member.getId());
        } finally {
            // Entries are removed in reverse order of creation: group, entity, person.
            _ldapTemplate.unbind(groupDn);
            _ldapTemplate.unbind(entityDn);
            _ldapTemplate.unbind(personDn);
        }
    }

    @Test
    void groupsOfTheDirectoryBecomeUserGroups() throws Exception {
        final String uid = "grouped-" + UUID.randomUUID();
        final String personDn = "uid=" + uid + ",ou=people," + _ldapBase;
        bindPerson(personDn, uid, "Greta", "Group");
        final String name = "group-" + UUID.randomUUID();
        final String groupDn = bindGroup("ou=groups", name, personDn);
        try (TestSettings settings = new TestSettings(_context).set(IMPORT_ENABLED, "true")) {
            final GwtRpc rpc = admin();
            rpc.call(ImportController.class, "importExternalPersons");

            final ImportResult result = rpc.call(ImportController.class, "importExternalUserGroups");

            assertThat(result.getInsertedCount()).isGreaterThanOrEqualTo(1);
            // The id is expected to be the name-based UUID of the group name's UTF-8 bytes, so the
            // test computes it without a lookup.
            final UserGroupId groupId = new UserGroupId(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)));
            assertThat(_userGroupDAO.findUserGroup(groupId).getTenantId()).isEqualTo(_importTenantId);
            // the memberships go through Kafka (just.people.userGroupMembers), whose consumer may still join its group
            final DBPerson member = _personService.getPersonByEmail(uid + "@example.org");
            // Waits up to 60 s in 200 ms steps; the loop stops on membership or timeout and the
            // assertion below reports the outcome.
            final long end = System.currentTimeMillis() + 60_000;
            while (!_userGroupDAO.getUserGroupMembers(Set.of(groupId)).contains(member.getId())
                    && System.currentTimeMillis() < end) {
                Thread.sleep(200);
            }
            // containsExactly: the person is the group's only member.
            assertThat(_userGroupDAO.getUserGroupMembers(Set.of(groupId))).containsExactly(member.getId());
        } finally {
            _ldapTemplate.unbind(groupDn);
            _ldapTemplate.unbind(personDn);
        }
    }

    @Test
    void importThatIsSwitchedOffIsRefused() {
        try (TestSettings settings = new TestSettings(_context).set(IMPORT_ENABLED, "false")) {
            // With the switch off the call must fail with ImportFailedException raised through the
            // RPC.
            assertThatThrownBy(() -> admin().call(ImportController.class, "importExternalPersons"))
                    .isInstanceOf(ImportFailedException.class);
        }
    }

    @Test
    void otherUsersMayNotImport() {
        // A freshly created person without the SUPERADMIN role.
        final GwtRpc user = new GwtRpc(new TestBrowser(_port).loginAs(new TestPersons(_context).createPerson()));

        assertThatThrownBy(() -> user.call(ImportController.class, "importExternalPersons"))
                .isInstanceOf(PermissionDeniedException.class);
    }

    private ReleaseProcessStatus releaseStatus(final EntityId entityId) {
        // Maps the status of the newest version; get(entityId) expects the entity to have a
        // version.
        return ReleaseProcessStatus.fromStatusIfExists(
                _entityVersionService.getNewestVersion(Set.of(entityId)).get(entityId).getStatus());
    }

    /**
     * Each call creates a new super administrator and logs in a new browser.
     */
    private GwtRpc admin() {
        return new GwtRpc(adminBrowser());
    }

    private TestBrowser adminBrowser() {
        return browser(superAdmin());
    }

    private TestPerson superAdmin() {
        final TestPersons persons = new TestPersons(_context);
        // The super administrator is created in the import tenant.
        return persons.grantRoles(persons.createPerson(_importTenantId), "SUPERADMIN");
    }

    private TestBrowser browser(final TestPerson person) {
        return new TestBrowser(_port).loginAs(person);
    }

    private HttpResponse<String> uploadCsv(final TestBrowser browser, final String email) throws Exception {
        // Four columns, with the email used as externalId as well.
        return uploadCsvFile(browser, "externalId;email;firstname;lastname\r\n" + email + ";" + email + ";Carla;Comma\r\n");
    }

    private HttpResponse<String> uploadCsvFile(final TestBrowser browser, final String csv) throws Exception {
        // the installation provides the directory of the import file (the upload only writes the file)
        Files.createDirectories(Path.of(_csvFile).getParent());
        // This GET provides the XSRF-TOKEN cookie, whose value the upload POST sends back in the
        // X-XSRF-TOKEN header.
        browser.get("/resource/html");
        // A random boundary cannot occur in the CSV content.
        final String boundary = "----csv" + UUID.randomUUID();
        // Multipart body: boundary line, part headers, blank line, the CSV, then the closing
        // boundary ending in "--".
        final String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"persons.csv\"\r\n"
                + "Content-Type: text/csv\r\n\r\n" + csv + "\r\n--" + boundary + "--\r\n";
        return browser.withHeader("X-XSRF-TOKEN", browser.cookie("XSRF-TOKEN"))
                .send("POST", "/import/csv-upload", "multipart/form-data; boundary=" + boundary, body);
    }

    private void bindPerson(final String dn, final String uid, final String givenName, final String surname) {
        final DirContextAdapter entry = new DirContextAdapter(dn);
        entry.setAttributeValues("objectClass", new String[] { "top", "person", "organizationalPerson", "inetOrgPerson" });
        entry.setAttributeValue("uid", uid);
        entry.setAttributeValue("cn", givenName + " " + surname);
        entry.setAttributeValue("givenName", givenName);
        entry.setAttributeValue("sn", surname);
        entry.setAttributeValue("mail", uid + "@example.org");
        _ldapTemplate.bind(entry);
    }

    /** An entity of the directory: an organizational unit in ou=entities. */
    private String bindEntity(final String name) {
        // LdapNameBuilder adds the name as an RDN value, e.g. ou=Entity <uuid>,ou=entities,<base>,
        // with any special characters escaped.
        final String dn = LdapNameBuilder.newInstance("ou=entities," + _ldapBase).add("ou", name).build().toString();
        final DirContextAdapter entry = new DirContextAdapter(dn);
        entry.setAttributeValues("objectClass", new String[] { "top", "organizationalUnit" });
        entry.setAttributeValue("ou", name);
        _ldapTemplate.bind(entry);
        return dn;
    }

    private String bindGroup(final String parent, final String name, final String memberDn) {
        // The group's cn sits under the given parent, ou=entities for entity members or ou=groups
        // for user groups.
        final String dn = LdapNameBuilder.newInstance(parent + "," + _ldapBase).add("cn", name).build().toString();
        final DirContextAdapter entry = new DirContextAdapter(dn);
        entry.setAttributeValues("objectClass", new String[] { "top", "groupOfNames" });
        entry.setAttributeValue("cn", name);
        // groupOfNames requires a member, so the single member is set at bind time.
        entry.setAttributeValue("member", memberDn);
        _ldapTemplate.bind(entry);
        return dn;
    }

    /**
     * Makes the person the admin of the imported entities and the author and reviewer of their versions (the setting
     * import.entities.adminId of an installation) while the test runs.
     */
    private final class EntityAdmin implements AutoCloseable {

        /**
         * Both beans are fetched by name when EntityAdmin is built.
         */
        private final LDAPEntityImportServiceImpl _entityImport =
                _context.getBean("entityImportService", LDAPEntityImportServiceImpl.class);
        private final EntityRemovalServiceImpl _entityRemoval =
                _context.getBean("entityRemovalService", EntityRemovalServiceImpl.class);

        EntityAdmin(final TestPerson admin) {
            set(admin.getPersonId().getId());
        }

        /**
         * Writes the same person id into all five import and removal settings.
         */
        private void set(final long personId) {
            _entityImport.setDefaultAdminId(personId);
            _entityImport.setEntityVersionAuthor(personId);
            _entityImport.setReviewers(List.of(personId));
            _entityRemoval.setEntityVersionAuthor(personId);
            _entityRemoval.setReviewers(List.of(personId));
        }

        /**
         * close writes 0 into the same five settings, so they don't keep the test person after the
         * test.
         */
        @Override
        public void close() {
            set(0);
        }
    }
}
