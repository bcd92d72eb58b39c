/*
 * Declares how entity members are told about changes: a templated mail from a sender to chosen
 * receivers, a free-text message to members holding given roles, and the email model for feedback
 * to an entity's admins.
 */
package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.EmailModel;
import de.braretix.onx.mail.business.MailTemplateContext;
import de.braretix.onx.mail.business.MailType;
import de.braretix.onx.person.model.DBPerson;

import java.util.Set;

/**
 * Notifies members (mails, notifications) about changes of entities and memberships.
 */
public interface EntityMemberNotificationService {

    /**
     * The caller picks the receivers as person ids here, unlike sendMessageToEntityMembers, which
     * picks them by role.
     */
    void sendMembersNotifyMail(MailTemplateContext context, DBPerson sender, DBEntity entity, Set<PersonId> receivers, MailType mailType, MailI18nResolver i18nResolver);

    /**
     * Recipients are members of the entity holding any role in toMemberOfRoles; subject, message
     * and language come from the caller.
     */
    void sendMessageToEntityMembers(PersonId senderId, EntityId entityId, ImmutableSet<EntityMemberRole> toMemberOfRoles, String subject, String message, String language);

    /**
     * Returns an EmailModel for the feedback mail to the entity's admins, built with the calling
     * user's authorization context.
     */
    EmailModel getEmailModelForFeedbackEmailToAdmins( AuthorizationCheckContextWithUserId authorizationContext, EntityId entityId);

    /**
     * The localized parts of a mail to members, as the callers of this service give them.
     */
    interface MailI18nResolver extends de.braretix.onx.container.business.impl.MailI18nResolver {
    }
}
