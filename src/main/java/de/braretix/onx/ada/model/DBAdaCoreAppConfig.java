/*
 * Holds one tenant's stored configuration of a core app as an immutable value. The constructor
 * copies each argument into a final field without any check, and the getters return the fields
 * unchanged. The nullability annotations on the getters state which values callers must supply and
 * which may stay null. toString reports only the identifying fields and the active flag and
 * position.
 */
package de.braretix.onx.ada.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The configuration of a core app for a tenant, as stored (columns in the order of the
 * constructor).
 */
public class DBAdaCoreAppConfig {

    private final AdaAppId _id;
    private final TenantId _tenantId;
    private final String _appColor;
    private final String _homeScreenAppColor;
    private final boolean _active;
    private final int _position;
    private final CoreApp _app;
    private final DriveDocumentId _iconId;
    private final String _iconDefaultUrl;
    private final String _name;

    public DBAdaCoreAppConfig(final AdaAppId id, final TenantId tenantId, @Nullable final String appColor,
            @Nullable final String homeScreenAppColor, final boolean active, final int position, final CoreApp app,
            @Nullable final DriveDocumentId iconId, @Nullable final String iconDefaultUrl, @Nullable final String name) {
        _id = id;
        _tenantId = tenantId;
        _appColor = appColor;
        _homeScreenAppColor = homeScreenAppColor;
        _active = active;
        _position = position;
        _app = app;
        _iconId = iconId;
        _iconDefaultUrl = iconDefaultUrl;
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

    /**
     * Both colors are nullable strings with no format check; null is stored and returned as null.
     */
    @CheckForNull
    public String getAppColor() {
        return _appColor;
    }

    @CheckForNull
    public String getHomeScreenAppColor() {
        return _homeScreenAppColor;
    }

    public boolean isActive() {
        return _active;
    }

    /**
     * Position on the home screen.
     */
    public int getPosition() {
        return _position;
    }

    @Nonnull
    public CoreApp getApp() {
        return _app;
    }

    /**
     * The uploaded icon, null if the default icon is used.
     */
    @CheckForNull
    public DriveDocumentId getIconId() {
        return _iconId;
    }

    /**
     * Nullable and independent of the icon id; nothing here ties the default URL to a null icon
     * id.
     */
    @CheckForNull
    public String getIconDefaultUrl() {
        return _iconDefaultUrl;
    }

    /**
     * The configured name, null for the default name.
     */
    @CheckForNull
    public String getName() {
        return _name;
    }

    @Override
    public String toString() {
        // Leaves out the colors, icon fields and name, so two configs that differ only in those
        // print the same.
        return MoreObjects.toStringHelper(this).add("id", _id).add("tenantId", _tenantId).add("app", _app)
                .add("active", _active).add("position", _position).toString();
    }
}
