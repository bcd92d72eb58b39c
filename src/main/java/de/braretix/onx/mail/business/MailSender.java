package de.braretix.onx.mail.business;

import de.braretix.mail.RenderedEmail;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Sends mails over SMTP; every method returns false if sending failed (the error is logged) and
 * true if the mail was sent or mails are switched off.
 */
@ParametersAreNonnullByDefault
public interface MailSender {

    boolean sendMail(MailMessageBean message);

    boolean sendMixedMail(MailHtmlMessageBean message);

    /**
     * @param oneClickUnsubscribeUrl URL for the List-Unsubscribe header, null for none
     */
    boolean sendMail(String recipientsAddress, String subject, RenderedEmail renderedEmail,
            @Nullable String oneClickUnsubscribeUrl);
}
