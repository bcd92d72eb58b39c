/*
 * Declares the entity texts for the user interface, the feed, notifications and emails as a
 * dynamic i18n dictionary. Each method stands for one text under the key prefix Entity/Messages/,
 * and its DefaultValue is the English text used where no translation is configured. The arguments
 * fill the numbered placeholders by position, so {0} takes the first argument and {1} the second,
 * in whatever order they appear in the text. If a method's parameters change, every translation of
 * that key must keep matching indices.
 */
package de.braretix.onx.container.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * The texts of EntityMessages; the default values are used where no translation is configured.
 */
@Properties.KeyPrefix("Entity/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("EntityMessages")
public interface EntityMessages extends DynamicPropertyMessages {

    /**
     * The single argument, {0}, is the name shown as the one who will become admin.
     */
    @Properties.DefaultValue("Attention: {0} will become admin and you will become co-admin.")
    @Nonnull
    String attentionXWillBecomeAdminAndYouWillBecomeCoAdmin(String arg0);

    /**
     * Plural form: contentButtonsDocumentsPlural(5) gives "5 documents". The singular text below
     * takes no count, so the caller picks the method by the number.
     */
    @Properties.DefaultValue("{0} documents")
    @Nonnull
    String contentButtonsDocumentsPlural(int arg0);

    @Properties.DefaultValue("Document")
    @Nonnull
    String contentButtonsDocumentsSingular();

    @Properties.DefaultValue("{0} subpages")
    @Nonnull
    String contentButtonsSubpagesPlural(int arg0);

    @Properties.DefaultValue("Subpage")
    @Nonnull
    String contentButtonsSubpagesSingular();

    @Properties.DefaultValue("Create {0}")
    @Nonnull
    String createEntityOfType(String arg0);

    @Properties.DefaultValue("Default tab ({0})")
    @Nonnull
    String defaultEntityTabDefault(String arg0);

    /**
     * Example: defineNotMoreThanEntity(3, "images") gives "Define at most 3 images.", and
     * needToDefineMinEntity builds the lower bound the same way.
     */
    @Properties.DefaultValue("Define at most {0} {1}.")
    @Nonnull
    String defineNotMoreThanEntity(int arg0, String arg1);

    @Properties.DefaultValue("Message from {0}")
    @Nonnull
    String entityMessageSubject(String arg0);

    /**
     * Puts {0} and {1} on one line, separated by a colon, and {2} after a blank line. The middle
     * argument is a number.
     */
    @Properties.DefaultValue("{0}: {1}\n\n{2}")
    @Nonnull
    String entityMessageText(String arg0, int arg1, String arg2);

    /**
     * The name is the second argument but comes first in the text. For example, (type, "Berlin")
     * gives "The name Berlin is already used for " followed by the type.
     */
    @Properties.DefaultValue("The name {1} is already used for {0}.")
    @Nonnull
    String entityNameAlreadyUsed(EntityType arg0, String arg1);

    /**
     * Takes the same arguments in the same order as entityNameAlreadyUsed, phrased as a question
     * about going on.
     */
    @Properties.DefaultValue("The name {1} is already used for {0}. Continue anyway?")
    @Nonnull
    String entityNameAlreadyUsedQuestion(EntityType arg0, String arg1);

    @Properties.DefaultValue("{0} - {1}")
    @Nonnull
    String entityPageTitle(String arg0, String arg1);

    /**
     * Takes four arguments: {0} and {1} fill the same line as feedbackEmailToAdminsSubject, then
     * {2}, a long, and {3} follow, each after a blank line.
     */
    @Properties.DefaultValue("Feedback on {0} from {1}:\n\n{2}\n\n{3}")
    @Nonnull
    String feedbackEmailToAdminsBody(String arg0, String arg1, long arg2, String arg3);

    @Properties.DefaultValue("Feedback on {0} from {1}")
    @Nonnull
    String feedbackEmailToAdminsSubject(String arg0, String arg1);

    @Properties.DefaultValue("Lists of {0}")
    @Nonnull
    String listsOfEntity(String arg0);

    /**
     * Takes only the count, so the skipped members themselves are not named in the text.
     */
    @Properties.DefaultValue("Skipped members: {0}")
    @Nonnull
    String memberSkipped(int arg0);

    @Properties.DefaultValue("Members added successfully: {0}")
    @Nonnull
    String membersSuccesfulAdded(int arg0);

    @Properties.DefaultValue("Define at least {0} {1}.")
    @Nonnull
    String needToDefineMinEntity(int arg0, String arg1);

    @Properties.DefaultValue("No future events")
    @Nonnull
    String noFutureEvents();

    @Properties.DefaultValue("No past events")
    @Nonnull
    String noPastEvents();

    /**
     * Takes three arguments in text order: a count, a name and the entity type.
     */
    @Properties.DefaultValue("{0} may not add users to {1}: {2}")
    @Nonnull
    String notAllowedAddUsers(int arg0, String arg1, EntityType arg2);

    @Properties.DefaultValue("You are not allowed to invite these users: {0}")
    @Nonnull
    String notAllowedToInviteUsers(int arg0);

    @Properties.DefaultValue("You are not allowed to send a recommendation to these users: {0}")
    @Nonnull
    String notAllowedToSendRecommendationToUsers(int arg0);

    /**
     * A fixed text for a count of one, next to xRecommendationsWereSent, which takes the count.
     */
    @Properties.DefaultValue("One recommendation was sent")
    @Nonnull
    String oneRecommendationWasSent();

    @Properties.DefaultValue("One recommendation was skipped")
    @Nonnull
    String oneRecommendationWasSkipped();

    @Properties.DefaultValue("Show future events")
    @Nonnull
    String showFutureEvents();

    @Properties.DefaultValue("Show navigator content")
    @Nonnull
    String showNavigatorContent();

    @Properties.DefaultValue("Show past events")
    @Nonnull
    String showPastEvents();

    /**
     * The plural and singular forms both take the count as {0}, and the caller chooses between
     * them.
     */
    @Properties.DefaultValue("{0} admins and co-admins were skipped.")
    @Nonnull
    String xAdminsAndCoAdminsSkippedPlural(int arg0);

    @Properties.DefaultValue("{0} admin or co-admin was skipped.")
    @Nonnull
    String xAdminsAndCoAdminsSkippedSingular(int arg0);

    @Properties.DefaultValue("{0} internal invitations were sent.")
    @Nonnull
    String xInternalInviationWasSent(int arg0);

    @Properties.DefaultValue("{0} invitations were skipped.")
    @Nonnull
    String xInvitationSkiped(int arg0);

    @Properties.DefaultValue("{0} people became members.")
    @Nonnull
    String xPeopleWasGrantToMember(int arg0);

    @Properties.DefaultValue("{0} persons were appointed co-admins.")
    @Nonnull
    String xPersonsWereAppointedCoAdminPlural(int arg0);

    @Properties.DefaultValue("{0} person was appointed co-admin.")
    @Nonnull
    String xPersonsWereAppointedCoAdminSingular(int arg0);

    @Properties.DefaultValue("{0} recommendations were sent.")
    @Nonnull
    String xRecommendationsWereSent(int arg0);

    @Properties.DefaultValue("{0} recommendations were skipped.")
    @Nonnull
    String xRecommendationsWereSkipped(int arg0);

    /**
     * The five add...ToEntityX texts share one shape: {0} is a name and {1} is the entity type.
     */
    @Properties.DefaultValue("Add {0} to {1} as attending")
    @Nonnull
    String addAttendingToEntityX(String arg0, EntityType arg1);

    @Properties.DefaultValue("Add {0} to {1} as undecided")
    @Nonnull
    String addMaybeAttendingToEntityX(String arg0, EntityType arg1);

    @Properties.DefaultValue("Add {0} to {1} as member")
    @Nonnull
    String addMemberToEntityX(String arg0, EntityType arg1);

    @Properties.DefaultValue("Add {0} to {1} as not attending")
    @Nonnull
    String addNotAttendingToEntityX(String arg0, EntityType arg1);

    @Properties.DefaultValue("Add {0} to the waiting list of {1}")
    @Nonnull
    String addWaitingListOfEntityX(String arg0, EntityType arg1);

    @Properties.DefaultValue("Attention: you will become admin of {0}.")
    @Nonnull
    String attentionYouWillBecomeAdmin(EntityType arg0);

    /**
     * The type comes first, then the name. For example, childEntitiesOf(type, "Berlin") gives the
     * type's text followed by " in Berlin".
     */
    @Properties.DefaultValue("{0} in {1}")
    @Nonnull
    String childEntitiesOf(EntityType arg0, String arg1);

    @Properties.DefaultValue("Do you really want to remove the co-admin {0}?")
    @Nonnull
    String doRealyWantToDeleteCoAdminX(String arg0);

    @Properties.DefaultValue("{0} updated the description of {1}.")
    @Nonnull
    String feedDescriptionUpdated(String arg0, EntityType arg1);

    @Properties.DefaultValue("{0} changed the assignment of {1}.")
    @Nonnull
    String feedEntityParentsChanged(String arg0, EntityType arg1);

    @Properties.DefaultValue("{0} created {1}.")
    @Nonnull
    String feedMessageEntityCreated(String arg0, EntityType arg1);

    @Properties.DefaultValue("{0} is now a member of {1}.")
    @Nonnull
    String feedMessageNewMembership(String arg0, EntityType arg1);

    /**
     * Takes three arguments, but the default text uses only {0}, the number, and {1}. The entity
     * type, {2}, does not appear in it.
     */
    @Properties.DefaultValue("saved a new version {0} of the wiki in {1}.")
    @Nonnull
    String feedMessageNewWikiVersion(int arg0, String arg1, EntityType arg2);

    @Properties.DefaultValue("{0} published a version of {1}.")
    @Nonnull
    String feedPublishedEntityVersion(String arg0, EntityType arg1);

    @Properties.DefaultValue("Changes: {0}")
    @Nonnull
    String feedPublishedEntityVersionChangeMessage(String arg0);

    /**
     * The default text is the entity type alone, so this label and the singular one below change
     * only where a translation is configured.
     */
    @Properties.DefaultValue("{0}")
    @Nonnull
    String filterTypeLabelPlural(EntityType arg0);

    @Properties.DefaultValue("{0}")
    @Nonnull
    String filterTypeLabelSingular(EntityType arg0);

    @Properties.DefaultValue("Invite {0} to {1}")
    @Nonnull
    String inviteToEntityX(String arg0, EntityType arg1);

    /**
     * The type comes first, then the name, as in childEntitiesOf.
     */
    @Properties.DefaultValue("{0} is on the waiting list of {1}.")
    @Nonnull
    String notificationOnWaitingList(EntityType arg0, String arg1);

    @Properties.DefaultValue("Recommend {0}")
    @Nonnull
    String recommendEntityX(String arg0);

    @Properties.DefaultValue("{0} will be removed.")
    @Nonnull
    String userXWillBeRemove(String arg0);

    @Properties.DefaultValue("{0} will be removed as admin.")
    @Nonnull
    String userXWillBeRemoveAdmin(String arg0);

    /**
     * The last of three removal texts, each of which takes the user's name as {0}.
     */
    @Properties.DefaultValue("{0} will be removed and not notified.")
    @Nonnull
    String userXWillBeRemovedNotNotified(String arg0);
}
