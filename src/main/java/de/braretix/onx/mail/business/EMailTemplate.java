/*
 * Immutable description of one templated text mail. The mail type picks the template, the optional
 * entity type picks a variant of it, and the context holds the template values. The same subject
 * and content go to each listed recipient.
 */
package de.braretix.onx.mail.business;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.person.model.DBPerson;

import java.util.Collection;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A text mail rendered from the template of its {@link MailType} to every recipient.
 */
@ParametersAreNonnullByDefault
public class EMailTemplate {

    private final MailType _mailType;
    private final EntityType _entityType;
    private final MailTemplateContext _context;
    private final String _subject;
    private final ImmutableList<DBPerson> _recipients;

    /**
     * Only the recipients are copied. The context stays the caller's mutable object, so later puts
     * on it still reach this mail.
     */
    public EMailTemplate(final MailType mailType, @Nullable final EntityType entityType, final MailTemplateContext context,
            final String subject, final Collection<DBPerson> recipients) {
        _mailType = mailType;
        _entityType = entityType;
        _context = context;
        _subject = subject;
        // The copy detaches this list from later changes to the passed collection; a null element
        // makes copyOf throw a NullPointerException.
        _recipients = ImmutableList.copyOf(recipients);
    }

    @Nonnull
    public MailType getMailType() {
        return _mailType;
    }

    /**
     * Entity type of the template variant, null for the general template.
     */
    @CheckForNull
    public EntityType getEntityType() {
        return _entityType;
    }

    @Nonnull
    public MailTemplateContext getContext() {
        return _context;
    }

    @Nonnull
    public String getSubject() {
        return _subject;
    }

    @Nonnull
    public ImmutableList<DBPerson> getRecipients() {
        return _recipients;
    }
}
