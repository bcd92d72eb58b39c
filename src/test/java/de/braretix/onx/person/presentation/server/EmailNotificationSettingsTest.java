/*
 * Covers two ways to turn off notification e-mails. One is the settings GWT-RPC calls, read back
 * with getEmailNotificationSettings. The other is the one-click unsubscribe endpoint, which needs
 * no login; the test builds a real token with MailServiceImpl and also a forged one. The result
 * shows in the unreadNotificationEmailEnabled flag of the person's REST settings, fetched by
 * settingsOf. A last test checks that the unsubscribe page for subscription mails answers a bad
 * token with an HTML page.
 */
package de.braretix.onx.person.presentation.server;

import static org.assertj.core.api.Assertions.assertThat;

import de.braretix.ToroApplication;
import de.braretix.onx.mail.business.freemarker.MailServiceImpl;
import de.braretix.onx.person.presentation.shared.PersonController;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.EmailNotificationSettingsBean;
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
 * A person switches the e-mail notifications off on the account settings page (GWT-RPC), or with the
 * one-click unsubscribe link of a notification mail.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class EmailNotificationSettingsTest {

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Autowired
    private MailServiceImpl _mailService;

    @Test
    void personSwitchesNotificationMailsOff() throws Exception {
        final TestPerson person = new TestPersons(_context).createPerson();
        final GwtRpc rpc = new GwtRpc(new TestBrowser(_port).loginAs(person));
        final EmailNotificationSettingsBean before =
                rpc.call(PersonController.class, "getEmailNotificationSettings", person.getPersonId());
        // A new person starts with these mails on, so the later false shows a real change.
        assertThat(before.isEmailNotificationConcernMe()).isTrue();

        // The new bean carries the notification flag false and the chat setting as read before, so
        // only the notification switch changes.
        rpc.call(PersonController.class, "updateEmailNotificationSettings", new EmailNotificationSettingsBean(
                new DBEmailNotificationSettings(person.getPersonId(), false), before.isChatEmailNotificationEnabled()));

        final EmailNotificationSettingsBean after =
                rpc.call(PersonController.class, "getEmailNotificationSettings", person.getPersonId());
        assertThat(after.isEmailNotificationConcernMe()).isFalse();
    }

    @Test
    void oneClickUnsubscribeLinkSwitchesNotificationMailsOff() {
        final TestPerson person = new TestPersons(_context).createPerson();
        // The token is created directly by the mail service, bound to the person's address and the
        // NOTIFICATIONS type.
        final String token = _mailService.createOneClickUnsubscribeToken(person.getEmail(),
                MailServiceImpl.MailNotificationType.NOTIFICATIONS);

        // Sent without logging in; the token in the path is all that identifies the person.
        final HttpResponse<String> unsubscribe = new TestBrowser(_port)
                .send("POST", "/api/v1/account/unauthorized/oneclickunsubscribe/" + token, null, null);

        assertThat(unsubscribe.statusCode()).isEqualTo(200);
        // The flag is checked in the raw JSON text, so its exact spelling and spacing matter.
        assertThat(settingsOf(person).body()).contains("\"unreadNotificationEmailEnabled\":false");
    }

    @Test
    void forgedUnsubscribeLinkChangesNothing() {
        final TestPerson person = new TestPersons(_context).createPerson();
        final String token = _mailService.createOneClickUnsubscribeToken(person.getEmail(),
                MailServiceImpl.MailNotificationType.NOTIFICATIONS);
        // Replaces the last two characters with different ones, so the forged token always
        // differs: an ending "xyAA" becomes "xyBB", and an ending "Qw" becomes "AA".
        final String forged = token.substring(0, token.length() - 2) + (token.endsWith("AA") ? "BB" : "AA");

        // The response is ignored; only the stored setting counts.
        new TestBrowser(_port).send("POST", "/api/v1/account/unauthorized/oneclickunsubscribe/" + forged, null, null);

        assertThat(settingsOf(person).body()).contains("\"unreadNotificationEmailEnabled\":true");
    }

    @Test
    void unsubscribePageOfSubscriptionMailsTellsOfABrokenLink() {
        // A token that was never issued still gets status 200 and an HTML page, not an error
        // status.
        final HttpResponse<String> page = new TestBrowser(_port).get("/resource/unsubscribe?token=no-such-token");

        assertThat(page.statusCode()).isEqualTo(200);
        assertThat(page.body()).contains("<html");
    }

    /**
     * Logs in again in a new browser and reads the person's REST settings.
     */
    private HttpResponse<String> settingsOf(final TestPerson person) {
        return new TestBrowser(_port).loginAs(person)
                .get("/profile/account/api/v1/" + person.getProfileId().asString() + "/settings");
    }
}
