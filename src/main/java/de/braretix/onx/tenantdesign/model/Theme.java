/*
 * Immutable value holding a tenant's theme: the tenant id, the global highlight color, an optional
 * logo id and one color string per core app. All fields are final and the app colors are copied
 * into an ImmutableMap, so a Theme can be shared without any holder changing it.
 */
package de.braretix.onx.tenantdesign.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The theme of a tenant: its highlight color, its logo and the color of every core app.
 */
public final class Theme {

    private final TenantId _tenantId;

    private final String _globalHighlightColor;

    private final String _logoId;

    private final ImmutableMap<CoreApp, String> _appColors;

    public Theme(@Nonnull final TenantId tenantId, @Nonnull final String globalHighlightColor,
            @Nullable final String logoId, @Nonnull final Map<CoreApp, String> appColors) {
        _tenantId = tenantId;
        _globalHighlightColor = globalHighlightColor;
        _logoId = logoId;
        // Guava's copyOf takes a snapshot, so later changes to the caller's map do not reach this
        // theme. It throws NullPointerException on a null key or value.
        _appColors = ImmutableMap.copyOf(appColors);
    }

    @Nonnull
    public TenantId getTenantId() {
        return _tenantId;
    }

    @Nonnull
    public String getGlobalHighlightColor() {
        return _globalHighlightColor;
    }

    /**
     * Null when the tenant has no logo.
     */
    @CheckForNull
    public String getLogoId() {
        return _logoId;
    }

    @Nonnull
    public ImmutableMap<CoreApp, String> getAppColors() {
        return _appColors;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("tenantId", _tenantId)
                .add("globalHighlightColor", _globalHighlightColor)
                .add("logoId", _logoId)
                .add("appColors", _appColors)
                .toString();
    }
}
