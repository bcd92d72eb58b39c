package de.braretix.onx.mail.business;

import de.braretix.onx.person.model.DBPerson;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Renders template mails and sends them.
 */
@ParametersAreNonnullByDefault
public interface MailManager {

    /**
     * @throws SendMailException if the mail could not be rendered or sent to some recipients (the
     *             others got it)
     */
    void sendMail(EMailTemplate email) throws SendMailException;

    /**
     * @throws SendMailException if the mail could not be rendered or sent to some recipients (the
     *             others got it)
     */
    void sendMail(MultipartEMailTemplate email) throws SendMailException;

    /**
     * Sends an already rendered text mail to the person; failures are logged.
     */
    void sendMail(DBPerson recipient, String subject, String text, MailType mailType);
}
