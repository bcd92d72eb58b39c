/*
 * Each test starts the whole application on a random port and drives the /config pages through a
 * TestBrowser. The field names on those pages are generated ids of the form c followed by digits,
 * so the helpers find them in the HTML with regular expressions: the login inputs, the submit id
 * and the text field that follows a setting's path. Whether a setting was stored is then checked
 * through the injected Settings bean rather than by reading the page again.
 */
package com.ellebex.toro.admin.presentation;

import static org.assertj.core.api.Assertions.assertThat;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.ToroApplication;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;
import de.braretix.test.TestSettings;

import java.net.http.HttpResponse;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * A super administrator logs in to the back office /config, sees the platform settings and changes one; the
 * form posts as multipart/form-data, as the browser sends it.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class AdminServletTest {

    /**
     * The setting's path as the page shows it; it is used to find the field and to reset the
     * value.
     */
    private static final String SETTING = "Settings/Migration/Import/failed import result recipient";

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Autowired
    private Settings _settings;

    @Test
    void superAdminChangesASetting() {
        final TestPersons persons = new TestPersons(_context);
        final TestPerson admin = persons.grantRoles(persons.createPerson(), "SUPERADMIN");
        // A random address ensures the final assertion cannot pass because of a value left over
        // from an earlier run.
        final String recipient = "imports-" + UUID.randomUUID() + "@example.org";
        // The setting is cleared first, and the resource is closed when the block ends, even after
        // a failed assertion.
        try (TestSettings restore = new TestSettings(_context).set(SETTING, null)) {
            final TestBrowser browser = new TestBrowser(_port);
            final String settingsPage = login(browser, admin);
            assertThat(settingsPage).contains(SETTING, "Settings/Data Retention/Delete task cron expression");

            // Only the one setting's field and the form's submit id are posted.
            final String saved = multipart(browser, Map.of(fieldOf(settingsPage, SETTING), recipient,
                    "wings_form", submitOf(settingsPage))).body();

            assertThat(saved).contains("1 settings saved.");
            assertThat(_settings.getFailedImportResultRecipient()).isEqualTo(recipient);
        }
    }

    @Test
    void invalidValueIsNotSaved() {
        final TestPersons persons = new TestPersons(_context);
        final TestPerson admin = persons.grantRoles(persons.createPerson(), "SUPERADMIN");
        final String path = "Settings/Data Retention/minimum time";
        // The stored value is read first, so the test can show that the rejected input did not
        // overwrite it.
        final int before = _settings.getDataRetentionMinimumTime();
        final TestBrowser browser = new TestBrowser(_port);
        final String settingsPage = login(browser, admin);

        final String answer = multipart(browser, Map.of(fieldOf(settingsPage, path), "not a number",
                "wings_form", submitOf(settingsPage))).body();

        // The page names the offending path followed by a colon and shows no saved count.
        assertThat(answer).contains(path + ":").doesNotContain("settings saved");
        assertThat(_settings.getDataRetentionMinimumTime()).isEqualTo(before);
    }

    @Test
    void personWithoutTheRightDoesNotGetIn() {
        final TestPerson user = new TestPersons(_context).createPerson();
        final TestBrowser browser = new TestBrowser(_port);

        final String page = login(browser, user);

        // A person without the SUPERADMIN role gets the login error and none of the setting paths.
        assertThat(page).contains("Login failed").doesNotContain("Settings/");
    }

    /** Opens /config and posts the login form; answers the page after the login. */
    private static String login(final TestBrowser browser, final TestPerson person) {
        final String loginPage = browser.get("/config/").body();
        // The first two c-numbered inputs of the login page are taken as the user name field and
        // the password field, in that order.
        final Matcher inputs = Pattern.compile("name=\"(c\\d+)\"").matcher(loginPage);
        assertThat(inputs.find()).isTrue();
        final String username = inputs.group(1);
        assertThat(inputs.find()).isTrue();
        final String password = inputs.group(1);
        return browser.form("POST", "/config/", Map.of(username, person.getEmail(), password, person.getPassword(),
                "wings_form", submitOf(loginPage))).body();
    }

    private static String submitOf(final String page) {
        // The submit id is the value of the hidden wings_form input; without it the posted form is
        // not handled as a submission.
        final Matcher submit = Pattern.compile("name=\"wings_form\" value=\"(c\\d+)\"").matcher(page);
        assertThat(submit.find()).isTrue();
        return submit.group(1);
    }

    /** The name of the text field of the setting: the first input after the setting's path. */
    private static String fieldOf(final String page, final String path) {
        // The path is quoted so its slashes and spaces match literally; DOTALL lets .*? cross line
        // breaks, and laziness picks the nearest text input after the label.
        final Matcher field = Pattern.compile(Pattern.quote(">" + path + "<") + ".*?<input type=\"text\" name=\"(c\\d+)\"",
                Pattern.DOTALL).matcher(page);
        assertThat(field.find()).as(path).isTrue();
        return field.group(1);
    }

    private static HttpResponse<String> multipart(final TestBrowser browser, final Map<String, String> fields) {
        // A random boundary cannot appear by chance inside any of the posted values.
        final String boundary = "----form" + UUID.randomUUID();
        final StringBuilder body = new StringBuilder();
        // For {c12: x} with boundary B each part is "--B", then the Content-Disposition line, then
        // an empty line, then x, every line ending in CRLF; Map.of gives no fixed order of parts.
        fields.forEach((name, value) -> body.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n\r\n")
                .append(value).append("\r\n"));
        // The closing delimiter ends in an extra "--", which marks the end of the multipart body.
        body.append("--").append(boundary).append("--\r\n");
        return browser.send("POST", "/config/", "multipart/form-data; boundary=" + boundary, body.toString());
    }
}
