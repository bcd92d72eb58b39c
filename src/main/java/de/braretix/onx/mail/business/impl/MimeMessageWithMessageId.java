/*
 * Replaces JavaMail's default Message-ID with one that includes the configured domain. MimeMessage
 * calls updateMessageID while updating headers in saveChanges, which Transport.send triggers, so
 * each send sets a new id.
 */
package de.braretix.onx.mail.business.impl;

import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Adds a Message-ID header to each mail, built from a counter, the current time and the configured domain.
 */

public class MimeMessageWithMessageId extends MimeMessage
{
    /**
     * Static, so the counter is shared by all instances in the process. It keeps ids distinct even
     * when two messages are sent in the same millisecond.
     */
    private final static AtomicInteger ID = new AtomicInteger();

    @Nonnull
    private final String _messageIdDomain;

    @Autowired
    public MimeMessageWithMessageId( final Session session, @Nonnull final String messageIdDomain )
    {
        super( session );
        _messageIdDomain = messageIdDomain;
    }

    @Override
    protected void updateMessageID() throws MessagingException
    {
        final StringBuilder messageIdBuilder = new StringBuilder();
        // Yields ids of the form "h.7.t@domain": h is the fresh builder's identity hash code, 7 is
        // the counter value, and t is the current millisecond time.
        messageIdBuilder.append( messageIdBuilder.hashCode() ).append( '.' )
            .append( ID.getAndIncrement() ).append( '.' )
            .append( System.currentTimeMillis() ).append( "@" )
            .append( _messageIdDomain );
        setHeader( "Message-ID", "<" + messageIdBuilder + ">" );
    }
}
