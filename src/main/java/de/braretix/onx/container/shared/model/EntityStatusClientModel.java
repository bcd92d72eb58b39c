package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A status of the versions of an entity as the client sees it: its name and whether it is the
 * default (initial), a published or an archived status.
 */
public class EntityStatusClientModel implements Serializable {

    /**
     * The version is left fixed, so a changed field layout needs a new number.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Gives the client form of a status; null maps to null.
     */
    public static final Function<EntityStatus, EntityStatusClientModel> TO_CLIENT_MODEL =
            new Function<EntityStatus, EntityStatusClientModel>() {
                @Override
                public EntityStatusClientModel apply(@Nullable final EntityStatus input) {
                    return input != null ? new EntityStatusClientModel(input.getName(), input.getI18nKey(), input.isDefault(),
                            input.isPublished(), input.isArchived()) : null;
                }
            };

    private String _name;
    private String _i18nKey;
    private boolean _default;
    private boolean _published;
    private boolean _archived;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected EntityStatusClientModel() {
        // For serialization
    }

    public EntityStatusClientModel(@Nonnull final String name, @Nonnull final String i18nKey, final boolean isDefault,
            final boolean published, final boolean archived) {
        _name = name;
        _i18nKey = i18nKey;
        _default = isDefault;
        _published = published;
        _archived = archived;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    /**
     * @return the key of the texts of the status
     */
    @Nonnull
    public String getI18nKey() {
        return _i18nKey;
    }

    public boolean isDefault() {
        return _default;
    }

    public boolean isPublished() {
        return _published;
    }

    public boolean isArchived() {
        return _archived;
    }

    @Override
    public int hashCode() {
        // Only the key is hashed. equals compares the key and the other fields too, so equal
        // objects always share a hash, and statuses with the same key but other flags collide.
        return _i18nKey.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass rather than instanceof, so a subclass instance never equals a plain one and
        // equals stays symmetric.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        final EntityStatusClientModel other = (EntityStatusClientModel) obj;
        return _i18nKey.equals(other._i18nKey) && _name.equals(other._name) && _default == other._default
                && _published == other._published && _archived == other._archived;
    }

    @Override
    public String toString() {
        // Gives the name only, without key or flags.
        return _name;
    }
}
