/*
 * Mutable bean recording, for one parent entity and one child entity type, which authority names
 * are selected and which authorities could be offered. Two Guava functions extract the type and
 * the offered authorities from instances. Collections are stored as immutable copies and start
 * empty, and the setters turn null into an empty collection. The constructor requires non-null
 * selected names and leaves the offered list empty.
 */
package de.braretix.onx.container.shared.model.db;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Who may make entities of one type children of an entity: the selected roles, and the roles that
 * could be selected.
 */
public class DBEntityLinkedEntityPrivacy implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Maps null input to a null type, so transforming a list that contains null gives null entries
     * rather than throwing.
     */
    public static final Function<DBEntityLinkedEntityPrivacy, EntityType> GET_ENTITY_TYPE =
            new Function<DBEntityLinkedEntityPrivacy, EntityType>() {
                @Override
                public EntityType apply(@Nullable final DBEntityLinkedEntityPrivacy input) {
                    return input != null ? input.getEntityType() : null;
                }
            };

    /**
     * Null input gives an empty list, so concatenating the results of a transformed list adds
     * nothing for a null bean.
     */
    public static final Function<DBEntityLinkedEntityPrivacy, Iterable<AuthorityModel>> GET_AVAILABLE_AUTHORITIES =
            new Function<DBEntityLinkedEntityPrivacy, Iterable<AuthorityModel>>() {
                @Override
                public Iterable<AuthorityModel> apply(@Nullable final DBEntityLinkedEntityPrivacy input) {
                    return input != null ? input.getAvailableAuthories() : ImmutableList.<AuthorityModel>of();
                }
            };

    private EntityId _entityId;
    private EntityType _entityType;
    private ImmutableSet<String> _selectedAuthorityNames = ImmutableSet.of();
    private ImmutableList<AuthorityModel> _availableAuthorities = ImmutableList.of();

    public DBEntityLinkedEntityPrivacy() {
        // for the persistence layer and the setters
    }

    /**
     * entityId may be null and can be set later through setEntityId. The offered authorities are
     * not a parameter and stay empty until setAvailableAuthorities is called.
     */
    public DBEntityLinkedEntityPrivacy(@Nullable final EntityId entityId, @Nonnull final EntityType entityType,
            @Nonnull final Set<String> selectedAuthorityNames) {
        _entityId = entityId;
        _entityType = entityType;
        // Takes a snapshot of the caller's set; a null set throws NullPointerException here
        // instead of becoming empty.
        _selectedAuthorityNames = ImmutableSet.copyOf(selectedAuthorityNames);
    }

    /**
     * @return the parent entity
     */
    public EntityId getEntityId() {
        return _entityId;
    }

    public void setEntityId(@Nullable final EntityId entityId) {
        _entityId = entityId;
    }

    /**
     * @return the type of the children this setting is for
     */
    public EntityType getEntityType() {
        return _entityType;
    }

    public void setEntityType(final EntityType entityType) {
        _entityType = entityType;
    }

    @Nonnull
    public ImmutableSet<String> getSelectedAuthorityNames() {
        return _selectedAuthorityNames;
    }

    public void setSelectedAuthorityNames(@Nullable final Set<String> selectedAuthorityNames) {
        // Null becomes an empty set, so a missing selection reads as no roles selected.
        _selectedAuthorityNames = selectedAuthorityNames != null ? ImmutableSet.copyOf(selectedAuthorityNames) : ImmutableSet.<String>of();
    }

    /**
     * @return the roles that could be selected
     */
    @Nonnull
    public ImmutableList<AuthorityModel> getAvailableAuthories() {
        return _availableAuthorities;
    }

    public void setAvailableAuthorities(@Nullable final List<AuthorityModel> availableAuthorities) {
        // As with the selected names, null is stored as an empty list, so the getter and
        // GET_AVAILABLE_AUTHORITIES do not yield null.
        _availableAuthorities = availableAuthorities != null ? ImmutableList.copyOf(availableAuthorities) : ImmutableList.<AuthorityModel>of();
    }
}
