package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeEditModel;
import de.braretix.onx.container.shared.model.db.DBEntity;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The base data a new entity starts with in the create form: the default entity and privacy
 * roles, what the user may do, the parent and the tabs of the form.
 */
public class DefaultEntityBaseData extends EntityBaseData {

    private static final long serialVersionUID = 1L;

    private ImmutableSet<Action> _permissions;
    private EntityInfo _parentEntityInfo;
    private ImmutableSet<EditEntityHistoryTokenTabName> _visibleEditTabs;
    /**
     * May be null, as the constructor allows.
     */
    private String _tenantName;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected DefaultEntityBaseData() {
        // For serialization
    }

    public DefaultEntityBaseData(@Nonnull final DBEntity entity, @Nonnull final Set<String> visibility, @Nonnull final Set<String> joinOption,
            @Nonnull final Set<String> joinRequestOption, @Nonnull final Set<String> modifyTitleRoles,
            @Nonnull final Set<String> entityEditRoles, @Nonnull final ImmutableSet<Action> permissions,
            @Nullable final EntityInfo parentEntityInfo, @Nonnull final ImmutableSet<EditEntityHistoryTokenTabName> visibleEditTabs,
            @Nullable final String tenantName) {
        // A new entity has no dynamic attribute values yet and no locale, so the base class gets
        // an empty list and null.
        super(entity, visibility, joinOption, joinRequestOption, modifyTitleRoles, entityEditRoles,
                ImmutableList.<DynamicAttributeEditModel>of(), null);
        // Stored as passed, unlike the role sets that the base class copies; the parameter type is
        // already immutable, so no copy is needed.
        _permissions = permissions;
        _parentEntityInfo = parentEntityInfo;
        _visibleEditTabs = visibleEditTabs;
        _tenantName = tenantName;
    }

    /**
     * @return the actions the user may do on the new entity
     */
    @Nonnull
    public ImmutableSet<Action> getPermissions() {
        return _permissions;
    }

    /**
     * @return the parent the entity is created in, or null
     */
    @CheckForNull
    public EntityInfo getParentEntityInfo() {
        return _parentEntityInfo;
    }

    @Nonnull
    public ImmutableSet<EditEntityHistoryTokenTabName> getVisibleEditTabs() {
        return _visibleEditTabs;
    }

    @CheckForNull
    public String getTenantName() {
        return _tenantName;
    }
}
