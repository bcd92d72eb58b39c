/*
 * Sends plain-text mails, text/HTML alternative mails, and rendered mails with inline attachments
 * over SMTP through JavaMail, using connection settings injected from Spring properties. Each
 * public send method first checks the email switch in Settings and returns true without sending
 * when mail is disabled. Otherwise it builds the message through createMessage (new session,
 * sender, recipient, escaped subject, sent date), fills in the body, and passes it to
 * addHeadersAndSend, which checks the switch again and calls Transport.send. A MessagingException
 * or RuntimeException is logged and reported as false, never rethrown.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;

import de.braretix.mail.EmailAttachment;
import de.braretix.mail.RenderedEmail;
import de.braretix.onx.mail.business.MailHtmlMessageBean;
import de.braretix.onx.mail.business.MailMessageBean;
import de.braretix.onx.mail.business.MailSender;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service( "mailSender" )
public class MailSenderImpl implements MailSender
{
    private static final Logger LOG = LoggerFactory.getLogger( MailSenderImpl.class );
    /**
     * Value in milliseconds, 60 seconds, used for the SMTP connect, read and write timeouts in
     * createSession.
     */
    private static final String TIMEOUT = "60000";

    private final Settings _settings;

    /**
     * When not blank, this address replaces the real recipient of every mail, and the real
     * recipient moves into the subject. A blank value means normal delivery.
     */
    @Nonnull
    private final String _overrideRecipient;

    @Nonnull
    private final String _smtpHost;

    private final int _smtpPort;

    /**
     * A non-blank username turns on SMTP authentication in createSession. The empty default leaves
     * it off.
     */
    @Nonnull
    private final String _smtpUsername;

    @Nonnull
    private final String _smtpPassword;

    @Nonnull
    private final String _smtpSender;

    private final boolean _smtpTls;

    /**
     * Used as the part after "@" in the Message-ID that MimeMessageWithMessageId generates.
     */
    @Nonnull
    private final String _domain;

    @Autowired
    public MailSenderImpl( final Settings settings,
        @Value( "${smtp.override.recipient}" ) final String overrideRecipient,
        @Value( "${smtp.host:localhost}" ) final String smtpHost,
        @Value( "${smtp.port:2500}" ) final int smtpPort,
        @Value( "${smtp.username:}" ) final String smtpUsername,
        @Value( "${smtp.password:}" ) final String smtpPassword,
        @Value( "${smtp.sender:Mail Service <no-reply@mailer.example>}" ) final String smtpSender,
        @Value( "${smtp.tls:true}" ) final boolean smtpTls,
        @Nonnull @Value( "${domain}" ) final String domain )
    {
        _settings = settings;

        _overrideRecipient = overrideRecipient;
        _smtpHost = smtpHost;
        _smtpPort = smtpPort;
        _smtpUsername = smtpUsername;
        _smtpPassword = smtpPassword;
        _smtpSender = smtpSender;
        _smtpTls = smtpTls;
        _domain = domain;
    }

    @Override
    public boolean sendMail( final MailMessageBean message )
    {
        // A skipped mail counts as a success, so callers cannot tell disabled sending from real
        // delivery.
        if( !_settings.isEmailEnabled() )
        {
            LOG.debug( "Emails are disabled. Skip sending email '{}' to {}", message.getSubject(),
                message.getRecipient() );
            return true;
        }
        final String recipientsAddress = message.getRecipient();
        final String text = message.getText();
        try
        {
            final MimeMessageWithMessageId msg = createMessage( recipientsAddress, message.getSubject() );

            // Setting plain text with an explicit charset makes the whole body a single text/plain
            // part.
            msg.setText( text, Charsets.UTF_8.name() );

            addHeadersAndSend( msg );

            return true;
        }

        catch( MessagingException | RuntimeException e )
        {
            // This method puts the full body into the error entry itself; the other send methods
            // log bodies only at debug level.
            LOG.error( "Fehler beim Senden der Mail an [" + recipientsAddress + "]\n" + "Nachricht:\n" + "[" + text
                       + "]", e );
            return false;
        }

    }

    @Override
    public boolean sendMixedMail( final MailHtmlMessageBean msg )
    {
        if( !_settings.isEmailEnabled() )
        {
            LOG.debug( "Emails are disabled. Skip sending email '{}' to {}", msg.getSubject(), msg.getRecipient() );
            return true;
        }
        final String recipientsAddress = msg.getRecipient();

        final String text = msg.getText();
        final String html = msg.getHtml();

        try
        {
            final Message message = createMessage( recipientsAddress, msg.getSubject() );

            // In multipart/alternative, mail clients prefer the last part they can render, so the
            // HTML part must be added after the text part.
            final MimeMultipart content = new MimeMultipart( "alternative" );
            final MimeBodyPart textPart = new MimeBodyPart();
            final MimeBodyPart htmlPart = new MimeBodyPart();

            textPart.setText( text, Charsets.UTF_8.name() );
            htmlPart.setContent( html, "text/html; charset=\"UTF-8\"" );

            content.addBodyPart( textPart );
            content.addBodyPart( htmlPart );

            message.setContent( content );

            addHeadersAndSend( message );

            return true;
        }

        catch( MessagingException | RuntimeException e )
        {
            LOG.error( "Error sending mail to [" + recipientsAddress + "]", e );
            LOG.debug( text );
            LOG.debug( html );

            return false;
        }
    }

    @Nonnull
    private MimeMessageWithMessageId createMessage( final String recipientsAddress, final String subject )
        throws MessagingException
    {
        // Each message gets a fresh Session built from the fields fixed at construction.
        final Session session = createSession();

        final MimeMessageWithMessageId message = new MimeMessageWithMessageId( session, _domain );

        message.setFrom( new InternetAddress( _smtpSender ) );

        // With strict parsing off, the address string may hold a comma-separated list, and every
        // entry becomes a TO recipient.
        message.setRecipients( Message.RecipientType.TO,
            InternetAddress.parse( StringUtils.isBlank( _overrideRecipient ) ? recipientsAddress : _overrideRecipient, false ) );

        // With an override set, recipient "a" and subject "Hello" produce the subject "a#Hello".
        // The UTF-8 charset lets non-ASCII subjects be header-encoded.
        message.setSubject( escapeSubject( StringUtils.isBlank( _overrideRecipient ) ? subject : recipientsAddress + "#" + subject ),
            "UTF-8" );

        message.setSentDate( new Date() );
        return message;
    }

    @Nonnull
    private Session createSession()
    {
        final Properties properties = new Properties();
        properties.put( "mail.smtp.starttls.enable", String.valueOf( _smtpTls ) );
        properties.put( "mail.smtp.host", _smtpHost );
        properties.put( "mail.smtp.port", _smtpPort );
        // The authenticator is attached to every session, but login is requested only when a
        // username is configured.
        properties.put( "mail.smtp.auth", String.valueOf( StringUtils.isNotBlank( _smtpUsername ) ) );
        properties.put( "mail.smtp.timeout", TIMEOUT );
        properties.put( "mail.smtp.connectiontimeout", TIMEOUT );
        properties.put( "mail.smtp.writetimeout", TIMEOUT );

        // getInstance creates a new, unshared session on each call, unlike the default session.
        return Session.getInstance( properties, new MailAuthenticator() );
    }

    /**
     * Ensures that an email subject does not span multiple lines.
     *
     * @return {@code subject} with whitespaces replaced and trimmed;
     *         an empty string if {@code subject} is {@code null}
     */
    @Nonnull
    @VisibleForTesting
    static String escapeSubject( @Nullable final String subject )
    {
        if( subject == null )
        {
            return "";
        }
        // For example, "Line one\n\tline two " becomes "Line one line two". Any run of whitespace,
        // including line breaks, collapses to one space.
        return subject.replaceAll( "\\s+", " " ).trim();
    }

    /**
     * This inner class is non-static so it can read the outer credentials. It captures them once,
     * when each session's authenticator is created.
     */
    private final class MailAuthenticator extends Authenticator
    {
        private final PasswordAuthentication _passwordAuthentication = new PasswordAuthentication( _smtpUsername,
                                                                                                   _smtpPassword );

        @Override
        protected PasswordAuthentication getPasswordAuthentication()
        {
            return _passwordAuthentication;
        }
    }

    @Override
    public boolean sendMail( final String recipientsAddress, final String subject, final RenderedEmail renderedEmail,
        @Nullable final String oneClickUnsubscribeUrl )
    {
        if( !_settings.isEmailEnabled() )
        {
            LOG.debug( "Emails are disabled. Skip sending email '{}' to {}", subject, recipientsAddress );
            return true;
        }

        try
        {
            final Message message = createMessage( recipientsAddress, subject );

            // These two headers follow the one-click unsubscribe convention: the URL goes in angle
            // brackets, and the second header tells the receiver that a POST request unsubscribes.
            if( oneClickUnsubscribeUrl != null )
            {
                message.setHeader( "List-Unsubscribe", "<" + oneClickUnsubscribeUrl + ">" );
                message.setHeader( "List-Unsubscribe-Post", "List-Unsubscribe=One-Click" );
            }

            // The resulting structure is multipart/related. Its first part wraps the text/HTML
            // alternative, and an image or other attachment part follows for each attachment, so
            // the HTML can refer to them by Content-ID.
            final MimeMultipart alternative = new MimeMultipart( "alternative" );

            final MimeBodyPart textPart = new MimeBodyPart();
            // The text part uses the rendered mail's charset, while the HTML part below is always
            // declared UTF-8.
            textPart.setText( renderedEmail.getTextPart(), renderedEmail.getCharset().name() );
            alternative.addBodyPart( textPart );

            final MimeBodyPart htmlPart = new MimeBodyPart();
            htmlPart.setContent( renderedEmail.getHtmlPart(), "text/html; charset=\"UTF-8\"" );
            alternative.addBodyPart( htmlPart );

            final MimeBodyPart alternativeBodyPart = new MimeBodyPart();
            alternativeBodyPart.setContent( alternative );

            final MimeMultipart related = new MimeMultipart( "related" );
            related.addBodyPart( alternativeBodyPart );
            final Iterator<?> iterator = renderedEmail.getAttachments().iterator();
            while( iterator.hasNext() )
            {
                // A non-EmailAttachment element throws ClassCastException, which the catch below
                // turns into a false result.
                final EmailAttachment attachment = (EmailAttachment) iterator.next();
                final MimeBodyPart attachmentPart = new MimeBodyPart();
                // Content-ID values must be wrapped in angle brackets. The HTML refers to the same
                // id with a "cid:" prefix.
                attachmentPart.setContentID( "<" + attachment.getContentId() + ">" );
                attachmentPart.setFileName( attachment.getFileName() );
                attachmentPart.setDataHandler( new DataHandler( new EmailAttachmentDataSource( attachment ) ) );
                related.addBodyPart( attachmentPart );
            }

            message.setContent( related );

            addHeadersAndSend( message );

            return true;
        }
        catch( MessagingException | RuntimeException e )
        {
            LOG.error( "Error sending mail to [" + recipientsAddress + "]", e );
            LOG.debug( renderedEmail.getTextPart() );
            LOG.debug( renderedEmail.getHtmlPart() );

            return false;
        }
    }

    /**
     * Adapts an EmailAttachment to the DataSource that DataHandler needs. Content type and file
     * name come straight from the attachment.
     */
    private static final class EmailAttachmentDataSource implements DataSource
    {

        private final EmailAttachment _attachment;

        public EmailAttachmentDataSource( @Nonnull final EmailAttachment attachment )
        {
            _attachment = attachment;
        }

        @Override
        public InputStream getInputStream() throws IOException
        {
            // Asks the attachment data for a new buffered stream on every call, so JavaMail can
            // read the content more than once.
            return _attachment.getAttachmentData().openBufferedStream();
        }

        @Override
        public OutputStream getOutputStream()
        {
            return null;
        }

        @Override
        public String getContentType()
        {
            return _attachment.getContentType();
        }

        @Override
        public String getName()
        {
            return _attachment.getFileName();
        }

    }

    private void addHeadersAndSend( @Nonnull final Message message ) throws MessagingException
    {
        // The switch is checked again right before sending, so a change to the setting after the
        // caller's check still suppresses the mail.
        if( !_settings.isEmailEnabled() )
        {
            LOG.debug( "Emails are disabled. Skip sending email '{}' to {}", message.getSubject(),
                message.getAllRecipients() );
            return;
        }

        LOG.info( "sending via {}:{} to [ " + Arrays.toString( message.getAllRecipients() ) + " ]", _smtpHost,
            _smtpPort );
        // Transport.send calls saveChanges on the message, which makes MimeMessageWithMessageId
        // write its own Message-ID before the SMTP transfer.
        Transport.send( message );
    }

}
