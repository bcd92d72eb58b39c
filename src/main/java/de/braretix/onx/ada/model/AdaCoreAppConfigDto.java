/*
 * Holds one core app configuration of a tenant as Jackson reads it, ignoring unknown JSON
 * properties. Besides the app, its colors, active flag and name, it keeps an Icon that names
 * either an uploaded document or a default URL. The constructor replaces a missing icon with an
 * Icon whose two values are null, so getIcon never returns null, while both of the icon's getters
 * may.
 */
package de.braretix.onx.ada.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The configuration of a core app for a tenant as the administration publishes it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdaCoreAppConfigDto {

    /**
     * The icon of an app: an uploaded document or a default URL.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Icon {

        /**
         * Either value may be null; nothing here checks that exactly one of them is set.
         */
        private final DriveDocumentId _documentId;
        private final String _defaultUrl;

        @JsonCreator
        public Icon(@JsonProperty("documentId") @Nullable final DriveDocumentId documentId,
                @JsonProperty("defaultUrl") @Nullable final String defaultUrl) {
            _documentId = documentId;
            _defaultUrl = defaultUrl;
        }

        @CheckForNull
        public DriveDocumentId getDocumentId() {
            return _documentId;
        }

        @CheckForNull
        public String getDefaultUrl() {
            return _defaultUrl;
        }
    }

    private final AdaAppId _id;
    private final TenantId _tenantId;
    private final CoreApp _app;
    /**
     * _color and _homeScreenAppColor are independent optional strings, and neither falls back to
     * the other here.
     */
    private final String _color;
    private final String _homeScreenAppColor;
    /**
     * A plain flag; this class itself does not filter out inactive configurations.
     */
    private final boolean _active;
    private final Icon _icon;
    private final String _name;

    @JsonCreator
    public AdaCoreAppConfigDto(@JsonProperty("id") final AdaAppId id, @JsonProperty("tenantId") final TenantId tenantId,
            @JsonProperty("app") final CoreApp app, @JsonProperty("color") @Nullable final String color,
            @JsonProperty("homeScreenAppColor") @Nullable final String homeScreenAppColor,
            @JsonProperty("active") final boolean active, @JsonProperty("icon") @Nullable final Icon icon,
            @JsonProperty("name") @Nullable final String name) {
        _id = id;
        _tenantId = tenantId;
        _app = app;
        _color = color;
        _homeScreenAppColor = homeScreenAppColor;
        _active = active;
        // Each missing icon gets its own new Icon(null, null), which callers can't tell apart from
        // an icon sent with both values null.
        _icon = icon != null ? icon : new Icon(null, null);
        _name = name;
    }

    @Nonnull
    public AdaAppId getId() {
        return _id;
    }

    @Nonnull
    public TenantId getTenantId() {
        return _tenantId;
    }

    @Nonnull
    public CoreApp getApp() {
        return _app;
    }

    @CheckForNull
    public String getColor() {
        return _color;
    }

    @CheckForNull
    public String getHomeScreenAppColor() {
        return _homeScreenAppColor;
    }

    public boolean isActive() {
        return _active;
    }

    @Nonnull
    public Icon getIcon() {
        return _icon;
    }

    @CheckForNull
    public String getName() {
        return _name;
    }

    @Override
    public String toString() {
        // Only id, tenant, app and active appear, so colors, icon and name stay out of log lines.
        return MoreObjects.toStringHelper(this).add("id", _id).add("tenantId", _tenantId).add("app", _app)
                .add("active", _active).toString();
    }
}
