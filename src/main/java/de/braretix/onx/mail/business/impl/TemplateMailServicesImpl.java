/*
 * Sends the platform's single-person mails. Each method follows the same path: build a
 * MailReceiver (the person's language, or the default language), put the values its template needs
 * into a map, take the subject from an EmailMessages proxy in the receiver's language, and call
 * MailService.sendTemplateMail with the template name. Registration and password reset return the
 * service's result; the others discard it. Several methods return early without mailing when a
 * person is missing, cannot log in, or no recipient is configured.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.mail.business.ActivationLinkMailService;
import de.braretix.onx.mail.business.ChatMailService;
import de.braretix.onx.mail.business.EntityJoinRequestAcceptedMailService;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.MailServiceOld;
import de.braretix.onx.mail.business.PersonActivateNewEmailMailService;
import de.braretix.onx.mail.business.RegistrationMailService;
import de.braretix.onx.mail.business.freemarker.MailServiceImpl;
import de.braretix.onx.mail.business.model.ChatInfo;
import de.braretix.onx.mail.business.model.MailReceiver;
import de.braretix.onx.mail.business.model.MailReceivers;
import de.braretix.onx.mail.i18n.EmailMessages;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * The mails the platform sends to single persons: account activation, registration, new email
 * address, accepted join request, unread chats, import results and blocked users. Each is rendered
 * from its template (see {@link MailService#sendTemplateMail}); the subjects come from
 * {@link EmailMessages} in the recipient's language.
 */
@Service
@ParametersAreNonnullByDefault
public class TemplateMailServicesImpl implements ActivationLinkMailService, RegistrationMailService,
        PersonActivateNewEmailMailService, EntityJoinRequestAcceptedMailService, ChatMailService,
        ImportResultMailService, MailServiceOld {

    private static final Logger LOG = LoggerFactory.getLogger(TemplateMailServicesImpl.class);

    private final MailService _mailService;
    private final Settings _settings;
    private final I18nService _i18nService;
    private final InternalLinkService _internalLinkService;
    private final PersonService _personService;

    /**
     * PersonService is injected as a lazy proxy. The real bean is resolved on its first use, not
     * when this service is constructed.
     */
    @Autowired
    public TemplateMailServicesImpl(final MailService mailService, final Settings settings,
            final I18nService i18nService, final InternalLinkService internalLinkService,
            @Lazy final PersonService personService) {
        _mailService = mailService;
        _settings = settings;
        _i18nService = i18nService;
        _internalLinkService = internalLinkService;
        _personService = personService;
    }

    @Nonnull
    private EmailMessages messages(final MailReceiver receiver) {
        // Only the language of the receiver's locale picks the messages; any country part is
        // ignored.
        return _i18nService.createProxy(EmailMessages.class, receiver.getLocale().getLanguage());
    }

    @Nonnull
    private String link(final String path) {
        // Turns a relative path into an absolute URL with host and context path. Used for the
        // activation, registration, reset and new-address links; other mails use makeURL or the
        // entity and profile URL helpers.
        return _internalLinkService.addHostWithContextPath(path);
    }

    @Override
    public void sendActivationLinkMail(final DBPerson person, final String activationLink) {
        // Delegates with a null entity, so the model then has no "entity" key.
        sendActivationLinkMail(person, null, activationLink);
    }

    @Override
    public void sendActivationLinkMail(final DBPerson person, @Nullable final DBEntity entity, final String activationLink) {
        final MailReceiver receiver = MailReceivers.forPerson(person, _settings);
        final Map<String, Object> model = new HashMap<>();
        model.put("person", person);
        model.put("link", link(activationLink));
        // The "entity" key exists only when an entity is given, so the template must cope with its
        // absence.
        if (entity != null) {
            model.put("entity", entity);
        }
        _mailService.sendTemplateMail("activation_link", model, receiver,
                messages(receiver).activationLinkSubject(_settings.getDefaultSiteTitle()), null);
    }

    @Override
    public boolean sendSuccessfulRegistrationEmail(final DBPerson person, final String resetPath) {
        final MailReceiver receiver = MailReceivers.forPerson(person, _settings);
        // ImmutableMap.of rejects null values, so the person and the built link must not be null.
        // The boolean from sendTemplateMail is returned unchanged.
        return _mailService.sendTemplateMail("registration",
                ImmutableMap.of("person", person, "link", link(resetPath)), receiver,
                messages(receiver).registrationSubject(_settings.getDefaultSiteTitle()), null);
    }

    @Override
    public boolean sendPasswordResetEmail(final DBPerson person, final String resetPath) {
        final MailReceiver receiver = MailReceivers.forPerson(person, _settings);
        return _mailService.sendTemplateMail("password_reset",
                ImmutableMap.of("person", person, "link", link(resetPath)), receiver,
                messages(receiver).passwordResetSubject(_settings.getDefaultSiteTitle()), null);
    }

    @Override
    public void sendNewmailActivationEmail(final String newEmail, final DBPerson person,
            final AuthorizationCheckContextWithUserId authCtx) {
        // The activation code is signed with the current time and travels in the link path, so it
        // is URL-encoded with UTF-8 before being appended to "/newMail/".
        final String code = _personService.signedNewMailActivationCode(person.getId(), newEmail, LocalDateTime.now());
        final MailReceiver personReceiver = MailReceivers.forPerson(person, _settings);
        // The mail goes to the new address, not the person's current one. Name and locale still
        // come from the person.
        final MailReceiver receiver = new MailReceiver(newEmail, person.getFullName(), personReceiver.getLocale());
        _mailService.sendTemplateMail("new_email_activation",
                ImmutableMap.of("person", person, "link",
                        link("/newMail/" + URLEncoder.encode(code, StandardCharsets.UTF_8))),
                receiver, messages(receiver).newEmailActivationSubject(_settings.getDefaultSiteTitle()), null);
    }

    @Override
    public void sendJoinRequestAcceptedMail(final DBPerson admin, final DBPerson requester, final DBEntity entity) {
        final MailReceiver receiver = MailReceivers.forPerson(requester, _settings);
        // The link comes from getEntityUrl rather than link(). The subject also carries the
        // entity's name.
        _mailService.sendTemplateMail("join_request_accepted",
                ImmutableMap.of("admin", admin, "person", requester, "entity", entity, "link",
                        _internalLinkService.getEntityUrl(entity.getId(), InternalLinkService.LinkType.URL)),
                receiver, messages(receiver).joinRequestAcceptedSubject(_settings.getDefaultSiteTitle(),
                        entity.getName()), null);
    }

    @Override
    public void sendChatMail(final List<ChatInfo> chats, final DBPerson receiver) {
        // No mail for an empty chat list or a receiver who cannot log in.
        if (chats.isEmpty() || !receiver.canLogin()) {
            return;
        }
        final MailReceiver mailReceiver = MailReceivers.forPerson(receiver, _settings);
        // The only mail here that passes a notification type (CHATS); all others pass null.
        _mailService.sendTemplateMail("chat", ImmutableMap.of("person", receiver, "chats", chats, "link",
                _internalLinkService.makeURL("#/chat")), mailReceiver,
                messages(mailReceiver).chatMailSubject(_settings.getDefaultSiteTitle()),
                MailServiceImpl.MailNotificationType.CHATS);
    }

    @Override
    public void notifyImportFailed(final String message) {
        final String recipient = _settings.getFailedImportResultRecipient();
        // A null or empty configured recipient only logs a warning and drops the failure message.
        if (Strings.isNullOrEmpty(recipient)) {
            LOG.warn("No recipient of failed imports configured; import failure not mailed: {}", message);
            return;
        }
        // Built from a bare address, so there is no name and the mail is in the default language.
        final MailReceiver receiver = MailReceivers.forEmail(recipient, _settings);
        // nullToEmpty keeps ImmutableMap.of from throwing on a null message.
        _mailService.sendTemplateMail("import_failed", ImmutableMap.of("message", Strings.nullToEmpty(message)),
                receiver, messages(receiver).importFailedSubject(_settings.getDefaultSiteTitle()), null);
    }

    @Override
    public void sendImportResult(final PersonId receiverId, final ImportStatistics statistics) {
        final DBPerson person = _personService.getPersonById(receiverId);
        // The import result is lost with a warning when the person who started the import no
        // longer exists.
        if (person == null) {
            LOG.warn("Person {} who started the import does not exist; import result not mailed.", receiverId);
            return;
        }
        final MailReceiver receiver = MailReceivers.forPerson(person, _settings);
        _mailService.sendTemplateMail("import_result",
                ImmutableMap.of("person", person, "result", statistics.toImportResult(), "statistics",
                        statistics.getStatMessage()),
                receiver, messages(receiver).importResultSubject(_settings.getDefaultSiteTitle()), null);
    }

    @Override
    public void sendReportBlockedUserMail(final PersonId blockedPersonId) {
        final DBPerson blocked = _personService.getPersonById(blockedPersonId);
        // Unlike the import result, a missing blocked person returns without any log entry.
        if (blocked == null) {
            return;
        }
        final List<PersonId> receiverIds =
                _personService.getPersonIdsByRole(_settings.getMailReceivingRolesWhenProfileBlockedList());
        // ImmutableSet.copyOf drops duplicate ids, so a person found for several roles is looked
        // up and mailed only once.
        for (final DBPerson admin : _personService.getPersonsByIds(ImmutableSet.copyOf(receiverIds)).values()) {
            // Recipients who cannot log in are skipped. Each remaining recipient gets the mail in
            // their own language.
            if (admin.canLogin()) {
                final MailReceiver receiver = MailReceivers.forPerson(admin, _settings);
                _mailService.sendTemplateMail("user_blocked",
                        ImmutableMap.of("person", blocked, "link",
                                _internalLinkService.getProfileUrl(blockedPersonId, InternalLinkService.LinkType.URL)),
                        receiver, messages(receiver).userBlockedSubject(_settings.getDefaultSiteTitle(),
                                blocked.getFullName()), null);
            }
        }
    }
}
