/*
 * Declares the subject texts of the mails about a person's place in an entity and about changes to
 * the entity, read under the "Entity/Mails/" key prefix.
 */
package de.braretix.onx.mail.i18n;

import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * Subjects of the mails to the members of an entity; texts can differ per entity type.
 */
@Properties.KeyPrefix("Entity/Mails/")
public interface EntityMails extends DynamicPropertyMessages {

    /**
     * Each method here takes only the entity name, which fills {0} of its default text; unlike
     * EmailMessages, no site title is passed.
     */
    @Nonnull
    @Properties.DefaultValue("You are now a member of {0}")
    String mailSubjectParticipantList(String entityName);

    @Nonnull
    @Properties.DefaultValue("You are on the list of undecided persons of {0}")
    String mailSubjectUndecidedList(String entityName);

    @Nonnull
    @Properties.DefaultValue("You declined to take part in {0}")
    String mailSubjectRejectorList(String entityName);

    @Nonnull
    @Properties.DefaultValue("Your request to join {0} was sent")
    String mailSubjectRequesterList(String entityName);

    /**
     * This is the subject for a person whose member status was removed, as opposed to the four
     * list subjects above.
     */
    @Nonnull
    @Properties.DefaultValue("You are no longer a member of {0}")
    String mailSubjectMemberStatusRemoved(String entityName);

    @Nonnull
    @Properties.DefaultValue("The data of {0} has changed")
    String mailSubjectEntityDataChanged(String entityName);
}
