/*
 * Renders and sends template mails one recipient at a time. For each recipient it copies the
 * template context, adds the recipient, and builds a list of template names, with an
 * entity-specific name ahead of the generic one. It then renders through MailTemplateRenderer in
 * the recipient's language and hands the text to MailSender. A failed render or a false return
 * from the sender does not stop the loop. The addresses of those recipients are gathered and
 * reported together in one SendMailException once every recipient has been tried.
 */
package de.braretix.onx.mail.business.impl;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.mail.business.EMailTemplate;
import de.braretix.onx.mail.business.GlobalMailTemplateKeys;
import de.braretix.onx.mail.business.MailHtmlMessageBean;
import de.braretix.onx.mail.business.MailManager;
import de.braretix.onx.mail.business.MailMessageBean;
import de.braretix.onx.mail.business.MailSender;
import de.braretix.onx.mail.business.MailTemplateContext;
import de.braretix.onx.mail.business.MailType;
import de.braretix.onx.mail.business.MultipartEMailTemplate;
import de.braretix.onx.mail.business.SendMailException;
import de.braretix.onx.person.model.DBPerson;

import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Renders template mails for every recipient (in the recipient's language, with the recipient in
 * the model as {@link GlobalMailTemplateKeys#RECIPIENT}) and sends them through the
 * {@link MailSender}.
 */
@Service("mailManager")
@ParametersAreNonnullByDefault
public class MailManagerImpl implements MailManager {

    private static final Logger LOG = LoggerFactory.getLogger(MailManagerImpl.class);

    private final MailSender _mailSender;
    private final MailTemplateRenderer _renderer;

    @Autowired
    public MailManagerImpl(final MailSender mailSender, final MailTemplateRenderer renderer) {
        _mailSender = mailSender;
        _renderer = renderer;
    }

    @Override
    public void sendMail(final EMailTemplate email) throws SendMailException {
        // Addresses of recipients whose mail failed. This lets the remaining recipients still get
        // their mail before the single exception is raised.
        final List<String> failed = new ArrayList<>();
        for (final DBPerson recipient : email.getRecipients()) {
            try {
                final String text = render(email.getMailType(), email.getEntityType(), email.getContext(), recipient);
                // A false return from the sender counts as a failure. Nothing is logged here,
                // unlike the render-failure branch.
                if (!_mailSender.sendMail(new MailMessageBean(recipient.getEmail(), email.getSubject(), text))) {
                    failed.add(recipient.getEmail());
                }
            } catch (final IOException | TemplateException e) {
                LOG.error("Could not render mail " + email.getMailType() + " for " + recipient.getEmail(), e);
                failed.add(recipient.getEmail());
            }
        }
        // Thrown only after the loop ends. An empty recipient list therefore never throws.
        if (!failed.isEmpty()) {
            throw new SendMailException("Could not send mail " + email.getMailType(), failed);
        }
    }

    @Override
    public void sendMail(final MultipartEMailTemplate email) throws SendMailException {
        final List<String> failed = new ArrayList<>();
        for (final DBPerson recipient : email.getRecipients()) {
            try {
                // Both parts are rendered before anything is sent. If the HTML part fails, the
                // rendered text is dropped and this recipient gets no mail.
                final String text = render(email.getTextMailType(), email.getEntityType(), email.getTextContext(), recipient);
                final String html = render(email.getHtmlMailType(), email.getEntityType(), email.getHtmlContext(), recipient);
                if (!_mailSender.sendMixedMail(new MailHtmlMessageBean(recipient.getEmail(), email.getSubject(), text, html))) {
                    failed.add(recipient.getEmail());
                }
            } catch (final IOException | TemplateException e) {
                // The log and the exception name the text mail type even when the HTML render
                // failed.
                LOG.error("Could not render mail " + email.getTextMailType() + " for " + recipient.getEmail(), e);
                failed.add(recipient.getEmail());
            }
        }
        if (!failed.isEmpty()) {
            throw new SendMailException("Could not send mail " + email.getTextMailType(), failed);
        }
    }

    @Override
    public void sendMail(final DBPerson recipient, final String subject, final String text, final MailType mailType) {
        // Sends the given text without rendering. Failure is only logged, never thrown, and
        // mailType serves only to label the log entry.
        if (!_mailSender.sendMail(new MailMessageBean(recipient.getEmail(), subject, text))) {
            LOG.error("Could not send mail {} to {}", mailType, recipient.getEmail());
        }
    }

    @Nonnull
    private String render(final MailType mailType, @Nullable final EntityType entityType,
            final MailTemplateContext context, final DBPerson recipient) throws IOException, TemplateException {
        // A fresh map per recipient, so the recipient put below never leaks into another
        // recipient's model. An existing RECIPIENT key from the context is overwritten.
        final Map<String, Object> model = new HashMap<>(context.asMap());
        model.put(GlobalMailTemplateKeys.RECIPIENT, recipient);
        final String name = mailType.getTemplateName();
        // Example: template name "welcome" with entity type name "GROUP" gives ["welcome_group",
        // "welcome"], and the renderer uses the first that exists. Locale.ROOT keeps the
        // lowercasing independent of the server's default locale.
        final List<String> templateNames = entityType == null ? ImmutableList.of(name)
                : ImmutableList.of(name + "_" + entityType.getName().toLowerCase(Locale.ROOT), name);
        final String language = recipient.getLanguageId();
        // A null language id passes a null locale, so the renderer loads the template without a
        // locale.
        return _renderer.render(templateNames, language == null ? null : new Locale(language), model);
    }
}
