/*
 * Declares the administration screen's translatable texts as methods, each returning a string
 * built from the English pattern in its @DefaultValue. Parameters fill the placeholders in order:
 * the first argument goes to {0}, the second to {1}. The key prefix and dictionary name on the
 * interface apply to every entry. Entries are grouped by screen section: import/export,
 * miscellaneous, search, learn-to-rank, workflows, main, license and the sync helpers. Most
 * sections have a header text, button labels and a matching confirmation text that shares the
 * label's stem.
 */
package de.braretix.onx.administration.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.propeye.property.Properties;
import de.braretix.propeye.property.Properties.DefaultValue;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

// CHECKSTYLE IGNORE DesignForExtensionCheck FOR NEXT 500 LINES
@Properties.KeyPrefix("Administration/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("AdministrationMessages")
@ParametersAreNonnullByDefault
public interface AdministrationMessages extends DynamicPropertyMessages {

  @Nonnull
  @DefaultValue("System settings")
  String administration();

  @Nonnull
  @DefaultValue("Default design")
  String administrateDefaultDesign();

  @Nonnull
  @DefaultValue("Search Indexing successfully triggered.")
  String searchIndexingSuccessfullyTriggered();

  // Import-Export
  @Nonnull
  @DefaultValue("Import / Export")
  String importExportHeader();

  /**
   * Button label for the user import. Its confirmation texts are importStarted and importDone.
   */
  @Nonnull
  @DefaultValue("Import Users")
  String importUsers();

  @Nonnull
  @DefaultValue("Import done.")
  String importDone();

  @Nonnull
  @DefaultValue("Upload CSV import file")
  String uploadCSVImportFile();

  @Nonnull
  @DefaultValue("Download CSV import file")
  String downloadCSVImportFile();

  @Nonnull
  @DefaultValue("Download CSV of created accounts")
  String downloadCSVAccountsFile();

  @Nonnull
  @DefaultValue("Import Entities")
  String importEntities();

  /**
   * The label text has a matching completion message in removeObsoletEntitiesDone, which uses the
   * same stem.
   */
  @Nonnull
  @DefaultValue("Remove obsolete Entities")
  String removeObsoletEntities();

  @Nonnull
  @DefaultValue("Removal of obsolete entities done.")
  String removeObsoletEntitiesDone();

  @Nonnull
  @DefaultValue("Import Memberships")
  String importMemberships();

  @Nonnull
  @DefaultValue("Export member groups")
  String exportMemberGroups();

  @Nonnull
  @DefaultValue("Export member groups done")
  String exportMemberGroupsDone();

  // Miscellaneous
  @Nonnull
  @DefaultValue("Misc")
  String miscHeader();

  /**
   * The label reads "Update Visibilities", while its confirmation in updateVisibilitiesStarted
   * speaks of indexing being triggered.
   */
  @Nonnull
  @DefaultValue("Update Visibilities")
  String updateVisibilities();

  @Nonnull
  @DefaultValue("Indexing Visibilities successfully triggered.")
  String updateVisibilitiesStarted();

  @Nonnull
  @DefaultValue("Sync all Jabber contacts")
  String syncAllJabberContacts();

  @Nonnull
  @DefaultValue("Syncing is running in the background now.")
  String syncAllJabberContactsStarted();

  @Nonnull
  @DefaultValue("Adjust entity status")
  String adjustEntityStatus();

  @Nonnull
  @DefaultValue("Entity status for all active entity types adjusted.")
  String adjustEntityStatusDone();

  // Search
  @Nonnull
  @DefaultValue("Search")
  String searchHeader();

  @Nonnull
  @DefaultValue("Old Search")
  String oldSearchHeader();

  /**
   * Labels from here through reindexChatCore take no arguments. reindexEntity covers any single
   * entity type.
   */
  @Nonnull
  @DefaultValue("Reindex Everything")
  String reindexEverything();

  @Nonnull
  @DefaultValue("Reindex Persons")
  String reindexPersons();

  @Nonnull
  @DefaultValue("Reindex All Entities")
  String reindexAllEntities();

  @Nonnull
  @DefaultValue("Reindex Documents")
  String reindexDocuments();

  @Nonnull
  @DefaultValue("Reindex Microblogs")
  String reindexMicroblogs();

  @Nonnull
  @DefaultValue("Reindex Drive")
  String reindexDrive();

  @Nonnull
  @DefaultValue("Reindex Drive Metadata")
  String reindexDriveMetadata();

  @Nonnull
  @DefaultValue("Reindex People")
  String reindexPeople();

  @Nonnull
  @DefaultValue("Reindex News")
  String reindexNews();

  @Nonnull
  @DefaultValue("Reindex Chats")
  String reindexChats();

  @Nonnull
  @DefaultValue("Reindex chat core")
  String reindexChatCore();

  /**
   * The entity type fills {0}, so the default yields "Reindex " followed by however that type
   * renders as text.
   */
  @Nonnull
  @DefaultValue("Reindex {0}")
  String reindexEntity(EntityType entityType);

  @Nonnull
  @DefaultValue("Search Learn to Rank")
  String searchLTRHeader();

  @Nonnull
  @DefaultValue("Train")
  String searchLTRTrain();

  @Nonnull
  @DefaultValue("Reset")
  String searchLTRReset();

  @Nonnull
  @DefaultValue("Update Upcoming Features")
  String searchLTRUpdateUpcomingFeatures();

  /**
   * The operation name fills {0}. Passing the text of searchLTRTrain, "Train", gives "Train
   * successfully triggered."
   */
  @Nonnull
  @DefaultValue("{0} successfully triggered.")
  String searchLTRSucessfullyTriggered(String operation);

  /**
   * Arguments fill {0} then {1}. For example, ("Reset", "timeout") renders as "Reset failed with
   * reason: timeout".
   */
  @Nonnull
  @DefaultValue("{0} failed with reason: {1}")
  String searchLTRFailed(String operation, String reason);

  // Workflows
  @Nonnull
  @DefaultValue("Entity Workflows")
  String memberMigrationWorkflowHeader();

  @Nonnull
  @DefaultValue("Migrate All Members")
  String memberMigrationAllEntityTypes();

  @Nonnull
  @DefaultValue("Migrate MEMBER to ATTENDING")
  String memberMigrationToAttending();

  @Nonnull
  @DefaultValue("Migrate MEMBER to UNDECIDED")
  String memberMigrationToUndecided();

  /**
   * The default spans several lines through \n escapes, with the two choices indented five spaces
   * and a trailing blank line. The underscores around "before" are literal characters, not markup.
   */
  @Nonnull
  @DefaultValue("Current entity member with state MEMBER can be transformed to either:\n"
          + "     ATTENDING or UNDECIDED\n"
          + "What approach should the migration follow?\n"
          + "\n"
          + "HINT: Think of a very good reason _before_ choosing ATTENDING, its main purpose is the initial migration.\n"
          + "\n")
  String memberMigrationInfo();

  @Nonnull
  @DefaultValue("Migration successfully triggered.")
  String memberMigrationSuccessfullyTriggered();

  /**
   * The entity type fills {0}. This is the per-type counterpart to memberMigrationAllEntityTypes.
   */
  @Nonnull
  @DefaultValue("Migrate Members of {0}")
  String memberMigrationOf(EntityType entityType);

  // Main

  @Nonnull
  @DefaultValue("Main")
  String mainHeader();

  @Nonnull
  @DefaultValue("Flush caches")
  String flushCaches();

  @Nonnull
  @DefaultValue("Should the caches be flushed? This can result in a temporary higher database load.")
  String flushCachesQuestion();

  @Nonnull
  @DefaultValue("Caches flushed.")
  String flushCachesDone();

  @Nonnull
  @DefaultValue("Reload override.less")
  String reloadOverrideLess();

  @Nonnull
  @DefaultValue("Reload config file")
  String reloadConfigFile();

  @Nonnull
  @DefaultValue("Config file was reloaded.")
  String reloadConfigFileDone();

  /**
   * Export platform members to CSV.
   */
  @Nonnull
  @DefaultValue("Export Platform Members as CSV")
  String exportPlatformMembersCsv();

  @Nonnull
  @DefaultValue("License Information")
  String licenseInformation();

  /**
   * The domains arrive as one preformatted string, so joining several domains is left to the
   * caller.
   */
  @Nonnull
  @DefaultValue("License for Domains: {0}")
  String licenseForDomains(String domains);

  /**
   * The date is passed already formatted as a string, so this message applies no date style of its
   * own.
   */
  @Nonnull
  @DefaultValue("License Expiration Date: {0}")
  String licenseExpirationDate(String date);

  /**
   * The total is a String rather than a number, so any prepared text, such as that of
   * licenseUnlimited, can fill {0}.
   */
  @Nonnull
  @DefaultValue("Total User License: {0}")
  String totalUserLicense(String license);

  /**
   * The only license entry that takes an int. For example, 42 renders as "Used User License: 42".
   */
  @Nonnull
  @DefaultValue("Used User License: {0}")
  String usedUserLicense(int count);

  /**
   * Like the total, the remainder is a String, so non-numeric text such as the licenseUnlimited
   * value can fill it.
   */
  @Nonnull
  @DefaultValue("Remaining User License: {0}")
  String remainingUserLicense(String license);

  @Nonnull
  @DefaultValue("Unlimited")
  String licenseUnlimited();

  @Nonnull
  @DefaultValue("Unlicensed")
  String unlicensed();

  @Nonnull
  @DefaultValue("Import started")
  String importStarted();

  @Nonnull
  @DefaultValue("Reindex all entity anchors")
  String indexEntityAnchors();

  @Nonnull
  @DefaultValue("Reindex of all entity anchors started.")
  String indexEntityAnchorsStarted();

  @Nonnull
  @DefaultValue("Reindex People user groups")
  String reindexPeopleUserGroups();

  @Nonnull
  @DefaultValue("Reindex of People user groups started.")
  String reindexPeopleUserGroupsStarted();

  @Nonnull
  @DefaultValue("Reindex Wiki Containers")
  String reindexWikiContainers();

  @Nonnull
  @DefaultValue("Reindex of Wiki Containers started.")
  String reindexWikiContainersStarted();

  @Nonnull
  @DefaultValue("Reindex Wiki Chapters")
  String reindexWikiChapters();

  @Nonnull
  @DefaultValue("Reindex of Wiki Chapters started.")
  String reindexWikiChaptersStarted();

  @Nonnull
  @DefaultValue("Reindex Wiki Articles")
  String reindexWikiArticles();

  @Nonnull
  @DefaultValue("Reindex of Wiki Articles started.")
  String reindexWikiArticlesStarted();

  @Nonnull
  @DefaultValue("Reindex Wiki")
  String reindexWiki();

  @Nonnull
  @DefaultValue("Reindex of Wiki started.")
  String reindexWikiStarted();

  /**
   * The label text reads "Synchronize tenants".
   */
  @Nonnull
  @DefaultValue("Synchronize tenants")
  String republishAllTenants();

  @Nonnull
  @DefaultValue("Import external user groups")
  String importExternalUserGroups();

  /**
   * Label for the Drive history job. driveHistoryCompactionJobStarted is its confirmation.
   */
  @Nonnull
  @DefaultValue("Compress Drive history")
  String runDriveHistoryCompactionJob();

  @Nonnull
  @DefaultValue("Job to compress Drive history successfully started.")
  String driveHistoryCompactionJobStarted();

  /**
   * runNotificationMigrationJobStarted gives the matching confirmation text.
   */
  @Nonnull
  @DefaultValue("Run job to migrate notifications")
  String runNotificationMigrationJob();

  @Nonnull
  @DefaultValue("Job to migrate notifications successfully started.")
  String runNotificationMigrationJobStarted();

  // Dr.Superadmin
  @Nonnull
  @DefaultValue("Dr. Superadmin TM")
  String syncHeader();

  @Nonnull
  @DefaultValue("Sync Permissions")
  String syncPermissions();

  @Nonnull
  @DefaultValue("Sync Chat Permissions")
  String syncChatPermissions();

  /**
   * Each sync button has a help text whose name adds "Help" to the button's name, here for
   * syncPermissions.
   */
  @Nonnull
  @DefaultValue("Press if users are not allowed to see e.g. Wikis, Documents or UserGroups they should see.")
  String syncPermissionsHelp();

  @Nonnull
  @DefaultValue("Press if users are not allowed to see Chat they should see.")
  String syncChatPermissionsHelp();

  /**
   * A generic confirmation with no section-specific wording.
   */
  @Nonnull
  @DefaultValue("Done.")
  String done();

  @Nonnull
  @DefaultValue("Sync People")
  String syncJustPeople();

  @Nonnull
  @DefaultValue("Press if users or their attributes are not visible in people.")
  String syncJustPeopleHelp();

  @Nonnull
  @DefaultValue("Sync Just Drive")
  String syncJustDrive();

  @Nonnull
  @DefaultValue("Press if users may not see / find files in drive, entities or Workstreams.")
  String syncJustDriveHelp();

  @Nonnull
  @DefaultValue("Sync Conversation Nodes")
  String syncConversationNodes();

  /**
   * The apostrophe is written twice because, in the MessageFormat syntax that the {0} placeholders
   * here follow, a single quote opens a quoted section. The \" escapes are plain Java and put
   * literal quote marks around the other button's label.
   */
  @Nonnull
  @DefaultValue("Press if users don''t get real time conversation updates. "
          + "If conversations with user groups are used, also press \"Sync Permissions\"-button to "
          + "ensure that all user groups participants will get real time conversations updates.")
  String syncConversationNodesHelp();

}
