/*
 * Tests a person's own settings on the running server. The power bar switch and the multi-wiki
 * role are set with GWT-RPC calls and read back, the role through the session info from
 * checkForSession. The raw key-value settings are written and read through the person REST API,
 * which refuses unknown keys and another person's settings. The language set in the profile menu
 * is read back through PersonService.
 */
package de.braretix.onx.person.presentation.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.ellebex.toro.account.presentation.client.LoginController;
import com.ellebex.toro.account.shared.model.LoginInfoBean;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.ToroApplication;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.presentation.shared.PersonSettingsController;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * Personal settings: the power bar switch and the role to view multi-wikis as (client, GWT-RPC), the raw
 * settings of the person API and the language chosen in the profile menu.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class PersonSettingsTest {

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Autowired
    private PersonService _personService;

    @Test
    void powerBarSwitchIsStoredForThePerson() throws Exception {
        final TestPerson person = new TestPersons(_context).createPerson();
        final TestBrowser browser = new TestBrowser(_port).loginAs(person);

        new GwtRpc(browser).call(PersonSettingsController.class, "setPowerBarSetting", true);

        // The stored value is a string, so the JSON shows "true" in quotes.
        assertThat(browser.get(settingsOf(person)).body()).contains("\"POWER_BAR\":\"true\"");
    }

    @Test
    void roleToViewMultiWikisIsKeptWhileTheRoleExists() throws Exception {
        final TestPerson person = new TestPersons(_context).createPerson();
        final GwtRpc rpc = new GwtRpc(new TestBrowser(_port).loginAs(person));

        // SUPERADMIN is accepted and comes back unchanged in the session info.
        rpc.call(PersonSettingsController.class, "setRoleToViewMultiWiki", "SUPERADMIN");
        assertThat(((LoginInfoBean) rpc.call(LoginController.class, "checkForSession")).getPersonSettings()
                .getRoleToViewMultiWiki()).isEqualTo("SUPERADMIN");

        // An unknown role name does not keep the old value; it is read back as null.
        rpc.call(PersonSettingsController.class, "setRoleToViewMultiWiki", "NO_SUCH_ROLE");
        assertThat(((LoginInfoBean) rpc.call(LoginController.class, "checkForSession")).getPersonSettings()
                .getRoleToViewMultiWiki()).isNull();
    }

    @Test
    void rawSettingsTakeKnownKeysOfTheOwnPersonOnly() {
        final TestPersons persons = new TestPersons(_context);
        final TestPerson person = persons.createPerson();
        final TestPerson colleague = persons.createPerson(person.getTenantId());
        final TestBrowser browser = new TestBrowser(_port).loginAs(person);

        // The PUT answers with the stored settings, here only the one key that was sent.
        final HttpResponse<String> stored = browser.json("PUT", settingsOf(person), "{\"LAST_USED_APP\":\"news\"}");
        assertThat(stored.statusCode()).isEqualTo(200);
        assertThat(stored.body()).isEqualTo("{\"LAST_USED_APP\":\"news\"}");

        // Unknown keys are refused with 400.
        assertThat(browser.json("PUT", settingsOf(person), "{\"NO_SUCH_SETTING\":\"x\"}").statusCode()).isEqualTo(400);
        // A colleague of the same tenant is still another person, so both reading and writing that
        // colleague's settings give 403.
        assertThat(browser.get(settingsOf(colleague)).statusCode()).isEqualTo(403);
        assertThat(browser.json("PUT", settingsOf(colleague), "{\"LAST_USED_APP\":\"news\"}").statusCode()).isEqualTo(403);
    }

    @Test
    void languageChosenInTheProfileMenuIsThePersonsLanguage() {
        final TestPerson person = new TestPersons(_context).createPerson();
        final TestBrowser browser = new TestBrowser(_port).loginAs(person);

        // The language code is part of the path; nothing else is sent.
        assertThat(browser.send("PUT", "/profile/api/v1/language/en", null, null).statusCode()).isEqualTo(200);
        assertThat(_personService.getPersonById(person.getPersonId()).getLanguageId()).isEqualTo("en");

        // a language the platform does not offer gives the default language
        browser.send("PUT", "/profile/api/v1/language/xx", null, null);
        // Compared with the configured default from Settings rather than a fixed code, so the
        // check holds whatever that default is.
        assertThat(_personService.getPersonById(person.getPersonId()).getLanguageId())
                .isEqualTo(_context.getBean(Settings.class).defaultLanguage());
    }

    /**
     * Path of the person REST settings, built from the profile id.
     */
    private static String settingsOf(final TestPerson person) {
        return "/api/v1/person/" + person.getProfileId().asString() + "/settings";
    }
}
