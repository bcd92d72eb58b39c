/*
 * Exercises account self-service on the running server. The password is changed through GWT-RPC
 * calls to PersonController, including a wrong old password, a weak new password and a colleague
 * trying to change another person's password. The e-mail address is changed through the REST
 * profile API and confirmed with the link in the mail sent to the new address. Every outcome is
 * checked by logging in with a fresh TestBrowser, where 302 is the answer for valid credentials
 * and 401 for refused ones.
 */
package de.braretix.onx.person.presentation.server;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.ToroApplication;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.person.presentation.shared.PersonController;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestMails;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.net.URI;
import java.net.http.HttpResponse;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * A person changes the own password (account settings page, GWT-RPC) and the own e-mail address (profile
 * API), which takes effect with the link mailed to the new address.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class AccountSettingsTest {

    /**
     * Accepted by the server as a new password, as the first test shows, unlike "abc" below.
     */
    private static final String NEW_PASSWORD = "Another-Passw0rd-5678";

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Test
    void changedPasswordIsTheOneToLogInWith() throws Exception {
        final TestPerson person = new TestPersons(_context).createPerson();
        final TestBrowser browser = new TestBrowser(_port).loginAs(person);

        // Argument order is the new password first, then the current one.
        new GwtRpc(browser).call(PersonController.class, "updateOwnPassword", NEW_PASSWORD, person.getPassword());

        // A new TestBrowser carries no session, so these logins test only the stored credentials.
        assertThat(new TestBrowser(_port).login(person.getEmail(), person.getPassword()).statusCode()).isEqualTo(401);
        assertThat(new TestBrowser(_port).login(person.getEmail(), NEW_PASSWORD).statusCode()).isEqualTo(302);
    }

    @Test
    void passwordIsChangedOnlyWithTheOldOneAndOnlyToASecureOne() throws Exception {
        final TestPerson person = new TestPersons(_context).createPerson();
        final GwtRpc rpc = new GwtRpc(new TestBrowser(_port).loginAs(person));

        assertThrows(WrongPasswordException.class,
                () -> rpc.call(PersonController.class, "updateOwnPassword", NEW_PASSWORD, "wrong"));
        // The weak password is sent with the correct old one, so the ValidatableException comes
        // from the new value alone.
        assertThrows(ValidatableException.class,
                () -> rpc.call(PersonController.class, "updateOwnPassword", "abc", person.getPassword()));
        // After both failed attempts the original password still logs in.
        assertThat(new TestBrowser(_port).login(person.getEmail(), person.getPassword()).statusCode()).isEqualTo(302);
    }

    @Test
    void passwordOfAnotherPersonIsNotChangedByAColleague() throws Exception {
        final TestPersons persons = new TestPersons(_context);
        final TestPerson person = persons.createPerson();
        final TestPerson colleague = persons.createPerson(person.getTenantId());
        // The colleague is in the same tenant, so the PermissionDeniedException is not caused by a
        // tenant boundary.
        final GwtRpc rpc = new GwtRpc(new TestBrowser(_port).loginAs(colleague));

        assertThrows(PermissionDeniedException.class,
                () -> rpc.call(PersonController.class, "updatePasswordForDifferentUser", person.getPersonId(), NEW_PASSWORD));
        assertThat(new TestBrowser(_port).login(person.getEmail(), person.getPassword()).statusCode()).isEqualTo(302);
    }

    @Test
    void changedEmailAddressTakesEffectWithTheMailedLink() {
        final TestPerson person = new TestPersons(_context).createPerson();
        final TestBrowser browser = new TestBrowser(_port).loginAs(person);
        final String newEmail = "changed-" + UUID.randomUUID().toString().substring(0, 8) + "@example.org";

        final HttpResponse<String> change = browser.json("PUT",
                "/profile/account/api/v1/" + person.getProfileId().asString() + "/settings/email",
                "{\"newEmailAddress\":\"" + newEmail + "\",\"password\":\"" + person.getPassword() + "\"}");
        assertThat(change.statusCode()).isEqualTo(200);
        // The change waits for confirmation: the new address cannot log in yet.
        assertThat(new TestBrowser(_port).login(newEmail, person.getPassword()).statusCode()).isEqualTo(401);

        // Waits for a mail to the new address whose text holds a /newMail/ link and takes that
        // link.
        final String link = TestMails.await(newEmail, m -> m.getText().contains("/newMail/")).link("/newMail/");
        // The mailed link is absolute; only its path is requested, with TestBrowser.CONTEXT_PATH
        // cut off the front, as the other calls pass paths without it.
        final HttpResponse<String> confirm = new TestBrowser(_port).get(URI.create(link).getPath()
                .substring(TestBrowser.CONTEXT_PATH.length()));

        // Confirmation answers with a redirect, so success is read from the Location header.
        assertThat(confirm.headers().firstValue("Location")).hasValueSatisfying(l -> assertThat(l).endsWith("/login/newMail/success"));
        assertThat(new TestBrowser(_port).login(newEmail, person.getPassword()).statusCode()).isEqualTo(302);
        // Once the new address is confirmed, the old one no longer logs in.
        assertThat(new TestBrowser(_port).login(person.getEmail(), person.getPassword()).statusCode()).isEqualTo(401);
    }

    @Test
    void forgedConfirmationLinkChangesNoAddress() {
        // A token the server never issued; the redirect must lead to the failure page.
        final HttpResponse<String> confirm = new TestBrowser(_port).get("/newMail/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");

        assertThat(confirm.headers().firstValue("Location")).hasValueSatisfying(l -> assertThat(l).endsWith("/login/newMail/failure"));
    }
}
