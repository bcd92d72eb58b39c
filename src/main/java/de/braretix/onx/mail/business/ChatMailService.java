/*
 * Contract for mailing one person a summary of several chats that have unread messages.
 */
package de.braretix.onx.mail.business;

import de.braretix.onx.mail.business.model.ChatInfo;
import de.braretix.onx.person.model.DBPerson;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Mails a person about unread chat messages.
 */
@ParametersAreNonnullByDefault
public interface ChatMailService {

    void sendChatMail(List<ChatInfo> chats, DBPerson receiver);
}
