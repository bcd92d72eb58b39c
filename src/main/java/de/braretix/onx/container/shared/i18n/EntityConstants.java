/*
 * Declares the localizable interface texts for entity pages as accessor methods, each paired with
 * an English default through Properties.DefaultValue. The KeyPrefix annotation on the type takes
 * its prefix from a constant declared inside the interface, and DynamicI18nDictionaryName names
 * the dictionary "EntityConstants". Methods without parameters return fixed text. Methods that
 * take an EntityType or an int have patterns whose {0} placeholders stand for that argument. No
 * method has a body, so every text comes from whatever implementation is bound to the interface at
 * runtime.
 */
package de.braretix.onx.container.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * The prefix is given through the constant rather than a repeated literal, so the annotation and
 * any code that reads ENTITY_CONSTANTS_PREFIX cannot drift apart. Editing the constant changes the
 * prefix declared for the whole interface.
 */
@Properties.KeyPrefix(EntityConstants.ENTITY_CONSTANTS_PREFIX)
@DynamicI18n.DynamicI18nDictionaryName("EntityConstants")
public interface EntityConstants extends DynamicPropertyMessages {
  /**
   * Interface fields are implicitly public, static and final. That makes this a compile-time
   * constant, which the annotation above requires, because annotation values must be constant
   * expressions and cannot be computed at runtime.
   */
  final static String ENTITY_CONSTANTS_PREFIX = "Entity/Constants/";
  
  /**
   * The default is lower-case "saved", unlike saveEntitySuccessfully, whose default is "Saved".
   * The two are separate methods, so changing the wording of one leaves the other unchanged.
   */
  @Properties.DefaultValue("saved")
  @Nonnull String statusSaved();
  
  @Properties.DefaultValue("Create")
  @Nonnull String createEntity();
  
  @Properties.DefaultValue("Delete")
  @Nonnull String deleteEntity();
  
  @Properties.DefaultValue("Name")
  @Nonnull String entityName();
  
  @Properties.DefaultValue("Tags")
  @Nonnull String tags();
  
  @Properties.DefaultValue("Location")
  @Nonnull String location();
 
  @Properties.DefaultValue("Cancel")
  @Nonnull String cancel();
  
  /**
   * The default shown to translators is "Time", whatever the method is called. Only the default
   * and any Description annotation travel with a key as guidance for translation.
   */
  @Properties.DefaultValue("Time")
  @Nonnull String duration();
  
  @Properties.DefaultValue("Timezone")
  @Nonnull String timezone();
  
  @Properties.DefaultValue("Registration deadline")
  @Nonnull String closingDate();
  
  @Properties.DefaultValue("mandatory")
  @Nonnull String mandatory();

  /**
   * The hint is plain text only. Nothing here splits tags, so the separator it names has to match
   * whatever parsing the tag field does elsewhere.
   */
  @Properties.DefaultValue("Separated by comma")
  @Nonnull String tagsSeparatorHint();
  
  @Properties.DefaultValue("Email")
  @Nonnull String email();
  
  @Properties.DefaultValue("Street")
  @Nonnull String street();
  
  @Properties.DefaultValue("Zipcode")
  @Nonnull String zipcode();
  
  @Properties.DefaultValue("City/Town")
  @Nonnull String city();
  
  @Properties.DefaultValue("State")
  @Nonnull String state();
  
  @Properties.DefaultValue("Country")
  @Nonnull String country();

  @Properties.DefaultValue("Website")
  @Nonnull String website();
  
  @Properties.DefaultValue("Phone")
  @Nonnull String phone();
  
  @Properties.DefaultValue("Fax")
  @Nonnull String fax();
  
  @Properties.DefaultValue("Members")
  @Nonnull String members();
  
  @Nonnull
  @Properties.DefaultValue("User list")
  String userList();
  
  @Properties.DefaultValue("Member")
  @Nonnull String member();
  
  @Properties.DefaultValue("Member (inherited)")
  @Nonnull String inheritedMember();
  
  @Properties.DefaultValue("Visibility")
  @Nonnull String visibilityRule();
  
  /**
   * The default "Join" is also used by joinEntity below. They are distinct keys, so the settings
   * label and the action label can be translated differently.
   */
  @Properties.DefaultValue("Join")
  @Nonnull String joiningRule();
    
  @Properties.DefaultValue("Invite")
  @Nonnull String invitingRule();
    
  @Properties.DefaultValue("Send Newsletter")
  @Nonnull String newsletterRule();
  
  /**
   * Paired with sendJoinRequest further down, which has nearly the same wording. Each is a
   * separate key, and the tooltip for this rule lives in sendJoinRequestRuleTooltip.
   */
  @Properties.DefaultValue("Send Join Request")
  @Nonnull
  String sendJoinRequestRule();
  
  @Properties.DefaultValue("Saved")
  @Nonnull String saveEntitySuccessfully();
    
  /**
   * This is the failure counterpart to saveEntitySuccessfully. It takes no argument, so no detail
   * about the failure can appear in the text through this method.
   */
  @Properties.DefaultValue("There was a failure saving your changes")
  @Nonnull String saveEntityFailure();
  
  @Properties.DefaultValue("Join")
  @Nonnull String joinEntity();
  
  @Properties.DefaultValue("Send join request")
  @Nonnull String sendJoinRequest();
  
  @Properties.DefaultValue("Remove join request")
  @Nonnull String removeJoinEntityRequest();
  
  @Properties.DefaultValue("You are a member")
  @Nonnull String youAreMember();
  
  @Properties.DefaultValue("Leave")
  @Nonnull String leaveEntity();
  
  @Properties.DefaultValue("Invite")
  @Nonnull String inviteToEntity();
  
  @Properties.DefaultValue("Invite User")
  @Nonnull String addButtonInviteToEntity();
  
  @Properties.DefaultValue("Co-Admins")
  @Nonnull String coAdmins();
    
  @Properties.DefaultValue("Admin")
  @Nonnull String admin();
  
  @Properties.DefaultValue("Co-Admin")
  @Nonnull String coAdmin();
  
  @Properties.DefaultValue("Admin (inherited)")
  @Nonnull String inheritedAdmin();
  
  @Properties.DefaultValue("Co-Admin (inherited)")
  @Nonnull String inheritedCoAdmin();
  
  /**
   * The method name and its default wording differ. Callers receive "Not participating" unless a
   * translation replaces it.
   */
  @Properties.DefaultValue("Not participating")
  @Nonnull String rejection();
  
  @Properties.DefaultValue("Invited")
  @Nonnull String invited();
  
  @Properties.DefaultValue("Requests")
  @Nonnull String requests();
  
  @Properties.DefaultValue("Logo")
  @Nonnull String logoComponent();
    
  @Properties.DefaultValue("Members")
  @Nonnull String randomMembersComponent();
  
  @Properties.DefaultValue("Admins")
  @Nonnull String adminListComponent();
  
  @Properties.DefaultValue("Privacy")
  @Nonnull String privacySettings();
  
  @Properties.DefaultValue("Modules in left column")
  @Nonnull String componentsLeftColumn();
  
  @Properties.DefaultValue("Modules in right column")
  @Nonnull String componentsRightColumn();
  
  @Properties.DefaultValue("make Admin")
  @Nonnull String makeAdmin();
  
  /**
   * The entire default is the placeholder. With no translation, the result is just the rendered
   * EntityType argument. A translation can wrap other words around it as long as {0} stays in the
   * pattern.
   */
  @Properties.DefaultValue("{0}")
  @Nonnull String entity(@Nonnull EntityType entityType);
  
  /**
   * {0} is the EntityType argument, so the result is "Create " followed by the rendered type. How
   * an EntityType renders is decided outside this interface.
   */
  @Properties.DefaultValue("Create {0}")
  @Nonnull String createEntityOfType(@Nonnull EntityType entityType);
  
  @Properties.DefaultValue("Type")
  @Nonnull String entityType();
  
  /**
   * The plural is formed by appending a literal "s" to the rendered type. A language whose plural
   * works differently must rewrite the whole pattern, since the only input is the single
   * EntityType argument.
   */
  @Properties.DefaultValue("{0}s")
  @Nonnull String entities(@Nonnull EntityType entityType);
  
  @Properties.DefaultValue("My {0}s")
  @Nonnull String myEntities(@Nonnull EntityType entityType);
  
  @Properties.DefaultValue("make Co-Admin")
  @Nonnull String makeCoAdmin();
  
  /**
   * The default "Delete" is shared with deleteEntity, deleteFromMemberList and deleteParticipant.
   * Each is its own method, so one context's wording can change without touching the others.
   */
  @Properties.DefaultValue("Delete")
  @Nonnull String deleteCoAdmin();
  
  @Properties.DefaultValue("Delete")
  @Nonnull String deleteFromMemberList();
  
  @Properties.DefaultValue("Current Logo")
  @Nonnull String currentLogo();
  
  @Properties.DefaultValue("Upload Logo")
  @Nonnull String uploadLogo();
  
  @Properties.DefaultValue("Delete Logo")
  @Nonnull String deleteLogo();

  /**
   * The current, upload and delete slideshow-image texts mirror the Logo and Icon groups around
   * them. Each group has three independent keys.
   */
  @Nonnull
  @Properties.DefaultValue("Current Slideshow Image")
  String currentSlideshowImage();

  @Nonnull
  @Properties.DefaultValue("Upload Slideshow Image")
  String uploadSlideshowImage();

  @Nonnull
  @Properties.DefaultValue("Delete Slideshow Image")
  String deleteSlideshowImage();
  
  @Properties.DefaultValue("Current Icon")
  @Nonnull String currentIcon();
  
  @Properties.DefaultValue("Upload Icon")
  @Nonnull String uploadIcon();
  
  @Properties.DefaultValue("Delete Icon")
  @Nonnull String deleteIcon();
  
  @Properties.DefaultValue("Header")
  @Nonnull String header();
  
  /**
   * In MessageFormat-style patterns a doubled single quote produces one apostrophe, while a lone
   * quote would begin a quoted section. The same doubling appears in statusOptionNotAttend and
   * statusOptionUndecidedStatus. The sizes 992 and 80 are literal text, not placeholders, so
   * changing them means editing this default and every translation by hand.
   */
  @Properties.DefaultValue("If you don''t upload any header, the space name will appear instead. Best are headers of exactly 992 pixels width and about 80 pixels height. If your header''s width is greater, it will be scaled to fit.")
  @Nonnull String ifNoHeader();
  
  @Properties.DefaultValue("Navigation")
  @Nonnull String navigation();
  
  @Properties.DefaultValue("Text on buttons")
  @Nonnull String buttonText();  

  @Properties.DefaultValue("Information")
  @Nonnull String infoWidgetComponent();
  
  /**
   * {0} receives the EntityType argument. The result is "Name of " followed by the rendered type.
   */
  @Properties.DefaultValue("Name of {0}")
  @Nonnull String enterNameOfEntityHere(@Nonnull EntityType entityType);
  
  @Properties.DefaultValue("This entity was already selected")
  @Nonnull String duplicateEntitySelectionErrorOccur();
  
  @Properties.DefaultValue("At least you have to assign one element")
  @Nonnull String parentEntityRequiredError();
  
  @Properties.DefaultValue("Choose from lists")
  @Nonnull String parentChooseFromList();
  
  @Properties.DefaultValue("One or more of your selection are invalid.")
  @Nonnull String invalidEntitySelectionOccur();
  
  /**
   * There are no placeholders, so the message cannot name the element that caused the conflict.
   * Adding that detail would require a new parameter on the method.
   */
  @Properties.DefaultValue("Assigning this element will cause a recursive assigment. Assigning this element is not possible.")
  @Nonnull String recursiveAssigmentOccur();
  
  @Properties.DefaultValue("Assigning element of this type is not allowed")
  @Nonnull String assignedTypeNotAllowed();
  
  @Properties.DefaultValue("Current parents")
  @Nonnull String currentParents();
  
  /**
   * The default "Members" is also used by members and randomMembersComponent. Together with
   * selectedParentsCaptionInheritAdmins it forms one pair of captions, each translatable on its
   * own.
   */
  @Properties.DefaultValue("Members")
  @Nonnull String selectedParentsCaptionInheritMembers();
  
  @Properties.DefaultValue("Admins")
  @Nonnull String selectedParentsCaptionInheritAdmins();
  
  @Properties.DefaultValue("Inherit admins of this parent")
  @Nonnull String inheritAdminsTooltips();
  
  @Properties.DefaultValue("Inherit member of this parent")
  @Nonnull String inheritMemberTooltips();
  
  @Properties.DefaultValue("Only entities where you are the administrator")
  @Nonnull String onlyEntitiesWhereYouAreAdmin();
  
  @Properties.DefaultValue("Only entities where you are member or the administrator")
  @Nonnull String onlyEntitiesWhereYouAreAdminOrMember();
  
  @Properties.DefaultValue("Send invites")
  @Nonnull String sendInvites();

  @Properties.DefaultValue("Selection")
  @Nonnull String invitationPopupSelection();

  @Properties.DefaultValue("Invite message")
  @Nonnull String invitationPopupMessage();

  @Properties.DefaultValue("List")
  @Nonnull String invitationPopupList();

  /**
   * This is a complete sentence with no placeholder. It therefore reads the same however many
   * people were skipped.
   */
  @Properties.DefaultValue("Nobody added, since they are already in your list.")
  @Nonnull String invitationPopupNoPersonsInserted();
  
  @Properties.DefaultValue("Invite platform member")
  @Nonnull String invitePerson();

  /**
   * Parallels recommendAllMyContacts and addAllMyContacts further down. The invite, recommend and
   * add flows each have their own keys, so their wording can diverge.
   */
  @Properties.DefaultValue("Invite all my contacts")
  @Nonnull String inviteAllMyContacts(); 

  @Properties.DefaultValue("Invite my contacts")
  @Nonnull String inviteMyContactsButtonText();
    
  @Properties.DefaultValue("Decline")
  @Nonnull String declineInvite();
  
  @Properties.DefaultValue("Invite Message")
  @Nonnull String inviteMessage();
  
  @Properties.DefaultValue("Decline")
  @Nonnull String declineJoinRequest();
  
  /**
   * The placeholder sits at the start of the pattern. Translations may move {0} anywhere, but must
   * keep it, or the EntityType argument will not appear in the output.
   */
  @Properties.DefaultValue("{0} Join Requets")
  @Nonnull String entityJoinRequest(@Nonnull EntityType entityType);
  
  @Properties.DefaultValue("Delete not possible. There are still assigned elements:")
  @Nonnull String deleteNotPossibleAssigmentAvailable();
  
  /**
   * The pattern is "Child " plus the rendered type plus a literal "s". The same append-an-s plural
   * scheme is used by entities, noChildEntities and listOfEntities.
   */
  @Properties.DefaultValue("Child {0}s")
  @Nonnull String childEntities(@Nonnull EntityType entityType);

  @Properties.DefaultValue("This entity and subitems")
  @Nonnull String thisEntityAndSubItems();

  @Properties.DefaultValue("This entity")
  @Nonnull String thisEntity();
  
  @Properties.DefaultValue("Edit")
  @Nonnull String horizontalNavigationEdit();
  
  @Properties.DefaultValue("Request sent.")
  @Nonnull String youHaveRequestToAttend();
  
  /**
   * Past tense "You participated", next to the present-tense participantStatusText "You
   * participate". The two are separate keys for the two states.
   */
  @Properties.DefaultValue("You participated")
  @Nonnull String youHadAttended();
  
  @Properties.DefaultValue("You participate")
  @Nonnull String participantStatusText();
  
  @Properties.DefaultValue("Status")
  @Nonnull String memberStatus();
  
  @Properties.DefaultValue("I don''t participate")
  @Nonnull String statusOptionNotAttend();
  
  @Properties.DefaultValue("I participate")
  @Nonnull String statusOptionWantToAttend();
  
  @Properties.DefaultValue("I''m undecided")
  @Nonnull String statusOptionUndecidedStatus();
  
  @Properties.DefaultValue("Message to all members")
  @Nonnull String writeMessageToAllMembers();
  
  /**
   * The confirmation text has no placeholder. It mentions a generic "entity" rather than the
   * item's name or type.
   */
  @Properties.DefaultValue("Do you really want to delete this entity?")
  @Nonnull String realyWantToDeleteEntity();
  
  @Properties.DefaultValue("Do you really want to leave this entity?")
  @Nonnull String realyWantToLeaveEntity();
  
  @Properties.DefaultValue("No recipients selected.")
  @Nonnull String noRecipientsSelected();
  
  @Properties.DefaultValue("Assigned Entities")
  @Nonnull String assignedToEntites();
  
  @Properties.DefaultValue("You changed time or place. Notify about changes by email?")
  @Nonnull String notifyEntityAboutDataChange();
  
  @Properties.DefaultValue("Attend to:")
  @Nonnull String attendTo();
  
  @Properties.DefaultValue("Also attend to:")
  @Nonnull String alsoAttendTo();
  
  @Properties.DefaultValue("Attend to entity")
  @Nonnull String attendToEntity();
  
  @Properties.DefaultValue("Export member of this entity")
  @Nonnull String exportEntityMemberToCSV();

  @Properties.DefaultValue("Accept Invitation")
  @Nonnull String acceptInvitationOption();
  
  @Properties.DefaultValue("Accept declined Invitation")
  @Nonnull String acceptDeclinedInvitation();
  
  /**
   * The result is "No ", the rendered type, a literal "s", and a period. noChildEntitiesCreateOne
   * extends this same sentence with a link.
   */
  @Properties.DefaultValue("No {0}s.")
  @Nonnull String noChildEntities(@Nonnull EntityType entityType);

  /**
   * Empty default. Unlike the tooltip keys later in this interface, this key carries no
   * Description annotation stating how callers treat an empty value.
   */
  @Properties.DefaultValue("")
  @Nonnull String defaultWikiEditorText();

  @Properties.DefaultValue("Content")
  @Nonnull String defaultMultiWikiSectionHeadline();

  @Properties.DefaultValue("")
  @Nonnull String defaultMultiWikiSectionText();

  @Properties.DefaultValue("")
  @Nonnull String defaultDescriptionText();

  /**
   * The four numbered raw-editor texts, 1 to 4, all default to empty. They remain separate keys,
   * so each can be given its own translation.
   */
  @Properties.DefaultValue("")
  @Nonnull String defaultRawEditorText1();

  @Properties.DefaultValue("")
  @Nonnull String defaultRawEditorText2();

  @Properties.DefaultValue("")
  @Nonnull String defaultRawEditorText3();

  @Properties.DefaultValue("")
  @Nonnull String defaultRawEditorText4();

  @Properties.DefaultValue("Use the default design")
  @Nonnull String useDefaultDesign();

  @Properties.DefaultValue("Use customized design")
  @Nonnull String useCustomizedDesign();

  @Properties.DefaultValue("Select Design")
  @Nonnull String selectDesign();

  @Properties.DefaultValue("Undecided")
  @Nonnull String undecided();

  @Properties.DefaultValue("Calendarsheet")
  @Nonnull String calendarsheetComponent();

  @Nonnull
  @Properties.DefaultValue("Please enter target")
  String horizontalNavigationMissingTarget();

  @Nonnull
  @Properties.DefaultValue("Please enter link name")
  String horizontalNavigationMissingLinkName();

  /**
   * maxLength fills {0}. For example, an argument of 100 yields "Target is too long (max 100
   * characters)". This is the only kind of argument here besides EntityType, alongside
   * horizontalNavigationLinkNameTooLong.
   */
  @Nonnull
  @Properties.DefaultValue("Target is too long (max {0} characters)")
  String horizontalNavigationTargetTooLong(int maxLength);

  @Nonnull
  @Properties.DefaultValue("Link name is too long (max {0} characters)")
  String horizontalNavigationLinkNameTooLong(int maxLength);

  /**
   * {0} appears twice, and both occurrences receive the same EntityType argument. The default also
   * carries an <a> element around the second one, so a translation that drops or unbalances the
   * tags changes the markup in the returned text.
   */
  @Properties.DefaultValue("No {0}s. <a>Create a {0}</a>")
  @Nonnull String noChildEntitiesCreateOne(@Nonnull EntityType entityType);

  /**
   * Same default as monthView and similar to myMonthView. The link text and the view title are
   * separate keys.
   */
  @Properties.DefaultValue("Month view")
  @Nonnull String monthViewLink();

  @Properties.DefaultValue("Month view")
  @Nonnull String monthView();
  
  @Properties.DefaultValue("My month view")
  @Nonnull String myMonthView();
  
  /**
   * The default "Finish" is shared with finish. Keeping two methods lets the create flow's button
   * be worded differently from the general one.
   */
  @Properties.DefaultValue("Finish")
  @Nonnull String createAndFinishEntity();
  
  @Properties.DefaultValue("Finish")
  @Nonnull String finish();
  
  @Properties.DefaultValue("Inherited admins and co-admins")
  @Nonnull String inheritedAdmins();
  
  /**
   * Pairs with the inheritedAdmins label above. inheritedMembersTooltip follows the same
   * arrangement for members.
   */
  @Nonnull
  @Properties.DefaultValue("")
  @Properties.Description("tooltip for inherited admins which is displayed in member administration widget, if empty, icon is hidden")
  String inheritedAdminsTooltip();
  
  @Properties.DefaultValue("Inherited Members")
  @Nonnull String inheritedMembers();
  
  @Nonnull
  @Properties.DefaultValue("")
  @Properties.Description("tooltip for inherited members which is displayed in member administration widget, if empty, icon is hidden")
  String inheritedMembersTooltip();
  
  /**
   * Same default as childHierarchyTab. Each method is looked up independently, so translating one
   * leaves the other at its own value.
   */
  @Properties.DefaultValue("Hierarchy")
  @Nonnull String childHierarchy();
  
  @Properties.DefaultValue("Hierarchy")
  @Nonnull String childHierarchyTab();
  
  @Properties.DefaultValue("Further details")
  @Nonnull String furtherDetailsHeader();
  
  @Properties.DefaultValue("Further details on the entity")
  @Nonnull String furtsherDetailsTooltip();
  
  @Properties.Description("Heading for base data in the entity settings panel")
  @Properties.DefaultValue("Base data")
  @Nonnull String basedataHeader();
  
  @Properties.Description("tooltip text for the base data tooltip. Default value intentionally left blank to disable the info-icon with tooltip.")
  @Properties.DefaultValue("")
  @Nonnull String basedataTooltip();
  
  @Properties.Description("tooltip text for the visibility settings tooltip. Default value intentionally left blank to disable the info-icon with tooltip.")
  @Nonnull @Properties.DefaultValue("")
  String visibilityRuleTooltip();
  
  @Properties.Description("tooltip text for the join settings tooltip. Default value intentionally left blank to disable the info-icon with tooltip.")
  @Nonnull @Properties.DefaultValue("")
  String joiningRuleTooltip();
  
  @Properties.Description("tooltip text for the join request settings tooltip. Default value intentionally left blank to disable the info-icon with tooltip.")
  @Nonnull @Properties.DefaultValue("")
  String sendJoinRequestRuleTooltip();
  
  @Nonnull
  @Properties.DefaultValue("Assignments for this Entity")
  String assignmentHeader();
  
  @Properties.Description("tooltip text for the assignment settings tooltip. Default value intentionally left blank to disable the info-icon with tooltip.")
  @Nonnull @Properties.DefaultValue("")
  String assignmentTooltip();  
  
  @Properties.Description("tooltip text for the invite settings tooltip. Default value intentionally left blank to disable the info-icon with tooltip.")
  @Nonnull @Properties.DefaultValue("")
  String invitingRuleTooltip();
  
  @Properties.Description("tooltip text for the newsletter settings tooltip. Default value intentionally left blank to disable the info-icon with tooltip.")
  @Nonnull @Properties.DefaultValue("")
  String newsletterRuleTooltip();
  
  /**
   * A heading with no matching Description, followed by subordinationTooltip. The tooltip's empty
   * default is governed by its own Description.
   */
  @Nonnull
  @Properties.DefaultValue("Subordibation of entities")
  String subordinationHeader();
  
  @Properties.Description("tooltip text for the subordination settings tooltip. Default value intentionally left blank to disable the info-icon with tooltip.")
  @Nonnull @Properties.DefaultValue("")
  String subordinationTooltip();
  
  @Nonnull
  @Properties.DefaultValue("My drafts")
  String myDrafts();
  
  @Nonnull
  @Properties.DefaultValue("Add parent entity")
  String addParentEntity();
  
  @Nonnull
  @Properties.DefaultValue("Name of superordinate entity")
  String nameOfSuperordinateEntity();
  
  @Nonnull
  @Properties.DefaultValue("Inheriting admins from the following entities:")
  String inheritingAdminsFromEntities(); 
  
  @Nonnull
  @Properties.DefaultValue("Inheriting members from the following entities:")
  String inheritingMembersFromEntities(); 
  
  @Nonnull
  @Properties.DefaultValue("Recommend")
  String recommend();
  
  @Nonnull
  @Properties.DefaultValue("Recommend to platform member")
  String recommendPerson();

  @Nonnull
  @Properties.DefaultValue("Recommend to all my contacts")
  String recommendAllMyContacts();
  
  @Nonnull
  @Properties.DefaultValue("Send recommendation")
  String sendRecommendation();

  @Nonnull
  @Properties.DefaultValue("Recommend to my contacts")
  String recommendMyContactsButtonText();
  
  @Nonnull
  @Properties.DefaultValue("Recommendation message")
  String recommendationPopupMessage();
  
  @Nonnull
  @Properties.DefaultValue("Recommend to members of entity")
  String recommendToMembersOfEntity();
  
  @Nonnull
  @Properties.DefaultValue("Invite members of entity")
  String inviteMembersOfEntity();
  
  @Nonnull
  @Properties.DefaultValue("Add editor content")
  String addEditorContent();
  
  @Nonnull
  @Properties.DefaultValue("HTML-Warning")
  String htmlWarning();
  
  /**
   * The pattern is "All " plus the rendered type plus "s". subscribedEntities, myEntityMemberships
   * and entitiesWhereIamAdmin follow with the placeholder in different positions.
   * myEntityMemberships is the only one without the appended "s".
   */
  @Nonnull
  @Properties.DefaultValue("All {0}s")
  String allEntities(@Nonnull EntityType entityType);
  
  @Nonnull
  @Properties.DefaultValue("Subscribed {0}s")
  String subscribedEntities(@Nonnull EntityType entityType);
  
  @Nonnull
  @Properties.DefaultValue("My {0} Memberships")
  String myEntityMemberships(@Nonnull EntityType entityType);
  
  @Nonnull
  @Properties.DefaultValue("{0}s where I am Admin")
  String entitiesWhereIamAdmin(@Nonnull EntityType entityType);
  
  /**
   * The sizes 530 and 300 are literal text. If the image limits change, this default and all
   * translations have to be edited to match, because nothing here reads them.
   */
  @Nonnull
  @Properties.DefaultValue("Recommended resolution is 530x300px. Bigger images will be scaled down to 530px width. Images higher than 300px will be cropped.")
  String slideshowImageUploadInfoText();
  
  @Nonnull
  @Properties.DefaultValue("Attendees")
  String attending();
  
  @Nonnull
  @Properties.DefaultValue("Not Attending")
  String notAttending();
  
  /**
   * The default "Undecided" also appears for undecided and maybeAttendEvent. The three keys are
   * independent.
   */
  @Nonnull
  @Properties.DefaultValue("Undecided")
  String maybeAttending();
 
  @Nonnull
  @Properties.DefaultValue("Waiting")
  String thoseOnWaitinglistOfEvent();
  
  @Nonnull
  @Properties.DefaultValue("Invited")
  String invitedToEvent();
  
  @Nonnull
  @Properties.DefaultValue("Rejected Invitation")
  String rejectedEventInvitation();
  
  /**
   * The attendance actions (attend, don't attend, undecided) each come paired with a "You are ..."
   * status text. Every pair is made of separate keys for the button and the resulting state.
   */
  @Nonnull
  @Properties.DefaultValue("Attending")
  String attendEvent();
  
  @Nonnull
  @Properties.DefaultValue("You are attending")
  String youAreAttending();
  
  @Nonnull
  @Properties.DefaultValue("Not Attending")
  String dontAttendEvent();
  
  @Nonnull
  @Properties.DefaultValue("You are not attending")
  String youAreNotAttending();
  
  @Nonnull
  @Properties.DefaultValue("Undecided")
  String maybeAttendEvent();
  
  @Nonnull
  @Properties.DefaultValue("You are undecided")
  String youAreUndecided();
  
  @Nonnull
  @Properties.DefaultValue("Reject Invitation")
  String rejectInvitationToEvent();
  
  @Nonnull
  @Properties.DefaultValue("On Waitinglist")
  String onWaitinglistOfEvent();
  
  @Nonnull
  @Properties.DefaultValue("Participants")
  String participants();
  
  /**
   * Paired with unlimitedParticipants and numberOfParticipants. None of these takes a count, so
   * any number shown next to them is supplied separately.
   */
  @Nonnull
  @Properties.DefaultValue("Limited number of participants")
  String limitedParticipants();
    
  @Nonnull
  @Properties.DefaultValue("Unlimited number of participants")
  String unlimitedParticipants();
  
  @Nonnull
  @Properties.DefaultValue("Number of participants")
  String numberOfParticipants();
  
  @Nonnull
  @Properties.DefaultValue("Choose participants manually from wait list")
  String chooseManuallyFromWaitlist();
  
  /**
   * One of four "Move to ..." texts for the participant, waiting, undecided and not-attending
   * lists. moveToMemberList further down covers the member list.
   */
  @Nonnull
  @Properties.DefaultValue("Move to participants")
  String moveToEventParticipantList();
  
  @Nonnull
  @Properties.DefaultValue("Move to waiting list")
  String moveToEventWaitinglist();
  
  @Nonnull
  @Properties.DefaultValue("Move to list of undecided")
  String moveToEventUndecidedList();
  
  @Nonnull
  @Properties.DefaultValue("Move to list of not attending")
  String moveToEventNotAttendingList();
  
  @Nonnull
  @Properties.DefaultValue("Delete")
  String deleteParticipant();
  
  @Nonnull
  @Properties.DefaultValue("Appointment")
  String appointmentHeader();
  
  @Nonnull
  @Properties.DefaultValue("Move to member list")
  String moveToMemberList();
  
  @Nonnull
  @Properties.DefaultValue("Add person")
  String addPerson();
  
  @Nonnull
  @Properties.DefaultValue("Add all my contacts")
  String addAllMyContacts();
  
  @Nonnull
  @Properties.DefaultValue("Add my contacts")
  String addMyContactsButtonText();
  
  @Nonnull
  @Properties.DefaultValue("Add members")
  String addMember();

  /**
   * The add texts for the waiting list, non-participants, undecided participants and participants
   * mirror the four "Move to ..." lists above. Each is a separate key.
   */
  @Nonnull
  @Properties.DefaultValue("Add to waiting list")
  String addToWaitinglist();
  
  @Nonnull
  @Properties.DefaultValue("Add non participants")
  String addNotAttending();
  
  @Nonnull
  @Properties.DefaultValue("Add undecided participants")
  String addMaybeAttending();
  
  @Nonnull
  @Properties.DefaultValue("Add participants")
  String addAttending();

  @Nonnull
  @Properties.DefaultValue("Add members of entity")
  String addMembersOfEntity();
  
  @Nonnull
  @Properties.DefaultValue("Add")
  String addToEntity();
  
  @Nonnull
  @Properties.DefaultValue("Inherit members and admins")
  String inheritMembersAndAdmins();
  
  /**
   * Shares its empty-default arrangement with the other tooltip keys. The Description annotation
   * here is what translators see for this key.
   */
  @Properties.Description("tooltip text for the assignment settings tooltip. Default value intentionally left blank to disable the info-icon with tooltip.")
  @Nonnull @Properties.DefaultValue("")
  String inheritMembersAndAdminsTooltip();
  
  @Nonnull
  @Properties.DefaultValue("List of all {0}s")
  String listOfEntities(@Nonnull EntityType entityType);
  
  @Nonnull
  @Properties.DefaultValue("Suggestions")
  String parentSuggest();
  
  @Nonnull
  @Properties.DefaultValue("Tab settings")
  String tabSettings();
  
  @Properties.Description("tooltip text for the tab settings tooltip. Default value intentionally left blank to disable the info-icon with tooltip.")
  @Nonnull @Properties.DefaultValue("")
  String tabSettingsTooltip();
  
  @Nonnull
  @Properties.DefaultValue("Default tab")
  String defaultTab();
  
  /**
   * The trailing " ?" with a space is part of the literal default. A translation supplies its own
   * punctuation.
   */
  @Nonnull
  @Properties.DefaultValue("Who is allowed to edit the entity name ?")
  String modifyTitleRule();
  
  @Nonnull
  @Properties.DefaultValue("Information")
  String information();
  
  @Nonnull
  @Properties.DefaultValue("Edit")
  String infoBaseDataEditTooltip();

  @Nonnull
  @Properties.DefaultValue("Click to leave")
  String clickToLeaveEntity();
  
  @Nonnull
  @Properties.DefaultValue("Load default design")
  String loadDefaultDesign();
  
  /**
   * The public and closed icon tooltips form a pair. Callers pick one of the two texts, and
   * neither takes arguments.
   */
  @Nonnull
  @Properties.DefaultValue("Workstream is public visible")
  String infoTabPrivacyPublicIconTooltip();
  
  @Nonnull
  @Properties.DefaultValue("Workstream is not public visible")
  String infoTabPrivacyClosedIconTooltip();
  
  @Nonnull
  @Properties.DefaultValue("Number of Followers")
  String numberOfFollowers();
  
  @Nonnull
  @Properties.DefaultValue("Visits")
  String numberOfVisits();
  
  @Nonnull
  @Properties.DefaultValue("Drive")
  String driveTabName();
  
  @Nonnull
  @Properties.DefaultValue("Configure members")
  @Properties.Description("Label to configure member on the profile menu")
  String configMember();
  
  @Nonnull
  @Properties.DefaultValue("Edit design")
  @Properties.Description("Label to edit design on the profile menu")
  String editDesign();
  
  @Nonnull
  @Properties.DefaultValue("Sync to your calendar")
  @Properties.Description("Title label on the iCal calendar tab on the month view")
  String syncToYourCalendar();
  
  @Nonnull
  @Properties.DefaultValue("You can add this calendar to your favourite calendar application like Google Calendar, iCal or Outlook.")
  @Properties.Description("Description text bellow title label on the iCal calendar tab on the month view")
  String syncToYourCalendarDescription();
  
  @Nonnull
  @Properties.DefaultValue("Synchronization")
  @Properties.Description("Synchronization label on the iCal calendar tab on the month view")
  String synchronization();
  
  /**
   * The backslash-quote pairs are Java string escapes, so the stored description contains plain
   * double quotes around the label.
   */
  @Nonnull
  @Properties.DefaultValue("Active link to this calendar:")
  @Properties.Description("\"Active link to this calendar\" label on the iCal calendar tab on the month view")
  String activeLinkToThisCalendar();
  
  /**
   * Every item in the default ends with <br/>, including the last, so rendered as HTML the text
   * closes with a line break. The leading hyphens are literal characters, not list markup.
   */
  @Nonnull
  @Properties.DefaultValue("- Includes all events in this calendar.<br/>- All events are provided read-only.<br/>- The initial sync to your calendar will be instant, updates depend on the settings for your calendar application.<br/>- Note the generated link allows reading access to your calendar, so please be careful how you share it.<br/>")
  @Properties.Description("Description of link on the iCal calendar tab on the month view.Html is supported!")
  String activeLinkToThisCalendarDescription();
  
  @Nonnull
  @Properties.DefaultValue("Show search")
  String showMemberSearch();
  
  @Nonnull
  @Properties.DefaultValue("Hide search")
  String hideMemberSearch();
  
  @Nonnull
  @Properties.DefaultValue("Title")
  String recommendationTitleLabel();
  
  @Nonnull
  @Properties.DefaultValue("Description")
  String recommendationDescriptionLabel();
  
  @Nonnull
  @Properties.DefaultValue("Search for an entity...")
  String recommendationSearchForEntityLabel();
  
  @Nonnull
  @Properties.DefaultValue("Search for a user...")
  String recommendationSearchForUserLabel();
  
  @Nonnull
  @Properties.DefaultValue("Title must not be empty")
  String recommendationTitleMustNotBeEmpty();

  @Nonnull
  @Properties.DefaultValue("Description must not be empty")
  String recommendationDescriptionMustNotBeEmpty();

  @Nonnull
  @Properties.DefaultValue("Please choose at least one receiver")
  String recommendationReceiverListMustNotBeEmty();
  
  @Nonnull
  @Properties.DefaultValue("Does not have visibility rights on recommended page")
  String noVisibilityRightsOnRecommendedPage();
  
  /**
   * The edit tab labels reuse defaults that appear earlier, such as "Base data", "Logo",
   * "Navigation" and "Privacy". They stay distinct keys, so tab names and section headings can
   * differ per locale.
   */
  @Nonnull
  @Properties.DefaultValue("Base data")
  String editEntityTabBaseData();
  
  @Nonnull
  @Properties.DefaultValue("Logo")
  String editEntityTabLogo();
  
  @Nonnull
  @Properties.DefaultValue("Member")
  String editEntityTabMember();
  
  @Nonnull
  @Properties.DefaultValue("Navigation")
  String editEntityTabNavigation();
  
  @Nonnull
  @Properties.DefaultValue("Privacy")
  String editEntityTabPrivacy();
  
  @Nonnull
  @Properties.DefaultValue("Modules")
  String editEntityTabModules();
  
  @Nonnull
  @Properties.DefaultValue("Finish and continue to:")
  String finishAndContinueTo();
  
  /**
   * The edit action for the information widget. Its label "Information" comes from
   * infoWidgetComponent and information, which are separate keys.
   */
  @Properties.DefaultValue("Edit information")
  @Nonnull String editInfoWidget();
  
  @Nonnull
  @Properties.DefaultValue("Content Buttons")
  String contentButtonsModuleTitle();
  
  @Nonnull
  @Properties.DefaultValue("Top News")
  String topNewsModuleTitle();
  
  /**
   * The default "Edit" is shared with horizontalNavigationEdit and infoBaseDataEditTooltip. This
   * key labels the edit rule, whose tooltip is the next method.
   */
  @Properties.DefaultValue("Edit")
  @Nonnull String entityEditRule();
  
  /**
   * The final entry. Like the other rule tooltips, its default is empty and its Description
   * records the intent, so adding another rule means adding a matching label-and-tooltip pair in
   * the same form.
   */
  @Properties.Description("tooltip text for the entity edit settings tooltip. Default value intentionally left blank to disable the info-icon with tooltip.")
  @Nonnull @Properties.DefaultValue("")
  String entityEditRuleTooltip();
}
