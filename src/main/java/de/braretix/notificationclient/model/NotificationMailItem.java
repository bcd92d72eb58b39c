/*
 * Holds one notification entry of a mail as Jackson builds it from JSON through the annotated
 * constructor. Most texts come as a pair: a default string plus a map from Locale to a translated
 * string. This holds for the title, text, secondary text, mail replacement text and mail container
 * name. The constructor stores the scalar values as given and passes each of the five maps through
 * copy, so every map getter returns a non-null immutable map. Instances never change after
 * construction.
 */
package de.braretix.notificationclient.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import java.time.Instant;
import java.util.Locale;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One notification of a notification mail, as the notification service sends it.
 */
public final class NotificationMailItem {

    private final String _appId;
    private final NotificationType _type;
    private final Instant _timestamp;
    private final String _defaultTitle;
    /**
     * Translations of _defaultTitle keyed by locale, empty when the JSON gives none; the other
     * four localized maps follow the same layout.
     */
    private final ImmutableMap<Locale, String> _localizedTitle;
    private final String _defaultText;
    private final ImmutableMap<Locale, String> _localizedText;
    private final String _defaultSecondaryText;
    private final ImmutableMap<Locale, String> _localizedSecondaryText;
    private final String _defaultMailReplacementText;
    private final ImmutableMap<Locale, String> _localizedMailReplacementText;
    private final String _defaultMailContainerName;
    private final ImmutableMap<Locale, String> _localizedMailContainerName;
    private final String _mailAuthorName;
    private final String _targetId;
    private final String _payload;

    @JsonCreator
    public NotificationMailItem(@JsonProperty("appId") final String appId,
            @JsonProperty("type") final NotificationType type,
            @JsonProperty("timestamp") final Instant timestamp,
            @JsonProperty("defaultTitle") final String defaultTitle,
            @JsonProperty("localizedTitle") @Nullable final Map<Locale, String> localizedTitle,
            @JsonProperty("defaultText") @Nullable final String defaultText,
            @JsonProperty("localizedText") @Nullable final Map<Locale, String> localizedText,
            @JsonProperty("defaultSecondaryText") @Nullable final String defaultSecondaryText,
            @JsonProperty("localizedSecondaryText") @Nullable final Map<Locale, String> localizedSecondaryText,
            @JsonProperty("defaultMailReplacementText") @Nullable final String defaultMailReplacementText,
            @JsonProperty("localizedMailReplacementText") @Nullable final Map<Locale, String> localizedMailReplacementText,
            @JsonProperty("defaultMailContainerName") @Nullable final String defaultMailContainerName,
            @JsonProperty("localizedMailContainerName") @Nullable final Map<Locale, String> localizedMailContainerName,
            @JsonProperty("mailAuthorName") @Nullable final String mailAuthorName,
            @JsonProperty("targetId") @Nullable final String targetId,
            @JsonProperty("payload") @Nullable final String payload) {
        // Parameters without @Nullable (appId, type, timestamp, defaultTitle) are not checked
        // here, so the @Nonnull getters depend on the JSON carrying them.
        _appId = appId;
        _type = type;
        _timestamp = timestamp;
        _defaultTitle = defaultTitle;
        // Each localized map goes through copy, so a null map from missing JSON turns into an
        // empty ImmutableMap instead of null.
        _localizedTitle = copy(localizedTitle);
        _defaultText = defaultText;
        _localizedText = copy(localizedText);
        _defaultSecondaryText = defaultSecondaryText;
        _localizedSecondaryText = copy(localizedSecondaryText);
        _defaultMailReplacementText = defaultMailReplacementText;
        _localizedMailReplacementText = copy(localizedMailReplacementText);
        _defaultMailContainerName = defaultMailContainerName;
        _localizedMailContainerName = copy(localizedMailContainerName);
        _mailAuthorName = mailAuthorName;
        _targetId = targetId;
        _payload = payload;
    }

    /**
     * Turns a nullable map into a non-null immutable copy. Null gives ImmutableMap.of(), and any
     * other map is copied entry by entry, so the item doesn't share the caller's map; a null key
     * or value makes Guava throw.
     */
    @Nonnull
    private static ImmutableMap<Locale, String> copy(@Nullable final Map<Locale, String> map) {
        return map == null ? ImmutableMap.of() : ImmutableMap.copyOf(map);
    }

    @Nonnull
    public String getAppId() {
        return _appId;
    }

    @Nonnull
    public NotificationType getType() {
        return _type;
    }

    @Nonnull
    public Instant getTimestamp() {
        // An Instant is a point on the timeline without a time zone; any zone for display has to
        // come from elsewhere.
        return _timestamp;
    }

    @Nonnull
    public String getDefaultTitle() {
        return _defaultTitle;
    }

    @Nonnull
    public ImmutableMap<Locale, String> getLocalizedTitle() {
        return _localizedTitle;
    }

    /**
     * Unlike getDefaultTitle, this may return null, so callers must handle null.
     */
    @CheckForNull
    public String getDefaultText() {
        return _defaultText;
    }

    @Nonnull
    public ImmutableMap<Locale, String> getLocalizedText() {
        return _localizedText;
    }

    @CheckForNull
    public String getDefaultSecondaryText() {
        return _defaultSecondaryText;
    }

    @Nonnull
    public ImmutableMap<Locale, String> getLocalizedSecondaryText() {
        return _localizedSecondaryText;
    }

    /**
     * Text that replaces the text in mails, null if the text is used.
     */
    @CheckForNull
    public String getDefaultMailReplacementText() {
        return _defaultMailReplacementText;
    }

    @Nonnull
    public ImmutableMap<Locale, String> getLocalizedMailReplacementText() {
        return _localizedMailReplacementText;
    }

    @CheckForNull
    public String getDefaultMailContainerName() {
        return _defaultMailContainerName;
    }

    @Nonnull
    public ImmutableMap<Locale, String> getLocalizedMailContainerName() {
        return _localizedMailContainerName;
    }

    @CheckForNull
    public String getMailAuthorName() {
        return _mailAuthorName;
    }

    @CheckForNull
    public String getTargetId() {
        return _targetId;
    }

    @CheckForNull
    public String getPayload() {
        return _payload;
    }

    @Override
    public String toString() {
        // Only identifying fields go into the string, so logged items show none of the texts, the
        // maps, the author name or the payload.
        return MoreObjects.toStringHelper(this).add("appId", _appId).add("type", _type).add("timestamp", _timestamp)
                .add("defaultTitle", _defaultTitle).add("targetId", _targetId).toString();
    }
}
