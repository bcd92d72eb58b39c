/*
 * Holds one external app configuration of a tenant as Jackson reads it, ignoring unknown JSON
 * properties. It reuses AdaCoreAppConfigDto.Icon and replaces a missing icon with one whose values
 * are both null. It also turns a missing client list into an empty set, so getIcon and getClients
 * never return null.
 */
package de.braretix.onx.ada.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.TenantId;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The configuration of an external app for a tenant as the administration publishes it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdaExternalAppConfigDto {

    private final AdaAppId _id;
    private final TenantId _tenantId;
    private final String _name;
    private final String _url;
    private final String _color;
    private final OpenUrlIn _openUrlIn;
    private final boolean _active;
    private final AdaCoreAppConfigDto.Icon _icon;
    /**
     * Clients arrive as a JSON collection of enum names, not the comma-separated text that
     * AdaExternalAppConfigClient.fromString reads.
     */
    private final ImmutableSet<AdaExternalAppConfigClient> _clients;

    @JsonCreator
    public AdaExternalAppConfigDto(@JsonProperty("id") final AdaAppId id,
            @JsonProperty("tenantId") final TenantId tenantId, @JsonProperty("name") final String name,
            @JsonProperty("url") final String url, @JsonProperty("color") @Nullable final String color,
            @JsonProperty("openUrlIn") final OpenUrlIn openUrlIn, @JsonProperty("active") final boolean active,
            @JsonProperty("icon") @Nullable final AdaCoreAppConfigDto.Icon icon,
            @JsonProperty("clients") @Nullable final Set<AdaExternalAppConfigClient> clients) {
        _id = id;
        _tenantId = tenantId;
        // name, url and openUrlIn are not checked for null although their getters are @Nonnull, so
        // the JSON must carry them.
        _name = name;
        _url = url;
        _color = color;
        _openUrlIn = openUrlIn;
        _active = active;
        _icon = icon != null ? icon : new AdaCoreAppConfigDto.Icon(null, null);
        // Copied into an ImmutableSet, which keeps first-seen order and drops duplicates; for
        // example, [WEB, IOS, WEB] gives [WEB, IOS], and a null element makes Guava throw.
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

    /**
     * Color of the app on the home screen.
     */
    @CheckForNull
    public String getColor() {
        return _color;
    }

    @Nonnull
    public OpenUrlIn getOpenUrlIn() {
        return _openUrlIn;
    }

    public boolean isActive() {
        return _active;
    }

    @Nonnull
    public AdaCoreAppConfigDto.Icon getIcon() {
        return _icon;
    }

    @Nonnull
    public ImmutableSet<AdaExternalAppConfigClient> getClients() {
        return _clients;
    }

    @Override
    public String toString() {
        // Logs identify the app by id, tenant, name and url only; color, icon, clients and how the
        // URL opens are left out.
        return MoreObjects.toStringHelper(this).add("id", _id).add("tenantId", _tenantId).add("name", _name)
                .add("url", _url).toString();
    }
}
