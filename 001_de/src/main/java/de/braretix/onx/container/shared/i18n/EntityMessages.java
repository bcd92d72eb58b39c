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

    @Properties.DefaultValue("Attention {0} will become admin and you will become co admin")
    @Nonnull
    String attentionXWillBecomeAdminAndYouWillBecomeCoAdmin(String arg0);

    @Properties.DefaultValue("Content buttons documents plural {0}")
    @Nonnull
    String contentButtonsDocumentsPlural(int arg0);

    @Properties.DefaultValue("Content buttons documents singular")
    @Nonnull
    String contentButtonsDocumentsSingular();

    @Properties.DefaultValue("Content buttons subpages plural {0}")
    @Nonnull
    String contentButtonsSubpagesPlural(int arg0);

    @Properties.DefaultValue("Content buttons subpages singular")
    @Nonnull
    String contentButtonsSubpagesSingular();

    @Properties.DefaultValue("Create entity of type {0}")
    @Nonnull
    String createEntityOfType(String arg0);

    @Properties.DefaultValue("Default entity tab default {0}")
    @Nonnull
    String defaultEntityTabDefault(String arg0);

    @Properties.DefaultValue("Define not more than entity {0} {1}")
    @Nonnull
    String defineNotMoreThanEntity(int arg0, String arg1);

    @Properties.DefaultValue("Entity message subject {0}")
    @Nonnull
    String entityMessageSubject(String arg0);

    @Properties.DefaultValue("Entity message text {0} {1} {2}")
    @Nonnull
    String entityMessageText(String arg0, int arg1, String arg2);

    @Properties.DefaultValue("Entity name already used {0} {1}")
    @Nonnull
    String entityNameAlreadyUsed(EntityType arg0, String arg1);

    @Properties.DefaultValue("Entity name already used question {0} {1}")
    @Nonnull
    String entityNameAlreadyUsedQuestion(EntityType arg0, String arg1);

    @Properties.DefaultValue("Entity page title {0} {1}")
    @Nonnull
    String entityPageTitle(String arg0, String arg1);

    @Properties.DefaultValue("Feedback email to admins body {0} {1} {2} {3}")
    @Nonnull
    String feedbackEmailToAdminsBody(String arg0, String arg1, long arg2, String arg3);

    @Properties.DefaultValue("Feedback email to admins subject {0} {1}")
    @Nonnull
    String feedbackEmailToAdminsSubject(String arg0, String arg1);

    @Properties.DefaultValue("Lists of entity {0}")
    @Nonnull
    String listsOfEntity(String arg0);

    @Properties.DefaultValue("Member skipped {0}")
    @Nonnull
    String memberSkipped(int arg0);

    @Properties.DefaultValue("Members succesful added {0}")
    @Nonnull
    String membersSuccesfulAdded(int arg0);

    @Properties.DefaultValue("Need to define min entity {0} {1}")
    @Nonnull
    String needToDefineMinEntity(int arg0, String arg1);

    @Properties.DefaultValue("No future events")
    @Nonnull
    String noFutureEvents();

    @Properties.DefaultValue("No past events")
    @Nonnull
    String noPastEvents();

    @Properties.DefaultValue("Not allowed add users {0} {1} {2}")
    @Nonnull
    String notAllowedAddUsers(int arg0, String arg1, EntityType arg2);

    @Properties.DefaultValue("Not allowed to invite users {0}")
    @Nonnull
    String notAllowedToInviteUsers(int arg0);

    @Properties.DefaultValue("Not allowed to send recommendation to users {0}")
    @Nonnull
    String notAllowedToSendRecommendationToUsers(int arg0);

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

    @Properties.DefaultValue("X admins and co admins skipped plural {0}")
    @Nonnull
    String xAdminsAndCoAdminsSkippedPlural(int arg0);

    @Properties.DefaultValue("X admins and co admins skipped singular {0}")
    @Nonnull
    String xAdminsAndCoAdminsSkippedSingular(int arg0);

    @Properties.DefaultValue("X internal inviation was sent {0}")
    @Nonnull
    String xInternalInviationWasSent(int arg0);

    @Properties.DefaultValue("X invitation skiped {0}")
    @Nonnull
    String xInvitationSkiped(int arg0);

    @Properties.DefaultValue("X people was grant to member {0}")
    @Nonnull
    String xPeopleWasGrantToMember(int arg0);

    @Properties.DefaultValue("X persons were appointed co admin plural {0}")
    @Nonnull
    String xPersonsWereAppointedCoAdminPlural(int arg0);

    @Properties.DefaultValue("X persons were appointed co admin singular {0}")
    @Nonnull
    String xPersonsWereAppointedCoAdminSingular(int arg0);

    @Properties.DefaultValue("X recommendations were sent {0}")
    @Nonnull
    String xRecommendationsWereSent(int arg0);

    @Properties.DefaultValue("X recommendations were skipped {0}")
    @Nonnull
    String xRecommendationsWereSkipped(int arg0);

    @Properties.DefaultValue("Add attending to entity {0} {1}")
    @Nonnull
    String addAttendingToEntityX(String arg0, EntityType arg1);

    @Properties.DefaultValue("Add maybe attending to entity {0} {1}")
    @Nonnull
    String addMaybeAttendingToEntityX(String arg0, EntityType arg1);

    @Properties.DefaultValue("Add member to entity {0} {1}")
    @Nonnull
    String addMemberToEntityX(String arg0, EntityType arg1);

    @Properties.DefaultValue("Add not attending to entity {0} {1}")
    @Nonnull
    String addNotAttendingToEntityX(String arg0, EntityType arg1);

    @Properties.DefaultValue("Add waiting list of entity {0} {1}")
    @Nonnull
    String addWaitingListOfEntityX(String arg0, EntityType arg1);

    @Properties.DefaultValue("Attention you will become admin {0}")
    @Nonnull
    String attentionYouWillBecomeAdmin(EntityType arg0);

    @Properties.DefaultValue("Child entities of {0} {1}")
    @Nonnull
    String childEntitiesOf(EntityType arg0, String arg1);

    @Properties.DefaultValue("Do realy want to delete co admin {0}")
    @Nonnull
    String doRealyWantToDeleteCoAdminX(String arg0);

    @Properties.DefaultValue("Feed description updated {0} {1}")
    @Nonnull
    String feedDescriptionUpdated(String arg0, EntityType arg1);

    @Properties.DefaultValue("Feed entity parents changed {0} {1}")
    @Nonnull
    String feedEntityParentsChanged(String arg0, EntityType arg1);

    @Properties.DefaultValue("Feed message entity created {0} {1}")
    @Nonnull
    String feedMessageEntityCreated(String arg0, EntityType arg1);

    @Properties.DefaultValue("Feed message new membership {0} {1}")
    @Nonnull
    String feedMessageNewMembership(String arg0, EntityType arg1);

    @Properties.DefaultValue("Feed message new wiki version {0} {1} {2}")
    @Nonnull
    String feedMessageNewWikiVersion(int arg0, String arg1, EntityType arg2);

    @Properties.DefaultValue("Feed published entity version {0} {1}")
    @Nonnull
    String feedPublishedEntityVersion(String arg0, EntityType arg1);

    @Properties.DefaultValue("Feed published entity version change message {0}")
    @Nonnull
    String feedPublishedEntityVersionChangeMessage(String arg0);

    @Properties.DefaultValue("Filter type label plural {0}")
    @Nonnull
    String filterTypeLabelPlural(EntityType arg0);

    @Properties.DefaultValue("Filter type label singular {0}")
    @Nonnull
    String filterTypeLabelSingular(EntityType arg0);

    @Properties.DefaultValue("Invite to entity {0} {1}")
    @Nonnull
    String inviteToEntityX(String arg0, EntityType arg1);

    @Properties.DefaultValue("Notification on waiting list {0} {1}")
    @Nonnull
    String notificationOnWaitingList(EntityType arg0, String arg1);

    @Properties.DefaultValue("Recommend entity {0}")
    @Nonnull
    String recommendEntityX(String arg0);

    @Properties.DefaultValue("User {0} will be remove")
    @Nonnull
    String userXWillBeRemove(String arg0);

    @Properties.DefaultValue("User {0} will be remove admin")
    @Nonnull
    String userXWillBeRemoveAdmin(String arg0);

    @Properties.DefaultValue("User {0} will be removed not notified")
    @Nonnull
    String userXWillBeRemovedNotNotified(String arg0);
}
