/*
 * Builds and sends one notification digest email to one person. sendNotificationEmail first drops
 * receivers who are blocked, inactive, opted out or without a tenant, and it also drops empty
 * notification lists. It then resolves the locale's message texts, the tenant theme's app colors
 * and the receiver's available apps, and maps each notification item into a
 * NotificationMailModelImpl with a localized title, text, labels and a target link from
 * getTargetUrl. The list is wrapped in a NotificationListMailModelImpl, which also pulls header,
 * footer and theme models from MailModelService, and is handed to MailService.sendEmail.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.server.util.StringUtil;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.thirdparty.guava.common.base.MoreObjects;

import de.braretix.notificationclient.model.NotificationMail;
import de.braretix.notificationclient.model.NotificationMailItem;
import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.UserCoreAppConfig;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mail.business.MailModelService;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.NotificationMailService;
import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.MailReceiver;
import de.braretix.onx.mail.business.model.MailReceivers;
import de.braretix.onx.mail.business.model.NotificationListMailModel;
import de.braretix.onx.mail.business.model.ThemeMailModel;
import de.braretix.onx.notifications.shared.i18n.NotificationCenterMessages;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.EmailNotificationSettingsBean;
import de.braretix.onx.tenantdesign.ThemeService;
import de.braretix.onx.tenantdesign.model.Theme;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class NotificationMailServiceImpl implements NotificationMailService {

    /**
     * Fallback background color for an item whose appId has no entry in the tenant theme's app
     * colors.
     */
    private static final String DEFAULT_APP_COLOR = "#CACBCC";
    private final ThemeService _themeService;
    private final MailService _mailService;
    private final MailModelService _mailModelService;
    private final Settings _settings;
    private final I18nService _i18nService;
    private final InternalLinkService _internalLinkService;
    private final PersonService _personService;
    private final AppConfigService _appConfigService;
    private final AuthorizationContextProvider _authorizationContextProvider;

    @Autowired
    public NotificationMailServiceImpl(final ThemeService themeService,
                                       final MailService mailService,
                                       final MailModelService mailModelService,
                                       final Settings settings,
                                       final I18nService i18nService,
                                       final InternalLinkService internalLinkService,
                                       final PersonService personService,
                                       final AppConfigService appConfigService,
                                       final AuthorizationContextProvider authorizationContextProvider) {
        _themeService = themeService;
        _mailService = mailService;
        _mailModelService = mailModelService;
        _settings = settings;
        _i18nService = i18nService;
        _internalLinkService = internalLinkService;
        _personService = personService;
        _appConfigService = appConfigService;
        _authorizationContextProvider = authorizationContextProvider;
    }

    @Override
    public void sendNotificationEmail(final NotificationMail notificationMail, final DBPerson receiver) {
        // Any one of these conditions ends the call silently, with no mail and no exception.
        // Thanks to short-circuiting, the opt-out settings lookup runs only for active, unblocked
        // receivers who have at least one notification.
        if (receiver.isBlocked() ||
            !receiver.isActive() ||
            notificationMail.getNotifications().isEmpty() ||
            !hasNotificationMailsEnabled(receiver.getId())) {
            return;
        }
        final TenantId tenant = receiver.getTenantId();

        // Skipped silently because the theme lookup below needs a tenant, unlike the missing-theme
        // case, which throws.
        if (tenant == null) {
            return;
        }
        // The receiver's locale drives the language of the message texts, the date format and
        // which localized item strings are picked.
        final MailReceiver mailReceiver = MailReceivers.forPerson(receiver, _settings);
        final Locale locale = mailReceiver.getLocale();
        // Only the language part of the locale selects the message bundle, so de_CH and de_DE get
        // the same texts, while item strings below are looked up by the full Locale.
        final NotificationCenterMessages notificationCenterMessages = _i18nService.createProxy(
                NotificationCenterMessages.class, locale.getLanguage());
        final String subject = notificationCenterMessages.notificationMailSubject(_settings.getDefaultSiteTitle());
        // Exactly one notification gets the singular headline and two or more get the plural one;
        // the additional notification count plays no part in this choice.
        final String headline = notificationMail.getNotifications().size() > 1 ?
                notificationCenterMessages.notificationMailHeadlineMultipleNotifications() :
                notificationCenterMessages.notificationMailHeadlineSingleNotifications();
        // The button always points to the notification overview, whatever the items are.
        final String buttonText = notificationCenterMessages.notificationMailButtonText();
        final String buttonUrl = getNotificationUrl();

        // Timestamps use the locale's short date-time style but the JVM's default time zone, not a
        // zone taken from the receiver.
        final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT)
                .withLocale(locale)
                .withZone(ZoneId.systemDefault());

        final Theme tenantTheme = _themeService.getTheme(tenant);
        // A missing theme aborts the whole call with NoSuchElementException, so nothing is sent to
        // this receiver.
        if (tenantTheme == null) {
            throw new NoSuchElementException(
                    String.format("No Theme found for Tenant: '%s'. Tenant already deleted?", tenant.getId()));
        }
        // Theme keys are classes and are re-keyed by simple class name so they can be matched
        // against item appIds. Unlike Collectors.toMap, this three-argument collect into a HashMap
        // accepts null colors and lets a later key with the same simple name overwrite an earlier
        // one.
        final Map<String, String> appColors = tenantTheme.getAppColors()
                .entrySet()
                .stream()
                .collect(HashMap::new, (m, e) -> m.put(e.getKey().getSimpleName(), e.getValue()),
                        HashMap::putAll);

        // Maps simple app class name to display name for the apps the receiver may use; an item
        // whose app is not in this map gets the unknown-app label.
        final Map<String, String> appNameMap = getAllApps(receiver);

        final ImmutableList<NotificationListMailModel.NotificationMailModel> notificationMailModels =
                notificationMail.getNotifications()
                        .stream()
                        .map(mailItem -> {
                            final String appId = mailItem.getAppId();
                            // Example: an item with appId Tasks and no Tasks entry in the theme
                            // gets #CACBCC.
                            final String appColor = appColors.getOrDefault(appId, DEFAULT_APP_COLOR);
                            final String appName = appNameMap.getOrDefault(appId,
                                    notificationCenterMessages.notificationMailUnknownAppName());
                            final String timestamp = dateTimeFormatter.format(mailItem.getTimestamp());
                            // The full receiver Locale must match a map key exactly; a missing or
                            // empty entry falls back to the default title.
                            final String localizedTitle = mailItem.getLocalizedTitle().get(locale);
                            final String title = !Strings.isNullOrEmpty(localizedTitle)
                                                 ? localizedTitle
                                                 : mailItem.getDefaultTitle();
                            final String text = getText(mailItem, locale);

                            final String authorName = mailItem.getMailAuthorName();
                            // Container name and secondary text stay null when both the default
                            // and the localized value are missing, and the model accepts null for
                            // both.
                            final String containerName = getLocalizedString(locale,
                                    mailItem.getDefaultMailContainerName(),
                                    mailItem.getLocalizedMailContainerName());
                            final String secondaryText = getLocalizedString(locale, mailItem.getDefaultSecondaryText(),
                                    mailItem.getLocalizedSecondaryText());
                            final String url = getTargetUrl(mailItem);

                            // The cast widens each element to the interface type so the collected
                            // list matches the declared element type. The text passes through
                            // StringUtil.foldText with a limit of 300 before it is stored.
                            return (NotificationListMailModel.NotificationMailModel) new NotificationMailModelImpl(appId,
                                    appName, appColor, timestamp, title, authorName, containerName,
                                    StringUtil.foldText(text, 300), secondaryText, url);
                        })
                        .collect(ImmutableList.toImmutableList());

        // The additional notification count is passed through unchanged and is not derived from
        // the list size here.
        _mailService.sendEmail(
                new NotificationListMailModelImpl(headline, subject, notificationMail.getAdditionalNotificationCount(),
                        buttonText, buttonUrl, notificationMailModels, mailReceiver));
    }

    /**
     * Keys each available core app config by the simple class name of its app, the same key form
     * used for theme colors, under the receiver's authorization context. Collectors.toMap throws
     * IllegalStateException when two configs share a simple name and NullPointerException on a
     * null name.
     */
    private Map<String, String> getAllApps(final DBPerson receiver) {
        return _appConfigService.getAvailableCoreAppsConfigs(
                        _authorizationContextProvider.getAuthorizationContextForUser(receiver.getId()))
                .stream()
                .collect(Collectors.toMap(appConfig -> appConfig.getApp().getSimpleName(),
                        UserCoreAppConfig::getName));
    }

    /**
     * Returns the entry for the exact locale when it is non-empty, otherwise the default, which
     * may itself be null. Example: with map {de=Ordner}, locale de gives Ordner, while locale en,
     * or an empty German entry, gives the default.
     */
    @CheckForNull
    private String getLocalizedString(final Locale locale, @Nullable final String defaultString,
                                      @Nullable final ImmutableMap<Locale, String> localizedMap) {
        if (localizedMap != null) {
            final String localizedString = localizedMap.get(locale);

            return !Strings.isNullOrEmpty(localizedString)
                   ? localizedString
                   : defaultString;
        }

        return defaultString;
    }

    private String getText(final NotificationMailItem mailItem, final Locale locale) {
        // if we have a replacement text we use it instead of the text in the mail
        final String text;
        // Only the default replacement text decides the branch. When it is non-null, the
        // replacement map is used and the regular text is ignored, even if no replacement exists
        // for this locale.
        if (mailItem.getDefaultMailReplacementText() != null) {
            text = getLocalizedString(locale, mailItem.getDefaultMailReplacementText(),
                    mailItem.getLocalizedMailReplacementText());
        } else {
            text = getLocalizedString(locale, mailItem.getDefaultText(), mailItem.getLocalizedText());
        }

        // The assert is checked only when assertions are enabled; otherwise a null text is
        // returned to the caller as is.
        assert text != null;
        return text;
    }

    /**
     * Queries the batch settings API with a single person. A person with no stored settings counts
     * as opted in; otherwise the concern-me flag decides.
     */
    private boolean hasNotificationMailsEnabled(final PersonId personId) {
        final EmailNotificationSettingsBean settings =
                _personService.getEmailNotificationSettingsByPersonIds(ImmutableSet.of(personId))
                        .getOrDefault(personId, null);
        if (settings == null) {
            return true;
        }
        return settings.isEmailNotificationConcernMe();
    }

    @Nonnull
    private String getNotificationUrl() {
        // Home screen notification view, also the fallback target for types without a page of
        // their own.
        return _internalLinkService.makeURL("#/homescreen?notification");
    }

    @Nonnull
    private String getTargetUrl(final NotificationMailItem notification) {
        // A null targetId becomes the empty string so the string operations below never see null.
        final String targetId = MoreObjects.firstNonNull(notification.getTargetId(), "");
        final String payload = notification.getPayload();
        switch (notification.getType()) {
            case INVITATION:
            case VERSION_RELEASE_REQUEST:
            case VERSION_RELEASE_REQUEST_DECLINED:
            case VERSION_RELEASE_REQUEST_ACCEPTED:
            case CONTACT_REQUEST:
            case ENTITY_WILL_GET_ARCHIVED:
            case INVITED_USER_REGISTERED:
            case CONTACT_REQUEST_ACCEPTED:
            case RECOMMENDATION_NOTIFICATION:
            case RECOMMENDATION_TASK_ASSIGNED:
            case NEW_VERSION_PUBLISHED_ON_SUBSCRIPTION:
            case NEW_ENTITY_PUBLISHED_ON_PARENT_SUBSCRIPTION:
                // Generic entity link: the id is lower-cased and commas become dots, so targetId
                // Space,42 gives #/space.42.
                return _internalLinkService.makeURL("#/" + targetId.toLowerCase().replace(',', '.'));
            case ENTITY_JOIN_REQUEST:
                // Same id transformation as above, opening the members configuration, so Space,42
                // gives #/config_space.42.MEMBERS.
                return _internalLinkService.makeURL(
                        "#/config_" + targetId.toLowerCase().replace(',', '.') + ".MEMBERS");
            case TASK_ASSIGNED:
                // Task and drive targets use the id unchanged, without lower-casing or comma
                // replacement.
                return _internalLinkService.makeURL("#/tasks/filter/assignedToMe/" + targetId);
            case ADDED_TO_TASK_LIST:
                return _internalLinkService.makeURL("#/tasks/filter/" + targetId);
            case DRIVE_SHARE_ACCESS_REQUEST:
                return _internalLinkService.makeURL("#/drive/share/" + targetId + "/settings");
            case DRIVE_SHARE_ACCESS_GRANT:
                return _internalLinkService.makeURL("#/drive/share/" + targetId);
            case REMOVED_FROM_CONVERSATION:
            case CONVERSATION_DELETED:
                return getNotificationUrl();
            case COMMENT_ON_DRIVE_SUBSCRIPTION:
                // The split cases expect a comma-separated targetId and take its second part, so
                // Doc,17 yields 17. A targetId without a comma leaves index 1 out of range and
                // throws.
                return _internalLinkService.makeURL("#/homescreen?previewDocumentId=" + targetId.split(",")[1] +
                                                    "&initialOpenTab=comments");
            case COMMENT_ON_ENTITY_SUBSCRIPTION:
            case COMMENT_ON_WORKSTREAM_WITH_MENTION:
                // The payload picks the page. news opens the news post, and the literal 'connect',
                // single quotes included, opens the workstream item. Anything else, null included,
                // falls back to the notification view. These comment variants append #comments.
                if ("news".equals(payload)) {
                    return _internalLinkService.makeURL(
                            "#/news/posts/" + targetId.split(",")[1] + "/#comments");
                } else if ("'connect'".equals(payload)) {
                    return _internalLinkService
                            .makeURL("#/workstreamitem." + targetId.split(",")[1] + "/#comments");
                } else {
                    return getNotificationUrl();
                }
            case POSTING_ON_SUBSCRIPTION:
            case POSTING_WITH_MENTION:
                // Same payload rules as the comment cases above, without the comments anchor.
                if ("news".equals(payload)) {
                    return _internalLinkService.makeURL("#/news/posts/" + targetId.split(",")[1]);
                } else if ("'connect'".equals(payload)) {
                    return _internalLinkService.makeURL("#/workstreamitem." + targetId.split(",")[1]);
                } else {
                    return getNotificationUrl();
                }
            case PERSON_REGISTERED:
            case PERSON_HAS_BIRTHDAY:
                // Person targets use the second comma-separated part of targetId as the profile
                // id.
                return _internalLinkService.makeURL("#/people/profile/" + targetId.split(",")[1]);
            // Any type not listed above goes to the notification view.
            default:
                return getNotificationUrl();
        }
    }

    /**
     * Per-item values handed to the mail template. The class is static, so it holds no reference
     * to the service instance.
     */
    @ParametersAreNonnullByDefault
    private static final class NotificationMailModelImpl implements NotificationListMailModel.NotificationMailModel {

        private final String _appId;
        private final String _appBackgroundColor;
        private final String _appName;
        private final String _timestamp;
        private final String _title;
        private final String _containerName;
        private final String _authorName;
        private final String _text;
        private final String _secondaryText;
        private final String _url;

        public NotificationMailModelImpl(final String appId,
                                         final String appName,
                                         final String appBackgroundColor,
                                         final String timestamp,
                                         final String title,
                                         @Nullable final String authorName,
                                         @Nullable final String containerName,
                                         final String text,
                                         @Nullable final String secondaryText,
                                         final String url) {
            _appId = appId;
            _appBackgroundColor = appBackgroundColor;
            _appName = appName;
            _timestamp = timestamp;
            _title = title;
            _authorName = authorName;
            _containerName = containerName;
            _text = text;
            _secondaryText = secondaryText;
            _url = url;
        }

        @Override
        @Nonnull
        public String getAppId() {
            return _appId;
        }

        @Override
        @Nonnull
        public String getAppIconPath() {
            // The icon path is derived from appId, so appId Tasks gives
            // images/emailAppLogos/Tasks.png; whether the file exists is not checked here.
            return "images/emailAppLogos/" + _appId + ".png";
        }

        @Override
        @Nonnull
        public String getAppBackgroundColor() {
            return _appBackgroundColor;
        }

        @Override
        @Nonnull
        public String getAppName() {
            return _appName;
        }

        @Override
        @Nonnull
        public String getTimestamp() {
            return _timestamp;
        }

        @Override
        @Nonnull
        public String getTitle() {
            return _title;
        }

        @CheckForNull
        @Override
        public String getContainerName() {
            return _containerName;
        }

        @CheckForNull
        @Override
        public String getAuthorName() {
            return _authorName;
        }

        @Override
        @Nonnull
        public String getText() {
            return _text;
        }

        @CheckForNull
        @Override
        public String getSecondaryText() {
            // An empty secondary text is reported as null, so callers need only one absence check.
            if (!Strings.isNullOrEmpty(_secondaryText)) {
                return _secondaryText;
            }

            return null;
        }

        @Override
        @Nonnull
        public String getUrl() {
            return _url;
        }
    }

    /**
     * Non-static inner class, so its field initializers can reach the enclosing service's
     * _mailModelService.
     */
    @ParametersAreNonnullByDefault
    private final class NotificationListMailModelImpl implements NotificationListMailModel {

        private final String _headline;
        private final String _subject;
        private final int _additionalNotificationCount;
        private final String _buttonText;
        private final String _notificationsUrl;
        private final ImmutableList<NotificationListMailModel.NotificationMailModel> _notificationMailModels;
        private final MailReceiver _receiver;

        /**
         * Field initializers run before the constructor body, so the header, footer and theme
         * models are fetched once, when each mail model is created, and later returned as stored.
         */
        private final HeaderMailModel _headerModel = _mailModelService.getHeaderMailModel();
        private final FooterMailModel _footerModel = _mailModelService.getFooterMailModel();
        private final ThemeMailModel _themeModel = _mailModelService.getThemeMailModel();

        private NotificationListMailModelImpl(final String headline,
                                              final String subject,
                                              final int additionalNotificationCount,
                                              final String buttonText,
                                              final String notificationsUrl,
                                              final ImmutableList<NotificationMailModel> notificationMailModels,
                                              final MailReceiver receiver) {
            _headline = headline;
            _subject = subject;
            _additionalNotificationCount = additionalNotificationCount;
            _buttonText = buttonText;
            _notificationsUrl = notificationsUrl;
            _notificationMailModels = notificationMailModels;
            _receiver = receiver;
        }

        @Override
        public String getHeadline() {
            return _headline;
        }

        @Override
        public String getSubject() {
            return _subject;
        }

        @Override
        public MailReceiver getReceiver() {
            return _receiver;
        }

        @Override
        public HeaderMailModel getHeader() {
            return _headerModel;
        }

        @Override
        public FooterMailModel getFooter() {
            return _footerModel;
        }

        @Override
        public ThemeMailModel getTheme() {
            return _themeModel;
        }

        @Override
        public int getAdditionalNotificationCount() {
            return _additionalNotificationCount;
        }

        @Override
        public String getButtonText() {
            return _buttonText;
        }

        @Override
        public String getNotificationsUrl() {
            return _notificationsUrl;
        }

        @Override
        public ImmutableList<NotificationListMailModel.NotificationMailModel> getNotificationMailModels() {
            return _notificationMailModels;
        }
    }
}
