package de.braretix.onx.tenant.integration.persistence.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A tenant: its name, the id of its logo and its key for the DeepL translation service.
 */
public final class Tenant implements Serializable {

    /**
     * Fixed at 1, so serialized tenants stay readable until the fields change incompatibly.
     */
    private static final long serialVersionUID = 1L;

    private final TenantId _id;

    private final String _name;

    private final String _logoId;

    private final String _deeplKey;

    /**
     * Nothing is checked here: id is only declared nonnull, and name, logo id and DeepL key may
     * each be null.
     */
    public Tenant(@Nonnull final TenantId id, @Nullable final String name, @Nullable final String logoId,
            @Nullable final String deeplKey) {
        _id = id;
        _name = name;
        _logoId = logoId;
        _deeplKey = deeplKey;
    }

    @Nonnull
    public TenantId getId() {
        return _id;
    }

    @CheckForNull
    public String getName() {
        return _name;
    }

    @CheckForNull
    public String getLogoId() {
        return _logoId;
    }

    @CheckForNull
    public String getDeeplKey() {
        // May be blank; callers needing a usable key must check that themselves.
        return _deeplKey;
    }

    @Override
    public String toString() {
        // the DeepL key is a secret and stays out of logs
        return MoreObjects.toStringHelper(this).add("id", _id).add("name", _name).add("logoId", _logoId).toString();
    }
}
