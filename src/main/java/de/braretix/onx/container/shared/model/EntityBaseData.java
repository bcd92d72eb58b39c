package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeEditModel;
import de.braretix.onx.container.shared.model.db.DBEntity;

import java.io.Serializable;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The base data of an entity as the create and edit forms send it: the entity, the roles chosen
 * for its privacy settings and the values of its dynamic attributes.
 */
public class EntityBaseData implements Serializable {

    private static final long serialVersionUID = 1L;

    private DBEntity _entity;
    private ImmutableSet<String> _visibility;
    private ImmutableSet<String> _joinOption;
    private ImmutableSet<String> _joinRequestOption;
    private ImmutableSet<String> _modifyTitleRoles;
    private ImmutableSet<String> _entityEditRoles;
    private ImmutableList<DynamicAttributeEditModel> _dynamicAttributes;
    private String _locale;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected EntityBaseData() {
        // For serialization
    }

    /**
     * @param locale the locale of the user, or null for the default
     */
    public EntityBaseData(@Nonnull final DBEntity entity, @Nonnull final Set<String> visibility, @Nonnull final Set<String> joinOption,
            @Nonnull final Set<String> joinRequestOption, @Nonnull final Set<String> modifyTitleRoles,
            @Nonnull final Set<String> entityEditRoles, @Nonnull final ImmutableList<DynamicAttributeEditModel> dynamicAttributes,
            @Nullable final String locale) {
        _entity = entity;
        // Each role set is copied into an immutable set, detaching it from the caller's
        // collection; a null set or null element throws.
        _visibility = ImmutableSet.copyOf(visibility);
        _joinOption = ImmutableSet.copyOf(joinOption);
        _joinRequestOption = ImmutableSet.copyOf(joinRequestOption);
        _modifyTitleRoles = ImmutableSet.copyOf(modifyTitleRoles);
        _entityEditRoles = ImmutableSet.copyOf(entityEditRoles);
        // Already immutable, so it is stored without a copy.
        _dynamicAttributes = dynamicAttributes;
        // Null stands for the default locale.
        _locale = locale;
    }

    @Nonnull
    public DBEntity getEntity() {
        return _entity;
    }

    /**
     * @return the roles that may see the entity
     */
    @Nonnull
    public ImmutableSet<String> getVisibility() {
        return _visibility;
    }

    @Nonnull
    public ImmutableSet<String> getJoinOption() {
        return _joinOption;
    }

    @Nonnull
    public ImmutableSet<String> getJoinRequestOption() {
        return _joinRequestOption;
    }

    @Nonnull
    public ImmutableSet<String> getModifyTitleRoles() {
        return _modifyTitleRoles;
    }

    @Nonnull
    public ImmutableSet<String> getEntityEditRoles() {
        return _entityEditRoles;
    }

    @Nonnull
    public ImmutableList<DynamicAttributeEditModel> getDynamicAttributes() {
        // Empty for data built by DefaultEntityBaseData, which passes no attribute values.
        return _dynamicAttributes;
    }

    @CheckForNull
    public String getLocale() {
        // Null for data built by DefaultEntityBaseData, which passes no locale.
        return _locale;
    }
}
