package de.braretix.onx.license.presentation.shared.impl;

import static org.assertj.core.api.Assertions.assertThat;

import com.ellebex.toro.admin.presentation.client.AdminController;

import de.braretix.ToroApplication;
import de.braretix.onx.license.presentation.shared.LicenseController;
import de.braretix.onx.license.shared.model.LicenseClientModel;
import de.braretix.onx.license.shared.model.LicenseInfo;
import de.braretix.onx.license.shared.model.LicenseProblem;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * The installation has no licence file, and the licence check stays in force: the client start learns that the
 * licence could not be loaded (it shows its warning banner for that), the administrators' licence popup shows no
 * licensed domains and no user licences, the internal problem list is empty.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class LicenseControllerImplTest {

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Test
    void clientStartLearnsThatTheLicenceCouldNotBeLoaded() throws Exception {
        final TestPerson person = new TestPersons(_context).createPerson();

        final LicenseClientModel licence = new GwtRpc(new TestBrowser(_port).loginAs(person))
                .call(LicenseController.class, "checkAndLoadLicense");

        // The only problem reported is that the licence could not be loaded or verified.
        assertThat(licence.getProblems()).containsExactly(LicenseProblem.COULD_NOT_LOAD_OR_VERIFY);
        // Null, not an empty list.
        assertThat(licence.getDomains()).isNull();
    }

    @Test
    void licencePopupOfTheAdministratorsShowsNoLicence() throws Exception {
        final TestPersons persons = new TestPersons(_context);
        // A super administrator, since the licence popup belongs to the administrators.
        final TestPerson admin = persons.grantRoles(persons.createPerson(), "SUPERADMIN");

        final LicenseInfo info = new GwtRpc(new TestBrowser(_port).loginAs(admin)).call(AdminController.class,
                "getLicenseInfo");

        assertThat(info.getDomains()).isNull();
        assertThat(info.getExpiry()).isNull();
        // Zero user licences without a licence file.
        assertThat(info.getMaxUserLicense()).isZero();
    }

    /**
     * No login: the internal list is fetched without a session.
     */
    @Test
    void internalProblemListHasNoTextForAMissingLicence() {
        // LicenseServiceImpl.testLicense describes too many users, expiry and domain only
        assertThat(new TestBrowser(_port).get("/internal/license-problems").body()).isEqualTo("[]");
    }
}
