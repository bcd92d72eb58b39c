/*
 * Immutable description of a mail with two bodies. The text part and the HTML part each have their
 * own mail type and context, so their templates can be given different values. The entity type,
 * subject and recipient list are shared by both parts.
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
 * A mail with a text part and an HTML part, each rendered from the template of its
 * {@link MailType}, to every recipient.
 */
@ParametersAreNonnullByDefault
public class MultipartEMailTemplate {

    /**
     * Null selects the general template of each mail type rather than an entity-type variant.
     */
    private final EntityType _entityType;
    private final MailType _textMailType;
    private final MailType _htmlMailType;
    /**
     * Kept apart from the HTML context; both contexts are held by reference, not copied, so later
     * changes to them still take effect.
     */
    private final MailTemplateContext _textContext;
    private final MailTemplateContext _htmlContext;
    private final String _subject;
    private final ImmutableList<DBPerson> _recipients;

    public MultipartEMailTemplate(@Nullable final EntityType entityType, final MailType textMailType,
            final MailType htmlMailType, final MailTemplateContext textContext, final MailTemplateContext htmlContext,
            final String subject, final Collection<DBPerson> recipients) {
        _entityType = entityType;
        _textMailType = textMailType;
        _htmlMailType = htmlMailType;
        _textContext = textContext;
        _htmlContext = htmlContext;
        _subject = subject;
        // The recipient list is copied, so changes to the passed collection after construction do
        // not reach this mail; a null element makes copyOf throw.
        _recipients = ImmutableList.copyOf(recipients);
    }

    @CheckForNull
    public EntityType getEntityType() {
        return _entityType;
    }

    @Nonnull
    public MailType getTextMailType() {
        return _textMailType;
    }

    @Nonnull
    public MailType getHtmlMailType() {
        return _htmlMailType;
    }

    @Nonnull
    public MailTemplateContext getTextContext() {
        return _textContext;
    }

    @Nonnull
    public MailTemplateContext getHtmlContext() {
        return _htmlContext;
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
