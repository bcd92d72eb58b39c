/*
 * Declares read access to the administrative configuration, combining CSS, migration, favicon and
 * file settings with its own getters. Most members return a ready value. Others return a Property,
 * some alongside a plain getter for the same setting, so a caller can either read a value once or
 * keep the Property. registerActiveFilterTypesChangedListener is the only member declared here
 * that takes a callback. The nullability annotations mark which results callers must check for
 * null.
 */
package com.ellebex.toro.admin.shared.server.superoperty;

import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.event.SuperopertyChangeListener;
import com.ellebex.toro.admin.shared.server.superoperty.css.CssSettings;
import com.ellebex.toro.admin.shared.server.superoperty.migration.MigrationSettings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.container.server.shared.model.EntityPreviewAmount;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.menu.server.model.MenuLinkDefinition;
import de.braretix.onx.person.business.ShowBirthdayOption;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.LearnToRankToggleValue;
import de.braretix.onx.workstream.shared.model.WorkstreamReadConfig;

import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public interface Settings
  extends CssSettings, MigrationSettings, FavIconSettings, FileSettings
{
  String BASEPATH = "Settings";

  /**
   * As an interface field this is implicitly public static final, a fixed value shared by every
   * implementer rather than a setting read through a getter.
   */
  public static final int MAX_IMAGE_DIMENSIONS = 4000;

  boolean isEmailEnabled();

  @Nonnull
  TimeZone getDefaultTimeZone();

  /**
   * The email patterns come in two forms: the String getters give the raw expression, and the
   * RegEx variants further down give a compiled Pattern for matching.
   */
  String getRegisterEmailPattern();

  String getEmailPattern();

  /**
   * Both blacklist members may return null, so a caller must check for null before matching
   * against them.
   */
  @CheckForNull
  String getEmailBlacklist();

  @CheckForNull
  Pattern getEmailBlacklistPattern();

  int getInviteEmailMaxMessageLength();

  Pattern getRegisterEmailPatternRegEx();

  Pattern getEmailPatternRegEx();

  String getDefaultSiteTitle();

  EntityId getDefaultEntityId();

  /**
   * The year bounds are boxed Integer with no nullability annotation, unlike the int getters.
   */
  Integer getSystemMaxDateYear();

  Integer getSystemMinDateYear();

  boolean isAdditionalTermsAcceptanceRequired();

  boolean isActivationViaOptInEnabled();

  Collection<String> getRegistrationAutoJoinEntityIds();

  boolean isRegistrationAutoJoinForParentEntitiesEnabled();

  /**
   * Code that keeps this result can refresh it through registerActiveFilterTypesChangedListener
   * further down.
   */
  @Nonnull
  Iterable<FilterType> getActiveFilterTypes();

  boolean isCollapseToRestrictingFilters();

  boolean isAlwaysShowSearchContextFilter();

  String getGoogleAnalyticsAccount();

  boolean isClientLoggingEnable();

  @Nonnull
  String defaultLanguage();

  int getMaxDirectMessageLength();

  @Nonnull
  ImmutableList<MenuLinkDefinition> getPageMenuLinks();

  boolean showIcons();

  @Nonnull
  Property getAdfsEnabledProperty();

  @Nonnull
  Property getImportPersonsEnabledProperty();

  boolean isShowFooterPageArticleOfAssociationInSameWindow();

  boolean isShowFooterPageAboutInSameWindow();

  boolean isShowFooterPagePressInSameWindow();

  boolean isShowFooterPageImprintInSameWindow();

  boolean isShowFooterPageHelpInSameWindow();

  boolean isShowFooterPageDataProtectionInSameWindow();

  boolean isShowFooterPageTermsInSameWindow();

  boolean getSearchContextShown();

  boolean isDisplayEntityTypeInBreadCrumbs();

  boolean isTermsAcceptanceRequired();

  ImmutableList<String> getModificationRestrictedPersonFields();

  ImmutableSet<String> getHiddenPersonFields();

  boolean newProfilesEnabled();

  boolean newAccountSettingsEnabled();

  boolean isPasswordResetEnabled();

  /**
   * ADFS is exposed three ways: this boolean, and both getAdfsEnabledProperty and
   * isAdfsEnabledProperty, which return a Property.
   */
  boolean isAdfsEnabled();

  Property isAdfsEnabledProperty();

  boolean defaultPowerBarOption();

  boolean isOrdinaryUsersMayInviteMembers();

  /**
   * May return null, so a caller must handle the case where no person is returned.
   */
  @CheckForNull
  PersonId getPersonIdForAdminTransfer();

  Property getNewChatMessagesEmailSenderCronExpr();

  Property getCleanupChatsAfter();

  Property getCleanupWikiAfter();

  @Nonnull
  ShowBirthdayOption getShowBirthdaysOnStartPage();

  List<String> getMailReceivingRolesWhenProfileBlockedList();

  int getMyContentTeaserCount();

  Iterable<String> getCSVExportColumns();

  boolean isProfileImageLegalAgreementRequired();

  boolean getInheritedSubscriptionForMembersOnJoin();

  boolean getInheritedSubscriptionForAdminsOnJoin();

  boolean getInheritedSubscriptionForMembersOnEntityUpdate();

  boolean getInheritedSubscriptionForAdminsOnEntityUpdate();

  Duration getWorkstreamAggregateTimeLimit();

  int getClientPollingInterval();

  /**
   * Pairs with getClientPollingInterval: the int is a single read, and the Property is the handle
   * for the same setting.
   */
  @Nonnull
  Property getClientPollingIntervalProperty();

  boolean isOrdinaryUsersMayRecommendToMembers();

  @Nonnull
  ImmutableList<String> getConfiguredRegisterPersonFields();

  boolean isBlockUserAfterRegistrationEnabled();

  int getSearchIndexFetchSize();

  int getSearchIndexQueueMaxminutesInProcess();

  boolean isDeviceLockRequired();

  @Nonnull
  ImmutableSet<EntityType> getSupportedLegacyEntityTypes();

  @Nonnull
  WorkstreamReadConfig getWorkstreamReadConfig();

  int getWorkstreamReadPollRatio();

  /**
   * Pairs with getWorkstreamReadConfig, which returns the value as a non-null
   * WorkstreamReadConfig.
   */
  @Nonnull
  Property getWorkstreamReadConfigProperty();

  @Nonnull
  DateTime getWorkstreamReadMinDate();

  int getDataRetentionMinimumTime();

  Property getDataRetentionDeleteTaskCronExpr();

  @CheckForNull
  String getFailedImportResultRecipient();

  @Nonnull
  EntityPreviewAmount entityPreviewAmount();

  boolean sendPasswordResetCodeMailAfterRegistration();

  /**
   * The only member that accepts a listener; the other settings offer no change callback here.
   */
  void registerActiveFilterTypesChangedListener(SuperopertyChangeListener listener);

  /**
   * Nullable, unlike getWorkstreamReadMinDate, so callers must check for null before comparing
   * dates.
   */
  @CheckForNull
  DateTime getDriveDocumentMigrationDate();

  Property getHistoryCompactorCron();

  Property drivePublicLinksEnabled();

  boolean superdriveEnabled();

  boolean nextSearchEnabled();

  /**
   * Despite its is prefix this returns a Property, not a boolean; nextSearchEnabled gives the
   * plain value.
   */
  Property isNextSearchEnabled();

  boolean isIndexPathEnabled();

  @Nonnull
  LearnToRankToggleValue getLearnToRankEnabled();

  int getLearnToRankReRankDocCount();

  String getSuggestSearchQueryFields();

  ImmutableSet<EntityType> entityTypesToAddUsersAsMembersOnRecommendationTask();

  String getNotificationMailCron();

  /**
   * Pairs with getNotificationMailCron, which returns the same setting as a String.
   */
  Property getNotificationMailCronProperty();

  Property driveUploadMaxFileSize();

  Property driveUploadAllowedMimeTypes();

  Property getAdaSSOConfigEnabled();

  boolean isUserImpersonationEnabled();

  Property getNewsDeletionDelay();

  Property getDriveDeletionDelay();

  /**
   * Returns a Property despite the is prefix, and no boolean counterpart is declared here.
   */
  Property isScimEnabled();

  Property getAuthorizationServerEnabled();

  /**
   * Pairs with getAuthorizationServerEnabled, which returns the Property for this boolean.
   */
  boolean isAuthorizationServerEnabled();
}
