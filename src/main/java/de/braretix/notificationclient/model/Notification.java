/*
 * Immutable notification, made only through its Builder: builder() takes the five required values,
 * the with methods set the optional ones, and build() copies the receiver set and the localized
 * maps into immutable collections. toBuilder() turns a notification back into a builder, so a
 * changed copy comes from toBuilder(), some with calls and build(). The getters carry explicit
 * Jackson property names, which fix the JSON field names on serialization. Equality compares every
 * field, while the hash uses a subset.
 */
package de.braretix.notificationclient.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.time.Instant;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A notification for the notification service: who receives it, in which app and tenant, its
 * title and text (by default and per locale) and what it points to.
 */
@ParametersAreNonnullByDefault
public final class Notification {

    /**
     * Required values from the builder's constructor; equals calls equals on them directly, so
     * they are expected non-null.
     */
    private final UUID _tenantId;
    private final String _appId;
    private final String _defaultTitle;
    private final String _defaultText;
    private final NotificationType _type;
    /**
     * Immutable copies made in the constructor; later changes to the sets or maps given to the
     * builder do not reach the notification.
     */
    private final ImmutableSet<String> _receivers;
    private final Instant _timestamp;
    private final ImmutableMap<Locale, String> _localizedTitle;
    private final ImmutableMap<Locale, String> _localizedText;
    /**
     * Optional values, null when not set and compared with Objects.equals.
     */
    private final String _defaultSecondaryText;
    private final String _targetId;
    private final String _payload;
    /**
     * Boxed so that null, meaning not set, differs from false.
     */
    private final Boolean _withoutPush;

    /**
     * Guava's copyOf rejects nulls, so build() throws a NullPointerException if a receiver or a
     * localized key or text is null, or if a null set or map was passed.
     */
    private Notification(final Builder builder) {
        _tenantId = builder._tenantId;
        _appId = builder._appId;
        _defaultTitle = builder._defaultTitle;
        _defaultText = builder._defaultText;
        _type = builder._type;
        _receivers = ImmutableSet.copyOf(builder._receivers);
        _timestamp = builder._timestamp;
        _localizedTitle = ImmutableMap.copyOf(builder._localizedTitle);
        _localizedText = ImmutableMap.copyOf(builder._localizedText);
        _defaultSecondaryText = builder._defaultSecondaryText;
        _targetId = builder._targetId;
        _payload = builder._payload;
        _withoutPush = builder._withoutPush;
    }

    /**
     * Starts a notification of a tenant and app with the default title and text.
     */
    @Nonnull
    public static Builder builder(final UUID tenantId, final String appId, final String defaultTitle,
            final String defaultText, final NotificationType type) {
        // The arguments are stored unchecked; build() takes them over as they are.
        return new Builder(tenantId, appId, defaultTitle, defaultText, type);
    }

    /**
     * A builder holding the values of this notification.
     */
    @Nonnull
    public Builder toBuilder() {
        // Each optional value goes back through its with method, so the new builder starts from
        // this notification's state; the immutable collections are handed on and copied again by
        // build().
        return new Builder(_tenantId, _appId, _defaultTitle, _defaultText, _type)
                .withReceivers(_receivers)
                .withTimestamp(_timestamp)
                .withLocalizedTitle(_localizedTitle)
                .withLocalizedText(_localizedText)
                .withDefaultSecondaryText(_defaultSecondaryText)
                .withTargetId(_targetId)
                .withPayload(_payload)
                .withWithoutPush(_withoutPush);
    }

    /**
     * Explicit property names fix the JSON field names independently of the getter names.
     */
    @JsonProperty("tenantId")
    @Nonnull
    public UUID getTenantId() {
        return _tenantId;
    }

    @JsonProperty("appId")
    @Nonnull
    public String getAppId() {
        return _appId;
    }

    @JsonProperty("defaultTitle")
    @Nonnull
    public String getDefaultTitle() {
        return _defaultTitle;
    }

    @JsonProperty("defaultText")
    @Nonnull
    public String getDefaultText() {
        return _defaultText;
    }

    @JsonProperty("type")
    @Nonnull
    public NotificationType getType() {
        return _type;
    }

    /**
     * Ids of the receiving persons.
     */
    @JsonProperty("receivers")
    @Nonnull
    public ImmutableSet<String> getReceivers() {
        // An empty set builds fine, but KafkaNotificationProducer throws on it before sending.
        return _receivers;
    }

    @JsonProperty("timestamp")
    @CheckForNull
    public Instant getTimestamp() {
        return _timestamp;
    }

    @JsonProperty("localizedTitle")
    @Nonnull
    public ImmutableMap<Locale, String> getLocalizedTitle() {
        return _localizedTitle;
    }

    @JsonProperty("localizedText")
    @Nonnull
    public ImmutableMap<Locale, String> getLocalizedText() {
        return _localizedText;
    }

    @JsonProperty("defaultSecondaryText")
    @CheckForNull
    public String getDefaultSecondaryText() {
        return _defaultSecondaryText;
    }

    @JsonProperty("targetId")
    @CheckForNull
    public String getTargetId() {
        return _targetId;
    }

    @JsonProperty("payload")
    @CheckForNull
    public String getPayload() {
        return _payload;
    }

    /**
     * True if the notification shall not be pushed to devices (e.g. for migrated ones).
     */
    @JsonProperty("withoutPush")
    @CheckForNull
    public Boolean getWithoutPush() {
        return _withoutPush;
    }

    /**
     * instanceof is false for null, so equals(null) returns false. Collections and required fields
     * use equals, nullable fields Objects.equals, and _type is compared by reference.
     */
    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof Notification)) {
            return false;
        }
        final Notification other = (Notification) obj;
        return _tenantId.equals(other._tenantId) && _appId.equals(other._appId) && _type == other._type
                && _defaultTitle.equals(other._defaultTitle) && _defaultText.equals(other._defaultText)
                && _receivers.equals(other._receivers) && Objects.equals(_timestamp, other._timestamp)
                && _localizedTitle.equals(other._localizedTitle) && _localizedText.equals(other._localizedText)
                && Objects.equals(_defaultSecondaryText, other._defaultSecondaryText)
                && Objects.equals(_targetId, other._targetId) && Objects.equals(_payload, other._payload)
                && Objects.equals(_withoutPush, other._withoutPush);
    }

    @Override
    public int hashCode() {
        // Uses seven of the fields that equals compares, so equal notifications always hash alike;
        // notifications differing only in texts or payload share a hash.
        return Objects.hash(_tenantId, _appId, _type, _defaultTitle, _receivers, _timestamp, _targetId);
    }

    @Override
    public String toString() {
        // Leaves out the default text, the secondary text and the localized maps, so a logged
        // notification shows no text but the default title.
        return MoreObjects.toStringHelper(this).add("tenantId", _tenantId).add("appId", _appId).add("type", _type)
                .add("receivers", _receivers).add("timestamp", _timestamp).add("defaultTitle", _defaultTitle)
                .add("targetId", _targetId).add("payload", _payload).add("withoutPush", _withoutPush).toString();
    }

    /**
     * Builds a {@link Notification}.
     */
    @ParametersAreNonnullByDefault
    public static final class Builder {

        private final UUID _tenantId;
        private final String _appId;
        private final String _defaultTitle;
        private final String _defaultText;
        private final NotificationType _type;
        /**
         * Optional collections start as empty immutable ones, so build() works without
         * withReceivers or the localized setters; a notification without receivers still builds.
         */
        private Set<String> _receivers = ImmutableSet.of();
        private Instant _timestamp;
        private Map<Locale, String> _localizedTitle = ImmutableMap.of();
        private Map<Locale, String> _localizedText = ImmutableMap.of();
        private String _defaultSecondaryText;
        private String _targetId;
        private String _payload;
        private Boolean _withoutPush;

        private Builder(final UUID tenantId, final String appId, final String defaultTitle, final String defaultText,
                final NotificationType type) {
            _tenantId = tenantId;
            _appId = appId;
            _defaultTitle = defaultTitle;
            _defaultText = defaultText;
            _type = type;
        }

        @Nonnull
        public Builder withReceivers(final Set<String> receivers) {
            // The set is kept by reference until build() copies it, so changes to it before
            // build() show up in the notification.
            _receivers = receivers;
            return this;
        }

        @Nonnull
        public Builder withTimestamp(@Nullable final Instant timestamp) {
            _timestamp = timestamp;
            return this;
        }

        @Nonnull
        public Builder withLocalizedTitle(final Map<Locale, String> localizedTitle) {
            _localizedTitle = localizedTitle;
            return this;
        }

        @Nonnull
        public Builder withLocalizedText(final Map<Locale, String> localizedText) {
            _localizedText = localizedText;
            return this;
        }

        @Nonnull
        public Builder withDefaultSecondaryText(@Nullable final String defaultSecondaryText) {
            _defaultSecondaryText = defaultSecondaryText;
            return this;
        }

        @Nonnull
        public Builder withTargetId(@Nullable final String targetId) {
            _targetId = targetId;
            return this;
        }

        @Nonnull
        public Builder withPayload(@Nullable final String payload) {
            _payload = payload;
            return this;
        }

        @Nonnull
        public Builder withWithoutPush(@Nullable final Boolean withoutPush) {
            _withoutPush = withoutPush;
            return this;
        }

        @Nonnull
        public Notification build() {
            // Each call builds a new notification from the builder's current values, so one
            // builder can make several.
            return new Notification(this);
        }
    }
}
