package de.braretix.onx.mail.business;

import de.braretix.onx.mail.business.freemarker.MailServiceImpl;
import de.braretix.onx.mail.business.model.MailReceiver;
import de.braretix.onx.mail.business.model.NotificationListMailModel;
import de.braretix.onx.mail.business.model.ProfileDataMailModel;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.data.util.Pair;

/**
 * Renders HTML mails from templates and sends them.
 */
@ParametersAreNonnullByDefault
public interface MailService {

    /**
     * Sends the list of notifications (template "notification_list"), with a one-click unsubscribe
     * link for notification mails.
     */
    void sendEmail(NotificationListMailModel model);

    /**
     * Sends the changed profile data to the configured recipient (template "profile_data").
     */
    void sendProfileData(ProfileDataMailModel model);

    /**
     * Renders the templates "&lt;templateName&gt;.html" and "&lt;templateName&gt;.txt" with the model
     * (plus "receiver", "header", "footer" and "theme") and sends the mail.
     *
     * @param unsubscribeType the kind of mails a one-click unsubscribe link turns off, null for none
     * @return false if the mail could not be rendered or sent
     */
    boolean sendTemplateMail(String templateName, Map<String, ?> model, MailReceiver receiver, String subject,
            @Nullable MailServiceImpl.MailNotificationType unsubscribeType);

    /**
     * The address and kind of mails of a one-click unsubscribe token; null if the token is not
     * valid.
     */
    @CheckForNull
    Pair<String, MailServiceImpl.MailNotificationType> decodeOneClickUnsubscribeToken(String token);
}
