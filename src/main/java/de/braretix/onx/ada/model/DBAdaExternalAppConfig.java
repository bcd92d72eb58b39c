/*
 * Holds one tenant's stored configuration of an external app link as an immutable value. The
 * constructor copies each argument into a final field and turns the client set into a Guava
 * ImmutableSet, so later changes to the caller's set do not reach this object. The getters return
 * the fields unchanged, and their annotations state which values may be null. toString shows the
 * id, tenant, name, URL and position.
 */
package de.braretix.onx.ada.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The configuration of an external app (a link to another application) for a tenant, as stored.
 */
public class DBAdaExternalAppConfig {

    private final AdaAppId _id;
    private final TenantId _tenantId;
    private final String _name;
    private final String _url;
    private final String _homeScreenAppColor;
    private final int _position;
    private final OpenUrlIn _openUrlIn;
    private final boolean _active;
    private final DriveDocumentId _iconId;
    private final String _iconDefaultUrl;
    private final ImmutableSet<AdaExternalAppConfigClient> _clients;

    public DBAdaExternalAppConfig(final AdaAppId id, final TenantId tenantId, final String name, final String url,
            @Nullable final String homeScreenAppColor, final int position, final OpenUrlIn openUrlIn,
            final boolean active, @Nullable final DriveDocumentId iconId, @Nullable final String iconDefaultUrl,
            @Nullable final Set<AdaExternalAppConfigClient> clients) {
        _id = id;
        _tenantId = tenantId;
        _name = name;
        _url = url;
        _homeScreenAppColor = homeScreenAppColor;
        _position = position;
        _openUrlIn = openUrlIn;
        _active = active;
        _iconId = iconId;
        _iconDefaultUrl = iconDefaultUrl;
        // A null client set becomes an empty set, so getClients never returns null; any other set
        // is taken through ImmutableSet.copyOf, which drops duplicates by equals and rejects null
        // elements with an exception.
        _clients = clients == null ? ImmutableSet.of() : ImmutableSet.copyOf(clients);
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
    public String getName() {
        return _name;
    }

    @Nonnull
    public String getUrl() {
        return _url;
    }

    @CheckForNull
    public String getHomeScreenAppColor() {
        return _homeScreenAppColor;
    }

    public int getPosition() {
        return _position;
    }

    @Nonnull
    public OpenUrlIn getOpenUrlIn() {
        return _openUrlIn;
    }

    public boolean isActive() {
        return _active;
    }

    /**
     * Icon id and default URL are stored independently; either, both or neither may be null.
     */
    @CheckForNull
    public DriveDocumentId getIconId() {
        return _iconId;
    }

    @CheckForNull
    public String getIconDefaultUrl() {
        return _iconDefaultUrl;
    }

    @Nonnull
    public ImmutableSet<AdaExternalAppConfigClient> getClients() {
        return _clients;
    }

    @Override
    public String toString() {
        // Leaves out the color, open mode, active flag, icon fields and clients.
        return MoreObjects.toStringHelper(this).add("id", _id).add("tenantId", _tenantId).add("name", _name)
                .add("url", _url).add("position", _position).toString();
    }
}
