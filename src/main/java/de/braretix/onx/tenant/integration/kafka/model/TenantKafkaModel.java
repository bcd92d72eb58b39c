/*
 * Holds the JSON payload of a tenant record as Jackson reads it, with nested types for the theme
 * and the tracking settings. Only id and name are required; the other properties may be absent and
 * then stay null. getTenantColors turns the theme into the attribute map that the consumer
 * upserts. toTrackingSettings converts the nested tracking block into the TrackingSettings model.
 */
package de.braretix.onx.tenant.integration.kafka.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tracking.model.TrackingSettings;

import java.util.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TenantKafkaModel {

	private final TenantId _id;

	private final String _name;

	private final String _invitationCode;

	private final TenantKafkaTheme _theme;

	private final String _deeplKey;

	private final TrackingSettingsKafkaModel _trackingSettings;

	/**
	 * Jackson calls this constructor directly; a missing id or name makes reading fail, while
	 * absent optional properties arrive as null.
	 */
	@JsonCreator
	@JsonIgnoreProperties(ignoreUnknown = true)
	public TenantKafkaModel(
		@JsonProperty(value = "id", required = true) final TenantId id,
		@JsonProperty(value = "name", required = true) final String name,
		@JsonProperty(value = "invitationCode") final String invitationCode,
		@JsonProperty(value = "theme") final TenantKafkaTheme theme,
		@JsonProperty(value = "deeplKey") final String deeplKey,
		@JsonProperty(value = "trackingSettings") @Nullable final TrackingSettingsKafkaModel trackingSettings
	) {
		_id = id;
		_name = name;
		_invitationCode = invitationCode;
		_theme = theme;
		_deeplKey = deeplKey;
		_trackingSettings = trackingSettings;
	}

	@Nonnull
	public TenantId getId() {
		return _id;
	}

	@Nonnull
	public String getName() {
		return _name;
	}

	@CheckForNull
	public String getInvitationCode() {
		return _invitationCode;
	}

	@CheckForNull
	public TenantKafkaTheme getTheme() {
		return _theme;
	}

	@CheckForNull
	public String getDeeplKey() {
		return _deeplKey;
	}

	@CheckForNull
	public TrackingSettingsKafkaModel getTrackingSettings() {
		return _trackingSettings;
	}

	/**
	 * The text includes id, name, invitation code and theme only; deeplKey and tracking settings
	 * are left out.
	 */
	@Override
	public String toString() {
		return "TenantKafkaModel{" +
			"_id=" + _id +
			", _name='" + _name + '\'' +
			", _invitationCode='" + _invitationCode + '\'' +
			", _theme=" + _theme +
			'}';
	}

	/**
	 * Builds a map with at most one entry, keyed by the theme attribute name
	 * GLOBAL_HIGHLIGHT_COLOR. Example: theme {"GLOBAL_HIGHLIGHT_COLOR":"#336699"} gives
	 * {GLOBAL_HIGHLIGHT_COLOR=#336699}. A theme whose colour is null gives an empty map, because
	 * Optional.map drops the null before ImmutableMap, which rejects null values, ever sees it.
	 */
	public ImmutableMap<String, String> getTenantColors() {
		final ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
		// A record without theme has no colors.
		Optional.ofNullable(_theme).map(TenantKafkaTheme::getHighlightColor).ifPresent(val -> builder.put("GLOBAL_HIGHLIGHT_COLOR", val));
		return builder.build();
	}

	/**
	 * Theme block of the payload, whose JSON keys are the attribute names TENANT_LOGO_ID and
	 * GLOBAL_HIGHLIGHT_COLOR; either may be missing and is then null.
	 */
	public static class TenantKafkaTheme {

		private final String _logoId;

		private final String _highlightColor;

		@JsonCreator
		@JsonIgnoreProperties(ignoreUnknown = true)
		public TenantKafkaTheme(
			@JsonProperty(value = "TENANT_LOGO_ID") final String logoId,
			@JsonProperty(value = "GLOBAL_HIGHLIGHT_COLOR") final String highlightColor
		) {
			_logoId = logoId;
			_highlightColor = highlightColor;
		}

		public String getLogoId() {
			return _logoId;
		}

		public String getHighlightColor() {
			return _highlightColor;
		}
	}

	@ParametersAreNonnullByDefault
	public static class TrackingSettingsKafkaModel {
		private final String _matomoUrl;
		private final String _matomoSiteId;
		private final String _matomoAuthToken;
		/**
		 * A primitive, so unlike the three Matomo strings it is never null.
		 */
		private final boolean _cookieBannerEnabled;

		@JsonCreator
		@JsonIgnoreProperties(ignoreUnknown = true)
		public TrackingSettingsKafkaModel(
			@JsonProperty(value = "matomoUrl") @Nullable final String matomoUrl,
			@JsonProperty(value = "matomoSiteId") @Nullable final String matomoSiteId,
			@JsonProperty(value = "matomoAuthToken") @Nullable final String matomoAuthToken,
			@JsonProperty(value = "cookieBannerEnabled") final boolean cookieBannerEnabled) {
			_matomoUrl = matomoUrl;
			_matomoSiteId = matomoSiteId;
			_matomoAuthToken = matomoAuthToken;
			_cookieBannerEnabled = cookieBannerEnabled;
		}

		@CheckForNull
		public String getMatomoUrl() {
			return _matomoUrl;
		}

		@CheckForNull
		public String getMatomoSiteId() {
			return _matomoSiteId;
		}

		public boolean isCookieBannerEnabled() {
			return _cookieBannerEnabled;
		}

		@CheckForNull
		public String getMatomoAuthToken() {
			return _matomoAuthToken;
		}

		/**
		 * Copies all four fields unchanged into TrackingSettings, in the order url, site id, auth
		 * token, cookie banner flag.
		 */
		public TrackingSettings toTrackingSettings() {
			return new TrackingSettings(_matomoUrl, _matomoSiteId, _matomoAuthToken, _cookieBannerEnabled);
		}
	}
}
