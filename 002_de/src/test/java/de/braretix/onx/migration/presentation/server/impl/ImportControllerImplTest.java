package de.braretix.onx.migration.presentation.server.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.ToroApplication;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.presentation.shared.ImportController;
import de.braretix.onx.migration.presentation.shared.model.ImportFailedException;
import de.braretix.onx.migration.shared.model.ImportResult;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;
import de.braretix.test.TestSettings;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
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
 * Job 46: a super administrator imports the users of the directory (LDAP, ou=people) and of an uploaded CSV file into
 * the import tenant; an import that is not switched on or not allowed does nothing.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class ImportControllerImplTest {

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

    @Value("${ldap.base}")
    private String _ldapBase;

    @Value("${import.tenantId}")
    private String _importTenant;

    @Value("${import.csv.file}")
    private String _csvFile;

    private TenantId _importTenantId;

    @BeforeEach
    void importTenantExists() {
        _importTenantId = new TenantId(UUID.fromString(_importTenant));
        if (_tenantService.getTenantById(_importTenantId).isEmpty()) {
            _tenantService.createOrUpdateTenant(_importTenantId, "Imported users", null, null);
        }
    }

    @Test
    void usersOfTheDirectoryAreImported() throws Exception {
        final String uid = "imp-" + UUID.randomUUID();
        final String dn = "uid=" + uid + ",ou=people," + _ldapBase;
        bindPerson(dn, uid, "Ida", "Import");
        try (TestSettings settings = new TestSettings(_context).set(IMPORT_ENABLED, "true")) {
            final ImportResult result = admin().call(ImportController.class, "importExternalPersons");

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
        // the installation provides the directory of the import file (the upload only writes the file)
        Files.createDirectories(Path.of(_csvFile).getParent());
        final String email = "csv-" + UUID.randomUUID() + "@example.org";
        try (TestSettings settings = new TestSettings(_context).set(IMPORT_ENABLED, "true")) {
            final TestBrowser browser = adminBrowser();
            browser.get("/resource/html");
            final String boundary = "----csv" + UUID.randomUUID();
            final String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"persons.csv\"\r\n"
                    + "Content-Type: text/csv\r\n\r\nexternalId;email;firstname;lastname\r\n" + email + ";" + email
                    + ";Carla;Comma\r\n\r\n--" + boundary + "--\r\n";

            final HttpResponse<String> upload = browser.withHeader("X-XSRF-TOKEN", browser.cookie("XSRF-TOKEN"))
                    .send("POST", "/import/csv-upload", "multipart/form-data; boundary=" + boundary, body);

            assertThat(upload.statusCode()).as(upload.body()).isEqualTo(200);
            assertThat(upload.body()).contains("\"status\":\"ok\"");
            final DBPerson imported = _personService.getPersonByEmail(email);
            assertThat(imported.getFirstName()).isEqualTo("Carla");
            assertThat(imported.getTenantId()).isEqualTo(_importTenantId);
        }
    }

    @Test
    void importThatIsSwitchedOffIsRefused() {
        try (TestSettings settings = new TestSettings(_context).set(IMPORT_ENABLED, "false")) {
            assertThatThrownBy(() -> admin().call(ImportController.class, "importExternalPersons"))
                    .isInstanceOf(ImportFailedException.class);
        }
    }

    @Test
    void otherUsersMayNotImport() {
        final GwtRpc user = new GwtRpc(new TestBrowser(_port).loginAs(new TestPersons(_context).createPerson()));

        assertThatThrownBy(() -> user.call(ImportController.class, "importExternalPersons"))
                .isInstanceOf(PermissionDeniedException.class);
    }

    private GwtRpc admin() {
        return new GwtRpc(adminBrowser());
    }

    private TestBrowser adminBrowser() {
        final TestPersons persons = new TestPersons(_context);
        final TestPerson admin = persons.grantRoles(persons.createPerson(), "SUPERADMIN");
        return new TestBrowser(_port).loginAs(admin);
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
}
