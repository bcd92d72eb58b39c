/*
 * Posts a map from person id to that person's unread chats to the internal chat-mail endpoint,
 * then waits for the mail that person receives and checks that it lists the chat with its unread
 * count, last author and last text.
 */
package de.braretix.onx.rest.business;

import static org.assertj.core.api.Assertions.assertThat;

import de.braretix.ToroApplication;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestMails;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * The chat service hands the program the unread chats of its users; each user gets one mail listing them.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class ChatMailControllerTest {

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    @Test
    void receiverGetsAMailWithTheUnreadChats() {
        final TestPerson person = new TestPersons(_context).createPerson();
        // A random suffix makes the title unique, so the mail search below matches only the mail
        // from this run even if earlier runs left mails in the same box.
        final String title = "Project chat " + UUID.randomUUID();

        // The JSON body is keyed by person id. The second key is no person id, yet the call must
        // still answer 200, so an entry that names no person does not fail the whole request.
        final int status = new TestBrowser(_port).json("POST", "/rest/internal/chat/mail", "{\""
                + person.getPersonId().getId() + "\":[{\"chatId\":\"chat-1\",\"title\":\"" + title
                + "\",\"unreadMessageCount\":3,\"lastMessageAuthor\":\"Bob\",\"lastMessageText\":\"See you\"}],"
                + "\"not-a-person\":[{\"chatId\":\"chat-2\",\"title\":\"ignored\",\"unreadMessageCount\":1}]}").statusCode();

        assertThat(status).isEqualTo(200);
        // Waits for a mail to the person's address whose text holds the unique title. The unread
        // count is expected to show as "(3)".
        final TestMails.Mail mail = TestMails.await(person.getEmail(), m -> m.getText().contains(title));
        assertThat(mail.getText()).contains("(3)", "Bob", "See you");
    }
}
